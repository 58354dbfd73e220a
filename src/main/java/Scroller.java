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
    public int scale;
    public boolean stopped;
    public int position;
    public short[] ranges;
    public int fraction;
    
    public Scroller(final int n) {
        this.mode = (byte)n;
        switch (n) {
            case 0: {
                GameScreen2.initScroller(this);
                return;
            }
            default: {
                GameScreen2.initScroller(this);
                this.ranges = null;
                return;
            }
        }
    }
    
    public final void interpolate(final int n, final int n2) {
        int n3 = n2;
        if (!GameState.isDone(this)) {
            boolean unscaled;
            // 65536 is 1.0 in 16.16 fixed point, so the step is used unchanged.
            if (this.scale == 65536) {
                unscaled = true;
            }
            else {
                unscaled = false;
            }
            if (!unscaled) {
                // 16.16 fixed-point scaling, keeping the remainder for the next step
                final int fraction = (int)((long)(n2 << 16) * this.scale >> 16) + this.fraction;
                n3 = fraction >> 16;
                this.fraction = fraction - (n3 << 16);
            }
            this.position += n3;
            final int position = this.position;
            if (this.mode != 0) {
                // ranges holds a (start, length) pair for each child, with length 32767 meaning no
                // end. An empty array moves everything.
                if (this.ranges.length == 0) {
                    GameScreen2.interpolateAll(position, n3, this);
                }
                else {
                    for (int i = 0; i < this.children.size(); ++i) {
                        final Handler handler = (Handler)this.children.elementAt(i);
                        if (handler != null) {
                            final short n4 = this.ranges[i * 2];
                            final short n5 = this.ranges[i * 2 + 1];
                            int n6;
                            if (n5 != 32767) {
                                n6 = n4 + n5;
                            }
                            else {
                                n6 = 32767;
                            }
                            final short n7 = (short)n6;
                            int n8 = position - n3;
                            int n9 = position;
                            // A child is called only when the span position - n3 .. position
                            // overlaps its range, clamped to it. Example: start 10, length 20,
                            // position from 25 to 35 gives interpolate(20, 5).
                            if (position >= n4 && (n8 <= n7 || n7 == 32767) || n8 >= n4 && (position <= n7 || n7 == 32767)) {
                                if (n4 > n8) {
                                    n8 = n4;
                                }
                                if (n7 != 32767 && n7 < position) {
                                    n9 = n7;
                                }
                                handler.interpolate(n9 - n4, n9 - n8);
                            }
                        }
                    }
                }
            }
            else {
                GameScreen2.interpolateAll(position, n3, this);
            }
        }
        // Null children are compacted only in mode 0.
        if (this.mode != 0) {
            return;
        }
        if (this.pendingRemoval) {
            final Vector children = this.children;
            int indexOf;
            // Each hole is filled with the last element, so child order is not kept.
            while ((indexOf = children.indexOf(null)) != -1) {
                children.setElementAt((Handler)children.elementAt(children.size() - 1), indexOf);
                children.removeElementAt(children.size() - 1);
            }
            this.pendingRemoval = false;
        }
    }
}
