/**
 * Widget whose fields and drawing depend on mode, fixed at construction: 0 draws rows from data
 * and font, 1 an image, 2 drawColored with coords, and any other value a frame of frames.
 */
public final class Sprite extends Widget2
{
    public int size;

    public Bytes data; 
    public ResourcePair font; 
    public boolean active; 
    public short firstLine;
    public Image2 image;
    public boolean visible3;
    public short[] coords;
    public byte mode;
    public short lineCount;
    public byte align;
    public int[] buffer;
    public Image2 frames;
    public short layoutWidth;
    public byte style;

    /**
     * Modes 2 and 3 handle some keys themselves and pass every other key to the superclass.
     */
    public final void apply(final int n, final boolean b, final Interpolator interpolator) {
        switch (this.mode) {
            default: {
                super.apply(n, b, interpolator);
                return;
            }
            case 2: {
                this.applyColor(n, b, interpolator);
                return;
            }
            case 3: {
                this.applyFrame(n, b, interpolator);
                return;
            }
        }
    }

    /**
     * The mode is stored as a byte, so n outside -128..127 wraps. Only the fields for that mode
     * are allocated, so the coords paths need mode 2 and the buffer paths a mode other than 0, 1
     * or 2.
     */
    public Sprite(final int n) {
        this.mode = (byte)n;
        switch (n) {
            case 0: {
                this.align = 0;
                this.data = new Bytes();
                this.lineCount = 1;
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                this.coords = new short[3];
                return;
            }
            default: {
                this.buffer = new int[1];
                return;
            }
        }
    }
    
    /**
     * clipRegion runs only when both visible and active are set, but super.onShow always runs.
     */
    private void redrawIfActive() {
        if (this.visible && this.active) {
            GameState.clipRegion(this);
        }
        super.onShow();
    }
    
    /**
     * On key 8, b true writes new components into coords, and b false saves the current ones into
     * values[4..6].
     */
    private void applyColor(final int n, final boolean b, final Interpolator interpolator) {
        switch (n) {
            case 8: {
                if (b) {
                    final int[] values = interpolator.values;
                    final short[] coords = new short[3];
                    // An additive interpolator adds the base saved in values[4..6]. Each component wraps to
                    // 0..255 through the byte cast and mask, e.g. 200 + 100 = 300 becomes 44.
                    if (interpolator.additive != 0) {
                        coords[0] = (short)((byte)(values[0] + values[4]) & 0xFF);
                        coords[1] = (short)((byte)(values[1] + values[5]) & 0xFF);
                        coords[2] = (short)((byte)(values[2] + values[6]) & 0xFF);
                    } else {
                        coords[0] = (short)((byte)values[0] & 0xFF);
                        coords[1] = (short)((byte)values[1] & 0xFF);
                        coords[2] = (short)((byte)values[2] & 0xFF);
                    }
                    boolean b2;
                    // Copy and clip only when a component changed, so unchanged values cause no
                    // redraw.
                    if (this.coords[0] == coords[0] && this.coords[1] == coords[1] && this.coords[2] == coords[2]) {
                        b2 = true;
                    } else {
                        b2 = false;
                    }
                    if (!b2) {
                        GameScreen2.copyTriple(coords, this.coords);
                        GameState.clipRegion(this);
                        return;
                    }
                    break;
                }
                else {
                    // This base is what the b-true branch adds back when additive is nonzero.
                    final short[] coords2 = this.coords;
                    final int[] values2 = interpolator.values;
                    values2[4] = coords2[0];
                    values2[5] = coords2[1];
                    values2[6] = coords2[2];
                    break;
                }
            }
            default: {
                super.apply(n, b, interpolator);
                break;
            }
        }
    }
    
