/**
 * Behaviour depends on mode, set at construction: 0 draws from tileImage, 1 draws nothing, 2
 * draws from slotImage, and other values draw a nine-piece frame.
 */
public final class Actor extends Widget2
{
    public int preciseX;
    public int version;
    public int speedX;
    public int column;
    public int preciseY;
    public int row;
    public byte letter;
    
    /**
     * Mode 3 defers to the superclass, and mode 2 relinks after stepping when selected. Other
     * modes step with n2 as given.
     */
    public final void interpolate(final int n, final int n2) {
        switch (this.mode) {
            default: {
                GameState.stepMotion(n, n2, this);
                return;
            }
            case 3: {
                super.interpolate(n, n2);
                return;
            }
            case 2: {
                int n3;
                // A zero step becomes 1, so stepMotion never receives 0 in mode 2.
                if (n2 == 0) {
                    n3 = 1;
                }
                else {
                    n3 = n2;
                }
                GameState.stepMotion(n, n3, this);
                if (this.selected) {
                    GameScreen2.followSelectedTile(this, (GameScreen2)((GameScreen)GameScreen2.context.scene).board);
                    return;
                }
                break;
            }
        }
    }
    
    /**
     * Frame pieces: 0, 1, 2 across the top, 3 and 4 down the sides, 5, 6, 7 along the bottom, 8 in
     * the centre.
     */
    public final void render(final Shape shape) {
        switch (this.mode) {
            default: {
                final Widget2 host = this.host;
                final short[] boundsOf = GameScreen2.boundsOf(host.x, host.y, host.width, host.height);
                final Image2 target = this.image;
                final Image2 e = target.source;
                final short borderLeft = GameState.frameWidth(0, target);
                final short borderLeft2 = GameState.frameWidth(2, target);
                // nine-slice frame: corners, edges, then the centre
                GameScreen2.drawPiece(0, shape, (short)0, (short)0, target);
                // The top edge spans the width minus both corner borders, offset by frameOffsetY(1).
                GameState.drawImage(e, GameScreen2.frameSourceX(1, target), GameScreen2.frameSourceY(1, target), GameState.frameSourceWidth(1, target), GameState.frameOffsetX(1, target), (short)(borderLeft + GameState.frameSourceHeight(1, target)), GameScreen2.frameOffsetY(1, target), (short)(boundsOf[2] - borderLeft - borderLeft2 - GameState.frameSourceHeight(1, target)), GameState.frameOffsetX(1, target), shape);
                GameScreen2.drawPiece(2, shape, (short)(boundsOf[2] - borderLeft2), (short)0, target);
                // Up to version 3 only the top row is drawn. Above 3 the sides and bottom are
                // added, and above 8 the centre as well.
                if (this.version > 3) {
                    final short glyphX = GameScreen2.frameHeight(0, target);
                    final short glyphX2 = GameScreen2.frameHeight(2, target);
                    final short glyphX3 = GameScreen2.frameHeight(5, target);
                    final short borderLeft3 = GameState.frameWidth(5, target);
                    final short glyphX4 = GameScreen2.frameHeight(7, target);
                    final short borderLeft4 = GameState.frameWidth(7, target);
                    GameState.drawImage(e, GameScreen2.frameSourceX(3, target), GameScreen2.frameSourceY(3, target), GameState.frameSourceWidth(3, target), GameState.frameOffsetX(3, target), GameState.frameSourceHeight(3, target), (short)(glyphX + GameScreen2.frameOffsetY(3, target)), GameState.frameSourceWidth(3, target), (short)(boundsOf[3] - glyphX - glyphX3), shape);
                    GameState.drawImage(e, GameScreen2.frameSourceX(4, target), GameScreen2.frameSourceY(4, target), GameState.frameSourceWidth(4, target), GameState.frameOffsetX(4, target), (short)(boundsOf[2] - GameState.frameWidth(4, target) + GameState.frameSourceHeight(4, target)), (short)(glyphX2 + GameScreen2.frameOffsetY(4, target)), GameState.frameSourceWidth(4, target), (short)(boundsOf[3] - glyphX2 - glyphX4), shape);
                    GameScreen2.drawPiece(5, shape, (short)0, (short)(boundsOf[3] - glyphX3), target);
                    GameState.drawImage(e, GameScreen2.frameSourceX(6, target), GameScreen2.frameSourceY(6, target), GameState.frameSourceWidth(6, target), GameState.frameOffsetX(6, target), (short)(borderLeft3 + GameState.frameSourceHeight(6, target)), (short)(boundsOf[3] - GameScreen2.frameHeight(6, target) + GameScreen2.frameOffsetY(6, target)), (short)(boundsOf[2] - borderLeft3 - borderLeft4), GameState.frameOffsetX(6, target), shape);
                    GameScreen2.drawPiece(7, shape, (short)(boundsOf[2] - borderLeft4), (short)(boundsOf[3] - glyphX4), target);
                    if (this.version > 8) {
                        final short borderLeft5 = GameState.frameWidth(3, target);
                        final short glyphX5 = GameScreen2.frameHeight(1, target);
                        final short n = (short)(borderLeft5 + GameState.frameSourceHeight(8, target));
                        final short n2 = (short)(glyphX5 + GameScreen2.frameOffsetY(8, target));
                        final short n3 = (short)(boundsOf[2] - borderLeft5 - GameState.frameWidth(4, target));
                        final short n4 = (short)(boundsOf[3] - glyphX5 - GameScreen2.frameHeight(6, target));
                        // When flipped, the centre is filled with drawColored from points instead
                        // of being tiled from the image.
                        if (this.flipped) {
                            GameState.fillRect(n, n2, n3, n4, this.points[0], this.points[1], this.points[2], (GraphicsLayer)shape);
                            return;
                        }
                        GameState.drawImage(e, GameScreen2.frameSourceX(8, target), GameScreen2.frameSourceY(8, target), GameState.frameSourceWidth(8, target), GameState.frameOffsetX(8, target), n, n2, n3, n4, shape);
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                final byte action = this.letter;
                // Letter 32 (no tile), which the first constructor sets, draws nothing.
                if (action == 32) {
                    return;
                }
                final GameScreen2 gameScreen2 = (GameScreen2)((GameScreen)GameScreen2.context.scene).board;
                Image2 image2;
                if (this.flipped) {
                    image2 = gameScreen2.selectedSlotImage;
                }
                else {
                    image2 = gameScreen2.slotImage;
                }
                // The slot image is inset 2 pixels from the actor's origin.
                final short n5 = (short)(this.x + 2);
                final short n6 = (short)(this.y + 2);
                GameScreen2.drawImage(image2, n5, n6, (short)0, (short)0, image2.width, image2.height, shape);
                // The low 6 bits are a glyph index and bit 0x40 is a flag. For example, 0x45 has
                // the flag set and index 5. Glyphs are drawn only with the flag clear and index
                // not 26.
                if ((action & 0x40) == 0x0 && (byte)(action & 0x3F) != 26) {
                    GameScreen2.drawPiece((byte)(action & 0x3F), shape, n5, n6, gameScreen2.slotGlyphs);
                    GameScreen2.drawPiece(GameScreen2.letterValue(action, ((GameScreen)GameScreen2.context.scene).game.bag), shape, n5, n6, gameScreen2.slotValueGlyphs);
                }
                if (this.selected) {
                    GameScreen2.drawPiece(0, shape, this.x, this.y, gameScreen2.slotMarker);
                }
                return;
            }
            case 1: {
                return;
            }
            case 0: {
                final GameScreen2 gameScreen3 = (GameScreen2)((GameScreen)GameScreen2.context.scene).board;
                final short x = this.x;
                final short y = this.y;
                // While the board shows the overview, drawCell replaces the image drawing.
                if (GameScreen2.isOverview(gameScreen3.game)) {
                    GameState.drawCell(shape, this.letter, x, y, false);
                    return;
                }
                if (this.letter != 32) {
                    Image2 image3 = gameScreen3.tileImage;
                    // Bit 0x40 selects flaggedTileImage; the glyph still uses the low 6 bits.
                    if ((this.letter & 0x40) != 0x0) {
                        image3 = gameScreen3.flaggedTileImage;
                    }
                    GameScreen2.drawImage(image3, x, y, (short)0, (short)0, image3.width, image3.height, shape);
                    GameScreen2.drawPiece((byte)(this.letter & 0x3F), shape, (short)(x + 0), (short)(y + 0), gameScreen3.tileGlyphs);
                }
                return;
            }
        }
    }
    
    /**
     * Starts at 6×6 with letter 32, and row and column set to -1.
     */
    public Actor(final int n) {
        this.mode = (byte)n;
        GameScreen2.setAction((byte)32, this);
        GameState.setSize((short)6, (short)6, this);
        this.row = -1;
        this.column = -1;
    }
    
    public Actor(final byte b, final int n, final int n2) {
        this.mode = (byte)n2;
        GameScreen2.setAction(b, this);
        GameState.setSize((short)15, (short)16, this);
        GameScreen2.setOffset(GameScreen2.makePair((short)0, (short)3), this);
        GameScreen2.moveToSlot(n, this);
        GameScreen2.finishActor(this);
    }
    
    /**
     * flipped is set, so render fills the frame centre from the copied points.
     */
    public Actor(final Widget widget, final Image2 image2, final short[] array, final int n) {
        this.mode = (byte)n;
        this.flipped = true;
        this.points = new short[3];
        GameScreen2.attach(widget, this);
        GameScreen2.setImage(image2, this);
        GameScreen2.copyTriple(array, this.points);
    }
    
    public Actor(final Widget widget, final Image2 image2, final int n) {
        this.mode = (byte)n;
        this.points = new short[3];
        GameScreen2.attach(widget, this);
        GameScreen2.setImage(image2, this);
    }
    
    public Image2 image;
    public int speedY;
    public short[] points;
    public boolean flipped;
    public byte mode;
    public int accelX;
    public int timer;
    public boolean selected;
}
