public final class Slot
{
    public short volume;
    public boolean muted;
    public DataHolder item;
    public boolean looping;
    public boolean stopped;
    public Sound clip;
    
    /**
     * volume starts at 255. The flags start false and the references null.
     */
    public Slot() {
        this.volume = 255;
    }
}
