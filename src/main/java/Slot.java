public final class Slot
{
    public short alpha;
    public boolean selected;
    public DataHolder item;
    public boolean hidden;
    public boolean locked;
    public Sound owner;
    
    /**
     * alpha starts at 255. The flags start false and the references null.
     */
    public Slot() {
        this.alpha = 255;
    }
}
