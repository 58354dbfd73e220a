/**
 * Behaviour depends on mode, set at construction: 0 draws from tileImage, 1 draws nothing, 2
 * draws from slotImage, and other values draw a nine-piece frame.
 */
public final class Actor extends Widget2
{
    public int preciseX;
    /**
     * In frame mode, version above 3 adds the side and bottom pieces and above 8 the centre, so 3
     * or less draws only the top row.
     */
    public int version;
    public int speedX;
    /**
     * The first constructor sets column and row to -1.
     */
    public int column;
    public int preciseY;
    public int row;
    /**
     * Letter code: 32 draws nothing in modes 0 and 2, bit 0x40 picks flaggedTileImage in mode 0
     * and hides the glyphs in mode 2, and the low six bits index the glyph sheets.
     */
    public byte letter;
    
    /**
     * Mode 3 defers to the superclass, and mode 2 relinks after stepping when selected. Other
     * modes step with elapsed as given.
     */
    public final void interpolate(final int time, final int elapsed) {
        switch (this.mode) {
            default: {
                GameState.stepMotion(time, elapsed, this);
                return;
            }
            case 3: {
                super.interpolate(time, elapsed);
                return;
            }
            case 2: {
                int step;
                // A zero step becomes 1, so stepMotion never receives 0 in mode 2.
                if (elapsed == 0) {
                    step = 1;
                }
                else {
                    step = elapsed;
                }
                GameState.stepMotion(time, step, this);
                // Only a selected actor calls followSelectedTile with the board from the shared
                // context; an unselected one leaves through the break, so nothing more happens.
                if (this.selected) {
                    GameScreen2.followSelectedTile(this, GameScreen2.context.scene.board);
                    return;
                }
                break;
            }
        }
    }
    
