/**
 * Base of a dialog's content (ActionBinding).
 */
public class Widget3
{
}
