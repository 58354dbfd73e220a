/*
 * A Handler that moves a playhead forward by each event's delta and passes the step on. The
 * playhead only advances when GameView.isActive reports the track inactive. Scaling is optional,
 * with a 16.16 fixed-point factor whose fractional remainder carries between calls. In nonzero
 * mode with ranges, each non-null child receives the part of the step that falls inside its
 * window. Otherwise GameView.advanceTrack handles the whole step. In mode 0 the children vector is
 * compacted after every event.
 */
package unnamed;

import java.util.Vector;

public final class Track extends Handler
{
   public boolean looping;
   public int scale;
   public int offset;
   public int fraction;
   public Vector children;
   public byte mode;
   public boolean compact;
   // pairs of (start, length) per child; 32767 marks an open end
   public short[] ranges;

   public Track(int mode)
   {
      this.mode = (byte) mode;
      if (mode != 0)
      {
         BoardNode.initBuffer(this);
         this.ranges = null;
      }
      else
      {
         BoardNode.initBuffer(this);
      }
   }

   public final void onEvent(int eventType, int offset)
   {
      int delta = offset;
      if (!GameView.isActive(this))
      {
         // 1 << 16 is a scale of 1.0 in 16.16, which leaves delta untouched.
         boolean unscaled = this.scale == 1 << 16;
         if (!unscaled)
         {
            // 16.16 fixed-point scaling; the remainder is carried to the next step
            this.fraction = (int) ((long) (delta << 16) * this.scale >> 16) + this.fraction;
            // Example at scale 0x8000 (0.5): delta 3 gives fraction 0x18000, so 1 step and 0x8000
            // carried. Another delta 3 then reaches 0x20000, giving 2 steps and no remainder.
            delta = this.fraction >> 16;
            this.fraction -= delta << 16;
         }
         this.offset += delta;
         int position = this.offset;
         if (this.mode != 0)
         {
            boolean noRanges = this.ranges.length == 0;
            // With an empty range table the whole step goes to advanceTrack instead of to
            // individual children.
            if (noRanges)
            {
               GameView.advanceTrack(position, delta, this);
            }
            else
            {
               int index = 0;
               for (; index < this.children.size(); index++)
               {
                  Handler child = (Handler) this.children.elementAt(index);
                  boolean present = child != null;
                  if (present)
                  {
                     short start = this.ranges[index * 2];
                     short end = this.ranges[index * 2 + 1];
                     // The length is turned into an absolute end position; 32767 stays as an open
                     // end.
                     end = (short) (end != 32767 ? start + end : 32767);
                     int from = position - delta;
                     int to = position;
                     boolean entered = position >= start && (from <= end || end == 32767);
                     // A step counts if it starts inside the window or ends inside it.
                     boolean overlaps = from >= start && (position <= end || end == 32767) ? true : entered;
                     if (!overlaps){
                        continue ;
                     }
                     from = start > from ? start : from;
                     to = end == 32767 || end >= position ? to : end;
                     // Children get (time since their start, clamped step). Example: start 10,
                     // length 5, step 14 to 18 clamps to 15, giving onEvent(5, 1). A step from 8
                     // to 12 clamps to 10 to 12, giving onEvent(2, 2).
                     child.onEvent(to - start, to - from);
                  }
               }
            }
         }
         else
         {
            GameView.advanceTrack(position, delta, this);
         }
      }
      // Nonzero-mode tracks keep their children in place because the range table is indexed by
      // child position.
      if (this.mode != 0)
         return;
      if (this.compact)
      {
         Vector children = this.children;
         int freeIndex;
         // fill the gaps left by removed children with the last element
         while ((freeIndex = children.indexOf(null)) != -1)
         {
            // Child order is not preserved. A null in the last slot is moved into the gap and
            // found again on the next pass, so the loop ends with no nulls.
            children.setElementAt((Handler) children.elementAt(children.size() - 1), freeIndex);
            children.removeElementAt(children.size() - 1);
         }
      }
   }
}
