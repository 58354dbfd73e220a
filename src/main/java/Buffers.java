public final class Buffers extends Base
{
    public short[] lookup;
    public short[] frames;
    public byte[] metrics;
    
    /**
     * frames and metrics start null. Sprite.render reads metrics[1] and metrics[2], so metrics needs
     * three entries by then.
     */
    public Buffers() {
        this.frames = null;
        this.metrics = null;
    }
}
