import javax.microedition.media.Player;

public final class Sound
{
    public String name;
    public Player player;
    public byte[] data;
    
    /**
     * Starts with no Player and no data; name is a new String object.
     */
    public Sound() {
        this.name = new String();
        this.data = null;
    }
}
