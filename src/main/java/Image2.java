/*
 * Holds one image entry: a type tag, raw bytes, frame shorts, a width and height, a platform Image
 * and a link to another Image2 as its source. The constructor sets only the type and the data
 * field; every other field is left for other code to fill.
 */
import javax.microedition.lcdui.Image;

public final class Image2 {

    public Image2 source;

    public byte type;
    public byte[] data;
    public short[] frameData;

    public short width;
    public short height;

    public Image image;

    /**
     * Types 0, 2 and any unknown type leave data null; 1 and 3 leave data untouched.
     */
    public Image2(int type) {
        this.type = (byte) type;
        switch (type) {
            case 0: {
                this.data = null;
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                this.data = null;
                return;
            }
            case 3: {
                return;
            }
        }
        this.data = null;
    }
}
