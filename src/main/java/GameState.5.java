/**
 * The same type serves as the root game state and as each player's state. The handlers below treat
 * root.players[root.currentIndex] as the acting player and root.opponent as the other side.
 */
public final class GameState extends Handler {
    public int[] scores;
    public GameState[] players;
    public int status;
    public int counter;
    public byte[] data;
    public int messageId;
    public Actor[] cards;
    public int[] totals;
    public short[] slots;
    public int option;
    public int gameType;
    public int stage;
    public short[][] table;
    public int offset;
    public GameState parent;
    public byte kind;
    public int size;
    public GameState next;
    public boolean visible;
    public short[][] history;
    public short[] values;
    public int mode;
    public GameState previous;
    public int currentIndex;
    public int phase;
    public GameState opponent;
    public boolean keepSelection;
    public short[][] marks;
    public int savedPanel;
    public int subState;
    public boolean finished;
    public boolean ready;

    // A leading 0 means an inline object, 1 means null, anything else refers to an
    // object exported by a dependency or already loaded from this file.
    public static Object readObject(byte type, boolean readType, boolean shared, ResourceFile file) {
        short ref = GameScreen2.readShort(file);
        Object result;
        if (ref == 0) {
            byte kind = type;
            if (readType) {
                kind = GameScreen2.readByte(file);
            }
            // The slot is reserved before the payload is read, so a parent takes a lower index
            // than any object nested inside it. This keeps reference indexes equal to load order.
            // The value is stored only after it is fully read, so a reference to an object from
            // inside its own payload finds null.
            int slot = file.loadedCount;
            file.loadedCount = slot + 1;
            Object[] objects = file.objects;
            Object value;
            switch (kind) {
                case -4:
                    value = new Short(GameScreen2.readShort(file));
                    break;
                case -3:
                    value = new Byte(GameScreen2.readByte(file));
                    break;
                case -2:
                    value = new Boolean(readBoolean(file));
                    break;
                case 5:
                    value = new Integer(readInt(file));
                    break;
                case 33:
                    // The block length is three bytes per counted entry plus four, so a count of
                    // 10 reads 34 bytes.
                    value = GameScreen2.readBlock(GameScreen2.readShort(file) * 3 + 4, file);
                    break;
                case 35:
                    {
                        Bytes bytes = new Bytes();
                        value = bytes;
                        short length = GameScreen2.readShort(file);
                        bytes.data = null;
                        bytes.data = (byte[]) GameScreen2.readBlock(length, file);
                        break;
                    }
                case 36:
                    {
                        SpriteSet sprite = new SpriteSet();
                        value = sprite;
                        sprite.source = (ImageSource) readObject((byte) -89, true, false, file);
                        sprite.layout = (FrameLayout) readObject((byte) 37, true, false, file);
                        if (sprite.source instanceof FrameTable) {
                            sprite.layout.frames = ((FrameTable) sprite.source).frames;
                            short[] frames = sprite.layout.frames;
                            // Frame data holds 8 shorts per frame, so 24 shorts give 3 frames. The
                            // last short of each frame, masked to 0..255, is the frame's id. The
                            // layout shares the frame table's array rather than holding its own.
                            int frameCount = sprite.layout.frames.length >> 3;
                            FrameTable frameTable = (FrameTable) sprite.source;
                            // Build the id-to-frame lookup table the first time it is needed
                            if (frameTable.lookup[1] == 0) {
                                int first = frames[7] & 0xff;
                                // (frameCount - 1) << 3 is the start of the last frame; an empty
                                // frame array fails here on frames[7].
                                int last = frames[(frameCount - 1 << 3) + 7] & 0xff;
                                short[] lookup = frameTable.lookup;
                                for (int id = first; id <= last; id++) {
                                    lookup[2 + id - first] = -1;
                                }
                                for (int n = 0; n < frameCount; n++) {
                                    lookup[2 + (frames[(n << 3) + 7] & 0xff) - first] = (short) n;
                                }
                                lookup[0] = (short) first;
                                lookup[1] = (short) (last - first + 1);
                            }
                        }
                        break;
                    }
                case 37:
                    {
                        FrameLayout layout = new FrameLayout(2);
                        value = layout;
                        readLayout(file, layout);
                        break;
                    }
                case 41:
                    value = GameScreen2.readData(file);
                    break;
                case 43:
                    {
                        FrameLayout layout = new FrameLayout(1);
                        value = layout;
                        readLayout(file, layout);
                        break;
                    }
                case 51:
                    {
                        FrameTable frameTable = new FrameTable();
                        value = frameTable;
                        frameTable.frames = (short[]) readObject((byte) 52, false, false, file);
                        frameTable.lookup = new short[readInt(file)];
                        frameTable.extra = GameScreen2.readBlock(3, file);
                        break;
                    }
                case 52:
                    // The count is in frames and each frame is 8 shorts.
                    value = readShorts(GameScreen2.readShort(file) << 3, file);
                    break;
                case 53:
                    {
                        Graphic graphic = new Graphic(1);
                        value = graphic;
                        readGraphic(file, graphic);
                        break;
                    }
                case 68:
                    {
                        Widget2 widget = new Widget2(1);
                        value = widget;
                        GameScreen2.readWidget(file, widget);
                        break;
                    }
                case 71:
                    {
                        Graphic graphic = new Graphic(0);
                        value = graphic;
                        readGraphic(file, graphic);
                        break;
                    }
                case 76:
                    {
                        Graphic graphic = new Graphic(2);
                        value = graphic;
                        readGraphic(file, graphic);
                        break;
                    }
                case 83:
                    {
                        Sound sound = new Sound();
                        value = sound;
                        String mimeType;
                        // Codes with no known format, and any code outside 0..12, give
                        // "Undefined".
                        switch (readInt(file)) {
                            case 0:
                                mimeType = "audio/x-wav";
                                break;
                            case 1:
                                mimeType = "audio/midi";
                                break;
                            case 2:
                                mimeType = "Undefined";
                                break;
                            case 3:
                                mimeType = "audio/vnd.qcelp";
                                break;
                            case 4:
                                mimeType = "audio/aac";
                                break;
                            case 5:
                                mimeType = "audio/x-tone-seq";
                                break;
                            case 6:
                                mimeType = "application/x-smaf";
                                break;
                            case 7:
                                mimeType = "text/x-imelody";
                                break;
                            case 8:
                                mimeType = "audio/mpeg";
                                break;
                            case 9:
                                mimeType = "Undefined";
                                break;
                            case 10:
                                mimeType = "audio/amr";
                                break;
                            case 11:
                                mimeType = "Undefined";
                                break;
                            case 12:
                                mimeType = "Undefined";
                                break;
                            default:
                                mimeType = "Undefined";
                                break;
                        }
                        sound.source = new SoundData();
                        sound.source.mimeType = mimeType;
                        sound.source.data = GameScreen2.readData(file);
                        break;
                    }
                case 85:
                    {
                        Motion motion = new Motion(0);
                        value = motion;
                        if (motion.type != 0) {
                            GameScreen2.readMotionFull(file, motion);
                        } else {
                            GameScreen2.readMotion(file, motion);
                        }
                        break;
                    }
                case 86:
                    {
                        Motion motion = new Motion(1);
                        value = motion;
                        if (motion.type != 0) {
                            GameScreen2.readMotionFull(file, motion);
                        } else {
                            GameScreen2.readMotion(file, motion);
                        }
                        break;
                    }
                case 88:
                    {
                        Path path = new Path(1);
                        value = path;
                        if (path.type != 0) {
                            GameScreen2.readPath(file, path);
                            // Only a path whose type is nonzero carries a points array, read
                            // inline without a kind byte.
                            path.points = (short[]) readObject((byte) 89, false, false, file);
                        } else {
                            GameScreen2.readPath(file, path);
                        }
                        break;
                    }
                case 89:
                    value = readShorts(GameScreen2.readShort(file), file);
                    break;
                case 90:
                    {
                        Graphic graphic = new Graphic(3);
                        value = graphic;
                        readGraphic(file, graphic);
                        break;
                    }
                case 91:
                    {
                        FrameLayout layout = new FrameLayout(3);
                        value = layout;
                        readLayout(file, layout);
                        break;
                    }
                case 93:
                    {
                        Palette palette = new Palette();
                        value = palette;
                        palette.count = readInt(file);
                        int count = palette.count;
                        byte[] raw = new byte[count * 4];
                        GameScreen2.readFully(raw, 0, count * 4, file.input);
                        int[] colors = new int[count];
                        int n = 0;
                        // Each color is stored as four big-endian bytes
                        for (int pos = 0; pos < count << 2; pos += 4) {
                            colors[n] = raw[pos] << 24 | (raw[pos + 1] & 0xff) << 16
                                    | (raw[pos + 2] & 0xff) << 8 | raw[pos + 3] & 0xff;
                            n++;
                        }
                        palette.colors = colors;
                        break;
                    }
                case 96:
                    {
                        Widget2 widget = new Widget2(2);
                        value = widget;
                        GameScreen2.readWidget(file, widget);
                        break;
                    }
                case 97:
                    {
                        Widget2 widget = new Widget2(3);
                        value = widget;
                        GameScreen2.readWidget(file, widget);
                        break;
                    }
                case 98:
                    {
                        Widget2 widget = new Widget2(0);
                        value = widget;
                        GameScreen2.readWidget(file, widget);
                        break;
                    }
                // An unknown kind reads no payload but still uses up a slot, which then holds
                // null.
                default:
                    value = null;
                    break;
            }
            objects[slot] = value;
            result = value;
        } else if (ref == 1) {
            result = null;
        } else {
            // References start at 2, so index 0 is the first export of the first dependency.
            // Dependencies are searched in order, and each one that is present uses up its
            // exportCount; a null dependency uses up nothing. For example, with exports of 5 and
            // 3, ref 9 gives index 7, which is export 2 of the second dependency. Ref 12 gives
            // index 10, which falls through to this file's objects[2].
            short index = (short) (ref - 2);
            int dependencyCount = file.dependencyCount;
            for (int n = 0; n < dependencyCount; n++) {
                ResourceFile dependency = file.dependencies[n];
                if (dependency != null) {
                    if (index < dependency.exportCount) {
                        return dependency.exports[index];
                    }
                    index -= dependency.exportCount;
                }
            }
            // An index past the objects loaded so far resolves to null rather than throwing.
            if (index < file.objectLimit) {
                result = file.objects[index];
            } else {
                result = null;
            }
        }
        return result;
    }