    /**
     * On key 7, b true sets buffer[0] from values[0], plus values[4] when additive is nonzero, then
     * calls setFrame. b false writes size into values[4]. The loop runs once because buffer
     * holds one entry.
     */
    private void applyFrame(final int n, final boolean b, final Interpolator interpolator) {
        Label_0237: {
            if (n == 7) {
                if (b) {
                    final int[] buffer = this.buffer;
                    int i = 0;
                    while (true) {
                        while (i < 1) {
                            buffer[i] = interpolator.values[i];
                            if (interpolator.additive != 0) {
                                final int[] buffer2 = this.buffer;
                                buffer2[i] += interpolator.values[4 + i];
                            }
                            ++i;
                        }
                        break;
                    }
                    GameState.setFrame(this.buffer[0], this);
                    break Label_0237;
                }
                final int[] array = { this.size };
                for (int j = 0; j < 1; ++j) {
                    interpolator.values[4 + j] = array[j];
                }
                return;
            }
            super.apply(n, b, interpolator);
        }
    }
    
    /**
     * Reads three unsigned bytes, 0..255, after the header; coords must already exist, which only
     * mode 2 provides.
     */
    public final void readColor(final Frame frame) {
        GameScreen2.readSpriteHeader(frame, this);
        this.coords[0] = (short)(GameScreen2.readByte(frame) & 0xFF);
        this.coords[1] = (short)(GameScreen2.readByte(frame) & 0xFF);
        this.coords[2] = (short)(GameScreen2.readByte(frame) & 0xFF);
    }
    
    /**
     * Flag byte: bit 0 sets active and bit 1 sets visible3, e.g. 0x03 sets both. Other bits are
     * ignored.
     */
    public final void readFlags(final Frame frame) {
        GameScreen2.readSpriteHeader(frame, this);
        this.image = (Image2)GameState.readObject((byte)(-21), true, false, frame);
        final byte byte1 = GameScreen2.readByte(frame);
        this.active = ((byte1 & 0x1) != 0x0);
        this.visible3 = ((byte1 & 0x2) != 0x0);
    }
    
    /**
     * The reads follow the stream order: header, data layer, font layer, align byte, pad, active
     * flag. initFrame runs after all fields are set.
     */
    public final void readText(final Frame frame) {
        GameScreen2.readSpriteHeader(frame, this);
        this.data = null;
        this.data = (Bytes)GameState.readObject((byte)35, false, false, frame);
        // size is the first int of the bytes just read, so data must be non-null here.
        this.size = GameScreen2.length(this.data.data);
        this.font = (ResourcePair)GameState.readObject((byte)36, false, false, frame);
        this.align = GameScreen2.readByte(frame);
        GameScreen2.skipPad(frame);
        this.active = GameState.readBoolean(frame);
        GameState.layoutText(this);
    }
    
    /**
     * Mode 0 goes through redrawIfActive, which calls super.onShow itself, so super.onShow runs
     * once on either path.
     */
    public final void onShow() {
        if (this.mode != 0) {
            super.onShow();
            return;
        }
        this.redrawIfActive();
    }
    
    /**
     * In mode 0 super.onHide never runs. initFrame runs only when active and layoutWidth differs from
     * width.
     */
    public final void onHide() {
        if (this.mode != 0) {
            super.onHide();
            return;
        }
        if (this.active && this.layoutWidth != this.width) {
            GameState.layoutText(this);
        }
    }
    
