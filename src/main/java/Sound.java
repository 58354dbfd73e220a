/*
 * Clip record: MIME type (initially empty), a MIDP Player, and byte data, initially null.
 */
import javax.microedition.media.Player;

public final class Sound
{
    public String mimeType;
    public Player player;
    public byte[] data;
    
    public Sound() {
        this.mimeType = new String();
        this.data = null;
    }
}
