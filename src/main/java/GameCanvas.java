/*
 * Bridges the MIDP canvas to the app: showing resumes it and queues event 7, hiding requests a
 * pause, and key presses and releases become events 1 and 2 carrying the key code split into its
 * high and low 16 bits. paint reuses the shared shape's dirty-rectangle list, or replaces it with
 * one full-screen rectangle, merges pairs whose union wastes little area, then renders the scene
 * once per rectangle clipped to it and restores the saved clip after each. The list work runs
 * under GameScreen2.lock, and the repaint flag update comes after the lock is released.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that forwards lifecycle and key events to the MIDlet (GameScreen2.context.app)
 * and paints the dirty rectangles of GameScreen2.shape.
 */
public final class GameCanvas extends Canvas
{
    /**
     * Set on the first ready paint, after which the cached bounds are never refreshed.
     */
    public boolean initialized;
    public int flags;
    /**
     * Holds the shape that was current when the canvas was built; the cast requires it to be a
     * GraphicsLayer.
     */
    public GraphicsLayer renderer;
    /**
     * paint returns at once until this is set, leaving the screen untouched.
     */
    public boolean ready = false;
    /**
     * x, y, boundsWidth and boundsHeight are copies of shape.bounds taken at the first ready
     * paint.
     */
    public short x;
    public short boundsWidth; 
    public short boundsHeight;
    public short y;
    
    /**
     * GameScreen2.shape is read only here, so it must be assigned before the canvas is built.
     */
    public GameCanvas() {
        this.setFullScreenMode(true);
        this.renderer = (GraphicsLayer)GameScreen2.shape;
    }
    
    /**
     * Marks the app as interrupted, in addition to requesting the pause.
     */
    public final void hideNotify() {
        GameState.requestPause(GameScreen2.context.app); 
        GameScreen2.context.app.wasInterrupted = true;
    }
    
    /**
     * Resumes the app first, then queues event 7 with all other arguments zero.
     */
    public final void showNotify() {
        GameScreen2.context.app.startOrResume();
        GameState.queueEvent((short)7, (short)0, (short)0, (short)0, GameScreen2.context.app); 
    }
    
    /**
     * Size changes are ignored, and the cached bounds stay as they were at the first paint.
     */
    public final void sizeChanged(final int width, final int height) {}
    
    public final void keyPressed(final int keyCode) {
        // The key code is split into its high and low 16 bits: 0x00010002 sends 1 and 2, and -1
        // sends -1 and -1 once cast to short.
        GameState.queueEvent((short)1, (short)(keyCode >>> 16), (short)(keyCode & 0xFFFF), (short)0, GameScreen2.context.app); 
    }
    
