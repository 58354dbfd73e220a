/**
 * Holds a purchase item's texts, priority, code, icons and text blocks, plus a ten-entry Element
 * array of which the first count are drawn by GameScreen. The constructor copies each string into
 * a new String and registers the item in GameScreen2.purchaseItems under its owner Style.
 */
public class Item
{
    public Style owner;
    public String title;
    public String subtitle;
    public String label;
    public String hint;

    public Element[] slots;
    public int count;
    public int capacity;

    public int priority;
    public int code;
    public boolean visible;

    public ColoredSprite icon;
    public ColoredSprite altIcon;
    public TextBlock head;
    public TextBlock tail;
    public TextBlock anchor;
    public TextBlock spare;

    public Item(Style owner, String title, String subtitle, String label, int priority, String hint, int code)
    {
        super();
        this.owner = owner;
        this.title = new String(title);
        this.subtitle = new String(subtitle);
        this.label = new String(label);
        this.priority = priority;
        this.hint = new String(hint);
        this.code = code;
        visible = true;
        capacity = 10;
        slots = new Element[capacity];
        GameScreen2.purchaseItems.put(owner, this);
    }

    public void setLevel(int level) {}
}
