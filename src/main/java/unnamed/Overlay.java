/*
 * Sprite whose drawing and update depend on layerType. Type 0 draws a cell frame with a glyph.
 * Type 1 draws a slot with a glyph, an icon and an optional highlight. Type 2 draws nothing. Any
 * other type draws a nine-piece frame over its parent, using label and label.next as the source.
 * The constructors set the type, then either attach to a parent with a frame, or set a symbol and
 * size and, in the colour form, a range and a value.
 */
package unnamed;

public final class Overlay extends Sprite {

    public byte colorIndex;
    public int alpha;
    public byte layerType;
    public boolean fixedSize;
    public boolean flipped;

    public Frame label;
    public int phase;
    public int frameCount;
    public int stepX;
    public int startX;
    public int endX;
    public int startY;
    public int endY;
    public int elapsed;

    public short[] coords;

    /**
     * Type 1 raises a step of 0 to 1 and, when fixedSize is set, syncs with the stage's Game. Type
     * 3 calls the inherited hook, which is empty, so it does no work. Every other type updates
     * with the step as given.
     */
    public final void onUpdate(int time, int step) {
        switch (this.layerType) {
            case 1: {
                Engine.updateOverlay(time, step == 0 ? 1 : step, this);
                if (fixedSize) {
                    Engine.syncOverlay(this, (Game) Game.session.stage.game);
                }
                return;
            }
            case 3: {
                super.onUpdate(time, step);
                return;
            }
        }
        Engine.updateOverlay(time, step, this);
    }

    /**
     * Sets fixedSize and copies xy into coords. The nine-piece paint later passes coords[0] to
     * coords[2] to Game.fillArea for the centre piece.
     */
    public Overlay(Menu parent, Frame frame, short[] xy, int size) {

        this.layerType = (byte)size;
        fixedSize = true;
        coords = new short[3];
        Engine.addChild(parent, this);
        Game.setFrame(frame, this);
        Engine.copyShorts(xy, coords);
    }

    public Overlay(Menu parent, Frame frame, int size) {
        this.layerType = (byte)size;
        coords = new short[3];
        Engine.addChild(parent, this);
        Game.setFrame(frame, this);
    }

    /**
     * Starts with symbol 32 at 12 by 12, and with frameCount and startY at -1. With frameCount at
     * -1 the nine-piece paint draws only the top row.
     */
    public Overlay(int size) {
        this.layerType = (byte)size;
        Game.setSymbol((byte) 32, this);
        Game.setSize((short)12, (short)12, this);

        this.frameCount = -1;
        startY = -1;
    }


