/**
 * Holds one Sound, created fresh with each holder.
 */
public final class DataHolder
{
    public Sound data = new Sound();
}
