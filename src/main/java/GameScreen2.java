import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The engine's second class: a screen widget of a given kind, and the home of the global statics and
 * static helpers.
 */
public class GameScreen2 extends Widget
{

    /*========================================================================================*/
    /* Engine side: global statics, byte strings, streams, record stores, properties, locks,  */
    /* drawing, widgets, layout, animation, sound and the screen kinds' construction.         */
    /*========================================================================================*/

    // The one AppContext: the root scene (scene), the MIDlet (app) and the frame queue
    public static AppContext context;

    // The render target: the dirty-rectangle list, the clip and the translation of drawing
    public static Shape shape;

    // Monitor shared by painting and the game loop; acquireLock/releaseLock build a re-entrant
    // lock on it for the media and connection threads
    public static Object lock = new Object();

    private static Thread lockOwner;
    private static int lockDepth;

    // Set by GameCanvas.paint while it repaints the whole scene; the MIDlet's loop holds its
    // event queue while it is set
    public static boolean fullRepaint;

    // When set, memory is collected after each frame is loaded
    public static boolean lowMemory;

    // Parent of each code in the code tree that GameState.isAncestorCode walks (every chain ends
    // at -1); only that method, which nothing calls, reads it: the tree holds just its root
    public static byte[] codeParents = {-1};

    /*----------------------------------------------------------------------------------------*/
    /* Byte strings: zero-terminated byte arrays                                              */
    /*----------------------------------------------------------------------------------------*/

    // Number of bytes before the terminating 0
    public static int length(byte[] text) {
        int n = 0;
        while (text[n] != 0) {
            n++;
        }
        return n;
    }

    // dst becomes a copy of src[off .. off+len) followed by a 0
    public static void setBytes(byte[] src, int off, int len, Bytes dst) {
        byte[] data = new byte[len + 1];
        System.arraycopy(src, off, data, 0, len);
        data[len] = 0;
        dst.data = data;
    }

    // Each char keeps its low 8 bits
    public static Bytes toBytes(String text) {
        int n = text.length();
        byte[] data = new byte[n + 1];
        for (int i = 0; i < n; i++) {
            data[i] = (byte) text.charAt(i);
        }
        data[n] = 0;
        Bytes result = new Bytes();
        result.data = data;
        return result;
    }

    public static boolean bytesEqual(Bytes a, Bytes b) {
        byte[] x = a.data;
        byte[] y = b.data;
        int i = 0;
        while (x[i] == y[i]) {
            if (x[i] == 0) {
                return true;
            }
            i++;
        }
        return false;
    }

    // Grows the data so that it holds len bytes and the terminator; the text is kept
    public static void ensureCapacity(int len, Bytes b) {
        if (b.data.length < len + 1) {
            byte[] data = new byte[len + 1];
            System.arraycopy(b.data, 0, data, 0, b.data.length);
            b.data = data;
        }
    }

    // Appends src (up to its 0) to dst and returns dst
    public static Bytes append(byte[] src, Bytes dst) {
        int start = length(dst.data);
        int n = length(src);
        ensureCapacity(start + n, dst);
        // the copied length includes the terminating byte
        System.arraycopy(src, 0, dst.data, start, n + 1);
        return dst;
    }

    // A length of -1 takes the rest of the text
    public static Bytes substring(int start, int len, Bytes text) {
        if (len == -1) {
            len = length(text.data) - start;
        }
        return new Bytes(text, start, len);
    }

    // Big-endian store of the 8 bytes of v at off (the inverse of GameState.readLong)
    public static void writeLong(byte[] b, long v, int off) {
        for (int i = 7; i >= 0; i--) {
            b[off + i] = (byte) v;
            v >>= 8;
        }
    }

    /*----------------------------------------------------------------------------------------*/
    /* Application properties                                                                  */
    /*----------------------------------------------------------------------------------------*/

    // The JAD/manifest value, or "NULL" when the key is not set (callers compare with "NULL")
    public static String getAppProperty(String key) {
        String value = context.app.getAppProperty(key);
        if (value == null) {
            return "NULL";
        }
        return value;
    }

    public static Bytes getProperty(Bytes key) {
        return toBytes(getAppProperty(GameState.readString(key, 0, length(key.data))));
    }

    /*----------------------------------------------------------------------------------------*/
    /* The re-entrant lock: one owner thread and a depth, waiting on the lock object           */
    /*----------------------------------------------------------------------------------------*/

    public static void acquireLock() {
        Thread current = Thread.currentThread();
        synchronized (lock) {
            while (lockOwner != null && lockOwner != current) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
            lockOwner = current;
            lockDepth++;
        }
    }

    public static void releaseLock() {
        synchronized (lock) {
            if (lockOwner == Thread.currentThread()) {
                lockDepth--;
                if (lockDepth == 0) {
                    lockOwner = null;
                    lock.notifyAll();
                }
            }
        }
    }

    /*----------------------------------------------------------------------------------------*/
    /* Pairs and rectangles (short arrays used as values)                                       */
    /*----------------------------------------------------------------------------------------*/

    public static short[] makePair(short a, short b) {
        short[] pair = new short[2];
        pair[0] = a;
        pair[1] = b;
        return pair;
    }

    // A copy, so that the caller may change it
    public static short[] makePair(short[] p) {
        return makePair(p[0], p[1]);
    }

    public static short[] boundsOf(short x, short y, short w, short h) {
        short[] rect = new short[4];
        rect[0] = x;
        rect[1] = y;
        rect[2] = w;
        rect[3] = h;
        return rect;
    }

    // Copies the three components of a colour or triple
    public static void copyTriple(short[] src, short[] dst) {
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = src[2];
    }

    /*----------------------------------------------------------------------------------------*/
    /* Drawing on the render target: the blit, frames of a frame set, and text                  */
    /*----------------------------------------------------------------------------------------*/

    // Sets the clip rectangle of the render target, in screen coordinates
    public static void setClip(short x, short y, short w, short h, Shape shape) {
        shape.x = x;
        shape.y = y;
        shape.dx = w;
        shape.dy2 = h;
    }

    // Draws the region (sx, sy, w, h) of the image with its top left at (x, y), moved by the
    // target's translation and cut to its clip
    public static void drawImage(Image2 image, short x, short y, short sx, short sy, short w, short h, Shape shape) {
        int left = x + shape.offsetX;
        int top = y + shape.origin;
        int right = left + w;
        int bottom = top + h;
        int clipLeft = left;
        int clipTop = top;
        // An unclipped target guarantees that the rectangle lies inside the clip.
        if (!shape.unclipped) {
            if (shape.x > clipLeft) {
                clipLeft = shape.x;
            }
            if (shape.y > clipTop) {
                clipTop = shape.y;
            }
            if (shape.x + shape.dx < right) {
                right = shape.x + shape.dx;
            }
            if (shape.y + shape.dy2 < bottom) {
                bottom = shape.y + shape.dy2;
            }
        }
        if (right <= clipLeft || bottom <= clipTop) {
            return;
        }
        Graphics graphics = ((GraphicsLayer) shape).graphics;
        graphics.setClip(clipLeft, clipTop, right - clipLeft, bottom - clipTop);
        graphics.drawImage(image.image, left - sx, top - sy, Graphics.TOP | Graphics.LEFT);
    }

    // Each frame of a frame set is 8 shorts: source x, y, width, height, draw offset x, y, then
    // the frame's own width and height. The pixels come from the set's source image.
    public static short frameSourceX(int piece, Image2 sheet) {
        return sheet.frameData[(piece << 3) + 0];
    }

    public static short frameSourceY(int piece, Image2 sheet) {
        return sheet.frameData[(piece << 3) + 1];
    }

    public static short frameOffsetY(int piece, Image2 sheet) {
        return sheet.frameData[(piece << 3) + 5];
    }

    public static short frameHeight(int piece, Image2 sheet) {
        return sheet.frameData[(piece << 3) + 7];
    }

    // Draws frame `piece` of the set with its origin at (x, y)
    public static void drawPiece(int piece, Shape shape, short x, short y, Image2 sheet) {
        short[] frames = sheet.frameData;
        int base = piece << 3;
        drawImage(sheet.source, (short) (x + frames[base + 4]), (short) (y + frames[base + 5]), frames[base], frames[base + 1], frames[base + 2], frames[base + 3], shape);
    }

    // Draws frame `piece` in the box (x, y, w, h): once, or repeated at the frame's own size
    // across the width (repeatX) and down the height (repeatY)
    public static void drawFrame(int piece, Shape shape, short x, short y, short w, short h, boolean repeatX, boolean repeatY, Image2 sheet) {
        short[] frames = sheet.frameData;
        int base = piece << 3;
        int stepX = frames[base + 6];
        int stepY = frames[base + 7];
        int endX = repeatX && stepX > 0 ? x + w : x + 1;
        int endY = repeatY && stepY > 0 ? y + h : y + 1;
        for (int row = y; row < endY; row += stepY > 0 ? stepY : 1) {
            for (int col = x; col < endX; col += stepX > 0 ? stepX : 1) {
                drawPiece(piece, shape, (short) col, (short) row, sheet);
            }
        }
    }

    // The font code of a character: the character itself when the font's table covers it, or 0
    // (not drawable). The table's lookup holds the first code, the count, then the frame of each.
    public static byte mapChar(byte ch, Buffers table) {
        int code = ch & 0xff;
        short[] lookup = table.lookup;
        if (code < lookup[0] || code >= lookup[0] + lookup[1]) {
            return 0;
        }
        return ch;
    }

    // The frame of a font code, 255 when the font has none
    public static int glyphFor(byte code, Buffers table) {
        short[] lookup = table.lookup;
        return lookup[2 + (code & 0xff) - lookup[0]] & 0xff;
    }

    // Width that one character adds to a line: the first character of a line adds its advance,
    // later ones their advance and bearing (as GameState.drawText places them)
    public static int charWidth(Object sheet, byte ch, boolean atLineStart, boolean fitTest, boolean mapped, Buffers table) {
        byte code = mapChar(ch, table);
        if (code == 0) {
            return 0;
        }
        int glyph = glyphFor(code, table);
        if (glyph == 255) {
            return 0;
        }
        short[] frames = ((Image2) sheet).frameData;
        int base = glyph << 3;
        if (atLineStart) {
            return frames[base + 6];
        }
        return frames[base + 6] + frames[base + 4];
    }

    // Pixel width of text[start .. end) in the font
    public static int searchRange(Bytes text, int start, int end, boolean fitTest, boolean mapped, ResourcePair font) {
        int width = 0;
        for (int i = start; i < end; i++) {
            width += charWidth(font.frames, text.data[i], i == start, fitTest, mapped, (Buffers) font.data);
        }
        return width;
    }

    // One line of text in a box: aligned by `align` (0 left, 1 centre, else right) using the
    // measured width `lineWidth`, and cut to the box
    public static void drawShape(Bytes text, short x, short y, short w, short h, ResourcePair font, byte align, int start, int len, short lineWidth, Shape shape) {
        short clipX = shape.x;
        short clipY = shape.y;
        short clipW = shape.dx;
        short clipH = shape.dy2;
        int left = x + shape.offsetX;
        int top = y + shape.origin;
        int right = left + w;
        int bottom = top + h;
        if (clipX > left) {
            left = clipX;
        }
        if (clipY > top) {
            top = clipY;
        }
        if (clipX + clipW < right) {
            right = clipX + clipW;
        }
        if (clipY + clipH < bottom) {
            bottom = clipY + clipH;
        }
        if (right <= left || bottom <= top) {
            return;
        }
        setClip((short) left, (short) top, (short) (right - left), (short) (bottom - top), shape);
        GameState.drawText(shape, text, (short) (x + GameState.alignOffset(align, w, lineWidth)), y, start, len, font);
        setClip(clipX, clipY, clipW, clipH, shape);
    }

    /*----------------------------------------------------------------------------------------*/
    /* Streams: a record buffer (mode 0) or the resource files of a pack (mode 1)               */
    /*----------------------------------------------------------------------------------------*/