    public final void paint(DrawContext g) {
        switch (this.layerType) {
            case 0: {
                Game host = (Game) Game.session.stage.game;
                short drawX = this.x;
                short drawY = this.y;
                // In simple mode Engine.drawCell draws the whole cell, including symbol 32.
                if (host.settings.simpleMode) {
                    Engine.drawCell(g, this.colorIndex, drawX, drawY, false);
                    return;
                }
                // Symbol 32 draws nothing. The glyph index is the low six bits, 0 to 63, drawn
                // over the cell frame.
                if (this.colorIndex != 32) {
                    byte symbol = (byte)(this.colorIndex & 63);
                    Frame cell = host.cellFrame;
                    Engine.drawImage(cell, drawX, drawY, (short) 0, (short) 0, cell.width, cell.height, g);
                    Game.drawFrame(symbol, g, (short) (drawX + 0), (short) (drawY + 0), host.cellGlyphs);
                }
                return;
            }
            case 1: {
                // Symbol 32 leaves the slot undrawn, including the highlight.
                if (this.colorIndex == 32) {
                    return;
                }
                Game host = (Game) Game.session.stage.game;
                Frame frame = flipped ? host.selectedSlotFrame : host.slotFrame;
                // The slot frame, glyph and icon are drawn 2 pixels right and down from x, y; the
                // highlight uses the unshifted position.
                short drawX = (short) (((x + 2)));
                short drawY = (short) (y + 2);
                Engine.drawImage(frame, drawX, drawY, (short) 0, (short) 0, frame.width, frame.height, g);
                // Low bits equal to 29 draw neither glyph nor icon. Bit 64 hides only the icon:
                // 0x45 draws glyph 5 and skips the icon, while 0x05 draws both.
                if ((byte)(this.colorIndex & 63) != 29) {
                    Game.drawFrame((byte) (this.colorIndex & 63), g, drawX, drawY, host.slotGlyphs);
                    int idx = Game.lookupIcon(this.colorIndex, Game.session.stage.profile.variant);
                    int flagged = (this.colorIndex & 64) != 0 ? 1 : 0;
                    if (flagged == 0) {
                        Game.drawFrame(idx, g, drawX, drawY, host.slotIcons);
                    }
                }
                if (this.fixedSize) {
                    Game.drawFrame(0, g, this.x, this.y, host.highlightFrame);
                    return;
                }
                return;
            }
            case 2: {
                return;
            }
            default: {
                // Nine-piece frame stretched over the parent's bounds
                Sprite next = this.parent;
                short[] eff = Engine.makeRect(next.x, next.y, next.width, next.height);
                Frame compositor = this.label;
                Frame texture = compositor.next;
                // Pieces go in order 0, 1, 2 across the top, then 3 and 4 down the sides, 5, 6, 7
                // along the bottom and 8 in the centre. Corners keep their natural size and the
                // edges stretch between them, all relative to the current offset.
                short leftWidth0 = Game.pieceWidth(0, compositor);
                short rightWidth2 = Game.pieceWidth(2, compositor);
                Game.drawFrame(0, g, (short)0, (short)0, compositor);
                // The top edge starts after piece 0 and spans the width minus both corners and its
                // own offset. Width 100 with corners 8 and 8 and offset 0 gives x 8 and width 84.
                Engine.drawImageRegion(
                        texture,
                        Game.pieceSourceX(1, compositor),
                        Game.pieceSourceY(1, compositor),
                        Engine.pieceSourceWidth(1, compositor),
                        Engine.pieceSourceHeight(1, compositor),
                        (short)(leftWidth0 + Engine.pieceOffsetX(1, compositor)),
                        Game.pieceOffsetY(1, compositor),
                        (short)(eff[2] - leftWidth0 - rightWidth2 - Engine.pieceOffsetX(1, compositor)),
                        Engine.pieceSourceHeight(1, compositor),
                        g
                );
                Game.drawFrame(2, g, (short)(eff[2] - rightWidth2), (short)0, compositor);
                // A frameCount above 3 adds the sides and bottom row, and one above 8 also adds
                // the centre.
                if (this.frameCount > 3) {
                    short topHeight0 = Engine.pieceHeight(0, compositor);
                    short topHeight2 = Engine.pieceHeight(2, compositor);
                    short bottomHeight2 = Engine.pieceHeight(5, compositor);
                    short leftWidth5 = Game.pieceWidth(5, compositor);
                    short bottomHeight5 = Engine.pieceHeight(7, compositor);
                    short rightWidth5 = Game.pieceWidth(7, compositor);

                    // The left edge runs from below piece 0 to above piece 5, so its height is
                    // eff[3] minus those two heights.
                    Engine.drawImageRegion(
                            texture,
                            Game.pieceSourceX(3, compositor),
                            Game.pieceSourceY(3, compositor),
                            Engine.pieceSourceWidth(3, compositor),
                            Engine.pieceSourceHeight(3, compositor),
                            Engine.pieceOffsetX(3, compositor),
                            (short)(topHeight0 + Game.pieceOffsetY(3, compositor)),
                            Engine.pieceSourceWidth(3, compositor),
                            (short)(eff[3] - topHeight0 - bottomHeight2),
                            g
                    );
                    // The right edge starts at the width minus piece 4's width and runs between
                    // pieces 2 and 7.
                    Engine.drawImageRegion(
                            texture,
                            Game.pieceSourceX(4, compositor),
                            Game.pieceSourceY(4, compositor),
                            Engine.pieceSourceWidth(4, compositor),
                            Engine.pieceSourceHeight(4, compositor),
                            (short)(eff[2] - Game.pieceWidth(4, compositor) + Engine.pieceOffsetX(4, compositor)),
                            (short)(topHeight2 + Game.pieceOffsetY(4, compositor)),
                            Engine.pieceSourceWidth(4, compositor),
                            (short)(eff[3] - topHeight2 - bottomHeight5),
                            g
                    );
                    Game.drawFrame(5, g, (short)0, (short)(eff[3] - bottomHeight2), compositor);
                    // The bottom edge is aligned to the bottom by piece 6's height and spans
                    // between pieces 5 and 7.
                    Engine.drawImageRegion(
                            texture,
                            Game.pieceSourceX(6, compositor),
                            Game.pieceSourceY(6, compositor),
                            Engine.pieceSourceWidth(6, compositor),
                            Engine.pieceSourceHeight(6, compositor),
                            (short)(leftWidth5 + Engine.pieceOffsetX(6, compositor)),
                            (short)(eff[3] - Engine.pieceHeight(6, compositor) + Game.pieceOffsetY(6, compositor)),
                            (short)(eff[2] - leftWidth5 - rightWidth5),
                            Engine.pieceSourceHeight(6, compositor),
                            g
                    );
                    Game.drawFrame(7, g, (short)(eff[2] - rightWidth5), (short)(eff[3] - bottomHeight5), compositor);
                    if (this.frameCount <= 8) {
                        return;
                    }
                    // The centre sits inside the side edges (pieces 3 and 4) and the top and
                    // bottom edges (pieces 1 and 6).
                    short leftWidth2 = Game.pieceWidth(3, compositor);
                    short topHeight1 = Engine.pieceHeight(1, compositor);
                    short x2 = (short)(leftWidth2 + Engine.pieceOffsetX(8, compositor));
                    short y2 = (short)(topHeight1 + Game.pieceOffsetY(8, compositor));
                    short width2 = (short)(eff[2] - leftWidth2 - Game.pieceWidth(4, compositor));
                    short height2 = (short)(eff[3] - topHeight1 - Engine.pieceHeight(6, compositor));
                    // With fixedSize the centre is filled from coords instead of the texture, and
                    // drawing ends here.
                    if (this.fixedSize) {
                        Game.fillArea(x2, y2, width2, height2, this.coords[0], this.coords[1], this.coords[2], (GraphicsContext) g);
                        return;
                    }
                    Engine.drawImageRegion(
                            texture,
                            Game.pieceSourceX(8, compositor),
                            Game.pieceSourceY(8, compositor),
                            Engine.pieceSourceWidth(8, compositor),
                            Engine.pieceSourceHeight(8, compositor),
                            x2,
                            y2,
                            width2,
                            height2,
                            g
                    );
                }
                return;
            }
        }
    }

    /**
     * Sets the symbol from color, a 27 by 27 size, a range built from 0 and 3, and alpha as the
     * value, then calls initOverlay once all of these are set.
     */
    public Overlay(byte color, int alpha, int type) {
        this.layerType = (byte)type;
        Game.setSymbol(color, this);
        Game.setSize((short) 0x1B, (short) 0x1B, this);
        short[] arr = Engine.makeRange((short)0, (short)3);
        Game.setRange(arr, this);
        Game.setValue(alpha, this);
        Game.initOverlay(this);
    }
}
