/*
 * A Shape carrying the Graphics that GameCanvas.paint assigns before rendering.
 */
import javax.microedition.lcdui.Graphics;

public final class GraphicsLayer extends Shape
{
    public Graphics graphics;
    
    public GraphicsLayer(final int[] size) {
        super(size);
    }
}