    public final void render(final Shape shape) {
        switch (this.mode) {
            default: {
                // Modes other than 0, 1 and 2 draw nothing until frames is set.
                if (this.frames == null) {
                    return;
                }
                GameScreen2.drawFrame(this.size, shape, this.x, this.y, this.width, this.height, this.active, this.visible3, this.frames);
                return;
            }
            case 2: {
                GameState.fillRect(this.x, this.y, this.width, this.height, this.coords[0], this.coords[1], this.coords[2], (GraphicsLayer)shape);
                return;
            }
            case 1: {
                final Image2 image = this.image;
                if (image == null) {
                    return;
                }
                // With neither flag set, the image is drawn unscaled and cut to the widget size.
                // Otherwise the whole image is stretched into the bounds.
                if (!this.active && !this.visible3) {
                    GameScreen2.drawImage(image, this.x, this.y, (short)0, (short)0, this.width, this.height, shape);
                    return;
                }
                GameState.drawTiled(image, image.width, image.height, (short)0, (short)0, (short)0, (short)0, image.width, image.height, this.x, this.y, this.width, this.height, shape);
                return;
            }
            case 0: {
                final Bytes data = this.data;
                final ResourcePair shape2 = this.font;
                boolean empty;
                // A zero first byte in data means nothing is drawn.
                if (data.data[0] == 0) {
                    empty = true;
                } else {
                    empty = false;
                }
                if (!empty) {
                    if (shape2 == null) {
                        return;
                    }
                    // The row-by-row path is used only when active and lineCount > 1. Otherwise a
                    // single drawShape covers the widget.
                    if (this.active && this.lineCount > 1) {
                        final int[] buffer = this.buffer;
                        final short count = this.lineCount;
                        final short x = this.x;
                        final short y = this.y;
                        final short width = this.width;
                        final short height = this.height;
                        final short width2 = this.firstLine;
                        final byte kind = this.align;
                        final short[] coords = this.coords;
                        if (shape2 == null) {
                            return;
                        }
                        // Rows after the first advance by metrics[1]. The first row is metrics[1] -
                        // metrics[2] high.
                        final byte b = ((Buffers)shape2.data).metrics[1];
                        int n = b - ((Buffers)shape2.data).metrics[2];
                        final short n2 = (short)(x + shape.offsetX);
                        final short origin = shape.origin;
                        final short n3 = (short)(y + origin);
                        // b2 is true when the full width lies inside the clip. Each row also needs
                        // its vertical span inside the clip before unclipped is set.
                        final boolean b2 = n2 >= shape.x && (short)(n2 + width - 1) <= (short)(shape.x + shape.dx - 1);
                        final short c = shape.y;
                        final short n5 = (short)(shape.y + shape.dy2 - 1);
                        final short n6 = (short)(n3 + height - 1);
                        final int n7 = c - n3;
                        int n8 = width2;
                        int n10 = n3;
                        // skip the rows that lie above the clip area
                        if (n7 > 0) {
                            n10 = n3 + n7;
                            // Example: row step b = 10 and first row height n = 6. With the clip
                            // top 25 below n3, n8 = firstLine + 1 + 19/10 = firstLine + 2, and later
                            // rows use height 10.
                            if (n7 > n) {
                                n8 = width2 + 1 + (n7 - n) / b;
                                n = b;
                            }
                        }
                        // If the first visible row is past the last row, nothing is drawn.
                        if (n8 > count - 1) {
                            return;
                        }
                        short n12 = n6;
                        if (n6 > n5) {
                            n12 = n5;
                        }
                        final int n13 = (n8 - width2) * b;
                        short n14 = (short)(n3 - shape.origin + n13);
                        final int n9 = n10 - origin;
                        final int n11 = n12 - origin;
                        int row = n8;
                        int top = y + n13;
                        int bottom = top + n;
                        // Drawing stops after row lineCount - 1 or once a row's top passes the clip
                        // bottom n11. buffer and coords need at least lineCount entries.
                        do {
                            shape.unclipped = b2 && top >= n9 && bottom - 1 <= n11;
                            // Each entry packs the last index in the high 16 bits and the first in
                            // the low 16. For example, 0x00050002 gives start 2 and length 4.
                            final int n16 = buffer[row] >> 16;
                            final int n17 = buffer[row] & 0xFFFF;
                            GameState.drawText(shape, data, (short)(x + GameState.alignOffset(kind, width, coords[row])), n14, n17, n16 - n17 + 1, shape2);
                            n14 += b;
                            ++row;
                            top = bottom;
                            bottom += b;
                        } while (row < count && top <= n11);
                        // Reset so later draws on this shape are clipped again.
                        shape.unclipped = false;
                        return;
                    }
                    GameScreen2.drawShape(data, this.x, this.y, this.width, this.height, shape2, this.align, 0, this.size, this.coords[0], shape);
                }
                return;
            }
        }
    }
}