    public static void handleAction(int action, int index, GameScreen2 screen) {
        GameState root = screen.state;
        GameState player = root.players[root.currentIndex];
        GameState opponent = root.opponent;
        // Actions 2 to 6 only refresh; every other action, including unknown ones, repaints once
        // at the end.
        boolean needsRepaint = true;
        switch (action) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                needsRepaint = false;
                refresh(screen);
                break;
            case 8:
                setFocus(0, screen);
                refresh(screen);
                GameScreen2.setVisible(false, (Widget) screen.dialog);
                resetCards(true, player);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                layoutHand(screen);
                refresh(screen);
                break;
            case 13:
                {
                    Actor card = player.cards[index];
                    // The special flag is read before the card is detached and hidden.
                    boolean special = (card.code & 0x40) != 0;
                    GameScreen2.detach(card);
                    GameScreen2.showActor(false, card);
                    Actor target = lastActor(root.opponent);
                    if (isPlayable(target)) {
                        GameScreen2.attach((Widget2) GameScreen2.getObject(0, screen.resources), target);
                        Widget2 focus = screen.focus;
                        Widget2 parent = target.parent;
                        // Move the target right in front of the focused widget in the parent's chain
                        if (parent.tail != parent.head && target != focus) {
                            GameScreen2.unlink(target, parent);
                            Widget previous = findPrevious(focus, parent);
                            target.next = focus;
                            if (previous != null) {
                                previous.next = target;
                            } else {
                                parent.head = target;
                            }
                        }
                        invalidate((Widget) target);
                        GameScreen2.stopMotion(target);
                        Actor played = player.cards[index];
                        // The animation starts from the played card's absolute position and runs
                        // to the target's slot position.
                        short[] from = GameScreen2.unpackPosition(GameScreen2.packPosition(absoluteX((Widget) played),
                                GameScreen2.absoluteY((Widget) played)));
                        short[] to = slotPosition(target.index, target.group, true, screen);
                        moveTo(from, target);
                        GameScreen2.animateTo(to, 0, 0, 300, target);
                    }
                    if (special) {
                        Actor last = lastActor(opponent);
                        // A special card applies an effect to the opponent's last actor even when
                        // no target was playable.
                        applyEffect(createEffect((byte) 0, true), last);
                        root.mode = 5;
                    }
                    updateLabels(screen);
                    layoutHand(screen);
                    refresh(screen);
                    break;
                }
            case 14:
                {
                    Actor card = player.cards[index];
                    if ((card.code & 0x40) != 0) {
                        applyEffect(createEffect((byte) 26, true), card);
                    }
                    clearSelection(player);
                    updateLabels(screen);
                    break;
                }
            case 20:
                {
                    resetCards(true, player);
                    root.mode = 2;
                    int first = -1;
                    // Slots whose code is 32 are skipped. If all seven slots are skipped, first
                    // stays -1 and is passed on as is.
                    for (int n = 0; n < 7; n++) {
                        if (cardAt(n, player) != 32) {
                            first = n;
                            break;
                        }
                    }
                    GameScreen2.selectCard(first, player);
                    refresh(screen);
                    updateLabels(screen);
                    break;
                }
            case 21:
                resetCards(true, player);
                root.mode = 3;
                refresh(screen);
                updateLabels(screen);
                GameScreen2.sortHand(player);
                break;
            case 22:
                // Only player status 5 clears the mode.
                if (5 == player.status) {
                    root.mode = 0;
                }
                break;
            case 24:
                {
                    GameState current = screen.state;
                    GameState other = current.opponent;
                    Feedback feedback = screen.gameScreen.feedback;
                    int duration = 0;
                    if (GameScreen2.isOpen(screen.deck)) {
                        setHint(false, screen);
                        screen.busy = player.status == 8;
                    }
                    GameScreen2.setVisible(false, (Widget) screen.dialog);
                    int sound;
                    if (player.status == 7) {
                        int result = player.subState;
                        if (!screen.gameScreen.extended && result == 5) {
                            endRound(screen);
                            screen.state.mode = 0;
                            refresh(screen);
                            repaint(screen.view);
                        } else {
                            showMessage(4 + player.subState, screen.overlay);
                        }
                        duration = 250;
                        sound = 3;
                    } else {
                        // The sound grows with the other side's percentage: 50 picks 6, and 9
                        // picks 1. A win while the other side is at stage 7 overrides this and
                        // also asks for a vibration.
                        int ratio = percent(other);
                        if (GameScreen2.isWin(player) && other.stage == 7) {
                            duration = 250;
                            sound = 8;
                        } else if (ratio >= 75) {
                            sound = 7;
                        } else if (ratio >= 40) {
                            sound = 6;
                        } else if (ratio >= 20) {
                            sound = 5;
                        } else if (ratio >= 10) {
                            sound = 4;
                        } else {
                            sound = 1;
                        }
                        current.mode = 0;
                        refresh(screen);
                    }
                    // When vibration is on and a duration was set, the vibration replaces the
                    // sound rather than adding to it.
                    if (screen.gameScreen.vibrationEnabled && duration != 0) {
                        vibrate(duration, feedback);
                        break;
                    }
                    if (sound != -1) {
                        playSound(sound, feedback);
                    }
                    break;
                }
            case 25:
            case 26:
                {
                    // Action 25 always does a full reset; action 26 does a full reset except in
                    // game type 1.
                    boolean full = 25 == action || 1 != root.gameType;
                    resetCards(full, player);
                    root.mode = 0;
                    refresh(screen);
                    break;
                }
            default:
                break;
        }
        if (needsRepaint) {
            repaint(screen.view);
        }
    }

    public static void onRoundEnd(GameScreen2 screen) {
        GameState root = screen.state;
        GameState player = root.players[root.currentIndex];
        boolean local = GameScreen2.isLocal(player);
        int selected = 0;
        // In phases 10 to 12 the chosen player comes from pickedIndex. Otherwise it is the current
        // player in game type 1 and player 0 in any other game type.
        if (root.phase != 10 && root.phase != 11 && root.phase != 12) {
            if (1 == root.gameType) {
                selected = root.currentIndex;
            }
        } else {
            selected = pickedIndex(root);
        }
        // Game type 2 has one player and every other type has two. The discard loop and the score
        // loop both use this count.
        int playerCount = 2 == root.gameType ? 1 : 2;
        // In phase 1, every hand except the chosen player's is discarded.
        if (1 == root.phase) {
            for (int n = 0; n < playerCount; n++) {
                GameState other = root.players[n];
                if (selected != n) {
                    discardHand(other);
                }
            }
            GameScreen2.showPlayer(selected, screen);
        } else if (4 == root.phase) {
            GameState state = screen.state;
            if (GameScreen2.isLocal(state.players[state.currentIndex]) && GameScreen2.hasTurn(screen.state.opponent)) {
                GameState again = screen.state;
                if (2 == again.players[again.currentIndex].status) {
                    GameState active = root.players[root.currentIndex];
                    // A deal is prepared only when the active player's own index is not positive.
                    // The state is copied from the application state either way.
                    if (active.currentIndex <= 0) {
                        prepareDeal(active);
                    }
                    copyFrom(active, GameScreen2.app.current.gameState);
                }
            }
        }
        // The panel falls back to 2 unless the selection is kept and the phase is below 13.
        if (root.keepSelection && root.phase < 13) {
            if (root.phase != 10 && root.phase != 11 && root.phase != 12) {
                GameScreen2.selectPanel(root.currentIndex, screen);
            } else {
                GameScreen2.selectPanel(selected, screen);
            }
        } else {
            GameScreen2.selectPanel(2, screen);
        }
        // This comes after the general panel choice so that phase 6 overrides it with the saved
        // panel and resets the sub-state and stage.
        if (6 == root.phase) {
            int panel = root.savedPanel;
            root.subState = -1;
            root.stage = 0;
            GameScreen2.selectPanel(panel, screen);
        }
        for (int n = 0; n < playerCount; n++) {
            GameScreen2.setScore(n, root.scores[n], screen);
        }
        // Focus is skipped only when phase is 8, game type is 1 and status is positive.
        if (8 != root.phase || 1 != root.gameType || root.status <= 0) {
            GameScreen2.focusPlayer(selected, screen);
        }
        GameScreen2.layout(screen);
        // When the player is not local in phase 4, the opponent's cards are added to the deck,
        // leaving out code 32.
        if (!local && 4 == root.phase) {
            GameState other = screen.state.opponent;
            for (int n = 0; n < 7; n++) {
                Actor card = other.cards[n];
                if (card.code != 32) {
                    GameScreen2.addCard(screen.deck, card);
                }
            }
        }
        // Command 21 is set up for statuses 1 and 2 of the current player and for status 7; every
        // other case just clears the mode.
        if (local) {
            root.mode = 0;
        } else if (1 == root.players[root.currentIndex].status) {
            GameScreen2.setAction(21, root.players[root.currentIndex]);
            GameScreen2.setCommand(21, screen);
        } else if (2 == root.players[root.currentIndex].status) {
            GameScreen2.setCommand(21, screen);
        } else if (player.status == 7) {
            GameScreen2.setAction(21, player);
            GameScreen2.setCommand(21, screen);
        } else {
            root.mode = 0;
        }
        // The busy flag is cleared before the refresh and repaint so they see the screen as idle.
        screen.busy = false;
        refresh(screen);
        repaint(screen.view);
        setHint(GameScreen2.isOpen(screen.deck), screen);
    }

    public static boolean onMenu(int command, GameScreen2 screen) {
        GameScreen gameScreen = screen.gameScreen;
        GameState state = gameScreen.state;
        boolean handled = true;
        // A new command is first remembered and run after the screen transition
        if (command != 0 && screen.pendingCommand == 0) {
            bindState(screen.menu, GameScreen2.app.current.gameState);
            screen.menu.enabled = false;
            screen.pendingCommand = command;
            transition(GameScreen2.app.current, GameScreen2.app.current);
            return true;
        }
        switch (command) {
            case 2:
                transition(GameScreen2.app.current, GameScreen2.app.current);
                screen.running = false;
                // Exit code 0 ends the screen from command 2, code 1 from command 23, and code 2
                // from commands 5 to 7.
                screen.exitCode = 0;
                break;
            case 3:
                showScreen(4, gameScreen);
                break;
            case 4:
                showScreen(5, gameScreen);
                break;
            case 5:
            case 6:
            case 7:
                {
                    for (int n = 0; n < 2; n++) {
                        state.players[n] = null;
                    }
                    state.phase = 15;
                    // Commands 5, 6 and 7 become game types 0, 1 and 2, after both player slots
                    // are cleared. Game type 0, and any game type in restricted mode, ends the
                    // screen with exit code 2.
                    int type = command - 5;
                    state.gameType = type;
                    if (!((GameScreen) GameScreen2.app.current).restricted) {
                        if (type == 2) {
                            showScreen(11, gameScreen);
                        } else if (type == 1) {
                            showScreen(10, gameScreen);
                        } else {
                            screen.running = false;
                            screen.exitCode = 2;
                        }
                    } else {
                        screen.running = false;
                        screen.exitCode = 2;
                    }
                    handled = true;
                    break;
                }
            case 8:
                showScreen(23, gameScreen);
                break;
            case 9:
                if (!((GameScreen) GameScreen2.app.current).restricted) {
                    showScreen(12, gameScreen);
                    break;
                }
                showScreen(25, gameScreen);
                break;
            case 10:
                showScreen(7, gameScreen);
                break;
            case 11:
                showScreen(6, gameScreen);
                break;
            case 12:
                {
                    if (platformType(new Tokens()) == 1) {
                        showScreen(9, gameScreen);
                        break;
                    }
                    getInput();
                    runAction(13, screen);
                    break;
                }
            case 13:
                {
                    Tokens tokens = new Tokens();
                    int platform = platformType(tokens);
                    boolean opened;
                    // A link is tried only on platform types 2 and 3. A configured value equal to
                    // the "NULL" entry counts as no link. On platform type 3 a failed or skipped
                    // link shows screen 9 instead.
                    if (platform != 2 && platform != 3) {
                        opened = false;
                    } else {
                        Input input = getInput();
                        Bytes url = GameScreen2.toBytes(GameScreen2.lookup("MoreGames_WAP_URI"));
                        if (GameScreen2.equal(GameScreen2.lookup("NULL"), url)) {
                            opened = false;
                        } else {
                            opened = GameScreen2.openUrl(url, true, input);
                        }
                    }
                    if (!opened && platformType(tokens) == 3) {
                        showScreen(9, gameScreen);
                        break;
                    }
                    // Only platform 8 closes the screen after the link attempt.
                    if (screen.platform != 8) {
                        break;
                    }
                    GameScreen2.close(screen);
                    break;
                }
            case 14:
                showScreen(10, gameScreen);
                break;
            case 15:
                showScreen(11, gameScreen);
                break;
            case 16:
                showScreen(12, gameScreen);
                break;
            case 17:
                showScreen(13, gameScreen);
                break;
            case 18:
                showScreen(14, gameScreen);
                break;
            case 19:
                {
                    GameScreen2.openUrl(GameScreen2.toBytes(((GameScreen) GameScreen2.app.current).settings.url), false,
                            getInput());
                    screen.timer = 0;
                    // This is the only command that clears the pending command and the timer.
                    screen.pendingCommand = 0;
                    screen.busy = false;
                    break;
                }
            case 21:
                if (!((GameScreen) GameScreen2.app.current).restricted) {
                    showScreen(14, gameScreen);
                    break;
                }
                showScreen(16, gameScreen);
                break;
            case 22:
                if (!((GameScreen) GameScreen2.app.current).restricted) {
                    showScreen(13, gameScreen);
                    break;
                }
                showScreen(17, gameScreen);
                break;
            case 23:
                screen.running = false;
                screen.exitCode = 1;
                break;
            case 24:
                showScreen(30, gameScreen);
                break;
            case 25:
                showScreen(24, gameScreen);
                break;
            case 26:
                if (gameScreen.canContinue) {
                    showScreen(29, gameScreen);
                    break;
                }
                showScreen(30, gameScreen);
                break;
            case 27:
                if (!((GameScreen) GameScreen2.app.current).restricted) {
                    showScreen(4, gameScreen);
                    break;
                }
                showScreen(18, gameScreen);
                break;
            case 28:
                showScreen(22, gameScreen);
                break;
            case 29:
                {
                    startGame(gameScreen);
                    runAction(2, screen);
                    break;
                }
            case 30:
                showScreen(19, gameScreen);
                break;
            case 31:
                handled = runAction(26, screen);
                break;
            case 32:
                state.phase = 0;
                state.finished = true;
                // The screen shown depends on the game type, so game types 0 to 2 show screens 26
                // to 28.
                showScreen(26 + state.gameType, gameScreen);
                break;
            default:
                // Unlisted commands are passed on, and their result decides whether the command
                // counts as handled.
                handled = GameScreen2.handleCommand(command, screen);
                break;
        }
        return handled;
    }

    public static void showMessage(int messageId, GameScreen2 screen) {
        // The dialog is hidden and the mode set before its content is rebuilt, so the old text is
        // never shown with the new size.
        screen.state.mode = 1;
        refresh(screen.owner);
        GameScreen2.setVisible(false, (Widget) screen.owner.dialog);
        screen.state.messageId = messageId;
        Bytes title = screen.messages[messageId][0];
        Bytes body = screen.messages[messageId][1];
        Bytes text = body;
        // For these ids the shown text is the body with the placeholder replaced by an optional
        // phrase followed by an optional number. For every other id the body is shown unchanged.
        if (messageId == 3 || messageId == 1 || messageId == 13 || messageId == 15 || messageId == 16
                || messageId == 18 || messageId == 20 || messageId == 30 || messageId == 27 || messageId == 28) {
            Bytes composed = new Bytes();
            text = composed;
            ResourceFile pack = loadPack(29, true, (GameScreen) GameScreen2.app.current);
            GameState state = screen.state;
            int phrase = -1;
            int number = -1;
            if (1 == messageId) {
                if (GameScreen2.isLocal(state.players[state.currentIndex])) {
                    phrase = 0;
                } else {
                    phrase = 1;
                    // Player numbers are shown counting from 1, so player index 0 is shown as 1.
                    number = state.currentIndex + 1;
                }
            } else if (30 == messageId) {
                phrase = 2;
                number = state.currentIndex + 1;
            } else if (18 == messageId) {
                int other = GameScreen2.otherPlayer(state);
                if (GameScreen2.isLocal(state.players[other])) {
                    phrase = 3;
                } else {
                    phrase = 4;
                    number = GameScreen2.otherPlayer(state) + 1;
                }
            } else if (3 == messageId) {
                number = tricks(state.players[state.currentIndex]);
            } else if (13 == messageId) {
                number = 6;
            } else if (15 == messageId) {
                if (3 == state.option) {
                    number = 8;
                } else {
                    number = 12;
                }
            } else if (16 == messageId) {
                if (1 == state.option) {
                    number = 75;
                } else {
                    number = 150;
                }
            } else if (20 == messageId) {
                number = state.players[0].option;
            } else if (27 == messageId || 28 == messageId) {
                int partner = partnerOf(state.currentIndex, state);
                number = GameScreen2.score(state.players[partner]);
            }
            // The body text marks the insertion point with the number 999
            Bytes placeholder = new Bytes(999);
            int at = indexOf(placeholder, body);
            concat(GameScreen2.substring(0, at, body), composed);
            if (phrase >= 0) {
                // The phrases are objects 142 to 146 of pack 29, chosen by the phrase index 0 to
                // 4.
                GameScreen2.appendBytes(((Bytes) GameScreen2.getObject(142 + phrase, pack)).data, composed);
            }
            // Message 20 always inserts its number, even a negative one. Any other message skips a
            // negative number, so a body "Player 999 wins" with number 2 and no phrase becomes
            // "Player 2 wins".
            if (number >= 0 || 20 == messageId) {
                GameScreen2.appendBytes(new Bytes(number).data, composed);
            }
            GameScreen2.appendBytes(
                    GameScreen2.substring(at + GameScreen2.length(placeholder.data), -1, body).data, composed);
        }
        setText(title, screen.titleLabel);
        short width = screen.dialog.width;
        short height;
        // A dialog with no body is its title height plus 16.
        if (text == null) {
            height = (short) (16 + screen.titleLabel.height);
        } else {
            setText(text, screen.bodyLabel);
            // The separator sits 8 below the title's height, and the body starts 4 below the
            // separator, with 8 more below the body. A title of 12 and a body of 30 give a
            // separator at 20, a body at 24 and a height of 62.
            short titleBottom = (short) (8 + screen.titleLabel.height);
            short bodyTop = (short) (titleBottom + 1 + 3);
            height = (short) (bodyTop + screen.bodyLabel.height + 8);
            setPosition(screen.bodyLabel.x, bodyTop, screen.bodyLabel);
            setPosition(screen.separator.x, titleBottom, (Widget) screen.separator);
        }
        Widget2 dialog = screen.dialog;
        // The dialog and its frame are both sized from the same width and height, so they stay the
        // same size.
        short[] size = GameScreen2.fitSize(width, height);
        setSize(size[0], size[1], (Widget) dialog);
        Widget2 frame = screen.frame;
        short[] frameSize = GameScreen2.fitSize(width, height);
        setSize(frameSize[0], frameSize[1], (Widget) frame);
        Widget box = screen.dialog;
        // The dialog is centered in a 128 by 145 area using its fitted size, so 100 by 62 is
        // placed at 14, 41.
        box.x = (short) (0 + (128 - box.width >> 1));
        box.y = (short) (0 + (145 - box.height >> 1));
        GameScreen2.setVisible(true, (Widget) screen.dialog);
        repaint(screen.owner.view);
    }
}
