public final class ChannelSet
{
    public Sound[] players;
    public int[] volumes;
    public int channelCount;
    
    /**
     * Sized for one channel: players and volumes each hold one entry, and channelCount starts at
     * 0.
     */
    public ChannelSet() {
        this.players = new Sound[1];
        this.volumes = new int[1];
    }
}
