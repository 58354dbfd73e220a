/**
 * One hint entry of a dialog style: ref is its text.
 */
public final class EventParams
{
    public String ref;
}
