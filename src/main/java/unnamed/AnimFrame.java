/*
 * Plain mutable record chaining animation frames through next, with kind, points, values and
 * owner.
 */
package unnamed;

public final class AnimFrame
{
   public byte kind;
   public short[] points;
   public Frame owner;
   public AnimFrame next;
   public short[] values;

   public AnimFrame(int size)
   {
      if( size!=0 )
      {
         this.values = null;
      }
   }
}
