import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that forwards lifecycle and key events to the MIDlet (GameScreen2.context.app)
 * and paints the dirty rectangles of GameScreen2.shape.
 */
public final class GameCanvas extends Canvas
{
    public boolean initialized;
    public int flags;
    public GraphicsLayer renderer;
    public boolean ready = false;
    public short x;
    public short boundsWidth; 
    public short boundsHeight;
    public short y;
    
    public GameCanvas() {
        this.setFullScreenMode(true);
        this.renderer = (GraphicsLayer)GameScreen2.shape;
    }
    
    public final void hideNotify() {
        GameState.requestPause(GameScreen2.context.app); 
        GameScreen2.context.app.wasInterrupted = true;
    }
    
    public final void showNotify() {
        GameScreen2.context.app.startOrResume();
        GameState.queueEvent((short)7, (short)0, (short)0, (short)0, GameScreen2.context.app); 
    }
    
    public final void sizeChanged(final int n, final int n2) {}
    
    /**
     * The key code is split into high and low 16 bits. For example, -5 gives -1 and -5. Event type
     * 1 is a press and 2 a release.
     */
    public final void keyPressed(final int n) {
        GameState.queueEvent((short)1, (short)(n >>> 16), (short)(n & 0xFFFF), (short)0, GameScreen2.context.app); 
    }
    
    public final void keyReleased(final int n) {
        GameState.queueEvent((short)2, (short)(n >>> 16), (short)(n & 0xFFFF), (short)0, GameScreen2.context.app); 
    }
    
    /**
     * Work is done only while ready is set, under GameScreen2.lock. The bounds are cached on the
     * first such paint only.
     */
    public final void paint(final Graphics graphics) {
        if (this.ready) {
            synchronized (GameScreen2.lock) {
                if (!this.initialized) {
                    final short[] bounds = GameScreen2.shape.bounds;
                    this.x = bounds[0];
                    this.y = bounds[1];
                    this.boundsWidth = bounds[2];
                    this.boundsHeight = bounds[3];
                    this.initialized = true;
                }
                GameScreen2.setClip(this.x, this.y, this.boundsWidth, this.boundsHeight, this.renderer);
                this.renderer.graphics = graphics;
                final Shape shape = GameScreen2.shape;
                // Without partialRepaint, the dirty list is replaced by one rectangle at 0,0
                // sized by screenSize[0] and screenSize[1].
                if (!shape.partialRepaint) {
                    shape.count = 0;
                    GameState.addDirtyRect((short)0, (short)0, (short)shape.screenSize[0], (short)shape.screenSize[1], shape);
                }
                final int[] deltas = shape.dirtyArea;
                // merge dirty rectangles whose union wastes little area
                for (int i = 0; i < shape.count - 1; ++i) {
                    short x = shape.dirtyX[i];
                    short y = shape.dirtyY[i];
                    short n = shape.dirtyWidth[i];
                    short n2 = shape.dirtyHeight[i];
                    for (int j = i + 1; j < shape.count; ++j) {
                        final short n3 = shape.dirtyX[j];
                        final short n4 = shape.dirtyY[j];
                        final short n5 = shape.dirtyWidth[j];
                        final short n6 = shape.dirtyHeight[j];
                        short n7;
                        if (x < n3) {
                            n7 = x;
                        }
                        else {
                            n7 = n3;
                        }
                        short n8;
                        if (y < n4) {
                            n8 = y;
                        }
                        else {
                            n8 = n4;
                        }
                        final short n9 = (short)(x + n);
                        short n10;
                        if (n9 > (n10 = (short)(n3 + n5))) {
                            n10 = n9;
                        }
                        final short n11 = (short)(n10 - n7);
                        final short n12 = (short)(y + n2);
                        short n13;
                        if (n12 > (n13 = (short)(n4 + n6))) {
                            n13 = n12;
                        }
                        final short n14 = (short)(n13 - n8);
                        final int n15 = n11 * n14;
                        if (n15 - (shape.dirtyArea[i] + shape.dirtyArea[j]) <= shape.mergeTolerance) {
                            shape.dirtyX[i] = n7;
                            shape.dirtyY[i] = n8;
                            shape.dirtyWidth[i] = n11;
                            shape.dirtyHeight[i] = n14;
                            deltas[i] = n15;
                            for (int k = j + 1; k < shape.count; ++k) {
                                shape.dirtyX[k - 1] = shape.dirtyX[k];
                                shape.dirtyY[k - 1] = shape.dirtyY[k];
                                shape.dirtyWidth[k - 1] = shape.dirtyWidth[k];
                                shape.dirtyHeight[k - 1] = shape.dirtyHeight[k];
                                deltas[k - 1] = deltas[k];
                            }
                            // The merged box is larger, so the cached values of i are refreshed
                            // before it is compared with the remaining rectangles.
                            x = shape.dirtyX[i];
                            y = shape.dirtyY[i];
                            n = shape.dirtyWidth[i];
                            n2 = shape.dirtyHeight[i];
                            --shape.count;
                            // The entry shifted into slot j has not been compared yet.
                            --j;
                        }
                    }
                }
                // Each rectangle is intersected with the clip saved in x2, y2, dx and dy2. Empty
                // intersections skip the scene render, but setClip runs for every rectangle.
                shape.index = 0;
                final short x2 = shape.x;
                final short y2 = shape.y;
                final short dx = shape.dx;
                final short dy2 = shape.dy2;
                while (true) {
                    boolean b;
                    if (shape.index >= shape.count) {
                        b = false;
                    }
                    else {
                        final int index = shape.index;
                        final short n19 = shape.dirtyX[index];
                        final short n20 = shape.dirtyY[index];
                        final int n21 = n19 + shape.dirtyWidth[index];
                        final int n22 = shape.x + shape.dx;
                        final int n23 = n20 + shape.dirtyHeight[index];
                        final int n24 = shape.y + shape.dy2;
                        if (n19 > shape.x) {
                            shape.x = n19;
                        }
                        if (n20 > shape.y) {
                            shape.y = n20;
                        }
                        int n25;
                        if (n21 < n22) {
                            n25 = n21;
                        }
                        else {
                            n25 = n22;
                        }
                        int n26;
                        if (n23 < n24) {
                            n26 = n23;
                        }
                        else {
                            n26 = n24;
                        }
                        shape.dx = (short)(n25 - shape.x);
                        shape.dy2 = (short)(n26 - shape.y);
                        ++shape.index;
                        b = true;
                    }
                    if (!b) {
                        // After the last rectangle the list is reset: count 0, index -1.
                        shape.index = -1;
                        shape.count = 0;
                        break;
                    }
                    if (shape.dx > 0 && shape.dy2 > 0) {
                        GameScreen2.context.scene.render(shape);
                        GameScreen2.setClip(x2, y2, dx, dy2, shape);
                        continue;
                    }
                    GameScreen2.setClip(x2, y2, dx, dy2, shape);
                }
            }
            // This part runs outside the lock. A pending request clips the whole scene widget and
            // is then cleared, so it is acted on once.
            GameScreen2.fullRepaint = false;
            if (GameScreen2.context.app.paintRequested) {
                GameScreen2.fullRepaint = true;
                GameState.clipRegion((Widget2)GameScreen2.context.scene);
                GameScreen2.context.app.paintRequested = false;
            }
        }
    }
}
