/**
 * Widget whose fields and drawing depend on mode, fixed at construction: 0 draws rows from data
 * and font, 1 an image, 2 a box filled with the colour in coords, and any other value a frame of frames.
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
     * Modes 2 and 3 handle some channels themselves and pass the others to the superclass.
     */
    public final void apply(final int channel, final boolean write, final Interpolator interpolator) {
        switch (this.mode) {
            default: {
                super.apply(channel, write, interpolator);
                return;
            }
            case 2: {
                this.applyColor(channel, write, interpolator);
                return;
            }
            case 3: {
                this.applyFrame(channel, write, interpolator);
                return;
            }
        }
    }

    /**
     * The mode is stored as a byte, so a mode outside -128..127 wraps. Only the fields for that mode
     * are allocated, so the coords paths need mode 2 and the buffer paths a mode other than 0, 1
     * or 2.
     */
    public Sprite(final int mode) {
        this.mode = (byte)mode;
        switch (mode) {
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
     * On channel 8, write true writes new components into coords, and write false saves the
     * current ones into values[4..6].
     */
    private void applyColor(final int channel, final boolean write, final Interpolator interpolator) {
        switch (channel) {
            case 8: {
                if (write) {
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
                    boolean unchanged;
                    // Copy and clip only when a component changed, so unchanged values cause no
                    // redraw.
                    if (this.coords[0] == coords[0] && this.coords[1] == coords[1] && this.coords[2] == coords[2]) {
                        unchanged = true;
                    } else {
                        unchanged = false;
                    }
                    if (!unchanged) {
                        GameScreen2.copyTriple(coords, this.coords);
                        GameState.clipRegion(this);
                        return;
                    }
                    break;
                }
                else {
                    // This base is what the write-true branch adds back when additive is nonzero.
                    final short[] coords = this.coords;
                    final int[] values = interpolator.values;
                    values[4] = coords[0];
                    values[5] = coords[1];
                    values[6] = coords[2];
                    break;
                }
            }
            default: {
                super.apply(channel, write, interpolator);
                break;
            }
        }
    }
    
    /**
     * On channel 7, write true sets buffer[0] from values[0], plus values[4] when additive is
     * nonzero, then calls setFrame. write false writes size into values[4]. The loop runs once
     * because buffer holds one entry.
     */
    private void applyFrame(final int channel, final boolean write, final Interpolator interpolator) {
        applied: {
            if (channel == 7) {
                if (write) {
                    final int[] buffer = this.buffer;
                    int i = 0;
                    while (true) {
                        while (i < 1) {
                            buffer[i] = interpolator.values[i];
                            if (interpolator.additive != 0) {
                                buffer[i] += interpolator.values[4 + i];
                            }
                            ++i;
                        }
                        break;
                    }
                    GameState.setFrame(this.buffer[0], this);
                    break applied;
                }
                for (int j = 0; j < 1; ++j) {
                    interpolator.values[4 + j] = this.size;
                }
                return;
            }
            super.apply(channel, write, interpolator);
        }
    }
    
    /**
     * Reads three unsigned bytes, 0..255, after the header; coords must already exist, which only
     * mode 2 provides.
     */
    public final void readColor(final Frame entry) {
        GameScreen2.readSpriteHeader(entry, this);
        this.coords[0] = (short)(GameScreen2.readByte(entry) & 0xFF);
        this.coords[1] = (short)(GameScreen2.readByte(entry) & 0xFF);
        this.coords[2] = (short)(GameScreen2.readByte(entry) & 0xFF);
    }
    
    /**
     * Flag byte: bit 0 sets active and bit 1 sets visible3, e.g. 0x03 sets both. Other bits are
     * ignored.
     */
    public final void readFlags(final Frame entry) {
        GameScreen2.readSpriteHeader(entry, this);
        this.image = (Image2)GameState.readObject((byte)(-21), true, false, entry);
        final byte flags = GameScreen2.readByte(entry);
        this.active = ((flags & 0x1) != 0x0);
        this.visible3 = ((flags & 0x2) != 0x0);
    }
    
    /**
     * The reads follow the stream order: header, data layer, font layer, align byte, pad, active
     * flag. initFrame runs after all fields are set.
     */
    public final void readText(final Frame entry) {
        GameScreen2.readSpriteHeader(entry, this);
        this.data = null;
        this.data = (Bytes)GameState.readObject((byte)35, false, false, entry);
        // size is the first int of the bytes just read, so data must be non-null here.
        this.size = GameScreen2.length(this.data.data);
        this.font = (ResourcePair)GameState.readObject((byte)36, false, false, entry);
        this.align = GameScreen2.readByte(entry);
        GameScreen2.skipPad(entry);
        this.active = GameState.readBoolean(entry);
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
                final ResourcePair font = this.font;
                boolean empty;
                // A zero first byte in data means nothing is drawn.
                if (data.data[0] == 0) {
                    empty = true;
                } else {
                    empty = false;
                }
                if (!empty) {
                    if (font == null) {
                        return;
                    }
                    // The row-by-row path is used only when active and lineCount > 1. Otherwise a
                    // single drawShape covers the widget.
                    if (this.active && this.lineCount > 1) {
                        final int[] ranges = this.buffer;
                        final short count = this.lineCount;
                        final short x = this.x;
                        final short y = this.y;
                        final short width = this.width;
                        final short height = this.height;
                        final short firstLine = this.firstLine;
                        final byte align = this.align;
                        final short[] widths = this.coords;
                        if (font == null) {
                            return;
                        }
                        // Rows after the first advance by metrics[1]. The first row is metrics[1] -
                        // metrics[2] high.
                        final byte lineHeight = ((Buffers)font.data).metrics[1];
                        int rowHeight = lineHeight - ((Buffers)font.data).metrics[2];
                        final short screenX = (short)(x + shape.offsetX);
                        final short origin = shape.origin;
                        final short screenY = (short)(y + origin);
                        // fitsWidth is true when the full width lies inside the clip. Each row also needs
                        // its vertical span inside the clip before unclipped is set.
                        final boolean fitsWidth = screenX >= shape.x && (short)(screenX + width - 1) <= (short)(shape.x + shape.dx - 1);
                        final short clipTop = shape.y;
                        final short clipBottom = (short)(shape.y + shape.dy2 - 1);
                        final short screenBottom = (short)(screenY + height - 1);
                        final int hiddenHeight = clipTop - screenY;
                        int firstRow = firstLine;
                        int screenVisibleTop = screenY;
                        // skip the rows that lie above the clip area
                        if (hiddenHeight > 0) {
                            screenVisibleTop = screenY + hiddenHeight;
                            // Example: row step lineHeight = 10 and first row height rowHeight = 6.
                            // With the clip top 25 below screenY, firstRow = firstLine + 1 + 19/10 =
                            // firstLine + 2, and later rows use height 10.
                            if (hiddenHeight > rowHeight) {
                                firstRow = firstLine + 1 + (hiddenHeight - rowHeight) / lineHeight;
                                rowHeight = lineHeight;
                            }
                        }
                        // If the first visible row is past the last row, nothing is drawn.
                        if (firstRow > count - 1) {
                            return;
                        }
                        short screenVisibleBottom = screenBottom;
                        if (screenBottom > clipBottom) {
                            screenVisibleBottom = clipBottom;
                        }
                        final int skippedHeight = (firstRow - firstLine) * lineHeight;
                        short textY = (short)(screenY - shape.origin + skippedHeight);
                        final int visibleTop = screenVisibleTop - origin;
                        final int visibleBottom = screenVisibleBottom - origin;
                        int row = firstRow;
                        int top = y + skippedHeight;
                        int bottom = top + rowHeight;
                        // Drawing stops after row lineCount - 1 or once a row's top passes the clip
                        // bottom visibleBottom. ranges and widths need at least lineCount entries.
                        do {
                            shape.unclipped = fitsWidth && top >= visibleTop && bottom - 1 <= visibleBottom;
                            // Each entry packs the last index in the high 16 bits and the first in
                            // the low 16. For example, 0x00050002 gives start 2 and length 4.
                            final int last = ranges[row] >> 16;
                            final int first = ranges[row] & 0xFFFF;
                            GameState.drawText(shape, data, (short)(x + GameState.alignOffset(align, width, widths[row])), textY, first, last - first + 1, font);
                            textY += lineHeight;
                            ++row;
                            top = bottom;
                            bottom += lineHeight;
                        } while (row < count && top <= visibleBottom);
                        // Reset so later draws on this shape are clipped again.
                        shape.unclipped = false;
                        return;
                    }
                    GameScreen2.drawShape(data, this.x, this.y, this.width, this.height, font, this.align, 0, this.size, this.coords[0], shape);
                }
                return;
            }
        }
    }
}