    // Reads len bytes into b at off. A pack stream moves on to the pack's next file when the
    // current one is used up; a record stream takes the bytes from its buffer.
    public static void readFully(byte[] b, int off, int len, StreamReader stream) {
        if (stream.mode != 1) {
            System.arraycopy(stream.buffer, stream.position, b, off, len);
            stream.position += len;
            return;
        }
        while (len > 0) {
            if (stream.filled >= stream.chunkLength) {
                stream.chunkIndex++;
                closeInput(stream);
                GameState.openChunk(stream.chunkIndex, stream);
            }
            int n = stream.chunkLength - stream.filled;
            if (n > len) {
                n = len;
            }
            int got = -1;
            try {
                got = stream.input.read(b, off, n);
            } catch (Exception e) {
            }
            if (got <= 0) {
                return;
            }
            stream.filled += got;
            off += got;
            len -= got;
        }
    }

    // Moves a pack stream to the absolute offset `pos`: opens the file holding it and skips to
    // the offset inside that file
    public static void seekStream(int pos, StreamReader stream) {
        int index = 0;
        if (stream.position > 0) {
            index = pos / stream.position;
        }
        closeInput(stream);
        stream.chunkIndex = index;
        GameState.openChunk(index, stream);
        int skip = pos - index * stream.position;
        while (skip > 0 && stream.input != null) {
            long done = 0;
            try {
                done = stream.input.skip(skip);
            } catch (Exception e) {
            }
            if (done <= 0) {
                break;
            }
            skip -= (int) done;
            stream.filled += (int) done;
        }
    }

    private static void closeInput(StreamReader stream) {
        if (stream.input != null) {
            GameState.closeStream(stream);
        }
    }

    public static byte readByte(StreamReader stream) {
        if (stream.mode != 1) {
            return stream.buffer[stream.position++];
        }
        readFully(stream.buffer, 0, 1, stream);
        return stream.buffer[0];
    }

    public static byte readByte(Frame entry) {
        return readByte(entry.reader);
    }

    // Big-endian
    public static short readShort(StreamReader stream) {
        byte[] buffer = stream.buffer;
        int pos = 0;
        if (stream.mode != 1) {
            pos = stream.position;
            stream.position += 2;
        } else {
            readFully(buffer, 0, 2, stream);
        }
        return (short) ((buffer[pos] & 0xff) << 8 | buffer[pos + 1] & 0xff);
    }

    public static short readShort(Frame entry) {
        return readShort(entry.reader);
    }

    // Reads n bytes of the frame's stream into dst at off and returns the offset after them
    public static int readBytes(Frame entry, int n, byte[] dst, int off) {
        readFully(dst, off, n, entry.reader);
        return off + n;
    }

    // Writes each char of `packed` as two bytes, high first; returns the offset after them
    public static int writeString(String packed, byte[] dst, int off) {
        for (int i = 0; i < packed.length(); i++) {
            char c = packed.charAt(i);
            dst[off++] = (byte) (c >> 8);
            dst[off++] = (byte) c;
        }
        return off;
    }

    /*----------------------------------------------------------------------------------------*/
    /* Record stores: a save is written into the buffer of a write stream (writeMode 1 or 2)    */
    /* and stored, with the checksum of its data in front, by GameState.closeRecord             */
    /*----------------------------------------------------------------------------------------*/

    // Stores b at the position, growing the buffer when it is full
    public static void writeByte(byte b, StreamReader stream) {
        if (stream.position >= stream.buffer.length) {
            byte[] grown = new byte[stream.buffer.length * 2 + 16];
            System.arraycopy(stream.buffer, 0, grown, 0, stream.buffer.length);
            stream.buffer = grown;
            stream.bufferSize = grown.length;
        }
        stream.buffer[stream.position++] = b;
        if (stream.position > stream.filled) {
            stream.filled = stream.position;
        }
    }

    public static void writeBytes(byte[] src, int n, StreamReader stream) {
        for (int i = 0; i < n; i++) {
            writeByte(src[i], stream);
        }
    }

    // Big-endian
    public static void writeInt(int v, StreamReader stream) {
        writeByte((byte) (v >> 24), stream);
        writeByte((byte) (v >> 16), stream);
        writeByte((byte) (v >> 8), stream);
        writeByte((byte) v, stream);
    }

    // Checksum of a save's data (stored in its first int and compared on load)
    public static long checksum(byte[] buf, int off, int len) {
        long sum = 0;
        for (int i = 0; i < len; i++) {
            sum = sum * 31 + (buf[off + i] & 0xff);
        }
        return sum;
    }

    // On exit: saves the screen's settings (record 0) and a game in progress in the record of
    // its type (1 + type: "a" against the computer, "p" two players, "t" alone; GameState.recordName)
    public static void saveRecords(GameScreen stage) {
        GameState.saveState(0, stage);
        if (stage.game.active) {
            GameState.saveState(1 + stage.game.delay2, stage);
        }
    }

    /*----------------------------------------------------------------------------------------*/
    /* Instance fields                                                                          */
    /*----------------------------------------------------------------------------------------*/

    // What the screen is: its kind (the constructors' last argument), the screen id it was made
    // for (GameState.decodeInstruction's instruction), its pack entry and the loaded entry
    public int kind;
    public int screenId;
    public int layoutId;
    public Frame layout;
    // The constructors' extra arguments: the page of a text or list screen (kinds 10 and 2) and,
    // for the options (kind 11), whether they were opened from screen 24
    public int page;
    public boolean fromGame;

    // The stage the screen lives on and the game it shows
    public GameScreen gameScreen;
    public GameState game;

    // The screen a sub-screen or dialog screen belongs to, and the screen under this one on the
    // stage's screen stack
    public GameScreen2 owner;
    public GameScreen2 prevBoard;

    // Board screen (kind 7): its board view (kind 5), dialog and message screen (kind 3), score
    // panel (kind 15) and soft-key texts (kind 0)
    public GameScreen2 boardView;
    public GameScreen2 messageScreen;
    public GameScreen2 partner;
    public GameScreen2 softKeyScreen;

    // Widgets of the layouts
    public Widget boardWidget;
    public Widget scoreRow;
    public Widget menuList;
    public Widget bagWidget;
    public Widget parent4;
    public Widget cursorWidget;
    public Widget linkWidget;
    public Widget endWidget;
    public Widget rackWidget;
    public Widget header;
    public Widget badgeWidget;
    public Widget goalChoice;
    public Widget levelChoice;
    public Widget[] scorePanels;
    public Widget arrowWidget;
    public Widget pathWidget;
    public Widget infoPanel;
    public Widget optionMenu;
    public Widget boardPanel;
    public Widget hintPanel;
    public Widget panel;
    public Widget toolbar;
    public Widget group;
    public Widget laidTilesRow;
    public Widget labels;
    public Widget modeLabel;
    public Widget leftSoftKey;
    public Widget rightSoftKey;
    public Widget inputState;
    public Widget highlightGroup;
    public Widget2 scrollList;
    public Widget2 upperLayer;
    public Widget2 upIndicator;
    public Widget2 downIndicator;
    public Widget2 infoWidget;
    public Widget2 highlightWidget;
    public Widget2 modeIcon;
    public Widget2 tileSprite;
    public Widget2 tileWidget;
    public Widget2 optionCursor;
    public Widget2 primaryPanel;
    public Widget2 primaryHint;
    public Widget2 secondaryPanel;
    public Widget2 secondaryHint;
    public Widget2 actionButton;
    public Widget2 pointer;
    public Widget2 slotPanel;
    public Widget2 rackRow;
    public Widget2 footer;
    public Widget2 topPanel;
    public Widget2 primaryTarget;
    public Widget2 secondaryTarget;
    public Widget2[] playerPanels;
    public Sprite bannerSprite;
    public Sprite overlaySprite;
    public Sprite bgSprite;
    public Sprite boardLayer;
    public Sprite iconSprite;
    public Sprite highlightSprite;
    public Sprite dragSprite;
    public Sprite hintSprite;
    public Sprite shadeSprite;
    public Sprite pointerSprite;
    public Sprite timerSprite;
    public Sprite infoLabel;
    public Sprite marker;
    public Sprite title;
    public Sprite[] scoreLabels;
    public Actor tileCursor;
    public Actor[] panelFrames;

    // Images, frame sets and fonts
    public Image2 tileImage;
    public Image2 flaggedTileImage;
    public Image2 slotImage;
    public Image2 selectedSlotImage;
    public Image2 slotGlyphs;
    public Image2 slotValueGlyphs;
    public Image2 tileGlyphs;
    public Image2 slotMarker;
    public Image2 titleImage;
    public Image2 buttonBar;
    public Image2 iconImage;
    public Image2 sideImage;
    public Image2 rackImage;
    public Image2 bagImage;
    public Image2 trayImage;
    public Image2 panelImage;
    public Image2 frameImage;
    public Image2 counterImage;
    public Image2 backImage;
    public Image2 plainImage;
    public Image2 markedBackImage;
    public Image2 markedPlainImage;
    public Image2 largeMarkerImage;
    public Image2 smallMarkerImage;
    public Image2 arrowFrame;
    public Image2 markFont;
    public Image2 tileFont;
    public ResourcePair data;
    public ResourcePair handler;

    // Texts: kind 0's soft-key texts, kind 3's message title/body pairs
    public Bytes[] softKeyTexts;
    public Bytes[][] messages;

    // Timers and animations
    public Scroller scroller;
    public Scroller timer;
    public Scroller statusTimer;
    public Scroller startTrack;
    public Scroller endTrack;
    public Scroller handlers;
    public Interpolator enterAnimation;
    public Interpolator exitAnimation;
    public Handler boardCell;

    // The state of the board screen's view
    public short boardX;
    public short boardY;
    public int queuedAction;
    public boolean actionFired;
    public boolean resumed;
    public int idleTicks;
    public int pendingTicks;
    public int lockTicks;
    public int pointerState;
    public int hintTimer;
    public boolean waitingResult;
    public boolean hintEnabled;
    public boolean hintShown;
    public int leftKeyTextId;
    public int rightKeyTextId;
    public int previousMode;
    public int selection;
    public int phase;

    // Menus and dialogs
    public int pendingCommand;
    public int exitCode;
    public boolean running;
    public boolean busy;
    public int platform;
    public byte mode;
    public boolean active;
    public boolean waiting;
    public boolean dismissed;
    public boolean codeEntry;
    public int codeDigits;
    public int counter;
    public int heldKey;
    public int repeatTimer;
    public int keyHoldTime;

    /*----------------------------------------------------------------------------------------*/
    /* Widgets: the child list (Widget.firstChild .. lastChild, linked by Widget2.nextSibling,   */
    /* each child's host), visibility, bounds and positions                                     */
    /*----------------------------------------------------------------------------------------*/

    // Moves the widget into the container (appended at the tail); a null container only takes
    // it out of its current one
    public static void attach(Widget2 parent, Widget2 child) {
        Widget old = child.host;
        if (old != null) {
            GameState.clipRegion(child);
            unlink(child, old);
            child.host = null;
        }
        if (parent != null) {
            child.host = (Widget) parent;
            GameState.appendToTail(child, (Widget) parent);
        }
    }

    // Takes the child out of the container's list (its host is left as it is)
    public static void unlink(Widget2 child, Widget parent) {
        Widget2 previous = GameState.findPredecessor(child, parent);
        if (previous == null) {
            if (parent.firstChild == child) {
                parent.firstChild = child.nextSibling;
            }
        } else {
            previous.nextSibling = child.nextSibling;
        }
        if (parent.lastChild == child) {
            parent.lastChild = previous;
        }
        child.nextSibling = null;
    }

    // Moves a widget into a group (a container), or out of its group with a null group
    public static void setGroup(Widget group, Widget2 element) {
        attach(group, element);
        if (element instanceof GameScreen2) {
            ((GameScreen2) element).group = group;
        }
    }

    // Child i of a container's list, or null
    public static Widget2 childAt(int i, Widget2 parent) {
        Widget2 child = ((Widget) parent).firstChild;
        while (child != null && i > 0) {
            child = child.nextSibling;
            i--;
        }
        return child;
    }

    // Item i of a list
    public static Widget itemAt(int i, Widget list) {
        return (Widget) list.items[i];
    }

    // First and last item of a list (it must have some)
    public static Widget2 firstItem(Widget list) {
        return list.items[0];
    }

    public static Widget2 lastItem(Widget list) {
        return list.items[list.itemCount - 1];
    }

    // Draws the visible children of a container in list order; children wholly outside the
    // clip are left out
    public static void paintChildren(Shape shape, Widget parent) {
        int clipX = shape.x - shape.offsetX;
        int clipY = shape.y - shape.origin;
        for (Widget2 child = parent.firstChild; child != null; child = child.nextSibling) {
            if (child.visible && child.x < clipX + shape.dx && child.x + child.width > clipX && child.y < clipY + shape.dy2 && child.y + child.height > clipY) {
                child.render(shape);
            }
        }
    }

