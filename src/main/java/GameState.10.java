import java.io.ByteArrayInputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameState extends Handler {
    public int[] values;
    public GameState[] children;
    public int count;
    public int limit;
    public byte[] bytes;
    public int flags;
    public Actor[] actors;
    public int length;
    public short[][] table;
    public int total;
    public GameState next;
    public int state;
    public GameState previous;
    public boolean enabled;
    public short[][] pairs;
    public short[] shorts;
    public int offset;
    public GameState owner;

    /**
     * Makes `self` the screen's pending widget and relinks between the old and new chains. The
     * depth difference is passed on, where a depth counts the widget itself, so a root alone has
     * depth 1. `screen.pending` must already be non-null, because the second loop dereferences it.
     */
    public static void swapPendingList(Widget2 widget, GameScreen screen) {
        Widget2 self = widget.getSelf();
        Widget2 old = screen.pending;
        screen.pending = self;
        Widget2 w = self;
        int n1 = 0;
        do {
            n1++;
        } while ((w = w.parent) != null);
        Widget2 v = old;
        int n2 = 0;
        do {
            n2++;
        } while ((v = v.parent) != null);
        GameScreen2.relinkRange(old, self, n1 - n2);
    }

    private static void fillPairAndApply(Widget2 widget, boolean swap, Widget parent) {
        short[] pair = new short[2];
        computeBounds(pair, widget, swap, parent);
        shiftBounds(pair[0], pair[1], parent);
    }

    private static void applyDelayedMove(byte value, GameScreen2 board2, int from) {
        GameScreen appScreen = GameScreen2.appContext.screen;
        // -2 pushes `board2` on top of the current board, keeping the old one in `prevBoard` so
        // `resumeFromMenu` can return to it.
        if (from == -2) {
            board2.prevBoard = appScreen.board;
            appScreen.board = board2;
        }
        appScreen.backState = value;
        swapPendingList(appScreen, GameScreen2.appContext.screen);
        dispatchEvent(appScreen.board, -117, from, board2);
    }

    /**
     * Builds a one-character, zero-terminated name for indexes 0 to 3. Any other index leaves the
     * first byte 0.
     */
    private static Bytes findFrame(int index, GameScreen screen) {
        byte[] input = new byte[2];
        input[1] = 0;
        switch (index) {
            case 0:
                input[0] = 111; // 'o'
                break;
            case 3:
                input[0] = 116; // 't'
                break;
            case 1:
                input[0] = 97;  // 'a'
                break;
            case 2:
                input[0] = 112; // 'p'
                break;
        }
        Bytes output = new Bytes();
        Bytes bytesData = new Bytes(input);
        return cloneFromBuffer(bytesData.data, output);
    }

    private static int lookupIndex(byte flag, boolean isA, boolean onlyA, ResourcePair resource) {
        return GameScreen2.findIndex(resource.items, flag, isA, onlyA, true, (Buffers) resource.resourceBuffer);
    }

    public static void setFlagAndClear(boolean enabled, ActionBinding binding) {
        binding.defaultAccept = ((enabled));
        if (!binding.defaultAccept) {
            Queue queue = binding.queue;
            // empty the pool from the top down
            while (queue.pool.index + 1 > 0) {
                Pool pool = queue.pool;
                if (pool.index >= 0) {
                    pool.items[pool.index] = null;
                    pool.index--;
                }
            }
        }
    }

    /**
     * `shouldResume` is set first so `tickTimer` stops queueing events while shutting down. A
     * failed `platformRequest` is ignored so `notifyDestroyed` always runs.
     */
    public static void quitApp(ScrabbleApp app) {
        app.shouldResume = ((true));
        GameScreen mainScreen = GameScreen2.mainScreen;
        if (mainScreen.state == 0)
            GameScreen2.flushScreen(mainScreen);
        GameScreen2.flushEntity(getSharedPool());
        System.gc();
        if (app.flagK) {
            try {
                ((MIDlet) app).platformRequest(app.exitUrl);
            } catch (Exception e) {
            }
        }
        ((MIDlet) app).notifyDestroyed();
    }

    /**
     * Any failure closes a partly built player and leaves `player` null. The lock is released on
     * both paths, and true means the player was realized.
     */
    private static boolean realizePlayer(Sound sound) {
        GameScreen2.acquireLock();
        try {
            sound.player = Manager.createPlayer(new ByteArrayInputStream(sound.buffers), sound.stack);
            sound.player.realize();
        } catch (Throwable th) {
            if (sound.player != null)
                sound.player.close();
            sound.player = null;
        }
        GameScreen2.releaseLock();
        if (sound.player != null)
            return true;
        return false;
    }

    /**
     * When a previous board exists, this returns to it with back state 1. Otherwise the current
     * board is detached and `screen.board` is cleared.
     */
    public static void resumeFromMenu(int index) {
        GameScreen screen = GameScreen2.appContext.screen;
        GameScreen2 board2 = screen.board;
        GameScreen2 pBoard2 = board2.prevBoard;
        if (pBoard2 != null) {
            applyDelayedMove((byte) 1, pBoard2, index);
            return;
        }
        swapPendingList(screen, GameScreen2.appContext.screen);
        screen.board = null;
        GameScreen2.detach((Widget) null, (Widget2) board2);
    }

    /**
     * Moves `child` to sit right after `parent` in the list owned by `child.parent`. If `parent`
     * was the tail, `child` becomes the new tail. Nothing moves when the list has one element or
     * `child` is `parent`, but the region is still clipped.
     */
    private static void unlinkNode(Widget2 parent, Widget2 child) {
        Widget itr = child.parent;
        if (itr.target != itr.firstChild && child != parent) {
            GameScreen2.unlink(child, itr);
            Widget2 savedChild = parent.nextSibling;
            if (savedChild == null)
                itr.target = child;
            child.nextSibling = savedChild;
            parent.nextSibling = child;
        }
        clipRegion(child);
    }

    private static boolean isEmptySlot(int slot, GameScreen2 board2) {
        Widget child = (Widget) GameScreen2.nthChild(1, GameScreen2.childAt(slot, (Widget) board2.slotPanel));
        if (child.itemCount == 0)
            return true;
        return false;
    }

    /**
     * Builds an image from a template in `in`. The length of `out` minus 4 goes big-endian into
     * bytes 33 to 36, a 4-character tag goes at 37, and `out` is copied from 41. For example, an
     * `out` of 104 bytes gives bytes 0, 0, 0, 100. `in` must hold at least 41 plus `out.length`
     * bytes.
     */
    private static void loadImageData(byte[] in, byte[] out, Image2 image2) {
        int totalLen = out.length - 4;
        // Bytes 33 and 34 are always zeroed, so the length field can only carry values up to
        // 65535.
        in[33] = 0;
        in[34] = 0;
        in[35] = (byte) (totalLen >>> 8);
        in[36] = (byte) (totalLen & 255);
        GameScreen2.writeTag("\u504c\u5445", in, 37);
        System.arraycopy(out, 0, in, 41, out.length);
        Image image = Image.createImage(in, 0, in.length);
        image2.width = (short) image.getWidth();
        image2.height = (short) image.getHeight();
        image2.image = image;
    }

    /**
     * -1 marks an unset tick, which is filled once with the truncated current time. Tick events
     * are queued only when not paused, loading, saving or shutting down.
     */
    public static void tickTimer(ScrabbleApp app) {
        int currentTime = (int) System.currentTimeMillis();
        if (app.lastImgTick == -1)
            app.lastImgTick = currentTime;
        if (!app.isPaused && !app.isLoading && !app.isSaving && !app.shouldResume)
            enqueueEvent((short) 5, (short) 0, (short) 0, (short) 0, app);
    }

    public static short[] readShortArray(int num, Frame partition) {
        short[] buffer = new short[num];
        for (int i = 0; i < num; i++) {
            short num2 = GameScreen2.readShort(partition);
            buffer[i] = ((short) num2);
        }
        return buffer;
    }

    public static void addToQueue(Handler h, Scroller scroller) {
        if (scroller.mode != 0)
            return;
        if (!GameScreen2.isQueued(h, scroller))
            scroller.children.addElement(h);
    }

    public static void applyScaledSize(short[] pair, Actor actor) {
        applyPosition(pair, actor);
        actor.scaledWidth = pair[0] * 1000;
        actor.scaledHeight = pair[1] * 1000;
    }

    /**
     * Reads consecutive item ids from `baseIndex` into slots `startIndex` up to `endIndex` minus
     * 1. For example, 2 to 5 with base 10 reads ids 10, 11, 12.
     */
    public static void readGroupItems(Frame partition, int startIndex, int endIndex, int baseIndex, Entity entity) {
        int idCount = 0;
        for (int idx = startIndex; idx < endIndex; idx++) {
            entity.slots[idx] = (DataHolder) GameScreen2.readItem(baseIndex + idCount, partition);
            idCount++;
        }
    }

    /**
     * Done when there is a source, or when no items remain.
     */
    public static boolean isDone(Scroller scroller) {
        if (!scroller.hasSource && scroller.remaining != 0)
            return false;
        return true;
    }

    public static void assignAdapter(Sprite sprite, boolean isScroller, GameScreen2 board2) {
        ResourcePair resourcePair;
        if (isScroller)
            resourcePair = board2.handler;
        else
            resourcePair = board2.data;
        // An unchanged resource does nothing. A null resource is stored without re-breaking lines
        // or clipping.
        if (sprite.shape != resourcePair) {
            sprite.shape = resourcePair;
            if (resourcePair == null)
                return;
            breakLines(sprite);
            clipRegion((Widget2) sprite);
        }
    }

    private static void flushIfReady(int slot, Entity entity) {
        if (entity.owner.active) {
            GameScreen2.releaseEntity(entity.current);
            GameScreen2.bindSound(slot, GameScreen2.sharedSoundInstance());
        }
    }

    /**
     * Each byte maps to the char with the same unsigned value, so 0xE9 becomes char 233.
     */
    public static String readString(Bytes b, int startIdx, int len) {
        char[] buffer = new char[len];
        for (int i = 0; i < len; i++) {
            int index = startIdx + i;
            buffer[i] = ((char) (b.data[index] & 255));
        }
        return new String(buffer);
    }

    /**
     * Opening with create set to false throws when the store is absent, giving false. A failed
     * close also reports false.
     */
    public static boolean recordStoreExists(Bytes input) {
        RecordStore recordstore1 = null;
        boolean good = true;
        try {
            String requestName = readString(input, 0, GameScreen2.byteLength(input.data));
            recordstore1 = RecordStore.openRecordStore(requestName, false);
        } catch (Exception e) {
            good = false;
        }
        try {
            if (recordstore1 != null)
                recordstore1.closeRecordStore();
        } catch (Exception e) {
            good = false;
        }
        return good;
    }

    private static void clearPanels(GameScreen2 board2) {
        if (board2.highlightGroup != null)
            GameScreen2.detach((Widget) null, (Widget2) board2.highlightGroup);
        GameScreen2.restoreState(board2.title, board2.mode);
        board2.highlightGroup = null;
        board2.layout = null;
        board2.rackRow = null;
        board2.boardCell = null;
    }

    private static int findInRange(Bytes buffers, int startIndex, int endIndex, boolean useItems, ResourcePair resource) {
        return GameScreen2.searchRange(buffers, startIndex, endIndex, useItems, true, resource);
    }

    /**
     * Stops, then rewinds to 0. `vacant` ends false even though `stopPlayback` set it true, and
     * seek errors are ignored.
     */
    public static void pauseAndSeekZero(Slot sound) {
        Sound owner = sound.owner;
        if (owner != null && owner.player != null) {
            GameScreen2.acquireLock();
            stopPlayback(sound);
            try {
                sound.vacant = false;
                owner.player.setMediaTime(0L);
            } catch (Throwable th) {
            }
            GameScreen2.releaseLock();
            return;
        }
    }

    public static int findAll(Bytes input, ResourcePair resource) {
        return findInRange(input, 0, GameScreen2.byteLength(input.data), true, resource);
    }

    // writes the digits right-aligned before index 15 and returns the start index
    public static int formatInt(byte[] buf, int n) {
        boolean flag = false;
        if (n < 0) {
            flag = true;
            n = -n;
        }
        buf[15] = 0;
        int i = 15;
        do {
            i--;
            buf[i] = (byte) (48 + n % 10);
            n /= 10;
        } while (n != 0);
        if (flag) {
            i--;
            buf[i] = 45;
        }
        return i;
    }

    private static boolean isMediaLocked(Slot sound) {
        Sound owner = sound.owner;
        if (owner != null && owner.player != null) {
            GameScreen2.acquireLock();
            boolean starting = false;
            // 400 is Player.STARTED
            if (owner != null && getPlayerState(owner) == 400)
                starting = true;
            GameScreen2.releaseLock();
            return starting;
        }
        return false;
    }

    /**
     * Read under the lock, this is true only for mode 2 and state 2 with `done` or `mark` set.
     */
    public static boolean isDoubleSpecial(BufferedStreamThread bufferedStream) {
        GameScreen2.acquireLock();
        boolean channelAvailable = false;
        if (bufferedStream.mode == 2 && bufferedStream.state == 2 && (bufferedStream.done || bufferedStream.mark))
            channelAvailable = true;
        GameScreen2.releaseLock();
        return channelAvailable;
    }

    public static void drawOffset(short startX, short startY, short width, short height, Shape shape) {
        GameScreen2.drawAt((short) (startX + shape.count), (short) (startY + shape.thickness), width, height, shape);
    }

    /**
     * Defaults to 6, 6, or 11, 12 on the human turn.
     */
    private static short[] makeDefaultPair(GameScreen2 board2) {
        short[] buffer = GameScreen2.makePair((short) 6, (short) 6);
        if (GameScreen2.isHumanTurn(board2)) {
            buffer[0] = 11;
            buffer[1] = 12;
        }
        return buffer;
    }

    /**
     * `items` must hold at least 3 entries.
     */
    public static void clearCounters(GameScreen obj) {
        int i = 0;
        while (i < obj.entry.length) {
            obj.entry[i] = 0;
            i++;
        }
        i = 0;
        while (i < 3) {
            Bytes b = obj.items[i];
            decodeBuffer(new Bytes(), b);
            i++;
        }
    }

    /**
     * Absolute x is the sum of `x` along the ancestors, minus each ancestor's `scrollX`. For
     * example, x 10 under a root with x 5 and scrollX 3 gives 12. The result is truncated to
     * short.
     */
    public static short computeOffset(Widget2 widget) {
        Widget parent = widget.parent;
        if (parent == null)
            return widget.x;
        return (short) (widget.x + computeOffset((Widget2) parent) - parent.scrollX);
    }

    /**
     * True only when the topmost ancestor is the app screen.
     */
    public static boolean isAttachedToHead(Widget2 widget) {
        Widget2 last;
        do {
            last = widget;
        } while ((widget = widget.parent) != null);
        if (last == GameScreen2.appContext.screen)
            return true;
        return false;
    }

    public static int parseIntBytes(byte[] data) {
        Bytes bytes = new Bytes(data);
        return Integer.parseInt(readString(bytes, 0, GameScreen2.byteLength(bytes.data)));
    }

    // offers the event to the target and then to each of its parents until one handles it
    public static void dispatchEvent(Widget2 source, int event, int value, Widget2 target) {
        // At each level `onInteract` is offered before `onCollide`. `target` must be non-null on
        // entry.
        do {
            if (target.onInteract(source, event, value))
                return;
            if (target.onCollide(source, event, value))
                return;
        } while ((target = target.parent) != null);
    }

    /**
     * The search stops at `byteLength`, not the array length. It returns -1 when the byte is
     * absent.
     */
    public static int indexOfByte(byte value, int start, Bytes input) {
        int end = GameScreen2.byteLength(input.data);
        for (; start < end; start++) {
            if (input.data[start] == value)
                return start;
        }
        return -1;
    }

    /**
     * Only a started player is stopped. `vacant` is set only after `stop` succeeds, and any error
     * is swallowed.
     */
    private static void stopPlayback(Slot sound) {
        GameScreen2.acquireLock();
        try {
            if (!isMediaLocked(sound)) {
                GameScreen2.releaseLock();
                return;
            }
            sound.owner.player.stop();
            sound.vacant = true;
        } catch (Throwable th) {
        }
        GameScreen2.releaseLock();
    }

    private static short getSpriteValue(Sprite sprite) {
        return (short) ((Buffers) sprite.shape.resourceBuffer).values[1];
    }

    public static boolean isQueuedOnScreen(Handler h) {
        return GameScreen2.isQueued(h, GameScreen2.appContext.screen.scroller);
    }

    public static int getViewValue(ResourceView view) {
        return ((Buffers) view.resource.resourceBuffer).values[1];
    }

    /**
     * `entry` holds 3 values per slot, so slot 2, value 1 is index 7. Equal scores are not stored.
     */
    private static void storeIfGreater(int slotIndex, int value, int newScore, GameScreen obj) {
        if (newScore > GameScreen2.scoreAt(slotIndex, value, obj))
            obj.entry[(slotIndex * 3) + value] = newScore;
    }

    /**
     * Created lazily with capacity 3 on first use and shared afterwards.
     */
    public static Entity getSharedPool() {
        if (GameScreen2.appContext.sharedPool == null)
            GameScreen2.appContext.sharedPool = new Entity(3);
        return GameScreen2.appContext.sharedPool;
    }

    public static boolean hasNonZero(Frame partition) {
        if (GameScreen2.byteLength(partition.bytes) != 0)
            return true;
        return false;
    }

    /**
     * Slots use a stride of 3, and this writes the middle element.
     */
    private static void setSlotValue(IntArray set, int slot, int value) {
        set.resource[slot * 3 + 1] = value;
    }

    public static short[] makeTriple(int a, int b, int c) {
        short[] buffer = new short[3];
        buffer[0] = ((short) a);
        buffer[1] = ((short) b);
        buffer[2] = ((short) c);
        return buffer;
    }

    private static void releaseFromList(Sound sound, ChannelSet set) {
        GameScreen2.acquireLock();
        // Only the first channel entry is checked.
        for (int i = 0; i < 1; i++)
            if (set.players[i] == sound) {
                set.players[i] = null;
                break;
            }
        GameScreen2.releaseLock();
    }

    /**
     * The sound leaves the shared channel list before closing. Close errors are ignored, and
     * `player` is always null afterwards.
     */
    private static void closePlayer(Sound sound) {
        if (sound.player == null)
            return;
        GameScreen2.acquireLock();
        releaseFromList(sound, getSharedPool().channels);
        try {
            sound.player.close();
        } catch (Exception e) {
        }
        sound.player = null;
        GameScreen2.releaseLock();
    }

    /**
     * Direction 0 means forward. Only a real change resets `isDirty`.
     */
    public static void setForward(boolean forward, Interpolator inter) {
        boolean current;
        if (inter.direction == 0)
            current = true;
        else
            current = false;
        if (forward != current) {
            int value;
            if (forward)
                value = 0;
            else
                value = 1;
            inter.direction = (byte) value;
            inter.isDirty = 0;
        }
    }

    public static void applyPosition(short[] pair, Widget2 widget) {
        setCoords(pair[0], pair[1], widget);
    }

    private static Cache getCache() {
        AppContext appContext = GameScreen2.appContext;
        if (appContext.cache == null)
            appContext.cache = new Cache();
        return appContext.cache;
    }

    public static void refreshLayout(boolean first, boolean second, Widget widget) {
        GameScreen2.updateLayout(first, second, true, widget);
    }

    /**
     * Only a visible actor has its region clipped.
     */
    public static void setActorMode(byte mode, Actor actor) {
        actor.mode = mode;
        if (isVisible(actor))
            clipRegion((Widget2) actor);
    }

    public static int parseFrameInt(Frame partition) {
        return parseIntBytes(partition.bytes);
    }

    public static void shiftBounds(short dx, short dy, Widget widget) {
        widget.scrollX += dx;
        widget.scrollY += dy;
        clipRegion((Widget2) widget);
    }

    /**
     * Nothing moves when the list has one element.
     */
    public static void moveToFront(Widget2 child, Widget parent) {
        if (parent.target != parent.firstChild) {
            GameScreen2.unlink(child, parent);
            child.nextSibling = parent.firstChild;
            parent.firstChild = child;
        }
    }

    public static void select(int index) {
        if (GameScreen2.mainScreen.selectedIndex != index)
            changeSelection(index, false, GameScreen2.mainScreen);
    }

    public static void drawImage(Image2 image, short s1, short s2, short s3, short s4, short s5, short s6, short s7, short s8, Shape shape) {
        drawImageRegion(image, s3, s4, (short) 0, (short) 0, s1, s2, s3, s4, s5, s6, s7, s8, shape);
    }

    public static short getInnerExtent(Shape shape) {
        return (short) (shape.extent - shape.thickness);
    }

    private static short[][] makePairs(int count) {
        short[][] buffer = new short[count][];
        for (int i = 0; i < count; i++)
            buffer[i] = new short[2];
        return buffer;
    }

    /**
     * `length` caches the character count of the copy.
     */
    public static void setText(String value, TextBuffer buffer) {
        if (buffer.text != null)
            buffer.text = null;
        buffer.text = new String(value);
        buffer.length = buffer.text.length();
    }

    public static void setScreenSlot(int slot, int value, GameScreen screen) {
        screen.selectedIndex = 0;
        screen.slotValues[slot] = (short) value;
    }

    public static boolean hasAncestor(Widget2 widget, Widget2 ancestor) {
        for (; widget != null; widget = widget.parent) {
            if (widget == ancestor)
                return true;
        }
        return false;
    }

    public static short[] copyPair(short[] from, short[] to) {
        to[0] = from[0];
        to[1] = from[1];
        return to;
    }

    // 0 keeps the start, 1 centres, any other value aligns to the end
    public static short alignOffset(byte align, short total, short size) {
        short result = 0;
        // For example, total 100 and size 30 give 0, 35 or 70. A size larger than total gives a
        // negative offset.
        if (align != 0) {
            result = (short) (total - size);
            if (align == 1)
                result >>= 1;
        }
        return result;
    }

    public static void playSound(int id, Entity entity) {
        playSoundWith(id, false, entity);
    }

    public static void setTargetValues(short s1, short s2, short s3, short s4, Interpolator inter) {
        int[] params = inter.params;
        params[4] = s1;
        params[5] = s2;
        params[6] = s3;
        params[7] = s4;
    }

    private static int defaultSize() {
        return 4;
    }

    /**
     * `target` is the tail, and an empty list gets `child` as its first child as well.
     */
    public static void appendToTail(Widget2 child, Widget parent) {
        Widget2 oldTarget = parent.target;
        child.nextSibling = null;
        if (oldTarget != null)
            oldTarget.nextSibling = child;
        else
            parent.firstChild = child;
        parent.target = child;
        clipRegion(child);
    }

    public static Bytes decodeBuffer(Bytes b, Bytes out) {
        GameScreen2.copyRange(b.data, 0, GameScreen2.byteLength(b.data), out);
        return out;
    }

    private static boolean matchesNeither(Bytes b, Tokens tokens) {
        if (!GameScreen2.equalsBytes(tokens.nonNullText, b) && !GameScreen2.equalsBytes(tokens.sharedTokens, b))
            return true;
        return false;
    }

    /**
     * Walks the `tileWeights` table as a parent chain from `ancestor` until it reaches `child` or
     * -1. Every chain in the table must end at -1, or this never returns.
     */
    private static boolean isAncestorCode(byte ancestor, byte child) {
        byte[] tabIdx = GameScreen2.tileWeights;
        for (; ancestor != child; ancestor = tabIdx[ancestor]) {
            if (ancestor == -1)
                return false;
        }
        return true;
    }

    /**
     * Returns null when `widget` is first or not in the list.
     */
    public static Widget2 findPredecessor(Widget2 widget, Widget parent) {
        Widget2 pred = null;
        Widget2 child = parent.firstChild;
        while (true) {
            if (child == null || widget == child)
                break;
            pred = child;
            child = child.nextSibling;
        }
        return pred;
    }

    public static void setSelectedFlag(boolean selected, Widget2 widget) {
        int selectedRaw = selected ? 1 : 0;
        dispatchEvent(widget, -128, selectedRaw, widget);
    }

    /**
     * The region is clipped before and after the change, so both the old and the new area are
     * invalidated.
     */
    public static void setCoords(short x, short y, Widget2 widget) {
        clipRegion(widget);
        widget.x = x;
        widget.y = y;
        widget.onHide();
        clipRegion(widget);
    }

    /**
     * The region is clipped on both sides of the resize, so the old and new extents are both
     * covered.
     */
    public static void setOffsets(short a, short b, Widget2 widget) {
        clipRegion(widget);
        widget.width = a;
        widget.height = b;
        widget.onHide();
        clipRegion(widget);
    }

    public static String getHintText(short index, Style hints) {
        EventParams eventParams = hints.entries[index];
        return eventParams.ref;
    }

    private static int getPlayerState(Sound sound) {
        GameScreen2.acquireLock();
        int state = 0;
        if (sound.player != null)
            state = sound.player.getState();
        GameScreen2.releaseLock();
        return state;
    }

    public static void closeStream(StreamReader stream) {
        try {
            stream.input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stream.input = null;
    }

    public static short countChildren(Widget parent) {
        short number = 0;
        Widget2 child = parent.firstChild;
        while (child != null) {
            number = (short) (number + 1);
            child = child.nextSibling;
        }
        return number;
    }

    public static Bytes cloneFromBuffer(byte[] buf, Bytes output) {
        Bytes and = new Bytes(output.data);
        GameScreen2.copyInto(buf, and);
        return and;
    }

    public static short getFirstEntry(Actor actor) {
        return actor.points[0];
    }

    private static void initPlayback(Handler handler, int loop, Interpolator inter) {
        inter.parent = handler;
        inter.fieldId = loop;
        inter.isDirty = 0;
        inter.counter = 0;
    }

    /**
     * Each frame record is 8 shorts, and x sits at offset 3.
     */
    public static short readSlotX(int idx, Image2 image) {
        return image.frameData[(idx << 3) + 3];
    }

    /**
     * Y sits at offset 6 of the 8-short record.
     */
    public static short readSlotY(int idx, Image2 image) {
        return image.frameData[(idx << 3) + 6];
    }

    /**
     * Width sits at offset 2 of the 8-short record.
     */
    public static short readSlotWidth(int idx, Image2 image) {
        return image.frameData[(idx << 3) + 2];
    }

    /**
     * Height sits at offset 4 of the 8-short record.
     */
    public static short readSlotHeight(int idx, Image2 image) {
        return image.frameData[(idx << 3) + 4];
    }

    private static void setBoundsAndRefresh(short a, short b, Widget widget) {
        widget.scrollX = a;
        widget.scrollY = b;
        clipRegion(widget);
    }

    /**
     * 64 sets bit 6, and -65 masks out only that bit.
     */
    public static byte withFlag(byte b, boolean flag) {
        if (flag)
            return (byte) (b | 64);
        else
            return (byte) (b & -65);
    }

    /**
     * Returns 16 when no space is found in the first 16 bytes.
     */
    public static int indexOfSpace(byte[] buffer) {
        int i = 0;
        while (i < 16) {
            if (32 == buffer[i])
                break;
            i++;
        }
        return i;
    }

    /**
     * Coordinates must lie on a 15 by 15 grid.
     */
    private static boolean isValidCell(int a, int b) {
        boolean isTrue = false;
        if (a != -1 && b != -1 && a >= 0 && a < 15 && b >= 0 && b < 15)
            isTrue = true;
        return isTrue;
    }
}