    public final void keyReleased(final int keyCode) {
        GameState.queueEvent((short)2, (short)(keyCode >>> 16), (short)(keyCode & 0xFFFF), (short)0, GameScreen2.context.app); 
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
                // The clip is reset to the cached bounds on every paint, before any rectangle is
                // drawn.
                GameScreen2.setClip(this.x, this.y, this.boundsWidth, this.boundsHeight, this.renderer);
                // The Graphics of the current paint call is stored before any rendering uses the
                // renderer.
                this.renderer.graphics = graphics;
                final Shape shape = GameScreen2.shape;
                // Without partialRepaint, the dirty list is replaced by one rectangle at 0,0
                // sized by screenSize[0] and screenSize[1].
                if (!shape.partialRepaint) {
                    // Clearing count drops any partial rectangles, so the full screen is drawn
                    // exactly once.
                    shape.count = 0;
                    GameState.addDirtyRect((short)0, (short)0, (short)shape.screenSize[0], (short)shape.screenSize[1], shape);
                }
                // areas is the same array as shape.dirtyArea, so writes through either name update
                // the area kept for each rectangle.
                final int[] areas = shape.dirtyArea;
                // merge dirty rectangles whose union wastes little area
                for (int i = 0; i < shape.count - 1; ++i) {
                    short x = shape.dirtyX[i];
                    short y = shape.dirtyY[i];
                    short width = shape.dirtyWidth[i];
                    short height = shape.dirtyHeight[i];
                    for (int j = i + 1; j < shape.count; ++j) {
                        final short otherX = shape.dirtyX[j];
                        final short otherY = shape.dirtyY[j];
                        final short otherWidth = shape.dirtyWidth[j];
                        final short otherHeight = shape.dirtyHeight[j];
                        short unionX;
                        if (x < otherX) {
                            unionX = x;
                        }
                        else {
                            unionX = otherX;
                        }
                        short unionY;
                        if (y < otherY) {
                            unionY = y;
                        }
                        else {
                            unionY = otherY;
                        }
                        final short right = (short)(x + width);
                        short unionRight;
                        // unionRight starts as the other rectangle's right edge and is replaced by
                        // this one's when that is larger.
                        if (right > (unionRight = (short)(otherX + otherWidth))) {
                            unionRight = right;
                        }
                        final short unionWidth = (short)(unionRight - unionX);
                        final short bottom = (short)(y + height);
                        short unionBottom;
                        if (bottom > (unionBottom = (short)(otherY + otherHeight))) {
                            unionBottom = bottom;
                        }
                        final short unionHeight = (short)(unionBottom - unionY);
                        // The product of two shorts is computed in int, so large rectangles cannot
                        // overflow it.
                        final int unionArea = unionWidth * unionHeight;
                        // Waste is the union area minus both areas: (0,0,10,10) and (10,0,10,10)
                        // give 200 - 200 = 0 and merge whenever mergeTolerance is at least 0, and
                        // overlapping rectangles can give a negative waste.
                        if (unionArea - (shape.dirtyArea[i] + shape.dirtyArea[j]) <= shape.mergeTolerance) {
                            shape.dirtyX[i] = unionX;
                            shape.dirtyY[i] = unionY;
                            shape.dirtyWidth[i] = unionWidth;
                            shape.dirtyHeight[i] = unionHeight;
                            areas[i] = unionArea;
                            // Entries after j shift down one place, so the list stays packed.
                            for (int k = j + 1; k < shape.count; ++k) {
                                shape.dirtyX[k - 1] = shape.dirtyX[k];
                                shape.dirtyY[k - 1] = shape.dirtyY[k];
                                shape.dirtyWidth[k - 1] = shape.dirtyWidth[k];
                                shape.dirtyHeight[k - 1] = shape.dirtyHeight[k];
                                areas[k - 1] = areas[k];
                            }
                            // The grown union is reloaded so later comparisons for i use the
                            // merged bounds.
                            x = shape.dirtyX[i];
                            y = shape.dirtyY[i];
                            width = shape.dirtyWidth[i];
                            height = shape.dirtyHeight[i];
                            --shape.count;
                            // j is stepped back so the entry that moved into slot j is also
                            // compared.
                            --j;
                        }
                    }
                }
                // Each rectangle is intersected with the clip saved in clipX, clipY, clipWidth and clipHeight. Empty
                // intersections skip the scene render, but setClip runs for every rectangle.
                shape.index = 0;
                // The saved clip is restored after each rectangle, because the intersection below
                // overwrites shape.x, y, dx and dy2.
                final short clipX = shape.x;
                final short clipY = shape.y;
                final short clipWidth = shape.dx;
                final short clipHeight = shape.dy2;
                while (true) {
                    boolean b;
                    if (shape.index >= shape.count) {
                        b = false;
                    }
                    else {
                        final int index = shape.index;
                        final short rectX = shape.dirtyX[index];
                        final short rectY = shape.dirtyY[index];
                        final int rectRight = rectX + shape.dirtyWidth[index];
                        final int clipRight = shape.x + shape.dx;
                        final int rectBottom = rectY + shape.dirtyHeight[index];
                        final int clipBottom = shape.y + shape.dy2;
                        // The intersection keeps the larger left and top edges and the smaller
                        // right and bottom edges: rectangle x 10, width 50 with clip x 0, width 40
                        // gives x 10, dx 30.
                        if (rectX > shape.x) {
                            shape.x = rectX;
                        }
                        if (rectY > shape.y) {
                            shape.y = rectY;
                        }
                        int right;
                        if (rectRight < clipRight) {
                            right = rectRight;
                        }
                        else {
                            right = clipRight;
                        }
                        int bottom;
                        if (rectBottom < clipBottom) {
                            bottom = rectBottom;
                        }
                        else {
                            bottom = clipBottom;
                        }
                        shape.dx = (short)(right - shape.x);
                        shape.dy2 = (short)(bottom - shape.y);
                        ++shape.index;
                        b = true;
                    }
                    if (!b) {
                        // After the last rectangle, index becomes -1 and count 0, emptying the
                        // list for the next frame.
                        shape.index = -1;
                        shape.count = 0;
                        break;
                    }
                    // The scene renders only if the intersection has positive width and height.
                    if (shape.dx > 0 && shape.dy2 > 0) {
                        GameScreen2.context.scene.render(shape);
                        GameScreen2.setClip(clipX, clipY, clipWidth, clipHeight, shape);
                        continue;
                    }
                    GameScreen2.setClip(clipX, clipY, clipWidth, clipHeight, shape);
                }
            }
            // fullRepaint is cleared on every ready paint and set true only while paintRequested
            // is set.
            GameScreen2.fullRepaint = false;
            if (GameScreen2.context.app.paintRequested) {
                GameScreen2.fullRepaint = true;
                // clipRegion runs on the scene before paintRequested is cleared.
                GameState.clipRegion(GameScreen2.context.scene);
                GameScreen2.context.app.paintRequested = false;
            }
        }
    }
}
