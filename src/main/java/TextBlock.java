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
        if (!this.wrap)
        {
            GameScreen2.drawShape(GameScreen2.toBytes(this.text), (short) this.x, (short) this.y, (short) this.width, (short) this.height, this.font, (byte) this.lineHeight, 0, this.length, (short) 0, painter.layer);
            return;
        }
        // A text that may take several lines is broken at spaces into lines that fit the width,
        // each line one box height below the one before
        Bytes bytes = GameScreen2.toBytes(this.text);
        int start = 0;
        int line = 0;
        while (start < this.length)
        {
            int end = start;
            int next = start;
            while (next < this.length)
            {
                int space = this.text.indexOf(' ', next);
                if (space < 0 || space > this.length)
                {
                    space = this.length;
                }
                if (end > start && GameScreen2.searchRange(bytes, start, space, true, true, this.font) > this.width)
                {
                    break;
                }
                end = space;
                next = space + 1;
            }
            GameScreen2.drawShape(bytes, (short) this.x, (short) (this.y + line * this.height), (short) this.width, (short) this.height, this.font, (byte) this.lineHeight, start, end - start, (short) 0, painter.layer);
            line++;
            start = next;
        }
    }
}
