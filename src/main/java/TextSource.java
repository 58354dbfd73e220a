/**
 * The purchase module of a product: its purchase record (stored under the product name), the
 * binding its dialog commands act through (handler; enabled while a dialog is up), the style the
 * dialogs use, and the context its dialogs are found by (context and engine are one Context,
 * whose owner is that style); registry is the product name; ready is set once a check result
 * is shown.
 */
public final class TextSource
{
    public PurchaseRecord record;
    public boolean ready;
    public Style style;
    public String registry;
    public Context engine;
    public Context context;
    public ActionBinding handler;

    public TextSource(String name)
    {
        this.registry = new String(name);
        this.record = new PurchaseRecord(GameScreen2.toBytes(name));
        this.context = new Context();
        this.engine = this.context;
        this.handler = new ActionBinding(new Container(), null);
        this.handler.target = this.context;
    }
}
