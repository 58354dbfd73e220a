/**
 * Binds a handler Container to an action Style; target starts null and enabled false.
 */
public final class ActionBinding extends Widget3
{
    public Context target;
    public Container handler;
    public Style action;
    public boolean enabled;
    
    public ActionBinding(final Container handler, final Style action) {
        this.handler = handler;
        this.action = action;
    }
}
