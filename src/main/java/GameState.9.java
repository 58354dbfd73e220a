import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameState extends Handler {
    public int[] intTable;
    public GameState[] children;
    public int count;
    public int capacity;
    public byte[] rawBytes;
    public int cursor;
    public int[] indices;
    public short[] shortData;
    public int width;
    public int height;
    public int depth;
    public short[][] shortTables;
    public int total;
    public int offset;
    public byte kind;
    public int[] intBuffer;
    public int size;
    public GameState owner;
    public short[] shortBuffer;
    public int mode;
    public GameState linked;
    public int currentChild;
    public GameState activeState;
    public short[][] shortGrid;

    // Maps a device key code to the game's own key index
    public static int mapKeyCode(int keyCode, GameCanvas canvas) {
        if (keyCode == -9996) {
            return 1;
        }
        if (keyCode == -9997) {
            return 2;
        }
        if (keyCode == -9998) {
            return 3;
        }
        if (keyCode == -9999) {
            return 4;
        }
        if (keyCode == 99999) {
            return 22;
        }
        if (keyCode == 99999) {
            return 23;
        }
        // The '*' (42) and '#' (35) keys map to 17 and 18.
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        if (keyCode == -5) {
            return 20;
        }
        if (keyCode == -6) {
            return 26;
        }
        if (keyCode == -7) {
            return 27;
        }
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        // The digit keys '0' to '9' (48 to 57) map to 7 to 16, which is the key code minus 41.
        if (keyCode == 48) {
            return 7;
        }
        if (keyCode == 49) {
            return 8;
        }
        if (keyCode == 50) {
            return 9;
        }
        if (keyCode == 51) {
            return 10;
        }
        if (keyCode == 52) {
            return 11;
        }
        if (keyCode == 53) {
            return 12;
        }
        if (keyCode == 54) {
            return 13;
        }
        if (keyCode == 55) {
            return 14;
        }
        if (keyCode == 56) {
            return 15;
        }
        if (keyCode == 57) {
            return 16;
        }
        if (keyCode == -10) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        // Code 0 is answered here, so getGameAction is never asked about it.
        if (keyCode == 0) {
            return 0;
        }
        // Codes not matched above fall back to MIDP game actions: UP 1, LEFT 3, RIGHT 4, DOWN 2,
        // FIRE 20. Other actions give 0, and so does a code the canvas rejects with an exception.
        try {
            switch (((Canvas) canvas).getGameAction(keyCode)) {
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 5:
                    return 4;
                case 6:
                    return 2;
                case 8:
                    break;
                default:
                    return 0;
            }
            return 20;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void showMenu(Engine engine) {
        // This must run before the mode is set to 4 below, or the saved value would be 4.
        engine.previousMode = engine.rootState.mode;
        GameState root = engine.rootState;
        Engine.pauseState(root.children[root.currentChild]);
        GameState current = engine.rootState;
        clearState(current.children[current.currentChild]);
        Engine.setSelection(0, false, engine.menu);
        Engine.setVisible(true, (Element) engine.menu);
        engine.rootState.mode = 4;
        refresh(engine.hud);
        updateLayout(engine);
        Engine.setVisible(false, (Element) engine.actionButton);
    }

    public static void leaveScreen(Engine engine) {
        switch (engine.screen) {
            case 2:
            case 6:
            case 8:
            case 9:
            case 11:
                closeScreen(engine);
                return;
            case 7:
                {
                    closeScreen(engine);
                    Engine.release(16, engine.resources);
                    Engine.release(0, engine.resources);
                    Engine.release(1, engine.resources);
                    ResourceTable table = engine.resources.table;
                    // Clears table slots 3 to 15 and releases pool 6.
                    unloadRange(table.source, 3, 16, 6, table);
                    table.source = null;
                    return;
                }
            case 12:
                closeScreen(engine);
                return;
            default:
                closeScreen(engine);
                return;
        }
    }

    // Draws the characters of a text glyph by glyph; a negative length means up to the end
    public static void drawText(Surface surface, ByteString text, short x, short y, int start, int length, Font font) {
        CharMap mapping = font.mapping;
        FrameSet glyphs = font.glyphs;
        int remaining = length;
        // This early return is required. The do-while below runs at least once and only ends when
        // the count reaches exactly zero.
        if (length == 0) {
            return;
        }
        if (length < 0) {
            // With a negative length, start must not lie past the end of the text, or the count
            // would start below zero.
            remaining = Engine.stringLength(text.bytes) - start;
        }
        int pos = start;
        int first = 1;
        do {
            int current = pos;
            pos++;
            byte code = Engine.mapChar(text.bytes[current], (CharTable) mapping);
            // Characters that map to code 0, or to glyph 255, draw nothing but still use up one of
            // the count.
            if (code != 0) {
                int glyph = Engine.glyphFor(code, (CharTable) mapping);
                if (glyph != 255) {
                    short drawX = x;
                    short[] metrics = glyphs.frameData;
                    // Each glyph takes eight shorts of frame data: bearing at 4, advance at 6 and
                    // the height passed on at 7.
                    int base = glyph << 3;
                    short advance = metrics[base + 6];
                    short bearing = metrics[base + 4];
                    // Only the first drawn glyph is pulled left by its bearing.
                    if (first != 0) {
                        drawX = (short) (x - bearing);
                    }
                    Engine.drawFrame(glyph, surface, drawX, y, advance, metrics[base + 7], false, false, glyphs);
                    // Example: x 10, bearing 2, advance 6 on the first glyph gives drawX 8 and the
                    // next x 16.
                    x = (short) (drawX + advance + bearing);
                    first = 0;
                }
            }
        } while (--remaining != 0);
    }

    // Stores one row of values into a packed table whose header fills its first seven entries
    private static void packRow(int row, short key, int[] values, short[] table) {
        // The key goes in the slot after the seven header entries, so row must stay below
        // table[0].
        table[7 + row] = key;
        for (int i = 0; i < table[1]; i++) {
            // Each value is shifted right by the negated table[3]. The caller's array is changed
            // in place.
            values[i] >>= -table[3];
        }
        int dataStart = 7 + table[0];
        short stride = table[2];
        // pos is a byte offset: row times stride times values per row. For stride 2 or 4 it is
        // halved into a short index after the header. Example: stride 4, 3 values, row 2 gives 24
        // bytes, so dataStart + 12.
        int pos = row * (stride * table[1]);
        if (stride > 1) {
            pos = (pos >> 1) + dataStart;
        }
        for (int i = 0; i < table[1]; i++) {
            int value = values[i];
            if (stride == 4) {
                table[pos++] = (short) (value >> 16);
                table[pos] = (short) value;
            } else if (stride == 2) {
                table[pos] = (short) value;
            } else {
                int slot = dataStart + (pos >> 1);
                // For one-byte values, an even byte offset fills the high byte of the short and an
                // odd offset fills the low byte. The other byte of the short is kept.
                table[slot] = (short) (table[slot] & 255 << ((pos & 1) << 3) | (value & 0xff) << ((~pos & 1) << 3));
            }
            pos++;
        }
    }

    // Converts a position into grid cell coordinates, clamped to 0..14
    public static short[] cellAt(int x, int y, Engine engine) {
        short[] origin = Engine.toShorts(Engine.getGridOrigin(engine));
        int left = origin[0] - 1;
        int top = y - (origin[1] - 1);
        short[] cell = Engine.toShorts(Engine.getCellSize(engine));
        // Example: origin (20,30), cell 16x16, x 60 gives left 19 and column 41/16 = 2. Results
        // are clamped to 0 to 14.
        int column = (x - left) / cell[0];
        int columnLimit = 14;
        if (column < 14) {
            columnLimit = column;
        }
        int col = columnLimit;
        int row = top / cell[1];
        int rowLimit = 14;
        if (row < 14) {
            rowLimit = row;
        }
        int rowValue = rowLimit;
        int colResult = col;
        if (col < 0) {
            colResult = 0;
        }
        short cellColumn = (short) colResult;
        int rowResult = rowValue;
        if (rowValue < 0) {
            rowResult = 0;
        }
        return Engine.point(cellColumn, (short) rowResult);
    }

    // Reads a big-endian 64-bit value
    public static long readLong(byte[] data, int offset) {
        // The first four bytes form the high word and the next four the low word. The mask keeps a
        // low word whose top bit is set from sign-extending over the high word.
        return (long) (((short) (byte) (data[offset] & 0xff) & 0xff) << 24 | ((short) (byte) (data[offset + 1] & 0xff) & 0xff) << 16
                | ((short) (byte) (data[offset + 2] & 0xff) & 0xff) << 8 | (short) (byte) (data[offset + 3] & 0xff) & 0xff) << 32
                | (((short) (byte) (data[offset + 4] & 0xff) & 0xff) << 24 | ((short) (byte) (data[offset + 5] & 0xff) & 0xff) << 16
                | ((short) (byte) (data[offset + 6] & 0xff) & 0xff) << 8 | (short) (byte) (data[offset + 7] & 0xff) & 0xff)
                & 0xffffffffL;
    }

    public static void syncScroll(Engine engine) {
        if (Engine.hasScrolled(engine.camera)) {
            short[] position = Engine.toShorts(Engine.getPosition(engine.camera));
            short scrollY = engine.view.scrollY;
            if (position[0] != engine.view.scrollX || position[1] != scrollY) {
                // The anchor is reset before scrolling, and only when the camera position differs
                // from the view's scroll.
                setAnchor((short) 0, (short) 0, engine.view);
                scrollTo(position[0], position[1], engine.view);
            }
        }
    }

    // Interpolates between two points; step runs from 0 to 16
    public static short[] lerp(short[] from, short[] to, int step) {
        // step 16 gives the target and step 8 the midpoint. The shift floors, so negative deltas
        // round down, for example -3*1>>4 is -1.
        return vector(from[0] + ((to[0] - from[0]) * step >> 4), from[1] + ((to[1] - from[1]) * step >> 4),
                from[2] + ((to[2] - from[2]) * step >> 4));
    }

    public static void bindGroup(Element element, Engine engine) {
        if (element instanceof Group && Engine.hasFlag(((Group) element).style, (byte) 3)) {
            Group group = (Group) element;
            // Groups are bound only when touch is enabled or the group is marked always active.
            if (!((Session) Engine.app.session).touchEnabled && !group.alwaysActive) {
                return;
            }
            switch (group.role) {
                case 7:
                    Engine.linkPair(group, 2, 0, engine);
                    return;
                case 8:
                    Engine.linkPair(group, 3, 1, engine);
                    return;
                case 9:
                    Engine.linkTriple(group, 0, 2, 4, engine);
                    return;
                case 10:
                    Engine.linkTriple(group, 1, 3, 5, engine);
                    break;
                default:
                    break;
            }
        }
    }

    public static void selectItem(int index, boolean moveFocus, boolean active, boolean animate, Group group) {
        int previous = group.selected;
        group.selected = index;
        if (previous >= 0 && previous != index && previous < group.itemCount) {
            setItemState(false, false, (Group) group.items[previous]);
        }
        // index is not range-checked, so it must name an existing item. The previous item is reset
        // only when it is valid and different.
        Group item = (Group) group.items[index];
        applyState(item, false, group.highlight);
        Engine.setHighlighted(true, active, animate, item);
        if (group.style != 2) {
            Engine.relayout(group);
        } else {
            Engine.relayoutCompact(group);
        }
        if (moveFocus) {
            focus(item, Engine.app.session);
        }
        group.lastSelected = group.selected;
    }

    // Fills a rectangle clipped to the viewport
    public static void fillRect(short x, short y, short w, short h, int red, int green, int blue, Viewport viewport) {
        viewport.graphics.setColor(red, green, blue);
        short left = (short) (x + viewport.originX);
        short top = (short) (y + viewport.originY);
        short clipLeft = left;
        short clipTop = top;
        int clipRight = viewport.clipX + viewport.clipWidth;
        int right = left + w;
        int clipBottom = viewport.clipY + viewport.clipHeight;
        int bottom = top + h;
        if (viewport.clipX > left) {
            clipLeft = viewport.clipX;
        }
        if (viewport.clipY > top) {
            clipTop = viewport.clipY;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        Graphics graphics = viewport.graphics;
        short fillWidth = (short) (right - clipLeft);
        short fillHeight = (short) (bottom - clipTop);
        graphics.setClip(clipLeft, clipTop, fillWidth, fillHeight);
        // The clip is left set to the filled area after return. If the rectangle misses the clip
        // area, the width or height is zero or negative and nothing is filled.
        viewport.graphics.fillRect(clipLeft, clipTop, fillWidth, fillHeight);
    }

    public static short[] toViewPoint(int x, int y, boolean relative, Engine engine) {
        short[] screen = Engine.toShorts(Engine.toScreen(x, y, engine.camera));
        short[] origin = Engine.toShorts(Engine.getPosition(engine.camera));
        short baseX = 0;
        short baseY = 0;
        // Relative points are offset by the view's own position.
        if (relative) {
            baseX = getX((Element) engine.view);
            baseY = Engine.getY((Element) engine.view);
        }
        return Engine.point((short) (baseX + screen[0] - origin[0]), (short) (baseY + screen[1] - origin[1]));
    }

    // Reads a big-endian 32-bit value, from the buffer or, in mode 1, from the stream
    public static int readInt(DataStream stream) {
        // Outside mode 1, four bytes must be available from position, and position advances by 4.
        // Mode 1 reads into the start of the buffer and overwrites its first four bytes.
        if (stream.mode != 1) {
            byte[] buffer = stream.buffer;
            int pos = stream.position;
            int value = (buffer[pos] & 0xff) << 24 | (buffer[pos + 1] & 0xff) << 16 | (buffer[pos + 2] & 0xff) << 8 | buffer[pos + 3] & 0xff;
            stream.position += 4;
            return value;
        }
        byte[] buffer = stream.buffer;
        Engine.read(buffer, 0, 4, stream);
        return (buffer[0] & 0xff) << 24 | (buffer[1] & 0xff) << 16 | (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
    }

    public static void removeHandler(Handler handler, HandlerList list) {
        // While the list is locked, every occurrence is nulled in place and dirty is left alone.
        // When unlocked, only the first occurrence is removed and the list is marked dirty.
        if (list.lockCount != 0) {
            Vector items = list.items;
            for (int i = 0; i < items.size(); i++) {
                if ((Handler) items.elementAt(i) == handler) {
                    items.setElementAt(null, i);
                }
            }
            return;
        }
        int indexOf = list.items.indexOf(handler);
        if (indexOf >= 0) {
            list.items.setElementAt(null, indexOf);
            list.dirty = true;
        }
    }

    public static void updateEntities(Engine engine) {
        int entityTotal = entityCount(engine.rootState.activeState);
        for (int i = 0; i < entityTotal; i++) {
            Entity entity = engine.rootState.activeState.entities[i];
            if (hasMoved(entity)) {
                Engine.animate(entity);
            }
            Engine.project(engine.camera, entity);
            if (isDrawable(entity)) {
                Engine.draw(entity);
            }
        }
    }

    public static void transferFocus(Engine source) {
        Session session = Engine.app.session;
        byte action = session.pendingAction;
        Element other;
        if (action == 1) {
            other = session.target;
        } else {
            other = source.partner;
        }
        Engine partner = (Engine) other;
        Group group = null;
        if (other != null) {
            if (source.group == null) {
                // The partner's group is read before action 2 detaches it below. Otherwise the
                // source would receive null. It is taken only when the source has no group of its
                // own.
                group = other.group;
            }
            if (action == 1) {
                sendEvent(partner, -116, -1, source);
                session.target = source;
            } else if (action == 2) {
                Engine.setGroup((Group) null, (Element) partner);
            }
            if (group != null) {
                Engine.setGroup(group, (Element) source);
            }
        }
        // Both the counter and the pending action are reset on every call, even when there is no
        // other element.
        session.counter = 0;
        focus(source, Engine.app.session);
        session.pendingAction = 0;
    }

    private static void bindWidgets(Engine engine) {
        Engine.prepare(engine);
        engine.pointer = (Element) Engine.child(5, engine.layout);
        engine.toolbar = (Group) Engine.child(6, engine.layout);
        engine.handlers = (HandlerList) Engine.child(22, findPanel(17, true, engine.resources));
    }

    // Sets the list size to three entries per row, growing the backing array when needed
    private static void resize(IntList list, int rows) {
        int length;
        if (list.data == null) {
            length = 0;
        } else {
            length = list.data.length;
        }
        int required = rows * 3;
        if (length <= required) {
            length = required;
        }
        int newSize = length;
        int currentLength;
        if (list.data == null) {
            currentLength = 0;
        } else {
            currentLength = list.data.length;
        }
        // Growth adds at least list.growth entries, and only the first size entries are copied.
        // Example: length 6, rows 4, growth 16 gives a new array of 22.
        if (currentLength < length) {
            if (length - currentLength < list.growth) {
                length = currentLength + list.growth;
            }
            int[] grown = new int[length];
            for (int i = 0; i < list.size; i++) {
                grown[i] = list.data[i];
            }
            list.data = grown;
        }
        list.size = newSize;
    }

    public static boolean isDrawable(Entity entity) {
        // State 32 is never drawn. Type 0 entities must also be on screen.
        if (entity.type != 0) {
            if (entity.state != 32) {
                return true;
            }
            return false;
        }
        if (isOnScreen(entity.column, entity.row) && entity.state != 32) {
            return true;
        }
        return false;
    }

    // Opens the resource file holding the given chunk and works out that chunk's length
    public static void openChunk(int index, DataStream stream) {
        int blockSize = stream.position;
        if (blockSize > 0) {
            // The stream position holds the block size here. Every chunk is one full block except
            // the last, which gets the remainder. Example: total 2500, block 1024 gives chunks 0
            // and 1 of 1024 and chunk 2 of 452.
            int fullBlocks = stream.totalLength / blockSize;
            int chunkLength;
            if (index < fullBlocks) {
                chunkLength = blockSize;
            } else {
                chunkLength = stream.totalLength - fullBlocks * blockSize;
            }
            stream.chunkLength = chunkLength;
        }
        stream.filled = 0;
        ByteString baseName = stream.name;
        ByteString fileName = concat(new ByteString(index).bytes, baseName);
        String path = toJavaString(fileName, 0, Engine.stringLength(fileName.bytes));
        InputStream resourceAsStream = System.out.getClass().getResourceAsStream(path);
        // A missing resource leaves input null rather than throwing.
        if (resourceAsStream == null) {
            stream.input = null;
            return;
        }
        stream.input = resourceAsStream;
    }

    // Returns the position of needle in text, both zero-terminated, or -1
    public static int indexOf(ByteString needle, ByteString text) {
        byte[] haystack = text.bytes;
        byte[] pattern = needle.bytes;
        int matched = 0;
        int result;
        // An empty needle matches at 0. Otherwise the first match is returned.
        if (pattern[0] == 0) {
            result = 0;
        } else {
            for (int start = 0; haystack[start] != 0; start++) {
                if (haystack[start] == pattern[0]) {
                    int pos = start;
                    do {
                        if (pattern[matched] == 0) {
                            return start;
                        }
                    } while (haystack[pos++] == pattern[matched++]);
                    matched = 0;
                }
            }
            result = -1;
        }
        return result;
    }

    // Classifies a character as terminator/space, line break, digit, letter or other
    private static int charClass(byte c) {
        int code = c & 0xff;
        int result;
        if (c == 0) {
            result = 14;
        } else if (c != 32 && c != 9) {
            if (c != 13 && c != 10 && c != 13) {
                if (c == 13) {
                    result = 30;
                } else if (code <= 47) {
                    result = 2180;
                } else if (code <= 57) {
                    result = 1156;
                } else if (code <= 64) {
                    result = 2180;
                } else if (code <= 90) {
                    result = 644;
                } else if (code <= 96) {
                    result = 2180;
                } else if (code <= 122) {
                    result = 644;
                } else if (code <= 191) {
                    result = 2180;
                } else if (code <= 255) {
                    result = 644;
                } else {
                    result = 2180;
                }
            } else {
                result = 30;
            }
        } else {
            result = 14;
        }
        return result;
    }

    public static void unloadRange(Resource source, int from, int to, int poolId, ResourceTable table) {
        if (source != null) {
            // The loader is stopped only when the current entry lies inside from to to-1. The
            // whole call does nothing without a source.
            if (table.current >= from && table.current < to) {
                Engine.stop(table.loader);
                bindSource(null, table.loader.handle);
                table.activeIndex = -1;
            }
            for (; from < to; from++) {
                table.slots[from] = null;
            }
            Engine.release(poolId, table.pool);
        }
    }

    public static void setFrame(int frame, Sprite sprite) {
        FrameSet frames = sprite.frames;
        if (frames != null) {
            // Frame data holds eight shorts per frame, and the frame number wraps. Example: 40
            // shorts means 5 frames, so frame 7 becomes 2.
            int index = frame % (frames.frameData.length >> 3);
            sprite.index = index;
            short newWidth = frameWidth(index, frames);
            short newHeight = Engine.frameHeight(index, frames);
            // A fixed dimension keeps the sprite's own value instead of the frame's.
            if (sprite.fixedWidth) {
                newWidth = sprite.width;
            }
            if (sprite.fixedHeight) {
                newHeight = sprite.height;
            }
            setSize(newWidth, newHeight, sprite);
        }
    }

    public static void setText(ByteString text, Sprite sprite) {
        sprite.text = text;
        sprite.index = Engine.stringLength(sprite.text.bytes);
        layoutText(sprite);
        short line;
        if (0 >= sprite.lineCount && sprite.lineCount > 0) {
            line = (short) (sprite.lineCount - 1);
        } else {
            line = 0;
        }
        sprite.firstLine = line;
        invalidate((Element) sprite);
    }

    // Returns a pseudo-random value from min to max inclusive
    public static short randomRange(short min, short max) {
        if (max == min) {
            return min;
        }
        // Linear congruential step. The result uses bits 16 to 30 of the new seed, and the range
        // is inclusive of both ends.
        int seed = Engine.app.randomSeed * 214013 + 2531011;
        Engine.app.randomSeed = seed;
        return (short) (min + (seed >> 16 & 0x7fff) % (max - min + 1));
    }

    public static void applyVolume(Sound sound) {
        Engine.lock();
        try {
            if (sound.track != null) {
                VolumeControl control = (VolumeControl) ((Controllable) sound.track.player).getControl("VolumeControl");
                if (control != null) {
                    syncAudio();
                    // Scaled so that volume 256 and master volume 256 give level 100, since 100 *
                    // 65536 >> 16 is 100.
                    control.setLevel(100 * sound.volume * Engine.app.audio.masterVolume >> 16);
                }
            }
        } catch (Exception e) {}
        Engine.unlock();
    }

    public static short demoStatus(Purchase purchase) {
        // While trials remain and the state is 1 or 2, a trial is used up and 0 is returned.
        if (purchase.trialsLeft > 0) {
            if (purchase.state != 2 && purchase.state != 1) {
                if (Engine.isPurchased(purchase)) {
                    return 2;
                }
                return 3;
            }
            purchase.trialsLeft--;
            return 0;
        }
        // With no trials left, 3 is returned only when the demo text is set to something other
        // than "1". Otherwise the result is 2.
        if (Engine.stringLength(Engine.lookupText(Engine.toByteString("PurchaseAct_DemoEnabled")).bytes) != 0) {
            ByteString value = Engine.lookupText(Engine.toByteString("PurchaseAct_DemoEnabled"));
            if (!Engine.equalsText(Engine.toByteString("1"), value)) {
                return 3;
            }
        }
        return 2;
    }

    private static Resource createResource(int kind, int index, int x, int y, int width, int height, Session session) {
        return createResource(kind, index, x, y, width, height, -1, -1, session);
    }

    // Puts the handler into the first free slot and records its position
    private static void insertHandler(Handler handler, int x, int y, HandlerList list) {
        Vector items = list.items;
        int slot;
        // Stops at the first null slot. If no slot is free, slot equals the size and setElementAt
        // throws, so the list must already have a free entry.
        for (slot = 0; slot < items.size() && (Handler) items.elementAt(slot) != null; slot++) {}
        items.setElementAt(handler, slot);
        // Each slot owns two position entries: x at 2*slot and y at 2*slot+1.
        list.positions[slot * 2] = (short) x;
        list.positions[slot * 2 + 1] = (short) y;
    }

    public static void updateActionButton(Engine engine) {
        GameState active = engine.rootState.activeState;
        int currentMode = engine.rootState.mode;
        boolean visible;
        // The button is hidden in modes 0 and 5 and while the active state is busy.
        if (!Engine.isBusy(active) && currentMode != 5 && currentMode != 0) {
            visible = true;
        } else {
            visible = false;
        }
        Engine.setVisible(visible, (Element) engine.actionButton);
    }

    // Writes the data to a fresh record store, or reads back its last record
    public static byte[] storeRecord(ByteString name, byte[] data, int length, boolean write) {
        String storeName = toJavaString(name, 0, Engine.stringLength(name.bytes));
        RecordStore store = null;
        if (write) {
            // The store is deleted before writing, so after a write it holds exactly one record.
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {}
        }
        try {
            store = RecordStore.openRecordStore(storeName, write);
            if (write) {
                // A length of -1 means the whole array.
                if (length == -1) {
                    length = data.length;
                }
                store.addRecord(data, 0, length);
            } else {
                // A read returns the newest record, the one with the highest id handed out so far.
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Exception e) {
            // A failed write returns null. A failed read returns the array passed in, unchanged.
            if (write) {
                data = null;
            }
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {}
        return data;
    }

    private static void loadSprite(Resource source, Sprite sprite) {
        switch (sprite.kind) {
            case 0:
                sprite.loadStatic(source);
                return;
            case 1:
                sprite.loadCommon(source);
                return;
            case 2:
                sprite.loadDynamic(source);
                return;
            default:
                sprite.image = null;
                sprite.loadCommon(source);
                sprite.frames = (FrameSet) readBlock((byte) 37, true, false, source);
                sprite.index = readIndex(source);
                setFrame(sprite.index, sprite);
                return;
        }
    }

    public static void setChannelState(boolean active, Channel channel) {
        Engine.lock();
        // While the channel is in state 1, only the wanted next state is recorded and the channel
        // is not stopped.
        if (channel.state == 1) {
            channel.pending = true;
            int next;
            if (active) {
                next = 3;
            } else {
                next = 0;
            }
            channel.nextState = (byte) next;
            Engine.unlock();
            return;
        }
        // stop runs outside the lock. The state is then set in separate locked steps.
        Engine.unlock();
        channel.stop();
        int next;
        if (active) {
            next = 3;
        } else {
            next = 0;
        }
        Engine.lock();
        channel.nextState = (byte) next;
        Engine.unlock();
        byte nextState = channel.nextState;
        Engine.lock();
        channel.state = nextState;
        Engine.unlock();
    }

    // Stamps the checksum into the header and saves the buffer before releasing it
    private static void closeStream(DataStream stream) {
        if (stream.writeMode != 0) {
            int checksum = (int) Engine.checksum(stream.buffer, headerSize(), stream.filled - headerSize());
            stream.position = 0;
            Engine.putInt(checksum, stream);
            storeRecord(stream.name, stream.buffer, stream.filled, true);
        }
        // Dropping the buffer and name leaves the stream unusable until it is set up again.
        stream.buffer = null;
        stream.name = null;
    }

    public static short[] getBounds(Rect rect) {
        int[] coords = rect.coords;
        // In offset mode, entries 4 to 7 are added to entries 0 to 3.
        if (rect.offsetMode != 0) {
            return Engine.rect((short) (coords[0] + coords[4]), (short) (coords[1] + coords[5]), (short) (coords[2] + coords[6]),
                    (short) (coords[3] + coords[7]));
        }
        return Engine.rect((short) coords[0], (short) coords[1], (short) coords[2], (short) coords[3]);
    }

    public static void toggleView(boolean showFirst, Engine engine) {
        Sprite first = (Sprite) Engine.child(1, engine.panel);
        Element second = (Sprite) Engine.child(2, engine.panel);
        // The selection resets only when the first view is shown while the second was hidden.
        // Exactly one of the two is left visible.
        if (!second.visible && showFirst) {
            engine.selection = 0;
        }
        Engine.setVisible(showFirst, first);
        boolean showSecond;
        if (!showFirst) {
            showSecond = true;
        } else {
            showSecond = false;
        }
        Engine.setVisible(showSecond, second);
    }

    public static boolean hasMoved(Entity entity) {
        boolean moved = false;
        if (entity.currentX != targetX(entity) || entity.currentY != entity.target[1]) {
            moved = true;
        }
        return moved;
    }

    private static Resource createResource(int kind, int index, int x, int y, Session session) {
        return createResource(kind, index, x, y, -1, -1, session);
    }
}
