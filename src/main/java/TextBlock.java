/**
 * A dialog text in a font: length characters of text are drawn inside the bounds, aligned by
 * lineHeight (the alignment byte of the font drawing); wrap marks a text that may take several
 * lines.
 */
public final class TextBlock extends Element
{
    public ResourcePair font;
    public String text;
    public int length;
    public boolean wrap;
    public int lineHeight;

    public TextBlock(ResourcePair font, String text, boolean wrap)
    {
        this.font = font;
        this.text = new String(text);
        this.length = this.text.length();
        this.wrap = wrap;
    }

    public final void render(LayerRef painter)
    {
        GameScreen2.drawShape(GameScreen2.toBytes(this.text), (short) this.x, (short) this.y, (short) this.width, (short) this.height, this.font, (byte) this.lineHeight, 0, this.length, (short) 0, painter.layer);
    }
}
