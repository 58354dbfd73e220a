/*
 * Fills this dialog element's bounds with one solid colour on the painter's graphics, moved by the
 * layer's translation, then puts back the graphics' previous drawing colour.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A dialog button background: its bounds filled with one colour.
 */
public final class ColoredSprite extends Element
{
    public Color color;

    public ColoredSprite(Color color)
    {
        this.color = color;
    }

    public final void render(LayerRef painter)
    {
        Shape shape = painter.layer;
        Graphics graphics = ((GraphicsLayer) shape).graphics;
        short[] rgb = this.color.rgb;
        int saved = graphics.getColor();
        // Packs the 0..255 parts into 0xRRGGBB; for example, (255, 128, 0) gives 0xFF8000.
        graphics.setColor(rgb[0] << 16 | rgb[1] << 8 | rgb[2]);
        graphics.fillRect(this.x + shape.offsetX, this.y + shape.origin, this.width, this.height);
        graphics.setColor(saved);
    }
}
