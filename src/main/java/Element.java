/**
 * A part of a purchase dialog (Item): drawn inside its bounds through the dialog's painter while
 * visible.
 */
public abstract class Element
{
    public boolean visible;
    public int x;
    public int y;
    public int width;
    public int height;

    public Element()
    {
        this.visible = true;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public abstract void render(LayerRef painter);
}
