/*
 * Holds one sound's kind, taken from the constructor argument, its raw data and media Player.
 */
package unnamed;

import javax.microedition.media.Player;

public final class SoundHolder
{
   public byte[] data;
   public Player player;
   public byte kind;

public SoundHolder(int load)
   {
      this.kind = (byte) load;
      if( load!=0 )
         this.data = null;
      else
         this.data = null;
   }
}
