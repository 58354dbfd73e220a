public final class ChannelSet
{
    public Sound[] clips;
    public int[] stamps;
    public int nextStamp;
    
    /**
     * Sized for one channel: clips and stamps each hold one entry, and nextStamp starts at
     * 0.
     */
    public ChannelSet() {
        this.clips = new Sound[1];
        this.stamps = new int[1];
    }
}
