package unnamed;

import javax.microedition.lcdui.Image;

public final class Frame {

    public Frame next;

    public byte type;
    public byte[] pixels;
    public short[] points;

    public short width;
    public short height;

    public Image image;

    /**
     * Types 0, 2 and any unknown type leave pixels null; 1 and 3 leave pixels untouched.
     */
    public Frame(int type) {
        this.type = (byte) type;
        switch (type) {
            case 0: {
                this.pixels = null;
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                this.pixels = null;
                return;
            }
            case 3: {
                return;
            }
        }
        this.pixels = null;
    }
}