    // Shows or hides the widget. Its area is marked dirty before and after, and a hidden widget
    // gives up the focus (Widget2.onVisibilityChanged; a container passes it on to its children). A widget
    // that exists only on touch screens (the action button, GameState.bindGroup) is null here.
    public static void setVisible(boolean shown, Widget2 widget) {
        if (widget == null || widget.visible == shown) {
            return;
        }
        GameState.clipRegion(widget);
        widget.visible = shown;
        GameState.clipRegion(widget);
        widget.onVisibilityChanged(shown);
    }

    // Position and size at once; the old and the new area are marked dirty
    public static void setBounds(short x, short y, short w, short h, Widget2 widget) {
        GameState.clipRegion(widget);
        widget.x = x;
        widget.y = y;
        widget.width = w;
        widget.height = h;
        widget.onHide();
        GameState.clipRegion(widget);
    }

    // A pressed widget shows highlighted; when it is let go its command (role) goes up to the
    // widgets that hold it as event -116
    public static void activate(boolean pressed, Widget2 widget) {
        if (widget instanceof Widget) {
            Widget w = (Widget) widget;
            w.highlight = pressed;
            GameState.clipRegion(w);
            if (!pressed) {
                GameState.dispatchEvent(w, -116, w.role, w);
            }
        }
    }

    // Event -115 (a menu opens over the screen): the arrows of the list lose their pressed look
    public static void releaseArrows(Widget list) {
        if (list.upArrow != null) {
            list.upArrow.highlight = false;
            GameState.clipRegion(list.upArrow);
        }
        if (list.downArrow != null) {
            list.downArrow.highlight = false;
            GameState.clipRegion(list.downArrow);
        }
    }

    // Screen y: the widget's y plus each container's y less its scroll origin
    public static short absoluteY(Widget2 widget) {
        Widget host = widget.host;
        if (host == null) {
            return widget.y;
        }
        return (short) (widget.y - host.originY + absoluteY(host));
    }

    public static short[] screenOrigin(Widget2 widget) {
        return makePair(GameState.absoluteX(widget), absoluteY(widget));
    }

    // How far a scrolled panel reaches: its height (the up and down indicators are placed this
    // far above and below it)
    public static short extentOf(Widget2 widget) {
        return widget.height;
    }

    // The widget that shows the whole scene: the stage
    public static Widget2 current() {
        return context.scene;
    }

    // A list row's state: selected rows are highlighted and, when the list is active, told so
    // with event -128 (their arrows show)
    public static void setRowSelected(boolean selected, boolean active, boolean animate, Widget item) {
        item.highlight = selected;
        GameState.setSelectedFlag(selected && active, item);
        GameState.clipRegion(item);
    }

    // Selects row `index` of a list (the list scrolls to show it)
    public static void selectRow(int index, boolean animate, Widget list) {
        if (index < list.itemCount) {
            GameState.selectItem(index, false, true, animate, list);
        }
    }

    // After a list scrolled (its viewport's origin moved): its arrows show whether there is
    // more to see, and it is drawn again
    public static void layoutList(Widget list) {
        GameState.updateArrows(list);
        GameState.clipRegion(list);
    }

    // After the selection of a list moved: the viewport scrolls by the least amount that shows
    // the selected row, then as layoutList
    public static void scrollToSelection(Widget list) {
        Widget view = list.viewport;
        if (view != null && list.selectedIndex >= 0 && list.selectedIndex < list.itemCount) {
            Widget2 item = list.items[list.selectedIndex];
            int start = list.vertical ? item.y : item.x;
            int size = list.vertical ? item.height : item.width;
            int extent = list.vertical ? view.height : view.width;
            int scroll = list.vertical ? view.originY : view.originX;
            if (start < scroll) {
                scroll = start;
            } else if (start + size > scroll + extent) {
                scroll = start + size - extent;
            }
            if (list.vertical) {
                view.originY = (short) scroll;
            } else {
                view.originX = (short) scroll;
            }
        }
        layoutList(list);
    }

    // The focus moves from `old` to `focused`: every widget on the old path up to the common container
    // is told with onHide, then every widget on the new path with onShow. depthDiff is the new
    // path's depth less the old one's.
    public static void notifyFocusChange(Widget2 old, Widget2 focused, int depthDiff) {
        Widget2 a = old;
        Widget2 b = focused;
        // bring both to the same depth, then climb together to the common container
        while (depthDiff > 0) {
            b = b.host;
            depthDiff--;
        }
        while (depthDiff < 0) {
            a = a.host;
            depthDiff++;
        }
        while (a != b) {
            a = a.host;
            b = b.host;
        }
        for (Widget2 w = old; w != null && w != a; w = w.host) {
            w.onHide();
        }
        for (Widget2 w = focused; w != null && w != a; w = w.host) {
            w.onShow();
        }
    }

    public static boolean hasFlag(byte style, byte bit) {
        return (style & 1 << bit) != 0;
    }

    /*----------------------------------------------------------------------------------------*/
    /* Actors (tiles, frames, cursors) and their moves                                          */
    /*----------------------------------------------------------------------------------------*/

    // The tile's code (letter 0..25, 26 blank, 0x40 played blank, 32 none)
    public static void setAction(byte code, Actor actor) {
        actor.letter = code;
        GameState.clipRegion(actor);
    }

    public static void setImage(Image2 image, Actor actor) {
        actor.image = image;
        GameState.clipRegion(actor);
    }

    // Where the actor goes: its target position (a move ends there)
    public static void setOffset(short[] position, Actor actor) {
        actor.points = makePair(position);
    }

    // Puts the actor at slot `slot` of the row it belongs to (slots are its width apart)
    public static void moveToSlot(int slot, Actor actor) {
        GameState.setCoords((short) (slot * actor.width), actor.y, actor);
    }

    // A new tile: on no board cell, not moving
    public static void finishActor(Actor actor) {
        actor.row = -1;
        actor.column = -1;
        actor.timer = 0;
        GameState.clipRegion(actor);
    }

    // The tile cursor of the board screen follows the selected rack tile (Actor.interpolate)
    public static void initTileCursor(Actor cursor) {
        cursor.selected = true;
        GameState.clipRegion(cursor);
    }

    // Called each frame for a following actor: it sits on the selected tile of the player whose
    // turn it is and shows that tile's letter; it hides while no tile is selected, and before the
    // first turn (activeIndex 2, no players yet: GameState's root constructor, runGameAction 0) and
    // while that player's rack is not in the rack row (showPlayer: the phone changes hands)
    public static void followSelectedTile(Actor cursor, GameScreen2 screen) {
        if (screen == null) {
            return;
        }
        GameState game = screen.game;
        GameState player = game.activeIndex < game.players.length ? game.players[game.activeIndex] : null;
        int slot = player == null ? -1 : GameState.selectedTile(player);
        if (slot < 0 || player.tiles[slot].host != screen.rackWidget) {
            setVisible(false, cursor);
            return;
        }
        if (cursor.letter != player.tiles[slot].letter) {
            setAction(player.tiles[slot].letter, cursor);
        }
        moveToSlot(slot, cursor);
        setVisible(true, cursor);
    }

    // Starts a move of the actor to `to`, taking `duration` ms, with the given acceleration; the
    // stage's frame list steps it (Actor.interpolate, GameState.stepMotion)
    public static void animateTo(short[] to, int accelX, int accelY, int duration, Actor actor) {
        actor.points = makePair(to);
        actor.preciseX = actor.x * 1000;
        actor.preciseY = actor.y * 1000;
        actor.accelX = accelX;
        actor.version = accelY;
        actor.speedX = (to[0] * 1000 - actor.preciseX) * 1000 / duration;
        actor.speedY = (to[1] * 1000 - actor.preciseY) * 1000 / duration;
        actor.timer = duration;
        GameState.addToQueue(actor, context.scene.screen);
    }

    public static void stopMotion(Actor actor) {
        actor.timer = 0;
        actor.speedX = 0;
        actor.speedY = 0;
        actor.accelX = 0;
        actor.version = 0;
    }

    // A tile on the board after the board changed size: it goes back onto its cell
    public static void projectTile(Actor tile) {
        project(context.scene.board.boardView, tile);
    }

    // A moved board tile is sent on to its target cell
    public static void animate(Actor tile) {
        animateTo(tile.points, 0, 0, 300, tile);
    }

    // Places a board tile on the screen through the board view, where the view (zoomed and
    // scrolled, or not) shows its cell: that cell is its motion's target, and one at rest is put there
    public static void project(GameScreen2 boardView, Actor tile) {
        tile.points = GameState.computeOffset(tile.row, tile.column, true, boardView.gameScreen.board);
        if (tile.timer <= 0) {
            GameState.setCoords(tile.points[0], tile.points[1], tile);
        }
    }

    public static void showActor(Actor tile) {
        setVisible(true, tile);
    }

    /*----------------------------------------------------------------------------------------*/
    /* The board view (kind 5): cells of the 15x15 board inside the board widget                */
    /*----------------------------------------------------------------------------------------*/

    // Top left of cell (row, col) in the board view: cells[row][col], row down, col
    // across, cells of the size GameState.cellSize gives (zoomed or not)
    public static short[] toScreen(int row, int col, GameScreen2 boardView) {
        short[] cell = GameState.cellSize(boardView);
        return makePair((short) (col * cell[0]), (short) (row * cell[1]));
    }

    // How far the board view is to be scrolled: the zoomed board keeps the cursor's cell in the
    // middle of the board widget as far as the board reaches; the overview fits in it
    public static short[] getOffset(GameScreen2 boardView) {
        short[] cell = GameState.cellSize(boardView);
        GameState board = boardView.game.board;
        short[] at = toScreen(board.position[0], board.position[1], boardView);
        return makePair(scrollFor(at[0], cell[0], boardView.boardWidget.width), scrollFor(at[1], cell[1], boardView.boardWidget.height));
    }

    // The scroll that centres a cell at `at` in a widget of `size`: 0 up to the 15 cells and a line
    private static short scrollFor(int at, int cell, int size) {
        return (short) Math.max(0, Math.min(15 * cell + 1 - size, at + (cell - size) / 2));
    }

    // Screen position of the board grid of a board screen
    public static short[] getGridOrigin(GameScreen2 screen) {
        return screenOrigin(screen.boardView);
    }

    // True once after the board view scrolled
    public static boolean hasScrolled(GameScreen2 boardView) {
        short[] offset = getOffset(boardView);
        if (offset[0] == boardView.boardX && offset[1] == boardView.boardY) {
            return false;
        }
        boardView.boardX = offset[0];
        boardView.boardY = offset[1];
        return true;
    }

