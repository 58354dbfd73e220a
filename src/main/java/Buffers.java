public final class Buffers extends Base
{
    public short[] indices;
    public short[] vertices;
    public byte[] bytes;
    
    /**
     * vertices and bytes start null. Sprite.render reads bytes[1] and bytes[2], so bytes needs
     * three entries by then.
     */
    public Buffers() {
        this.vertices = null;
        this.bytes = null;
    }
}
