/*
 * Advances position by each step, which can be scaled by a 16.16 factor with the remainder
 * carried, and drives child handlers. Mode 0, and other modes whose ranges array is empty, pass
 * the whole step to interpolateAll; otherwise each non-null child gets the part of the step that
 * overlaps its start and length pair. Only mode 0 compacts null child slots, and only while
 * pendingRemoval is set.
 */
import java.util.Vector;

/**
 * Mode 0 moves everything through interpolateAll and compacts null children. Other modes pass sub-ranges
 * of each step to the children.
 */
public final class Scroller extends Handler
{
    public Vector children;
    public byte mode;
    public boolean pendingRemoval;
    /**
     * 16.16 factor: 65536 is 1.0 and leaves steps untouched, 32768 halves them.
     */
    public int scale;
    public boolean stopped;
    /**
     * Running total of all scaled steps.
     */
    public int position;
    /**
     * Holds one start and length pair per child index, and a length of 32767 leaves the range
     * open-ended.
     */
    public short[] ranges;
    /**
     * The 16.16 remainder carried into the next step.
     */
    public int fraction;
    
    public Scroller(final int mode) {
        this.mode = (byte)mode;
        switch (mode) {
            case 0: {
                GameScreen2.initScroller(this);
                return;
            }
            default: {
                GameScreen2.initScroller(this);
                // In these modes ranges must be assigned before interpolate, because interpolate
                // reads ranges.length.
                this.ranges = null;
                return;
            }
        }
    }
    
    public final void interpolate(final int time, final int step) {
        int scaledStep = step;
        // When done, nothing advances, but mode 0 still compacts the children below.
        if (!GameState.isDone(this)) {
            boolean unscaled;
            if (this.scale == 65536) {
                unscaled = true;
            }
            else {
                unscaled = false;
            }
            if (!unscaled) {
                // 16.16 fixed-point scaling, keeping the remainder for the next step
                final int fraction = (int)((long)(step << 16) * this.scale >> 16) + this.fraction;
                scaledStep = fraction >> 16;
                this.fraction = fraction - (scaledStep << 16);
            }
            this.position += scaledStep;
            final int position = this.position;
            if (this.mode != 0) {
                if (this.ranges.length == 0) {
                    GameScreen2.interpolateAll(position, scaledStep, this);
                }
                else {
                    for (int i = 0; i < this.children.size(); ++i) {
                        final Handler handler = (Handler)this.children.elementAt(i);
                        if (handler != null) {
                            final short start = this.ranges[i * 2];
                            final short length = this.ranges[i * 2 + 1];
                            int rawEnd;
                            // The 32767 length marks an open range and is kept as the end.
                            if (length != 32767) {
                                rawEnd = start + length;
                            }
                            else {
                                rawEnd = 32767;
                            }
                            final short end = (short)rawEnd;
                            int from = position - scaledStep;
                            int to = position;
                            // A child is called only when the span position - scaledStep .. position
                            // overlaps its range, clamped to it. Example: start 10, length 20,
                            // position from 25 to 35 gives interpolate(20, 5).
                            if (position >= start && (from <= end || end == 32767) || from >= start && (position <= end || end == 32767)) {
                                if (start > from) {
                                    from = start;
                                }
                                if (end != 32767 && end < position) {
                                    to = end;
                                }
                                // The child receives its local time to - start and the clamped
                                // step to - from.
                                handler.interpolate(to - start, to - from);
                            }
                        }
                    }
                }
            }
            else {
                GameScreen2.interpolateAll(position, scaledStep, this);
            }
        }
        // Only mode 0 continues to the null compaction.
        if (this.mode != 0) {
            return;
        }
        if (this.pendingRemoval) {
            final Vector children = this.children;
            int hole;
            // Each hole is filled with the last element, which is then removed, so order is not
            // kept: [A, null, B] becomes [A, B], and a null last element just shrinks the list.
            while ((hole = children.indexOf(null)) != -1) {
                children.setElementAt((Handler)children.elementAt(children.size() - 1), hole);
                children.removeElementAt(children.size() - 1);
            }
            this.pendingRemoval = false;
        }
    }
}