    /**
     * Frame mode draws relative to the host's bounds, while modes 0 and 2 draw at the actor's own
     * x and y.
     */
    public final void render(final Shape shape) {
        switch (this.mode) {
            default: {
                final Widget2 host = this.host;
                // bounds[2] and bounds[3] serve as the frame's width and height in every piece
                // placement below.
                final short[] bounds = GameScreen2.boundsOf(host.x, host.y, host.width, host.height);
                final Image2 sheet = this.image;
                final Image2 source = sheet.source;
                // Piece indices run 0 to 2 along the top, 3 and 4 for the left and right edges, 5
                // to 7 along the bottom and 8 for the centre.
                final short topLeftWidth = GameState.frameWidth(0, sheet);
                final short topRightWidth = GameState.frameWidth(2, sheet);
                // nine-slice frame: corners, edges, then the centre
                GameScreen2.drawPiece(0, shape, (short)0, (short)0, sheet);
                // The top edge spans the width minus both corner borders, offset by frameOffsetY(1).
                GameState.drawImage(source, GameScreen2.frameSourceX(1, sheet), GameScreen2.frameSourceY(1, sheet), GameState.frameSourceWidth(1, sheet), GameState.frameOffsetX(1, sheet), (short)(topLeftWidth + GameState.frameSourceHeight(1, sheet)), GameScreen2.frameOffsetY(1, sheet), (short)(bounds[2] - topLeftWidth - topRightWidth - GameState.frameSourceHeight(1, sheet)), GameState.frameOffsetX(1, sheet), shape);
                // The top-right corner sits flush with the right side: for width 100 and corner
                // width 8 it is drawn at x 92.
                GameScreen2.drawPiece(2, shape, (short)(bounds[2] - topRightWidth), (short)0, sheet);
                // Versions 3 and below stop after the top row.
                if (this.version > 3) {
                    final short topLeftHeight = GameScreen2.frameHeight(0, sheet);
                    final short topRightHeight = GameScreen2.frameHeight(2, sheet);
                    final short bottomLeftHeight = GameScreen2.frameHeight(5, sheet);
                    final short bottomLeftWidth = GameState.frameWidth(5, sheet);
                    final short bottomRightHeight = GameScreen2.frameHeight(7, sheet);
                    final short bottomRightWidth = GameState.frameWidth(7, sheet);
                    // The left edge fills the height left between the two left corners: height 60
                    // with corner heights 8 and 8 gives 44.
                    GameState.drawImage(source, GameScreen2.frameSourceX(3, sheet), GameScreen2.frameSourceY(3, sheet), GameState.frameSourceWidth(3, sheet), GameState.frameOffsetX(3, sheet), GameState.frameSourceHeight(3, sheet), (short)(topLeftHeight + GameScreen2.frameOffsetY(3, sheet)), GameState.frameSourceWidth(3, sheet), (short)(bounds[3] - topLeftHeight - bottomLeftHeight), shape);
                    // The right edge is placed from the right side using piece 4's width, and
                    // spans the height between the two right corners.
                    GameState.drawImage(source, GameScreen2.frameSourceX(4, sheet), GameScreen2.frameSourceY(4, sheet), GameState.frameSourceWidth(4, sheet), GameState.frameOffsetX(4, sheet), (short)(bounds[2] - GameState.frameWidth(4, sheet) + GameState.frameSourceHeight(4, sheet)), (short)(topRightHeight + GameScreen2.frameOffsetY(4, sheet)), GameState.frameSourceWidth(4, sheet), (short)(bounds[3] - topRightHeight - bottomRightHeight), shape);
                    // The bottom-left corner is drawn at x 0, raised from the bottom by its own
                    // height.
                    GameScreen2.drawPiece(5, shape, (short)0, (short)(bounds[3] - bottomLeftHeight), sheet);
                    // The bottom edge spans the width between the two bottom corners, raised from
                    // the bottom by piece 6's height.
                    GameState.drawImage(source, GameScreen2.frameSourceX(6, sheet), GameScreen2.frameSourceY(6, sheet), GameState.frameSourceWidth(6, sheet), GameState.frameOffsetX(6, sheet), (short)(bottomLeftWidth + GameState.frameSourceHeight(6, sheet)), (short)(bounds[3] - GameScreen2.frameHeight(6, sheet) + GameScreen2.frameOffsetY(6, sheet)), (short)(bounds[2] - bottomLeftWidth - bottomRightWidth), GameState.frameOffsetX(6, sheet), shape);
                    // The bottom-right corner is drawn flush with both the right side and the
                    // bottom.
                    GameScreen2.drawPiece(7, shape, (short)(bounds[2] - bottomRightWidth), (short)(bounds[3] - bottomRightHeight), sheet);
                    // Only versions above 8 draw the centre.
                    if (this.version > 8) {
                        final short leftWidth = GameState.frameWidth(3, sheet);
                        final short topHeight = GameScreen2.frameHeight(1, sheet);
                        final short centerX = (short)(leftWidth + GameState.frameSourceHeight(8, sheet));
                        final short centerY = (short)(topHeight + GameScreen2.frameOffsetY(8, sheet));
                        // The centre excludes both edge widths: width 100 with edges 8 and 8 gives
                        // 84, and the height is reduced by the top and bottom edge heights in the
                        // same way.
                        final short centerWidth = (short)(bounds[2] - leftWidth - GameState.frameWidth(4, sheet));
                        final short centerHeight = (short)(bounds[3] - topHeight - GameScreen2.frameHeight(6, sheet));
                        // When flipped, the centre is filled with fillRect from points instead
                        // of being tiled from the image.
                        if (this.flipped) {
                            // The cast needs the shape to be a GraphicsLayer; any other Shape
                            // throws ClassCastException here.
                            GameState.fillRect(centerX, centerY, centerWidth, centerHeight, this.points[0], this.points[1], this.points[2], (GraphicsLayer)shape);
                            return;
                        }
                        GameState.drawImage(source, GameScreen2.frameSourceX(8, sheet), GameScreen2.frameSourceY(8, sheet), GameState.frameSourceWidth(8, sheet), GameState.frameOffsetX(8, sheet), centerX, centerY, centerWidth, centerHeight, shape);
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                final byte letter = this.letter;
                // Letter 32 (no tile), which the first constructor sets, draws nothing.
                if (letter == 32) {
                    return;
                }
                final GameScreen2 screen = GameScreen2.context.scene.board;
                Image2 slotImage;
                // In this mode flipped swaps in selectedSlotImage for the slot background.
                if (this.flipped) {
                    slotImage = screen.selectedSlotImage;
                }
                else {
                    slotImage = screen.slotImage;
                }
                // The slot and its glyphs are drawn 2 pixels right and down, while the selection
                // marker below uses the unshifted x and y.
                final short slotX = (short)(this.x + 2);
                final short slotY = (short)(this.y + 2);
                GameScreen2.drawImage(slotImage, slotX, slotY, (short)0, (short)0, slotImage.width, slotImage.height, shape);
                // A glyph is drawn only when bit 0x40 is clear and the low six bits are not 26:
                // 0x05 draws glyph 5, while 0x45 and 0x1A draw only the slot.
                if ((letter & 0x40) == 0x0 && (byte)(letter & 0x3F) != 26) {
                    GameScreen2.drawPiece((byte)(letter & 0x3F), shape, slotX, slotY, screen.slotGlyphs);
                    // The value glyph index comes from letterValue, which uses the game's bag.
                    GameScreen2.drawPiece(GameScreen2.letterValue(letter, GameScreen2.context.scene.game.bag), shape, slotX, slotY, screen.slotValueGlyphs);
                }
                if (this.selected) {
                    GameScreen2.drawPiece(0, shape, this.x, this.y, screen.slotMarker);
                }
                return;
            }
            case 1: {
                return;
            }
            case 0: {
                final GameScreen2 screen = GameScreen2.context.scene.board;
                final short x = this.x;
                final short y = this.y;
                // While the board shows the overview, drawCell replaces the image drawing.
                if (GameScreen2.isOverview(screen.game)) {
                    GameState.drawCell(shape, this.letter, x, y, false);
                    return;
                }
                if (this.letter != 32) {
                    Image2 tileImage = screen.tileImage;
                    // Bit 0x40 replaces the normal tile background with the flagged one; the glyph
                    // still uses the low six bits, so 0x45 draws glyph 5.
                    if ((this.letter & 0x40) != 0x0) {
                        tileImage = screen.flaggedTileImage;
                    }
                    GameScreen2.drawImage(tileImage, x, y, (short)0, (short)0, tileImage.width, tileImage.height, shape);
                    GameScreen2.drawPiece((byte)(this.letter & 0x3F), shape, (short)(x + 0), (short)(y + 0), screen.tileGlyphs);
                }
                return;
            }
        }
    }
    
    /**
     * Starts at 6×6 with letter 32, and row and column set to -1.
     */
    public Actor(final int mode) {
        this.mode = (byte)mode;
        // setAction runs before setSize, the same order the second constructor uses.
        GameScreen2.setAction((byte)32, this);
        GameState.setSize((short)6, (short)6, this);
        this.row = -1;
        this.column = -1;
    }
    
    /**
     * Tile-sized actor: setAction with the given letter, a 15×16 size, offset (0, 3), moveToSlot,
     * and finishActor last, after the others.
     */
    public Actor(final byte letter, final int slot, final int mode) {
        this.mode = (byte)mode;
        GameScreen2.setAction(letter, this);
        GameState.setSize((short)15, (short)16, this);
        GameScreen2.setOffset(GameScreen2.makePair((short)0, (short)3), this);
        GameScreen2.moveToSlot(slot, this);
        GameScreen2.finishActor(this);
    }
    
    /**
     * Because flipped is set here, a frame-mode actor built this way fills its centre with the
     * three values copied from points.
     */
    public Actor(final Widget widget, final Image2 image, final short[] points, final int mode) {
        this.mode = (byte)mode;
        this.flipped = true;
        // points is allocated before copyTriple so the copy has a three-entry destination.
        this.points = new short[3];
        GameScreen2.attach(widget, this);
        GameScreen2.setImage(image, this);
        GameScreen2.copyTriple(points, this.points);
    }
    
    /**
     * flipped stays false and points stays all zero, so a frame-mode actor built here tiles its
     * centre from the image.
     */
    public Actor(final Widget widget, final Image2 image, final int mode) {
        this.mode = (byte)mode;
        this.points = new short[3];
        GameScreen2.attach(widget, this);
        GameScreen2.setImage(image, this);
    }
    
    public Image2 image;
    public int speedY;
    /**
     * Three values that are passed to fillRect when the frame centre is drawn flipped.
     */
    public short[] points;
    /**
     * In frame mode flipped selects fillRect for the centre, and in mode 2 it selects
     * selectedSlotImage.
     */
    public boolean flipped;
    public byte mode;
    public int accelX;
    public int timer;
    /**
     * In mode 2, selected triggers followSelectedTile after each step and draws slotMarker over
     * the tile.
     */
    public boolean selected;
}
