/**
 * The look and context of the purchase dialogs: the screen they belong to, the painter and its
 * size, the two fonts, the colour, the widget drawn behind them, the hint texts and the purchase
 * record; label names the product and nextScreen is the screen a command opens.
 */
public final class Style
{
    public GameScreen owner;
    public LayerRef painter;
    public int width;
    public int height;
    public ResourcePair font;
    public ResourcePair bigFont;
    public Color textColor;
    public Widget root;
    public EventParams[] cache;
    public EventParams[] entries;
    public PurchaseRecord images;
    public String label;
    public int nextScreen;

    public Style()
    {
        this.cache = new EventParams[8];
        this.entries = new EventParams[8];
    }
}
