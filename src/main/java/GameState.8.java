import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameState extends Handler {

    public int[] values;
    public GameState[] children;
    public int delay;
    public int frame;
    public byte[] buffer;
    public int count2;
    public Actor[] tiles;
    public int[] heights;
    public short[] cells;
    public int delay2;
    public int count3;
    public short[][] grid;
    public int bonus2;
    public int limit;
    public boolean dirty2;
    public short[][] board;
    public GameState owner;
    public GameState opponent;
    public boolean bonus;
    public short[][] crossCells;

    public static void drawCell(Shape gl, byte b, short x, short y, boolean hasBg) {
        GameScreen screen = GameScreen2.app.screen;

        // A cell byte of 32 draws nothing, not even the background.
        if (b == 32) return;

        GameScreen2 gs = screen.board;

        // draw the background
        Image2 imgToDraw = gs.backImage;
        if (!hasBg) imgToDraw = gs.plainImage;
        // Bit 0x40 selects the marked background and also suppresses the colour mark.
        if ((b & 0x40) != 0) {
            if (!hasBg) imgToDraw = gs.markedPlainImage;
            else imgToDraw = gs.markedBackImage;
        }
        GameScreen2.drawRegion(imgToDraw, x, y, (short) 0, (short) 0, imgToDraw.width, imgToDraw.height, gl);

        // if the tile contains something, draw it
        if ((byte) (b & 0x3f) == 26) return;

        GameScreen2.drawTile((byte) (b & 0x3f), gl, x, y, gs.tileFont);

        int color = GameScreen2.tileColor(b, screen.dispatcher.owner);
        if (((b & 0x40) != 0) ? true : false) {
            return;
        }

        GameScreen2.drawColor(color, gl, x, y, gs.markFont);
    }

    public static void loadState(int slot, GameScreen screen) {

        Bytes buff = new Bytes(findFrame(slot, screen));
        if (!recordStoreExists(buff)) {
            return;
        }
        StreamReader reader = new StreamReader(buff, (byte) 0, 0);

        // Only version 10 is read. Any other version, or a failed checksum, skips straight to
        // saveState.
        if (reader.complete && readInt(reader) == 10) {

            if (slot == 0) {

                // Slot 0 layout: two ignored bytes, five flags and values, the phase, nine
                // big-endian shorts, then 3 x 16 text bytes.
                GameScreen2.readByte(reader);

                GameScreen2.readByte(reader);

                screen.started = (GameScreen2.readByte(reader) != 0) ? true : false;

                screen.active = (GameScreen2.readByte(reader) != 0) ? true : false;

                screen.ready = (GameScreen2.readByte(reader) != 0) ? true : false;

                screen.score = GameScreen2.readByte(reader);

                screen.locked2 = (GameScreen2.readByte(reader) != 0) ? true : false;

                screen.phase = GameScreen2.readByte(reader);

                for (int i = 0; i < 9; i++) {
                    screen.scores[i] = (short) (((reader.header[reader.position] & 0xff) << 8) + (reader.header[reader.position + 1] & 0xff));
                    reader.position += 2;
                }

                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j <= 15; j++) {
                        Bytes buffer = screen.buffers[i];
                        byte b = GameScreen2.readByte(reader);
                        int p = j;
                        int size = GameScreen2.textLength(buffer.data);
                        // Each byte is inserted at index j, shifting later bytes right. It is
                        // dropped when j is past the current text length.
                        if (p <= size) {
                            GameScreen2.ensureCapacity(size + 1, buffer);
                            for (int k = size + 1; k > p; k--) {
                                buffer.data[k] = buffer.data[k - 1];
                            }
                            buffer.data[p] = b;
                        }
                    }
                }
            } else {
                readState(reader, screen.dispatcher);
            }
        }
        saveState(reader);
    }

    public static void tickTimer(int delta, GameScreen2 gs) {

        // The first call only counts. Timer binding waits until the second call.
        if (gs.idleTicks < 1) {
            gs.idleTicks++;
            return;
        }
        if (gs.idleTicks == 1) {
            gs.idleTicks++;
            bindTween(gs.timer, GameScreen2.app.screen.clock);
            gs.timer.dirty = false;
        }
        // Timers are clamped at 500, snapped, rewound to 0 and marked dirty before firing. This
        // makes each one fire once per run.
        if (gs.timer.position >= 500) {
            gs.timer.position = 500;
            gs.timer.interpolate(0, 0);
            gs.timer.position = 0;
            gs.timer.dirty = true;

            activate(gs.boardCell, GameScreen2.app.screen);
        }
        if (gs.scoreTimer.position >= 500) {
            gs.scoreTimer.position = 500;
            gs.scoreTimer.interpolate(0, 0);
            gs.scoreTimer.position = 0;
            gs.scoreTimer.dirty = true;

            gs.waitingResult = true;
            activateBoard(gs.pointerState, gs);
            // A finished score timer ends this tick, so the hint countdown does not advance in
            // that tick.
            return;
        }

        if (gs.phase != 24 || !gs.hintEnabled || gs.hintShown) {
            return;
        }
        // The hint shows once, after 3000 accumulated delta while the phase is 24 and hints are
        // enabled.
        gs.tileCount += delta;
        if (gs.tileCount >= 3000) {
            gs.hintShown = true;
            gs.tileCount = 0;
            updateStatus(1, true, gs.context.statusEntity);
        }
    }

    public static void openRecordStore(Bytes buffer, byte mode, int dataSize, boolean enabled, StreamReader buff) {

        buff.data = new byte[4];

        buff.mode = mode;
        // A length of -1 forces mode 0 to measure the newest record, the one with ID
        // getNextRecordID() - 1.
        buff.length = -1;
        buff.buffer = new Bytes(buffer);

        // A mode other than 0, 1 or 2 leaves the reader's buffers and complete flag as they were.
        switch (buff.mode) {

            case 0: {
                int size = 0;
                if (buff.length < 0) {

                    Bytes bt = buff.buffer;

                    RecordStore rs = null;
                    try {
                        rs = RecordStore.openRecordStore(decodeString(bt, 0, GameScreen2.textLength(bt.data)), true);
                        size = rs.getRecordSize(rs.getNextRecordID() - 1);
                    } catch (Exception ex) {
                    }

                    try {
                        if (rs != null) {
                            rs.closeRecordStore();
                        }
                    } catch (Exception ex) {
                    }

                    if (size > 0) {
                        buff.length = size;
                    }
                }
                buff.bufferSize = buff.length;

                if (buff.bufferSize > 0) {
                    buff.header = new byte[buff.bufferSize];
                }
                if (buff.header != null) {

                    buff.header = accessRecordStore(buff.buffer, null, 0, false);

                    if (buff.header != null) {

                        buff.bufferSize = buff.header.length;
                        buff.length = buff.bufferSize;
                        size = buff.bufferSize;
                        buff.offset = size;
                        buff.position = defaultSize();

                    } else {
                        size = -1;
                    }
                    if (size != -1) {
                        boolean flag7 = false;

                        if (buff.length > defaultSize()) {

                            // The int stored at offset 0 must equal the checksum of everything
                            // after the defaultSize() prefix. A record no longer than the prefix
                            // never counts as complete.
                            int one = (int) GameScreen2.checksum(buff.header, defaultSize(), buff.offset - defaultSize());
                            buff.position = 0;
                            int two = readInt(buff);
                            buff.position = defaultSize();
                            if (one == two) {
                                flag7 = true;
                            }
                        }
                        buff.complete = flag7;
                        break;
                    }
                }
                buff.complete = false;
                break;
            }
            case 1:
            case 2: {
                // Write modes reserve the prefix ahead of dataSize bytes. Data starts right after
                // the prefix, and complete is set at once.
                int i = defaultSize();
                buff.bufferSize = i + dataSize;
                buff.header = new byte[buff.bufferSize];
                buff.length = i;
                buff.position = i;
                buff.offset = i;
                buff.complete = true;
                break;
            }
        }
    }

    public static void computeBounds(short[] bounds, Widget2 entity, boolean useEnd, Panel reference) {
        int dy = 0;
        int dx = 0;
        int compensateLeft = 0;
        int compensateTop = 0;
        Panel parent = entity.host;
        // Ancestor offsets are summed up to reference. If reference is not an ancestor, the walk
        // ends at null and no scroll is reported.
        while ((parent != null) && (parent != reference)) {
            compensateLeft += parent.x - parent.scrollX;
            compensateTop += parent.y - parent.scrollY;
            parent = parent.host;
        }
        if (parent == null) {
            bounds[0] = 0;
            bounds[1] = 0;
            return;
        }
        int leftCoord = compensateLeft + entity.x - reference.scrollX;
        int topCoord = compensateTop + entity.y - reference.scrollY;
        // These are overflow past the far edge. Example: reference width 100, entity left 120 and
        // width 30 give 120 + 30 - 100 = 50 to scroll.
        int rightCoord = leftCoord + entity.width - reference.width;
        int rightTop = topCoord + entity.height - reference.height;

        boolean flag3 = (entity.width > reference.width) ? true : false;
        boolean flag4 = (entity.height > reference.height) ? true : false;

        // An entity larger than the view cannot fit, so useEnd picks whether its start or its end
        // is aligned.
        if (flag3) {
            dx = useEnd ? rightCoord : leftCoord;
        } else {
            if (leftCoord < 0) {
                dx = leftCoord;
            }
            if (rightCoord > 0) {
                dx = rightCoord;
            }
        }
        if (flag4) {
            dy = useEnd ? rightTop : topCoord;
        } else {
            if (topCoord < 0) {
                dy = topCoord;
            }
            if (rightTop > 0) {
                dy = rightTop;
            }
        }
        // Results are narrowed to short, so offsets beyond the short range wrap.
        bounds[0] = (short) dx;
        bounds[1] = (short) dy;
    }

    public static boolean handleCommand(int type, Command cmd) {

        // Types 5 and 6 map to effects 1 and 2. Type 8 and unknown types do nothing but still
        // return true.
        switch (type) {
            case 0:
                GameScreen2.applyEffect(GameScreen2.createEffect((short) 0, cmd, cmd.target), cmd.handler);
                break;

            case 1:
                setFlagAndClear(false, cmd);
                cmd.action.screen.visible2 = true;
                cmd.action.screen.purchaseEnabled = false;
                break;

            case 2:
                setFlagAndClear(false, cmd);
                cmd.action.screen.visible2 = false;
                cmd.action.screen.purchaseEnabled = false;
                break;

            case 3:
                GameScreen2.applyEffect(GameScreen2.createEffect((short) 3, cmd, cmd.target), cmd.handler);
                break;

            case 4:
                GameScreen2.applyEffect(GameScreen2.createEffect((short) 4, cmd, cmd.target), cmd.handler);
                break;

            case 5:
                GameScreen2.applyEffect(GameScreen2.createEffect((short) 1, cmd, cmd.target), cmd.handler);
                break;

            case 6:
                GameScreen2.applyEffect(GameScreen2.createEffect((short) 2, cmd, cmd.target), cmd.handler);
                break;

            case 7: {
                setFlagAndClear(false, cmd);
                openScreen(GameScreen2.resolveScreen(cmd.action.nextScreen), true, defaultTransition());

                GameScreen w = GameScreen2.app.screen;

                // The -115 event reaches the board only before the first menu entry, since
                // menuOpened is never cleared here.
                if (!w.menuOpened) {
                    if (w.board != null) {
                        dispatchEvent(w.board, -115, -1, w.board);
                    }
                    w.menuOpened = true;
                }
                enterScreen(GameScreen2.menuScreen);
                break;
            }

            case 9: {
                setFlagAndClear(false, cmd);
                GameScreen w = GameScreen2.app.screen;

                if (!w.menuOpened) {
                    if (w.board != null) {
                        dispatchEvent(w.board, -115, -1, w.board);
                    }
                    w.menuOpened = true;
                }
                enterScreen(GameScreen2.menuScreen);
                break;
            }
        }
        return true;
    }

    public static void updateSync(PurchaseRecord endBu) {

        // If more than 30000 ms have passed since the token's stored time, the session is paused
        // without touching the thread.
        if ((System.currentTimeMillis() - readLong(endBu.token, 0)) > 30000L) {
            setPaused(true, endBu.session.owner);
            endBu.status = getDemoState(endBu);
            return;
        }

        BufferedStreamThread ts;
        boolean showMessage = false;

        ts = endBu.session.owner;
        GameScreen2.lock();
        // Shared state is only read or changed between lock and unlock. A mode 3 pause is deferred
        // until after unlock.
        if (ts.state == 1) {
            if (ts.mode == 2) {
                ts.state = 2;
            } else if (ts.mode == 3) {
                showMessage = true;
            }
        } else {
            ts.state = 1;
            ts.mode = 1;
            if (ts.thread == null) {
                ts.thread = new Thread(ts);
            }
            if (!ts.thread.isAlive()) {
                try {
                    // If start throws because the thread has already been started, that exception
                    // is ignored.
                    ts.thread.start();
                } catch (IllegalThreadStateException ex) {
                }
            }

            ts.readCount = 0;
            if (ts.connected) {
                ts.lastByte = -1;
                if (ts.connected) {
                    ts.available = 0;
                } else {
                    ts.reading = false;
                }
            }
        }
        GameScreen2.unlock();

        if (showMessage) {
            setPaused(true, ts);
        }

        ts = endBu.session.owner;
        GameScreen2.lock();
        byte state = ts.state;
        GameScreen2.unlock();

        if ((state == 2)) {
            return;
        }
        ts = endBu.session.owner;
        GameScreen2.lock();
        state = ts.state;
        GameScreen2.unlock();
        if ((state == 3)) {
            endBu.status = getDemoState(endBu);
            return;
        }

        ts = endBu.session.owner;
        GameScreen2.lock();
        state = ts.state;
        GameScreen2.unlock();
        if ((state == 0)) {
            endBu.status = getDemoState(endBu);
        }
    }

    public static int matchUrl(Tokens tokens) {

        Bytes token1 = new Bytes(GameScreen2.toBytes(GameScreen2.getAppProperty("MoreGames_Impl")));

        Bytes token2 = new Bytes(GameScreen2.toBytes(GameScreen2.getAppProperty("MoreGames_WAP_URI")));

        int len1 = GameScreen2.textLength(token1.data);
        int j = 0, k = len1 - 1;

        while (j < len1) {
            byte c = token1.data[j];
            // Leading and trailing spaces, tabs, CR and LF are trimmed. Only ASCII A-Z is then
            // lowercased before comparing.
            if (c != 32 && c != 9 && c != 10 && c != 13) {
                break;
            }
            j++;
        }

        while (k > j) {
            byte c = token1.data[k];
            if (c != 32 && c != 9 && c != 10 && c != 13) {
                break;
            }
            k--;
        }

        if (j > 0 || k < len1 - 1) {
            int len = k - j + 1;
            Bytes tmp;

            tmp = GameScreen2.substring(j, len, token1);

            decodeBuffer(tmp, token1);
        }
        // to send the string to lowercase

        int len = GameScreen2.textLength(token1.data);
        for (int i = 0; i < len; i++) {
            byte tmp = token1.data[i];
            if (tmp >= 'A' && tmp <= 'Z') {
                token1.data[i] = (byte) (tmp - 'A' + 'a');
            }
        }
        if (GameScreen2.bytesEqual(tokens.nullKey, token1)) {
            return 0;
        }

        if (GameScreen2.bytesEqual(tokens.staticKey, token1)) {
            return 1;
        }

        // The wap variants also need the MoreGames_WAP_URI value to match. Otherwise they fall
        // back to 0 and 1.
        if (GameScreen2.bytesEqual(tokens.wapKey, token1)) {

            if (isMatchingPair(token2, tokens)) {
                return 2;
            } else {
                return 0;
            }
        }

        if (GameScreen2.bytesEqual(tokens.wapStaticKey, token1)) {
            if (isMatchingPair(token2, tokens)) {
                return 3;
            } else {
                return 1;
            }
        }
        return 0;
    }

    public static void findIdleChild(GameScreen2 gs) {
        int index = 0;
        while (true) {
            // Only child 0 is checked when delay2 is 2, otherwise children 0 and 1. An index of 2
            // means none has a hosted first tile.
            int count = (2 == gs.gameState.delay2) ? 1 : 2;
            if (index >= count) {
                index = 2;
                break;
            }

            if (gs.gameState.children[index].tiles[0].host != null) {
                break;
            }

            index++;
        }
        if (2 != index) {
            GameState entity = gs.gameState.children[index];
            // The chosen child must have at least 7 tiles. Each is rebound to the clock and
            // attached to a null panel.
            for (int k = 0; k < 7; k++) {
                bindActor(entity.tiles[k], GameScreen2.app.screen.clock);
                GameScreen2.attach((Panel) null, (Widget2) entity.tiles[k]);
            }
        }
    }

    private static void updateStatus(int status, boolean force, Entity entity) {
        if (status == -1) {
            return;
        }

        boolean flag2 = false;

        // Statuses 0, 2 and 9 are gated by scope.primary, all others by scope.secondary. force
        // bypasses both gates.
        if ((status != 2) && (status != 0) && (status != 9)) {
            boolean flag3 = ((status == 2) || (status == 0) || (status == 9)) ? true : false;
            if (!flag3) {
                flag2 = entity.scope.secondary;
            }

        } else {
            flag2 = entity.scope.primary;
        }
        if (force || flag2) {
            entity.index = status;

            GameScreen2.invalidate(GameScreen2.current());
            // Media is swapped only when the status changes, but the slot is restarted every time.
            if (status != entity.depth) {
                attachMedia(entity.slots[status], entity.parent.slot);
                entity.depth = status;
            }
            startSlot(entity.parent.slot);
        }
    }

    public static void updateLayout(Panel window, GameScreen2 screen2) {
        boolean flag = false;

        flag = window.showsIndicators;
        Widget2 scrollBar = GameScreen2.childAt(0, window);

        if ((scrollBar instanceof ListBox) && hasOption(((ListBox) scrollBar).options, (byte) 0)) {
            assignAdapter((ListBox) scrollBar, flag, screen2);
        }

        if (flag) {
            boolean flag2 = isRunning((Handler) screen2.statusTimer);
            // A running status timer is rewound to 0 and re-interpolated at the start.
            if (flag2) {
                screen2.statusTimer.position = 0;
                screen2.statusTimer.dirty = true;
                screen2.statusTimer.dirty = false;
                screen2.statusTimer.interpolate(0, 0);
            }
            Widget2 ei = screen2.upIndicator;
            short offset = (short) (-GameScreen2.extentOf((Widget2) window));
            offset -= 0;
            setCoords(screen2.upIndicator.x, offset, ei);

            ei = screen2.downIndicator;
            setCoords(screen2.downIndicator.x, GameScreen2.extentOf((Widget2) window), ei);

            ei = GameScreen2.childAt(23, findChild(17, true, screen2.context));

            DirectionPad dpad2 = (DirectionPad) ei;
            setActiveFlag(true, dpad2);

            setActiveFlag(false, dpad2);
        }
    }

    public static void packHeader(PurchaseRecord buffer) {

        // Layout: [0] version, [1] code, [2] start time, [10] end time, [19..22] asset id
        // big-endian, [23] mode, [24] retries. Byte 18 is never written and stays zero.
        byte[] header = new byte[25];
        header[0] = buffer.version;

        header[1] = buffer.code;

        GameScreen2.putLong(header, readLong(buffer.startTime, 0), 2);

        GameScreen2.putLong(header, readLong(buffer.endTime, 0), 10);

        int id = buffer.userAssetId;
        header[19] = (byte) ((id >> 24) & 0xff);
        header[20] = (byte) ((id >> 16) & 0xff);
        header[21] = (byte) ((id >> 8) & 0xff);
        header[22] = (byte) ((id >> 0) & 0xff);

        header[23] = buffer.mode;

        header[24] = buffer.retries;

        accessRecordStore(buffer.buffer, header, 25, true);
    }

    private static void attachMedia(DataHolder target, Slot media) {

        GameScreen2.lock();
        if (media.owner != null) {
            if (!isMediaLocked(media)) {

                GameScreen2.lock();
                boolean locked = media.locked;
                GameScreen2.unlock();

                if (locked && !GameScreen2.app.screen.hasSelection) {
                    pauseAndSeekZero(media);
                }
            } else {
                pauseAndSeekZero(media);
            }
            // Reattaching the item that is already loaded is a no-op. The unlock here balances the
            // lock taken on entry.
            if (media.item == target && media.owner.player != null) {
                GameScreen2.unlock();
                return;
            } else if (getPlayerState(media.owner) == 300 || media.owner.player == null) {
            } else {
                closePlayer(media.owner);
            }
        }
        media.item = target;
        if (media.item != null) {
            Sound song = target.data;

            media.owner = song;
            if (song.player == null) {
                realizePlayer(song);
            }
            boolean flag = media.hidden;

            GameScreen2.lock();
            media.hidden = flag;

            if (media.owner != null && media.owner.player != null) {
                Player player = media.owner.player;
                // In the media API a loop count of -1 repeats indefinitely, so hidden media loops
                // and other media plays once.
                player.setLoopCount(flag ? -1 : 1);
            }
            GameScreen2.unlock();
        } else {
            media.owner = null;
        }
        GameScreen2.unlock();
    }

    public static void setActive(boolean flag, GameScreen screen) {
        // Work is done only when the flag actually changes.
        if (screen.hasSelection != flag) {
            screen.hasSelection = flag;

            if (flag) {

                handleKey(screen.lastKey, true, screen);
                short aw[] = screen.tiles;

                int v = GameScreen2.keyOf(screen.width, screen.height);
                searchIndex(v, aw);

                if (screen.mode != 0) {
                    return;
                }
                GameScreen2.invalidate(GameScreen2.current());
                return;
            }
            if (screen.mode != 0) {
                return;
            }
            GameScreen2 gs = screen.board;
            if (gs != null) {
                if (gs.kind2 != 8) {
                    return;
                }
                GameScreen2.refreshBoard(gs);
            }
        }
    }

    public static void updateBounds(Panel widget) {
        if (widget.upArrow != null) {
            boolean flag = false;

            if (widget.itemCount > 0) {
                short[] bounds = new short[2];

                Panel entity = widget.viewport;

                computeBounds(bounds, GameScreen2.firstItem(widget), false, entity);

                boolean flag2 = bounds[0] == 0;
                flag2 = (flag2) ? true : false;
                boolean flag3 = bounds[1] == 0;
                flag3 = (flag3) ? true : false;

                entity = widget.viewport;

                computeBounds(bounds, GameScreen2.lastItem(widget), true, entity);

                boolean flag4 = bounds[0] == 0;
                flag4 = (flag4) ? true : false;
                boolean flag5 = bounds[1] == 0;
                flag5 = (flag5) ? true : false;

                // The arrows show whenever the first or the last item needs any scroll to be fully
                // visible. With no items they stay hidden.
                if ((!flag2) || (!flag3) || (!flag4) || (!flag5)) {
                    flag = true;
                }
            }

            GameScreen2.setVisible(flag, (Widget2) widget.upArrow);
            GameScreen2.setVisible(flag, (Widget2) widget.downArrow);
        }
    }

    public static void initSprite(Frame frame, Panel sprite) {

        // Fields are read in stream order, so this sequence must match the writer's.
        sprite.readFrom(frame);

        sprite.upArrow = (Panel) readWidget((byte) 97, true, false, frame);
        sprite.downArrow = (Panel) readWidget((byte) 97, true, false, frame);
        sprite.viewport = (Panel) readWidget((byte) 68, true, false, frame);

        boolean flag = hasNonZero(frame);

        sprite.wrap = flag;

        sprite.showsIndicators = hasNonZero(frame);

        sprite.itemCount = readLength(frame);

        sprite.capacity = readLength(frame);
        // capacity must be at least itemCount. Slots past itemCount stay null.
        sprite.items = new Widget2[sprite.capacity];

        for (int i = 0; i < sprite.itemCount; i++) {
            Widget2 bounder = (Widget2) readWidget((byte) -58, true, false, frame);
            sprite.items[i] = bounder;
        }
        positionTile(sprite);
    }

    public static boolean handleKey(int key, boolean up, GameScreen screen) {
        boolean intercepted = false;

        if (key == 0) {
            return false;
        }

        // Keys 24 and 25 step the volume by 51 on press only. Their release is still reported as
        // intercepted, so it goes no further.
        if (key == 24) {
            if (!up) {
                Entity entity = GameScreen2.app.entity;
                GameScreen2.setVolume((short) (entity.flags + 51), entity);
            }
            intercepted = true;

        } else if (key == 25) {
            if (!up) {
                Entity entity = GameScreen2.app.entity;
                GameScreen2.setVolume((short) (entity.flags - 51), entity);
            }
            intercepted = true;

        } else {

            // keys may be remapped through the rack table
            int actualKey = key;
            // rack is indexed by the raw key code, so every key reaching this line must lie within
            // rack's length. A zero entry keeps the key unmapped.
            if (screen.rack[key] != 0) {
                actualKey = screen.rack[key];
            }

            int lastKey = screen.lastKey;
            Widget2 consumer = screen.focusedWidget;

            // if this is the key being released
            if (up) {

                // if that was the key that we held down
                if (lastKey == key) {
                    screen.lastKey = 0;
                    dispatchEvent(consumer, -121, actualKey, consumer);

                } else if (screen.showingMenu) {
                    // Releasing some other key while the menu is showing forces the release of the
                    // key still held. With nothing held, lastKey is 0 and the call returns at
                    // once.
                    handleKey(lastKey, true, screen);
                }

                // if the current event is a key down
            } else {

                // are we waiting for a key release under different key?
                if (lastKey != 0) {

                    // if so, release that key and press the current one unless showingMenu is set
                    handleKey(lastKey, true, screen);
                    if (!screen.showingMenu) {
                        handleKey(key, false, screen);
                    }

                    // otherwise start the wait for release of the current key
                } else {

                    screen.lastKey = key;
                    screen.turnCount = Integer.MAX_VALUE;
                    // Event -120 is the press. Event -119 follows only if the -120 handler left
                    // focus on the same widget.
                    dispatchEvent(consumer, -120, actualKey, consumer);

                    // only if the focus did not change on the press
                    if (screen.focusedWidget == consumer) {
                        dispatchEvent(consumer, -119, actualKey, consumer);
                    }
                }
            }
            intercepted = true;
        }
        return intercepted;
    }

    public static void checkLock(GameScreen2 gs) {
        GameState entity = gs.gameState;

        boolean flag2 = entity.bonus;

        if (!flag2) {
            markRange(3, -666, entity);
        } else {
            markRange(8, -666, entity);
        }
    }

    // slotKeys[0] holds the count, [5] a fallback value, [6] the cached index, keys start at [7]
    public static int searchIndex(int value, short[] slotKeys) {

        if (slotKeys[6] != -1) {

            short m = slotKeys[6];
            // b is the slot after m, wrapping to 0 when m is the last slot. So b == 0 means m has
            // no upper neighbour, and only its lower bound is checked.
            short b = m < (slotKeys[0] - 1) ? (short) (m + 1) : 0;
            short next = b;
            if (slotKeys[7 + m] <= value && (b == 0 || slotKeys[7 + b] > value)) {
                return m;
            }
            short n = next < (slotKeys[0] - 1) ? (short) (next + 1) : 0;
            if (slotKeys[7 + next] <= value && (n == 0 || slotKeys[7 + n] > value)) {
                slotKeys[6] = next;
                return next;
            }
        }

        // The loop keeps key[c] below value and moves b down past keys above it. It ends when b
        // meets c. Example: keys 10,20,30 and value 25 give a=1, then c=1, then b=1, so the result
        // is 1.
        int a = slotKeys[0] >> 1;
        int b = slotKeys[0] - 1;
        int c = 0;

        while (b != c) {
            short t = slotKeys[7 + a];

            if (t < value) {
                c = a;
                a += Math.max((b - a) >> 1, 1);
            } else if (t > value) {
                b = a - 1;
                a = b - ((b - c) >> 1);
            } else {
                slotKeys[6] = (short) a;
                return a;
            }
        }

        // c == 0 is also the starting value, so slot 0 counts as a match only if its key really is
        // no greater than value.
        if (c != 0 || slotKeys[7] <= value) {
            slotKeys[6] = (short) c;
            return c;
        }
        slotKeys[6] = -1;
        // The retry passes the fallback as value, so inside it slotKeys[5] == value and it cannot
        // recurse again.
        if (slotKeys[5] != 0 && slotKeys[5] != value) {
            return searchIndex(slotKeys[5], slotKeys);
        }
        return -1;
    }
}