    // Draws the board's cells: the letters laid on it and the empty squares, a premium square
    // marked (the tiles of the current turn are actors of their own)
    private void drawBoard(Shape shape) {
        GameState board = game.board;
        short[] cell = GameState.cellSize(this);
        boolean zoomed = isZoomed(this);
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 15; col++) {
                byte code = (byte) (board.cells[row][col] & 0x7f);
                if (code == 32) {
                    // drawCell draws only the square for code 26 (marked: flag 0x40)
                    code = GameState.withFlag((byte) 26, GameState.bonusAt(row, col, board) != 0);
                }
                GameState.drawCell(shape, code, (short) (x + col * cell[0]), (short) (y + row * cell[1]), zoomed);
            }
        }
    }

    // The touch bindings of a group (GameState.bindGroup): the group's items a and b (and c) are
    // the screen's up and down indicators (and its action button)
    public static void bindIndicators(Widget group, int a, int b, GameScreen2 screen) {
        screen.group = group;
        screen.upIndicator = group.items[a];
        screen.downIndicator = group.items[b];
    }

    public static void bindIndicatorsAndButton(Widget group, int a, int b, int c, GameScreen2 screen) {
        bindIndicators(group, a, b, screen);
        screen.actionButton = group.items[c];
    }

    /*----------------------------------------------------------------------------------------*/
    /* The stage and its frame list                                                             */
    /*----------------------------------------------------------------------------------------*/

    // The stage covers the render target and owns the frame list (`screen`) that steps
    // everything that moves
    public static void initScreen(GameScreen stage) {
        context.scene = stage;
        stage.x = 0;
        stage.y = 0;
        stage.width = shape.bounds[2];
        stage.height = shape.bounds[3];
        stage.screen = new Scroller(0);
        // the key remap table (GameState.remapKey/handleKey), one entry per key code 0..27
        stage.keyMap = new short[28];
        // the stage's key table that a pause looks its key up in (GameState.setPaused ->
        // searchIndex: [0] key count, [5] fallback, [6] cached index, keys from [7]): one key, 0
        stage.pauseKeys = new short[8];
        stage.pauseKeys[0] = 1;
        stage.pauseKeys[6] = -1;
        // the stage holds the focus until a widget takes it (Widget2.onVisibilityChanged gives it back)
        stage.focusedWidget = stage;
    }

    // A new frame list or track: no children, normal speed (1.0 in 16.16)
    public static void initScroller(Scroller scroller) {
        scroller.children = new Vector();
        scroller.scale = 65536;
    }

    public static void interpolateAll(int position, int step, Scroller scroller) {
        Vector children = scroller.children;
        for (int i = 0; i < children.size(); i++) {
            Handler handler = (Handler) children.elementAt(i);
            if (handler != null) {
                handler.interpolate(position, step);
            }
        }
    }

    public static boolean isQueued(Handler handler, Scroller scroller) {
        return scroller.children.contains(handler);
    }

    // Frees pack entry `id` of the stage's cache (it is loaded again when next asked for)
    public static void release(int id, GameScreen stage) {
        stage.entries[id] = null;
    }

    // The search key of a screen size (GameState.searchIndex)
    public static int keyOf(short width, short height) {
        return width << 16 | height & 0xffff;
    }

    // The board screen's title shows frame `mode` again
    public static void showTitleFrame(Sprite title, int mode) {
        GameState.setFrame(mode, title);
    }

    // Soft-key texts of the board screen: the left key's, or the right key's when right is
    // set; each key shows its text in its first child
    public static void setSoftKeyText(boolean right, Bytes text, GameScreen2 screen) {
        Widget key = right ? screen.rightSoftKey : screen.leftSoftKey;
        GameState.setText(text, (Sprite) childAt(0, key));
    }

    public static void setSoftKeyVisible(boolean right, boolean shown, GameScreen2 screen) {
        setVisible(shown, right ? screen.rightSoftKey : screen.leftSoftKey);
    }

    /*----------------------------------------------------------------------------------------*/
    /* Text lines (GameState.layoutText keeps three ints per line: start, end, width)           */
    /*----------------------------------------------------------------------------------------*/

    public static void setLineStart(IntList lines, int line, int start) {
        lines.data[line * 3] = start;
    }

    public static int getLineStart(IntList lines, int line) {
        return lines.data[line * 3];
    }

    /*----------------------------------------------------------------------------------------*/
    /* Sound and vibration                                                                      */
    /*----------------------------------------------------------------------------------------*/

    // The phone's display, which vibrates for the feedback
    public static Display getDisplay() {
        return Display.getDisplay(context.app);
    }

    // A feedback pulse of ms milliseconds
    public static void vibrate(int ms, Display display) {
        display.vibrate(ms);
    }

    // Vibration switched off: a running pulse stops
    public static void disableVibration(Display display) {
        display.vibrate(0);
    }

    // The application is paused: no feedback goes on
    public static void pauseVibration(Display display) {
        display.vibrate(0);
    }

    // Sound switched off on a channel: its player stops
    public static void stopChannel(Entity channel) {
        Slot slot = channel.slot;
        acquireLock();
        try {
            if (slot.clip != null && slot.clip.player != null) {
                slot.clip.player.stop();
            }
        } catch (Exception e) {
        }
        releaseLock();
    }

    // The sound being played stops
    public static void stopSound(DataHolder current) {
        if (current == null) {
            return;
        }
        Sound sound = current.data;
        acquireLock();
        try {
            if (sound.player != null) {
                sound.player.stop();
            }
        } catch (Exception e) {
        }
        releaseLock();
    }

    // On exit: every player of the shared pool is stopped and closed
    public static void closeSounds(Entity pool) {
        acquireLock();
        for (int i = 0; i < pool.channels.length; i++) {
            Slot slot = pool.channels[i].slot;
            if (slot.clip != null) {
                closeSound(slot.clip);
            }
            slot.clip = null;
            slot.item = null;
        }
        ChannelSet cache = pool.cache;
        for (int i = 0; i < cache.clips.length; i++) {
            if (cache.clips[i] != null) {
                closeSound(cache.clips[i]);
                cache.clips[i] = null;
            }
        }
        releaseLock();
    }

    private static void closeSound(Sound sound) {
        if (sound.player != null) {
            try {
                sound.player.close();
            } catch (Exception e) {
            }
            sound.player = null;
        }
    }

    // Pause and resume: while suspended the shared pool starts no sound
    public static void setSuspended(boolean suspended) {
        GameState.getSharedPool().suspended = suspended;
    }

    // The master volume, 0..255 (the volume keys step it by 51), applied to the channels
    public static void setVolume(short volume, Entity pool) {
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 255) {
            volume = 255;
        }
        pool.volume = volume;
        for (int i = 0; i < pool.channels.length; i++) {
            GameState.applyVolume(pool.channels[i].slot);
        }
    }

    /*----------------------------------------------------------------------------------------*/
    /* The screens                                                                              */
    /*----------------------------------------------------------------------------------------*/

    // Screens made by GameState.decodeInstruction with no extra argument: the intro pages (kind
    // 16), menus (6), page 6 (1), the demo page (9), the new-game set-up (12) and the board (7).
    // layoutId is the screen's pack entry.
    public GameScreen2(GameScreen stage, int screenId, int layoutId, int kind) {
        super(3);
        this.gameScreen = stage;
        this.screenId = screenId;
        this.layoutId = layoutId;
        this.kind = kind;
        build();
    }

    // The main menu (kind 8): screen 4, entry 21
    public GameScreen2(GameScreen stage, int kind) {
        this(stage, 4, 21, kind);
    }

    // Text pages (kind 10, page -1..5) and the list pages (kind 2, page 0..6)
    public GameScreen2(GameScreen stage, int screenId, int layoutId, int page, int kind) {
        super(3);
        this.gameScreen = stage;
        this.screenId = screenId;
        this.layoutId = layoutId;
        this.page = page;
        this.kind = kind;
        build();
    }

    // The options (kind 11); fromGame when they were opened from screen 24
    public GameScreen2(GameScreen stage, int screenId, int layoutId, boolean fromGame, int kind) {
        super(3);
        this.gameScreen = stage;
        this.screenId = screenId;
        this.layoutId = layoutId;
        this.fromGame = fromGame;
        this.kind = kind;
        build();
    }

    // The board view of the board screen (kind 5): it lies in the board widget, at its size,
    // and draws the letters laid on the board
    public GameScreen2(Widget boardWidget, GameScreen stage, Frame layout, int kind) {
        super(1);
        this.boardWidget = boardWidget;
        this.gameScreen = stage;
        this.layout = layout;
        this.kind = kind;
        this.game = stage.game;
        this.width = boardWidget.width;
        this.height = boardWidget.height;
        attach(boardWidget, this);
    }

    // A sub-screen of the board screen: its soft-key texts (kind 0), its dialog and messages
    // (kind 3) or its score panel (kind 15). GameState.applyKind of the board fills them.
    private GameScreen2(GameScreen2 owner, int kind) {
        super(1);
        this.owner = owner;
        this.gameScreen = owner.gameScreen;
        this.game = owner.game;
        this.screenId = owner.screenId;
        this.layoutId = owner.layoutId;
        this.kind = kind;
        this.leftKeyTextId = -1;
        this.rightKeyTextId = -1;
        switch (kind) {
            case 0:
                softKeyTexts = new Bytes[19];
                break;
            case 3:
                messages = new Bytes[29][2];
                break;
            default:
                break;
        }
    }

    // A screen of the stage (a Widget of mode 3): it covers the render target and plays the game
    // of the stage. Its kind loads its resources (GameState.applyKind); item 0 of its entry is its
    // root widget. It is stepped each frame with the stage's frame list.
    private void build() {
        game = gameScreen.game;
        width = shape.bounds[2];
        height = shape.bounds[3];
        running = true;
        active = true;
        queuedAction = -1;
        leftKeyTextId = -1;
        rightKeyTextId = -1;
        if (kind == 7) {
            // the board is its own owner: the dialog code reads owner.game/.messageScreen/.gameScreen of
            // the board as of its sub-screens (GameState.onDialogClosed)
            owner = this;
            panelFrames = new Actor[16];
            scoreLabels = new Sprite[2];
            scorePanels = new Widget[2];
            messageScreen = new GameScreen2(this, 3);
            partner = new GameScreen2(this, 15);
            softKeyScreen = new GameScreen2(this, 0);
        }
        GameState.applyKind(this);
        // The focus of the screen (Widget.getFocusTarget, mode 3) is its list when it has one: key
        // events start there
        if (scrollList != null) {
            selectable = true;
            focusTarget = scrollList;
        }
        if (layout != null) {
            Object root = fetchResource(0, layout);
            if (root instanceof Widget2) {
                attach(this, (Widget2) root);
            }
            if (upperLayer != null) {
                attach(this, upperLayer);
            }
        }
        GameState.addToQueue(this, gameScreen.screen);
        // a game begun before (continued: GameState.loadState sets started) has no opening: it
        // goes on on the first frame (interpolate)
        resumed = kind == 7 && game.started;
    }

    // Keys: the board screen (kind 7) takes presses and releases itself (GameState.handleKey:
    // cursor, rack, soft keys). On the other screens the select key (5) and the back key (6)
    // are the left and right soft keys (commands 50 and 51) when no widget took them.
    public boolean onInteract(Widget2 source, int event, int param) {
        if (kind == 7) {
            if (event == -120 || event == -121) {
                return GameState.handleKey(param, event == -120, this);
            }
        } else if (event == -121) {
            if (param == 5) {
                return GameState.handleKeyCode(50, this);
            }
            if (param == 6) {
                return GameState.handleKeyCode(51, this);
            }
        }
        // the other keys reach the screen's key handler as well (on screen 24 the digits of the
        // hidden codes); the soft keys of these screens are the ones above
        if (kind != 7 && (event == -120 || event == -121) && param != 5 && param != 6) {
            GameState.handleKey(param, event == -120, this);
        }
        return super.onInteract(source, event, param);
    }

    // The commands that soft keys, rows and buttons send up (event -116 with their role).
    // Event -117: the stage has changed to this screen (GameState.switchScreen); the screen
    // takes the focus and the stage is free for the next change (GameState.transferFocus).
    public boolean onEvent(Widget2 source, int event, int param) {
        if (event == -116 && param > 0) {
            return GameState.handleKeyCode(param, this);
        }
        if (event == -117) {
            GameState.transferFocus(this);
            return true;
        }
        return super.onEvent(source, event, param);
    }

    // Each frame: the board screen runs its timers (the opening one, item 62, exists only for a
    // new game); a screen whose menu ended it (running false) goes back (exit code 0), quits the
    // application (exit code 1) or, after a game type was chosen (exit code 2, GameState.onMenu 5..7), opens that
    // type's set-up screen (26 + type), whose start command makes the players and opens the board
    public void interpolate(int time, int step) {
        if (kind == 7 && timer != null) {
            GameState.tickTimer(step, this);
            // The opening of a game not yet started (game.started false: GameState.runGameAction 0
            // from the set-up, loadState on turn 0/1) has run once tickTimer stopped its timer at
            // 500: the game has started and begins (GameState.startGame: the racks are filled on
            // turn 0, then the first turn)
            if (idleTicks == 2 && timer.stopped) {
                timer = null;
                game.started = true;
                GameState.startGame(this);
            }
        }
        // a continued game (build) goes on once the board is the stage's screen, and is kept
        // again when it is left (GameScreen2.saveRecords)
        if (resumed && gameScreen.board == this) {
            resumed = false;
            game.active = true;
            GameState.startGame(this);
        }
        // only the board on the stage plays: a board left for the main menu stays in the frame
        // list, and it would step the game that the next board shows (the stage's one game)
        if (kind == 7 && timer == null && gameScreen.board == this) {
            stepHeldKey(step);
            stepTurn(step);
        }
        // screen 24: the 0 key held for 2 s (GameState.handleKey clears waiting and keyHoldTime on
        // its press) starts the entry of a four-digit code
        if (screenId == 24 && !codeEntry && !waiting && gameScreen.lastKey == 7) {
            keyHoldTime += step;
            if (keyHoldTime >= 2000) {
                codeEntry = true;
            }
        }
        // A command chosen on the screen waits in pendingCommand (GameState.onMenu) and runs
        // once, on the next frame; busy marks it as run (command 19 clears both, the screen stays
        // and gets its list and the focus back)
        if (pendingCommand != 0 && !busy) {
            busy = true;
            GameState.onMenu(pendingCommand, this);
            // on a menu, a command that opened no screen and did not end this one (a link: "More
            // games" with no page) leaves the screen as command 19 does
            if (kind != 7 && running && gameScreen.board == this) {
                pendingCommand = 0;
                busy = false;
            }
            if (pendingCommand == 0) {
                scrollList.visible = true;
                GameState.clipRegion(scrollList);
                GameState.swapPendingList(this, context.scene);
            }
        }
        if (!running) {
            running = true;
            if (exitCode == 2) {
                // a game of this type kept in its record (saveRecords) is read back: one not over
                // (count 9 on) may be continued (screen 29: 24 continue, 32 new game); else the
                // set-up opens
                GameState.loadState(1 + game.delay2, gameScreen);
                if (game.players[0] != null && game.count < 9) {
                    GameState.decodeInstruction(29, gameScreen);
                } else {
                    GameState.decodeInstruction(26 + game.delay2, gameScreen);
                }
            } else if (exitCode == 0) {
                // command 2 (after 29, the records reset) leaves the screen for the one before
                if (gameScreen.historyTop > 0) {
                    GameState.decodeInstruction(31, gameScreen);
                }
            } else {
                GameState.quitApp(context.app);
            }
        }
        super.interpolate(time, step);
    }

    // A key held on the board (GameState.handleKey starts the hold at the press, repeatTimer from
    // 0, and ends it at the release or the next press): an arrow repeats every 100 ms after 400 ms;
    // key 5 held 600 ms in board mode with tiles laid asks to play them (message 10), and its
    // release then goes nowhere, so that the soft key does not answer the message
    private void stepHeldKey(int step) {
        if (heldKey == 0 || queuedAction != -1) {
            return;
        }
        repeatTimer += step;
        if (heldKey != 5) {
            if (repeatTimer >= 400) {
                GameState.handleKey(heldKey, true, this);
                repeatTimer = 300;
            }
        } else if (repeatTimer >= 600 && game.mode2 == 3 && hasPlacedTiles(game.board)) {
            heldKey = 0;
            gameScreen.lastKey = 0;
            leftSoftKey.highlight = false;
            GameState.showMessage(10, messageScreen);
        }
    }

    // The board after the game began: a soft-key command queued by GameState.handleKeyCode runs
    // (3 leaves the game for the main menu, 4 opens the in-game menu, 6 confirms message 10: the
    // play, player action 24); then the turn goes on
    private void stepTurn(int step) {
        if (queuedAction != -1) {
            int action = queuedAction;
            queuedAction = -1;
            actionFired = true;
            if (action == 3) {
                GameState.quitGame(this);
                return;
            } else if (action == 4) {
                GameState.showMenu(this);
            } else if (action == 6) {
                GameState.onDialogClosed(true, this);
            }
        }
        GameState player = game.players[game.activeIndex];
        if (player == null) {
            return;
        }
        switch (game.count) {
            case 4: {
                // The player whose turn it is has played (8), exchanged (4) or passed (9); a
                // computer's move gets the screen's side of its action here. A person's unknown
                // word while option 39 is off ends the round with no message (GameState.handleAction
                // 24: refused, 7, and the board idle): the turn is lost, the tiles laid go back to
                // the rack (as key *) and it ends as a pass does
                boolean lost = player.count2 == 7 && game.mode2 == 0 && isHumanSide(player);
                if (lost) {
                    GameState.recallTiles(this);
                    GameState.updateStatus(this);
                }
                if (player.count2 == 8 || player.count2 == 4 || player.count2 == 9 || lost) {
                    if (isComputer(player)) {
                        int action;
                        if (player.count2 == 8) {
                            action = 24;
                        } else if (player.count2 == 4) {
                            action = 25;
                        } else {
                            action = 26;
                        }
                        GameState.handleAction(action, NO_ARGUMENT, this);
                    }
                    if (player.count2 == 9 || lost) {
                        GameState.runGameAction(4, NO_ARGUMENT, game);
                        GameState.runGameAction(5, NO_ARGUMENT, game);
                        showEnd();
                    } else {
                        GameState.runGameAction(7, game.activeIndex, game);
                    }
                }
                break;
            }
            case 2:
            case 3: {
                // The rack of player count - 2 is refilled from the bag, a tile a frame; then the
                // turn ends (an exchange's tiles go back to the bag) and the next player is chosen
                // or the game ends
                GameState refilled = game.players[game.count - 2];
                // the side panel shows the scores after the move and the bag as it empties
                GameState.updateStatus(this);
                if (tileCount(refilled) < 7 && GameState.tilesInBag(game.bag) > 0) {
                    GameState.runGameAction(2, game.count - 2, game);
                    refreshTiles(refilled);
                } else {
                    GameState.runGameAction(4, NO_ARGUMENT, game);
                    // an exchange's letters are back in the bag
                    GameState.updateStatus(this);
                    GameState.runGameAction(5, NO_ARGUMENT, game);
                    showEnd();
                }
                break;
            }
            case 9:
                // The game is over: its end message is up (answering it begins the closing,
                // GameState.onDialogClosed), or up again after the in-game menu
                if (game.mode2 == 0) {
                    showEnd();
                }
                break;
            case 10:
                // A game played to the end: its racks' values came off the scores (runGameAction 11).
                // The active player's panel shows the scores before that (GameState.onRoundEnd,
                // counts 10..12) and message 17 tells it; confirming it hands the board on to
                // the next player and, the players idle since their last turn, goes on to 13
                if (game.mode2 == 0) {
                    GameState.onRoundEnd(this);
                    GameState.showMessage(17, messageScreen);
                }
                break;
            case 13:
                // The closing's last message, the final scores on the panel, after the 800 ms
                // that message 17 leaves the next player's rack shown (counter): a game of two
                // people names the next player (18), any other tells player 0's score (20);
                // confirming it leads to count 14, where the board waits for a new game of the
                // same kind (left soft key, GameState.handleKeyCode) or the main menu (right soft
                // key: action 3)
                if (counter > 0) {
                    counter -= step;
                } else if (game.mode2 == 0) {
                    GameState.updateStatus(this);
                    GameState.showMessage(1 == game.delay2 ? 18 : 20, messageScreen);
                }
                break;
            case 1:
            case 8:
                // The next turn begins; in a game of two people the phone is handed over first
                // (message 1, confirmed: GameState.beginTurn). The first turn (count 1) has
                // message 1 in every game with two players (GameState.startGame): answered by
                // MENU, it is up again after the in-game menu
                if (game.mode2 == 0) {
                    if (1 == game.delay2 || 1 == game.count) {
                        // no rack is shown while the phone changes hands (after the message:
                        // its layoutModePanels refreshes the rack of the player whose turn it is)
                        GameState.showMessage(1, messageScreen);
                        showPlayer(2, this);
                    } else {
                        GameState.beginTurn(this);
                    }
                }
                break;
            default:
                break;
        }
    }

    // After a turn ended: a game that is over (GameState.runGameAction 5 -> 11, game.count 9: the
    // rack values are off the scores, the records kept) shows its end message
    // (GameState.showEndMessage: 12..16, or 0 when the demo's two rounds are played; confirming it
    // goes on in GameState.onDialogClosed)
    private void showEnd() {
        if (game.count == 9) {
            GameState.showEndMessage(messageScreen);
        }
    }

    public void render(Shape shape) {
        super.render(shape);
        if (kind == 5) {
            drawBoard(shape);
        }
    }

    /*----------------------------------------------------------------------------------------*/
    /* The purchase check's dialogs: a Menu (title, message, up to two soft-key buttons) shown  */
    /* on the stage while the check runs (GameScreen.render, handleSpecialKey)                   */
    /*----------------------------------------------------------------------------------------*/

    // Commands of the dialogs' left and right buttons (GameState.handleCommand; 8 = no button):
    // 0 checking, 1 demo offered, 2 no demo, 3 refused with the demo offered, 4 refused
    private static final byte[] DIALOG_LEFT = {8, 2, 7, 2, 7};
    private static final byte[] DIALOG_RIGHT = {8, 8, 9, 8, 9};

    // The dialogs' texts, from item 32 + first of pack entry 17 on: entries hold the titles of
    // dialogs 0..4 and then the words of the buttons for commands 2, 7 and 9; cache holds the
    // messages of dialogs 0..4
    public static void prepare(short first, EventParams[] cache, EventParams[] entries) {
        Frame pack = GameState.getFrame(17, false, context.scene);
        for (int i = 0; i < entries.length; i++) {
            entries[i] = textParams(pack, 32 + first + i);
        }
        for (int i = 0; i < cache.length; i++) {
            cache[i] = textParams(pack, 32 + first + entries.length + i);
        }
    }

    private static EventParams textParams(Frame pack, int item) {
        EventParams params = new EventParams();
        Bytes text = (Bytes) fetchResource(item, pack);
        params.ref = text == null ? "" : GameState.readString(text, 0, length(text.data));
        return params;
    }

    // Dialog `kind` for the check's handler
    public static Item createEffect(short kind, ActionBinding cmd, Context target) {
        Style style = target.owner;
        int left = DIALOG_LEFT[kind];
        int right = DIALOG_RIGHT[kind];
        return new Menu(style, cmd, style.entries[kind].ref, style.cache[kind].ref, buttonText(left, style), left, buttonText(right, style), right);
    }

    private static String buttonText(int command, Style style) {
        switch (command) {
            case 2:
                return style.entries[5].ref;
            case 7:
                return style.entries[6].ref;
            case 9:
                return style.entries[7].ref;
            default:
                return "";
        }
    }

    // The dialog goes on top of the handler's stack and is shown
    public static void applyEffect(Item effect, Container handler) {
        Pool pool = handler.pool;
        if (pool.index + 1 >= pool.items.length) {
            Object[] grown = new Object[pool.items.length * 2];
            System.arraycopy(pool.items, 0, grown, 0, pool.items.length);
            pool.items = grown;
        }
        pool.index++;
        pool.items[pool.index] = effect;
        purchaseItems.put(effect.owner, effect);
        GameState.clipRegion(context.scene);
    }

    // A dialog's element joins its slots
    public static void attach(Element element, Item parent) {
        if (parent.count >= parent.capacity) {
            Element[] grown = new Element[parent.capacity * 2];
            System.arraycopy(parent.slots, 0, grown, 0, parent.count);
            parent.slots = grown;
            parent.capacity = grown.length;
        }
        parent.slots[parent.count++] = element;
    }

    // A button's text is cut to what fits its width in its font
    public static void breakLines(TextBlock block) {
        Bytes text = toBytes(block.text);
        int n = block.text.length();
        while (n > 0 && searchRange(text, 0, n, true, true, block.font) > block.width) {
            n--;
        }
        block.length = n;
    }

    /*========================================================================================*/
    /* Game side: word lists, letters and the bag, rack and board tiles, turns, the board      */
    /* screen's modes, dialogs and keys, and the purchase check's helpers.                     */
    /*========================================================================================*/

    // The "no argument" value of a player action (the same convention as GameState.runGameAction)
    static final int NO_ARGUMENT = -666;

    /*----------------------------------------------------------------------------------------*/
    /* Word lists: a trie of nodes packed in an int[] bit array (see the word-list format)     */
    /*----------------------------------------------------------------------------------------*/

    // Reads count bits from bit offset off, the first bit being the most significant; bit b is
    // bit 31 - (b & 31) of data[b >> 5]
    public static int readBits(int[] data, int off, int count) {
        int value = 0;
        for (int n = 0; n < count; n++) {
            int bit = off + n;
            value = value << 1 | data[bit >> 5] >>> 31 - (bit & 31) & 1;
        }
        return value;
    }

    // Bit offset of the node a pointer names: pointers count from the node area, which follows
    // the two header ints (pointer width and root pointer) of the dictionary's data
    public static int offsetFor(int pointer, GameState dictionary) {
        return 64 + pointer;
    }

    // Walks the dictionary from its root along the letters of the word (codes 0..25, a played blank
    // carries 0x40, the word ends at 32). A node is a terminal bit and a 5-bit child count, then
    // the children, each a 5-bit letter and a pointer of count3 bits.
    public static boolean isInDictionary(byte[] word, GameState dictionary) {
        int[] data = dictionary.data;
        int node = offsetFor(dictionary.count, dictionary);
        for (int n = 0; n < word.length && word[n] != 32; n++) {
            int letter = word[n] & 0x3f;
            int childCount = readBits(data, node + 1, 5);
            int child = node + 6;
            int index = 0;
            while (index < childCount && readBits(data, child, 5) != letter) {
                child += 5 + dictionary.count3;
                index++;
            }
            if (index == childCount) {
                return false;
            }
            node = offsetFor(readBits(data, child + 5, dictionary.count3), dictionary);
        }
        return readBits(data, node, 1) == 1;
    }

    // Item 0 of the dictionary's pack entry holds the whole list: int 0 is the pointer width, int 1
    // the root pointer, then the nodes
    public static void loadWordList(Frame entry, GameState dictionary) {
        int[] data = ((Palette) fetchResource(0, entry)).colors;
        dictionary.data = data;
        dictionary.count3 = data[0];
        dictionary.count = data[1];
    }

    // Joins two words that end at 32 into out, which then ends at 32
    public static void joinWords(byte[] first, byte[] second, byte[] out) {
        int length = 0;
        for (int n = 0; n < first.length && first[n] != 32; n++) {
            out[length] = first[n];
            length++;
        }
        for (int n = 0; n < second.length && second[n] != 32; n++) {
            out[length] = second[n];
            length++;
        }
        out[length] = 32;
    }

    /*----------------------------------------------------------------------------------------*/
    /* Letters and the bag                                                                      */
    /*----------------------------------------------------------------------------------------*/

    // Point value of a tile. The bag's bytes hold 27 values of 4 bits, stored with the top bit
    // flipped like all tables of entry 3 (GameState.loadTables): an even index in the high
    // nibble, an odd one in the low. A played blank (0x40) is worth nothing.
    public static int letterValue(byte letter, GameState bag) {
        if ((letter & 0x40) != 0) {
            return 0;
        }
        int index = letter & 0x3f;
        int packed = bag.bytes[index / 2] + 128;
        if (index % 2 == 0) {
            packed >>= 4;
        }
        return packed & 0xf;
    }

    // Takes a random tile out of the bag's 27 counts; a blank comes out as 26 with the blank
    // flag, the form a blank has in a rack
    public static byte drawTile(GameState bag) {
        int pick = GameState.randomRange((short) 0, (short) (GameState.tilesInBag(bag) - 1));
        int letter = 0;
        while (letter < 26 && pick >= bag.buffer[letter]) {
            pick -= bag.buffer[letter];
            letter++;
        }
        bag.buffer[letter]--;
        if (letter == 26) {
            return GameState.withFlag((byte) 26, true);
        }
        return (byte) letter;
    }

    /*----------------------------------------------------------------------------------------*/
    /* Rack tiles (a player's seven tiles; 32 is an empty slot)                                 */
    /*----------------------------------------------------------------------------------------*/

    // Tiles in the rack, counted up to the first empty slot
    public static int tileCount(GameState player) {
        int count = 0;
        while (count < 7 && player.tiles[count].letter != 32) {
            count++;
        }
        return count;
    }

    public static boolean hasEmptyRack(GameState player) {
        return tileCount(player) == 0;
    }

    // First empty slot, or -1 when the rack is full
    public static int firstFreeSlot(GameState player) {
        for (int slot = 0; slot < 7; slot++) {
            if (player.tiles[slot].letter == 32) {
                return slot;
            }
        }
        return -1;
    }

    // The slot holding the letter; failing that a blank when allowed, else -1
    public static int findTileIndex(byte letter, boolean allowBlank, GameState player) {
        int blank = -1;
        for (int slot = 0; slot < 7; slot++) {
            byte held = player.tiles[slot].letter;
            if (held == letter) {
                return slot;
            }
            if (allowBlank && blank == -1 && held != 32 && (held & 0x40) != 0) {
                blank = slot;
            }
        }
        return blank;
    }

    // Takes the tile out of the slot while a play is tried (the search gives it back)
    public static void takeTile(int slot, GameState player) {
        player.tiles[slot].letter = 32;
    }

    // Empties the slot; the other tiles keep their slots (callers compact afterwards)
    public static void removeTile(int slot, GameState player) {
        resetActor(player.tiles[slot]);
    }

    // An empty tile: no letter, not selected (marked), off the board
    public static void resetActor(Actor tile) {
        setAction((byte) 32, tile);
        tile.flipped = false;
        tile.row = -1;
        tile.column = -1;
    }

    // Marks or unmarks the tile (the selected tile; in exchange mode the tiles to exchange) and
    // redraws it
    public static void setActorFlag(boolean marked, Actor tile) {
        tile.flipped = marked;
        GameState.clipRegion(tile);
    }

    // Hides the tile (its area is drawn again while it still has its widget) and takes it off
    public static void hideActor(Actor tile) {
        setVisible(false, tile);
        attach((Widget) null, tile);
    }

    // Moves the rack selection to the slot (-1 selects nothing): the selected tile carries the
    // selected flag (Actor.render draws the slot marker on it; GameState.selectedTile finds it),
    // while flipped marks a raised tile (setActorFlag)
    public static void selectSlot(int slot, GameState player) {
        for (int n = 0; n < 7; n++) {
            Actor tile = player.tiles[n];
            boolean selected = n == slot;
            if (tile.selected != selected) {
                tile.selected = selected;
                GameState.clipRegion(tile);
            }
        }
    }

    // Moves the tile at from to the slot to, the tiles between moving one slot towards from
    public static void shiftTile(int from, int to, GameState player) {
        Actor[] tiles = player.tiles;
        Actor moved = tiles[from];
        int step;
        if (from < to) {
            step = 1;
        } else {
            step = -1;
        }
        for (int slot = from; slot != to; slot += step) {
            tiles[slot] = tiles[slot + step];
            refreshTile(slot, tiles[slot]);
        }
        tiles[to] = moved;
        refreshTile(to, moved);
    }

    // Puts the tile actor at the rack position of the slot and redraws it there
    public static void refreshTile(int slot, Actor tile) {
        GameState.clipRegion(tile);
        moveToSlot(slot, tile);
        GameState.clipRegion(tile);
    }

    // Every tile at its slot; tiles holding a letter are shown (a tile of the person whose turn
    // it is that was laid on the board and came back goes back into the rack row)
    public static void refreshTiles(GameState player) {
        GameState game = player.parent;
        boolean shown = !isComputer(player) && game.activeIndex < 2 && game.players[game.activeIndex] == player;
        for (int slot = 0; slot < 7; slot++) {
            Actor tile = player.tiles[slot];
            if (shown && tile.letter != 32 && tile.host == null) {
                attach(context.scene.board.rackWidget, tile);
            }
            if (tile.letter != 32 && !tile.visible) {
                setVisible(true, tile);
            }
            refreshTile(slot, tile);
        }
    }

    // Nothing left in the rack to put on the board
    public static boolean allSlotsEmpty(GameState player) {
        for (int slot = 0; slot < 7; slot++) {
            if (player.tiles[slot].letter != 32) {
                return false;
            }
        }
        return true;
    }

    /*----------------------------------------------------------------------------------------*/
    /* Board tiles (the board state's tiles are the ones laid this turn)                        */
    /*----------------------------------------------------------------------------------------*/

    public static boolean hasPlacedTiles(GameState board) {
        return board.tiles[0].letter != 32;
    }

    public static boolean hasNoPlacedTiles(GameState board) {
        return !hasPlacedTiles(board);
    }

    // The tile laid this turn on the cell under the board cursor, or null (board mode: the left
    // soft key takes it back, GameState.updateSoftKeys shows pose 15 for it)
    public static Actor findPendingTile(GameState board) {
        for (int n = 0; n < 7 && board.tiles[n].letter != 32; n++) {
            if (board.tiles[n].row == board.position[0] && board.tiles[n].column == board.position[1]) {
                return board.tiles[n];
            }
        }
        return null;
    }

    // The tile laid this turn under the cursor (the one taken back, a blank waiting for its
    // letter); else the tile laid last (the cursor has moved on from it), or null when none is laid
    public static Actor currentTile(GameState board) {
        Actor pending = findPendingTile(board);
        if (pending != null) {
            return pending;
        }
        int count = tileCount(board);
        if (count == 0) {
            return null;
        }
        return board.tiles[count - 1];
    }

    // The board cursor: position[0] and position[1] index cells[][] like a laid tile's row and
    // column
    public static void setCursor(int row, int col, GameState board) {
        board.position[0] = (short) row;
        board.position[1] = (short) col;
    }

    // Lays a tile of the active player at the cell. The tile leaves the player's rack: the
    // selected slot when it holds the letter, else the first slot holding it.
    public static void placeTile(byte symbol, short row, short col, GameState board) {
        GameState game = board.parent;
        GameState player = game.players[game.activeIndex];
        int slot = GameState.selectedTile(player);
        if (slot == -1 || player.tiles[slot].letter != symbol) {
            slot = 0;
            while (slot < 7 && player.tiles[slot].letter != symbol) {
                slot++;
            }
        }
        if (slot < 7) {
            player.tiles[slot].letter = 32;
            player.tiles[slot].flipped = false;
        }
        Actor tile = board.tiles[tileCount(board)];
        setAction(symbol, tile);
        tile.row = row;
        tile.column = col;
    }

    // Lays the letters of the word that the board does not hold yet, from (startRow, startCol)
    // down the column (direction 0) or along the row (direction 1). Earlier laid tiles are cleared
    // first, so each call stands for one whole play. The rack is not touched: the search lays
    // each word it tries this way to score it (GameState.recordMove).
    public static void placeWord(byte[] word, int length, int startRow, int startCol, int direction, boolean manyBlanks, GameState player) {
        GameState board = player.parent.board;
        for (int n = 0; n < 7; n++) {
            if (board.tiles[n].letter != 32) {
                resetActor(board.tiles[n]);
            }
        }
        int laid = 0;
        for (int n = 0; n < length && laid < 7; n++) {
            int row = startRow;
            int col = startCol;
            if (direction == 0) {
                row += n;
            } else {
                col += n;
            }
            if ((board.cells[row][col] & 0x7f) == 32) {
                Actor tile = board.tiles[laid];
                setAction(word[n], tile);
                tile.row = row;
                tile.column = col;
                laid++;
            }
        }
    }

    // The computer plays its best word: laid as above, then committed (player action 24: the
    // checks, the tiles leave the rack, the score), as the search's exchange and pass set their
    // player actions (25, 26)
    public static void playWord(byte[] word, int length, int startRow, int startCol, int direction, boolean manyBlanks, GameState player) {
        placeWord(word, length, startRow, startCol, direction, manyBlanks, player);
        setPlayerAction(24, player);
    }

    /*----------------------------------------------------------------------------------------*/
    /* Players and turns                                                                        */
    /*----------------------------------------------------------------------------------------*/

    // Players are kind 5 (human) or kind 2 (computer)
    public static boolean isComputer(GameState player) {
        return player.kind == 2;
    }

    public static boolean isHumanSide(GameState player) {
        return player.kind == 5;
    }

    // A player's total score
    public static int score(GameState player) {
        return player.mode;
    }

    // The player whose turn it is
    public static int findActiveChild(GameState game) {
        return game.activeIndex;
    }

    // The player whose turn it is not
    public static int otherPlayer(GameState game) {
        return GameState.nextPlayer(game.activeIndex, game);
    }

    // A player's state machine has gone back to idle (player action 18)
    public static boolean isIdle(GameState player) {
        return player.count2 == 0;
    }

    // No play is left: the bag is empty and every player passed or exchanged on the last turn
    public static boolean isStuck(GameState game) {
        if (GameState.tilesInBag(game.bag) != 0) {
            return false;
        }
        int playerCount;
        if (2 == game.delay2) {
            playerCount = 1;
        } else {
            playerCount = 2;
        }
        for (int n = 0; n < playerCount; n++) {
            int last = game.players[n].limit;
            if (last != 2 && last != 3) {
                return false;
            }
        }
        return true;
    }

    // Puts the player through a player action with no argument (8 exchange, 17 cursor on,
    // 20 rack, 21 board, 24 commit, 25 exchange done, 26 pass, ...)
    public static void setPlayerAction(int action, GameState player) {
        GameState.runPlayerAction(action, NO_ARGUMENT, player);
    }

    // Commands for a state: the board takes 9 to 12 as cursor moves up, down, left and right
    // (the cursor's first index is the row, as toScreen draws it); a player takes any command
    // as a player action
    public static void sendCommand(int command, GameState state) {
        if (state.kind != 4) {
            setPlayerAction(command, state);
            return;
        }
        switch (command) {
            case 9:
                GameState.moveCursor(-1, 0, state);
                break;
            case 10:
                GameState.moveCursor(1, 0, state);
                break;
            case 11:
                GameState.moveCursor(0, -1, state);
                break;
            case 12:
                GameState.moveCursor(0, 1, state);
                break;
            default:
                break;
        }
    }

    // Takes the player's handler off the frame queue while the in-game menu is open; closing
    // the menu queues it again
    public static void pauseState(GameState player) {
        Scroller queue = context.scene.screen;
        int index = queue.children.indexOf(player);
        if (index >= 0) {
            queue.children.setElementAt(null, index);
            queue.pendingRemoval = true;
        }
    }

    // Record slot*3+type of the score table (slot 0 game, 1 word, 2 turn; type the game type)
    public static int readScore(int slot, int type, GameScreen stage) {
        return stage.scores[slot * 3 + type];
    }

    /*----------------------------------------------------------------------------------------*/
    /* The board screen: its modes (game mode2: 0 idle, 1 message, 2 rack, 3 board, 4 menu,    */
    /* 5 blank letter) and the screen's side of the player actions                             */
    /*----------------------------------------------------------------------------------------*/

    // The screen's side of a player action with no argument (GameState.handleAction)
    public static void setScreenAction(int action, GameScreen2 screen) {
        GameState.handleAction(action, NO_ARGUMENT, screen);
    }

    // Back to the mode the in-game menu was opened from, the active player queued again while
    // its turn runs (count 4; before the first turn began a computer's search is not reset)
    public static void restoreMode(GameScreen2 screen) {
        GameState game = screen.game;
        game.mode2 = screen.previousMode;
        if (game.count == 4) {
            GameState.addToQueue(game.players[game.activeIndex], context.scene.screen);
        }
        GameState.updateActionButton(screen);
        GameState.updateSoftKeys(screen.softKeyScreen);
    }

    // Closes the in-game menu; restore goes back to the mode it was opened from, otherwise the
    // chosen row sets the next mode
    public static void closeMenu(boolean restore, GameScreen2 screen) {
        setVisible(false, screen.menuList);
        setVisible(false, screen.optionCursor);
        if (restore) {
            restoreMode(screen);
            return;
        }
        GameState.updateSoftKeys(screen.softKeyScreen);
    }

    // After the rack was shuffled or sorted from the in-game menu the player is back in rack
    // mode (the screen's side of player action 20); with all its tiles laid, in board mode, as
    // board mode offers no PICK then
    public static void resumeTurn(GameScreen2 screen) {
        GameState player = screen.game.players[screen.game.activeIndex];
        int mode = allSlotsEmpty(player) ? 21 : 20;
        setPlayerAction(mode, player);
        setScreenAction(mode, screen);
    }

    // Moves the in-game menu's selection one row and shows it (the board keeps the focus: its
    // keys run the menu, GameState.handleKey mode 4)
    public static void scroll(boolean up, GameScreen2 screen) {
        int direction;
        if (up) {
            direction = -1;
        } else {
            direction = 1;
        }
        Widget list = screen.menuList;
        int previous = list.selectedIndex;
        GameState.scrollSelection(direction, false, list);
        int index = list.selectedIndex;
        list.selectedIndex = previous;
        selectRow(index, false, list);
        // the option cursor moves to the row selected
        GameState.handleAction(2, NO_ARGUMENT, screen);
        GameState.updateSoftKeys(screen.softKeyScreen);
    }

    // Board mode: the arrows move the cursor (player actions 9 to 12 go to the board); other
    // keys work as in rack mode
    public static void handleBoardKey(int key, GameScreen2 screen) {
        GameState game = screen.game;
        GameState player = game.players[game.activeIndex];
        if (key >= 1 && key <= 4) {
            setPlayerAction(8 + key, player);
            setScreenAction(8 + key, screen);
            return;
        }
        if (key != 5) {
            GameState.handleRackKey(key, screen);
        }
    }

    // Blank mode: the arrows step the letter the laid blank stands for, A after Z. A blank with
    // no letter yet (26) steps to A forwards and to Z backwards.
    public static void handleBlankKey(int key, GameScreen2 screen) {
        Actor blank = currentTile(screen.game.board);
        int letter = blank.letter & 0x3f;
        switch (key) {
            case 1:
            case 3:
                if (letter == 26) {
                    letter = 0;
                }
                letter = (letter + 25) % 26;
                break;
            case 2:
            case 4:
                if (letter == 26) {
                    letter = 25;
                }
                letter = (letter + 1) % 26;
                break;
            default:
                return;
        }
        setAction(GameState.withFlag((byte) letter, true), blank);
        GameState.clipRegion(blank);
        GameState.updateSoftKeys(screen.softKeyScreen);
    }

    // The soft key shows pressed or released; the release fires its command
    public static void setReleased(boolean released, Widget softKey) {
        softKey.highlight = !released;
        GameState.clipRegion(softKey);
        if (released) {
            GameState.dispatchEvent(softKey, -116, softKey.role, softKey);
        }
    }

    // A marked tile is raised off the rack, an unmarked one sits in it
    public static void updateTileLift(Actor tile, GameScreen2 screen) {
        GameState.clipRegion(tile);
        short lift;
        if (tile.flipped) {
            lift = 0;
        } else {
            lift = 3;
        }
        setOffset(makePair((short) 0, lift), tile);
        GameState.clipRegion(tile);
    }

    // The zoomed board (189x204, cells 11x12) is shown instead of the overview (95x95)
    public static boolean isZoomed(GameScreen2 boardView) {
        return boardView.gameScreen.game.zoomed;
    }

    // The overview board draws cells instead of tile images
    public static boolean isOverview(GameState game) {
        return !game.zoomed;
    }

    // The letter label of blank mode has the wider border on the zoomed board
    public static boolean isExpanded(Widget2 label) {
        return context.scene.game.zoomed;
    }

    // After the board layout changed: the panels (the cursor marker: the screen's refresh, as
    // for player actions 2..6) and the labels follow it
    public static void updateState(GameScreen2 screen) {
        GameState.handleAction(2, NO_ARGUMENT, screen);
        GameState.clipRegion(screen.boardPanel);
        GameState.updateSoftKeys(screen.softKeyScreen);
    }

    // The selected rack tile's letter in rack mode
    public static void showTile(Actor tile, GameScreen2 screen) {
        GameState.setFrame(tile.letter & 0x3f, (Sprite) screen.tileSprite);
        GameState.clipRegion(screen.tileSprite);
    }

    // Hands the turn on: the rack of that player is shown in the board screen's rack row (the
    // row the tile cursor lives in), the other racks leave it (GameState.detachShownRack looks for
    // the player whose tiles have a host)
    public static void showPlayer(int index, GameScreen2 screen) {
        GameState game = screen.game;
        int playerCount;
        if (2 == game.delay2) {
            playerCount = 1;
        } else {
            playerCount = 2;
        }
        for (int n = 0; n < playerCount; n++) {
            GameState player = game.players[n];
            for (int slot = 0; slot < 7; slot++) {
                Actor tile = player.tiles[slot];
                if (n == index) {
                    if (tile.host != screen.rackWidget) {
                        attach(screen.rackWidget, tile);
                    }
                } else if (tile.host != null) {
                    attach(null, tile);
                }
                setVisible(n == index && tile.letter != 32, tile);
                GameState.clipRegion(tile);
            }
        }
    }

    // The player takes the turn: that rack is shown and the player picks tiles from it where the
    // board cursor's cell is free (as PICK does in board mode); on a letter the turn opens the board
    public static void startPlayerTurn(int index, GameScreen2 screen) {
        showPlayer(index, screen);
        GameState player = screen.game.players[index];
        GameState board = screen.game.board;
        int mode = GameState.isEmptyAt(board.position[0], board.position[1], board) ? 20 : 21;
        setPlayerAction(mode, player);
        setScreenAction(mode, screen);
    }

    // The frame around player panel index is shown (2 shows none)
    public static void selectPanel(int index, GameScreen2 screen) {
        for (int n = 0; n < 2; n++) {
            setVisible(n == index, screen.panelFrames[13 + n]);
        }
    }

    // The player panel takes the focus
    public static void focusPlayer(int index, GameScreen2 screen) {
        GameState.swapPendingList(screen.scorePanels[index], screen.gameScreen);
    }

    public static void setScore(int player, int score, GameScreen2 screen) {
        GameState.setText(new Bytes(score), screen.scoreLabels[player]);
    }

    // After a round: the score row and both player panels are drawn again
    public static void redrawScores(GameScreen2 screen) {
        GameState.clipRegion(screen.scoreRow);
        for (int n = 0; n < 2; n++) {
            GameState.clipRegion(screen.scorePanels[n]);
        }
        GameState.updateSoftKeys(screen.softKeyScreen);
    }

    // Before a new game: the old players' tiles and the tiles laid on the board leave the screen
    public static void clearTiles(GameScreen2 screen) {
        GameState game = screen.game;
        for (int n = 0; n < 2; n++) {
            GameState player = game.players[n];
            if (player != null) {
                for (int slot = 0; slot < 7; slot++) {
                    if (player.tiles[slot].visible) {
                        hideActor(player.tiles[slot]);
                    }
                }
            }
        }
        for (int n = 0; n < 7; n++) {
            Actor tile = game.board.tiles[n];
            if (tile.visible) {
                hideActor(tile);
            }
            resetActor(tile);
        }
        selectPanel(2, screen);
    }

    // The tiles laid this turn in a continued game (GameState.loadState) are laid on their cells
    // again, before what lies over them (upperLayer), as GameState.handleAction 13 lays a tile
    public static void showLaidTiles(GameScreen2 screen) {
        for (int n = 0; n < tileCount(screen.game.board); n++) {
            Actor tile = screen.game.board.tiles[n];
            attach(screen, tile);
            project(screen.boardView, tile);
            setVisible(true, tile);
        }
        attach(screen, screen.upperLayer);
    }

    // On turn 0 the player's rack is filled from the bag and shown
    public static void fillRack(int index, GameScreen2 screen) {
        GameState player = screen.game.players[index];
        GameState bag = player.parent.bag;
        for (int slot = firstFreeSlot(player); slot != -1 && GameState.tilesInBag(bag) > 0; slot = firstFreeSlot(player)) {
            setAction(drawTile(bag), player.tiles[slot]);
        }
        refreshTiles(player);
    }

    // Redraws the main menu screen when the application comes back
    public static void redrawScreen(GameScreen2 screen) {
        GameState.clipRegion(screen);
    }

    // Default set-up of a screen: its layout entry, loaded now. The board screen (kind 7) also
    // takes the tile and cell images and the glyph sets that its actors and GameState.drawCell
    // draw with (entry 29, items 163 to 178).
    public static void bindLayout(GameScreen2 screen) {
        Frame layout = GameState.getFrame(screen.layoutId, false, screen.gameScreen);
        screen.layout = layout;
        if (screen.kind != 7) {
            return;
        }
        screen.slotImage = (Image2) fetchResource(163, layout);
        screen.selectedSlotImage = (Image2) fetchResource(164, layout);
        screen.flaggedTileImage = (Image2) fetchResource(165, layout);
        screen.slotGlyphs = (Image2) fetchResource(166, layout);
        screen.slotValueGlyphs = (Image2) fetchResource(167, layout);
        screen.tileGlyphs = (Image2) fetchResource(168, layout);
        screen.slotMarker = (Image2) fetchResource(169, layout);
        screen.markFont = (Image2) fetchResource(170, layout);
        screen.tileFont = (Image2) fetchResource(171, layout);
        screen.backImage = (Image2) fetchResource(172, layout);
        screen.plainImage = (Image2) fetchResource(173, layout);
        screen.markedBackImage = (Image2) fetchResource(174, layout);
        screen.markedPlainImage = (Image2) fetchResource(175, layout);
        screen.largeMarkerImage = (Image2) fetchResource(176, layout);
        screen.smallMarkerImage = (Image2) fetchResource(177, layout);
        screen.arrowFrame = (Image2) fetchResource(178, layout);
        // the parts of the board screen: soft keys, the board's panels and
        // markers, the mode widgets, the rack and board hints, the in-game menu, the title list
        // and the player panels
        screen.leftSoftKey = (Widget) fetchResource(159, layout);
        screen.rightSoftKey = (Widget) fetchResource(160, layout);
        screen.hintPanel = (Widget) fetchResource(198, layout);
        screen.boardPanel = (Widget) fetchResource(199, layout);
        screen.marker = (Sprite) fetchResource(200, layout);
        screen.pathWidget = (Widget) fetchResource(201, layout);
        screen.arrowWidget = (Widget) fetchResource(202, layout);
        screen.infoPanel = (Widget) fetchResource(203, layout);
        screen.infoLabel = (Sprite) fetchResource(204, layout);
        screen.infoWidget = (Widget2) fetchResource(205, layout);
        screen.highlightWidget = (Widget2) fetchResource(206, layout);
        screen.optionCursor = (Widget2) fetchResource(207, layout);
        screen.modeIcon = (Widget2) fetchResource(208, layout);
        screen.tileSprite = (Widget2) fetchResource(209, layout);
        screen.tileWidget = (Widget2) fetchResource(210, layout);
        screen.primaryPanel = (Widget2) fetchResource(211, layout);
        screen.primaryHint = (Widget2) fetchResource(212, layout);
        screen.secondaryPanel = (Widget2) fetchResource(213, layout);
        screen.secondaryHint = (Widget2) fetchResource(214, layout);
        screen.optionMenu = (Widget) fetchResource(21, layout);
        screen.labels = (Widget) fetchResource(217, layout);
        screen.modeLabel = (Widget) fetchResource(218, layout);
        screen.laidTilesRow = (Widget) fetchResource(230, layout);
        // what lies over the tiles laid this turn (GameState.handleAction 13 lays them in front
        // of it): the screen's second part, after its root (build)
        screen.upperLayer = (Widget2) fetchResource(224, layout);
        screen.playerPanels = new Widget2[2];
        for (int n = 0; n < 2; n++) {
            screen.playerPanels[n] = (Widget2) fetchResource(219 + n, layout);
        }
    }

    // Kinds 1, 4 and 10 (text pages): the layout and the page's list at its start
    public static void bindTextPage(GameScreen2 screen) {
        bindLayout(screen);
        screen.scrollList = (Widget) fetchResource(2, screen.layout);
        // the text pages (kind 10, pages -1..5 of one layout) show their page's text, item 8 +
        // page, in the label of the list's first item
        if (screen.kind == 10) {
            Sprite label = (Sprite) childAt(0, itemAt(0, (Widget) screen.scrollList));
            GameState.setText((Bytes) fetchResource(8 + screen.page, screen.layout), label);
        }
        selectRow(0, false, (Widget) screen.scrollList);
    }

    /*----------------------------------------------------------------------------------------*/
    /* Commands of the screens (the soft keys send 50 and 51, rows and widgets their own)       */
    /*----------------------------------------------------------------------------------------*/

    // List screens (kinds 2, 6, 8, 9, 11, 12): the left soft key runs the command of the list's
    // selected row (as the screen's own command: the options' and set-up's widget commands come
    // first, GameState.handleKeyCode), the right one goes back; other commands go to the menu
    public static boolean dispatchAction(int command, GameScreen2 screen) {
        switch (command) {
            case 50:
                {
                    Widget list = (Widget) screen.scrollList;
                    Widget row = itemAt(list.selectedIndex, list);
                    // an options row switches its on/off box before its command reads it
                    if (screen.kind == 11) {
                        Widget check = (Widget) childAt(1, row);
                        setCheck(check.selectedIndex != 0, check);
                    }
                    // a set-up row (41 goal, 43 level) steps its choice list (child 1 of
                    // goalChoice / levelChoice) to the next entry before its command records it
                    if (screen.kind == 12 && row.role != 44) {
                        Widget choice = (Widget) childAt(1, row.role == 41 ? screen.goalChoice : screen.levelChoice);
                        GameState.selectItem((choice.selectedIndex + 1) % choice.itemCount, false, true, false, choice);
                        scrollToSelection(choice);
                    }
                    return GameState.handleKeyCode(row.role, screen);
                }
            case 51:
                // back to the screen before; the first screen of the history (the main menu, the
                // page after the purchase check) has none
                if (screen.gameScreen.historyTop > 0) {
                    GameState.decodeInstruction(31, screen.gameScreen);
                }
                return true;
            default:
                return GameState.onMenu(command, screen);
        }
    }

    // An on/off box (a list of two items, 0 on and 1 off) shows the item of the value
    public static void setCheck(boolean on, Widget check) {
        check.selectedIndex = on ? 0 : 1;
        scrollToSelection(check);
    }

    // The other kinds: a message (kind 3) is answered with the soft keys, left yes and right
    // no; on the others the left soft key ends the screen and the right one goes back
    public static boolean handleMenuAction(int command, GameScreen2 screen) {
        switch (command) {
            case 50:
                if (screen.kind == 3) {
                    return GameState.onDialogClosed(true, screen);
                }
                screen.running = false;
                return true;
            case 51:
                if (screen.kind == 3) {
                    return GameState.onDialogClosed(false, screen);
                }
                GameState.decodeInstruction(31, screen.gameScreen);
                return true;
            default:
                return GameState.onMenu(command, screen);
        }
    }

    // A command the menu does not know: a row carrying the right soft key's command (51, a
    // "back" row) acts like that key on the screen; anything else is left unhandled
    public static boolean handleCommand(int command, GameScreen2 screen) {
        if (command == 51) {
            return GameState.handleKeyCode(command, screen);
        }
        return false;
    }

    // The application closes after the link was opened (exit code 1, as command 23)
    public static void close(GameScreen2 screen) {
        screen.running = false;
        screen.exitCode = 1;
    }

    /*----------------------------------------------------------------------------------------*/
    /* Round end, links and the purchase check                                                  */
    /*----------------------------------------------------------------------------------------*/

    public static boolean isOpen(Widget row) {
        return row.visible;
    }

    // The other player's tile joins the list shown at the round's end
    public static void addLaidTile(Widget row, Actor tile) {
        attach(row, tile);
        setVisible(true, tile);
    }

    // Opens the link in the phone's browser. When the phone can open it only after the
    // application has ended and exit is set, the application quits. False when the link could
    // not be opened.
    public static boolean openUrl(Bytes url, boolean exit, Entity pool) {
        boolean mustExit;
        try {
            mustExit = context.app.platformRequest(GameState.readString(url, 0, length(url.data)));
        } catch (Exception e) {
            return false;
        }
        if (exit && mustExit) {
            GameState.quitApp(context.app);
        }
        return true;
    }

    // The purchase check's dialog item of each dialog style; an Item registers itself under its
    // owner style when it is built, so the latest dialog of a style is found
    public static java.util.Hashtable purchaseItems = new java.util.Hashtable();

    public static Item findItem(Style owner) {
        return (Item) purchaseItems.get(owner);
    }

    // The check is over once its handler is switched off: the answer 1 (full version) or 2
    // (demo) came in (GameState.handleCommand)
    public static boolean isFinished(TextSource source) {
        return !source.handler.enabled;
    }

    // Whether the demo may be offered when the server did not confirm a purchase: the
    // PurchaseAct_DemoEnabled property is empty or "1" (the same rule as the request's demo=)
    public static boolean verifyRecord(PurchaseRecord record) {
        Bytes demo = getProperty(toBytes("PurchaseAct_DemoEnabled"));
        return length(demo.data) == 0 || bytesEqual(toBytes("1"), demo);
    }

    /*========================================================================================*/
    /* Resource pack "s": the index, the items of an entry and the object readers that        */
    /* GameState.readObject calls. Byte layout: src/main/pack/README.md                        */
    /*========================================================================================*/

    // Opens the pack by its name ("s" gives the JAR entries /s.0, /s.1, ...)
    // and reads its index, which follows the 8-byte header: a short entry count, then the
    // absolute offset of each entry as an int
    public static void initFrame(Frame pack) {
        pack.reader = new StreamReader(pack.name, 1);
        StreamReader stream = pack.reader;
        seekStream(8, stream);
        int count = readShort(stream);
        int[] entries = new int[count];
        for (int i = 0; i < count; i++) {
            entries[i] = GameState.readInt(stream);
        }
        pack.entryOffsets = entries;
    }

    // Makes sure the pack's stream has a file open before an entry is read from it
    public static void openFrame(Frame pack) {
        StreamReader stream = pack.reader;
        if (stream.input == null) {
            seekStream(0, stream);
        }
    }

    // An entry header starts with a list of records to skip; each is the id (a short) of an
    // entry this one depends on
    public static void skipEntry(Frame entry) {
        readShort(entry);
    }

    // Whether GameState.loadFrame has read every item of the entry
    public static boolean isLoaded(Frame entry) {
        return entry.phase == 6;
    }

    // Item `index` of a resource entry. An entry still queued for the background loader is read
    // at once.
    public static Object fetchResource(int index, Frame entry) {
        acquireLock();
        if (entry.phase != 6) {
            context.loadQueue.removeElement(entry);
            GameState.loadFrame(entry);
        }
        releaseLock();
        return entry.items[index];
    }

    // The fields every widget starts with: position, size and visibility
    public static void readSpriteHeader(Frame entry, Widget2 widget) {
        widget.x = readShort(entry);
        widget.y = readShort(entry);
        widget.width = readShort(entry);
        widget.height = readShort(entry);
        widget.visible = GameState.readBoolean(entry);
    }

    // A byte block of `count` bytes
    public static byte[] readBlock(int count, Frame entry) {
        byte[] block = new byte[count];
        readBytes(entry, count, block, 0);
        return block;
    }

    // A byte block preceded by its length as an int
    public static byte[] readData(Frame entry) {
        return readBlock(GameState.readInt(entry), entry);
    }

    // The pad byte between a text sprite's alignment and its line flag
    public static void skipPad(Frame entry) {
        readByte(entry);
    }

    // An animation: the channel it drives by default, whether its values add to the values the
    // target has when it starts, then its key table (key count, values per key, 0, 0,
    // interpolation, loop length, the key times, then the values of each key)
    public static void readMotion(Frame entry, Interpolator track) {
        track.defaultChannel = readByte(entry);
        track.additive = readByte(entry);
        track.keys = GameState.readShortArray(readShort(entry), entry);
    }

    // An animation of type 1 (four values per key, e.g. a rectangle) has the same fields
    public static void readMotionFull(Frame entry, Interpolator track) {
        readMotion(entry, track);
    }

    // A timeline (Scroller of mode 1): the number of handler slots it offers. Handlers are put
    // into free slots (GameState.insertHandler), each with a (start, length) pair in the ranges
    // that follow as a short array.
    public static void readTimeline(Frame entry, Scroller timeline) {
        int slots = readShort(entry);
        for (int i = 0; i < slots; i++) {
            timeline.children.addElement(null);
        }
    }

    // Key values of the animation being stepped: key k at 0..3, the key after it at 4..7
    public static int[] keyframeValues = new int[8];

    // The last key whose time is at or before `time`; the key times follow the six leading
    // shorts of the key table
    public static int findKeyframe(int time, short[] keys) {
        int count = keys[0];
        int index = 0;
        while (index + 1 < count && keys[6 + index + 1] <= time) {
            index++;
        }
        return index;
    }

    // Copies the values of key `index` into dest from off. Past the last key a looping animation
    // goes on to its first key and any other holds its last one.
    public static void readKeyframe(int index, int[] dest, int off, short[] keys) {
        int count = keys[0];
        int perKey = keys[1];
        if (index >= count) {
            if (keys[5] != 0) {
                index = 0;
            } else {
                index = count - 1;
            }
        }
        int base = 6 + count + index * perKey;
        for (int i = 0; i < perKey; i++) {
            dest[off + i] = keys[base + i];
        }
    }
}
