// One part of the GameState class: the constructors, state loading, the move search
// and the tile and board bookkeeping.
public final class GameState extends Handler {
    public int[] values;
    public GameState[] children;
    public int count2;
    public int score;
    public byte[] buffer;
    public int frame;
    public Actor[] tiles;
    public int[] totals;
    public short[] cells;
    public int mode;
    public int delay2;
    public int limit;
    public short[][] grid;
    public int count3;
    public int offset;
    public GameState parent;
    public byte flags;
    public int[] data;
    public int scoreDelta;
    public GameState parent2;
    public boolean dirty2;
    public short[][] crossCells;
    public GameState opponent;
    public short[] bounds;
    public int mode2;
    public GameState owner;
    public byte[] bytes;
    public int activeIndex;
    public int counter;
    public int count;
    public int[][][] horizontal;
    public byte[] costs;
    public GameState root;
    public byte[][] codes;
    public boolean dirty;
    public boolean ready;
    public boolean bonus;
    public GameState dictionary;
    public int base;
    public short[][] board;
    public int index;
    public int phase;
    public boolean active;
    public boolean reversed;

    /**
     * Kind 4 builds the 15 x 15 board with bounds at the centre (7, 7). Kind 5 gets only the rack
     * from init. Other kinds also get scratch buffers, with buffer[0] = 32 marking an empty word.
     */
    private GameState(GameState parent, int kind) {
        flags = (byte) kind;
        if (kind != 5) {
            if (kind != 4) {
                init(parent, this);
                buffer = new byte[16];
                values = new int[8];
                costs = new byte[54];
                bounds = GameScreen2.makePair((short) 0, (short) 0);
                offset = -1;
                mode2 = -1;
                count3 = -1;
                delay2 = 0;
                buffer[0] = 32;
                return;
            }
            board = new short[15][15];
            tiles = new Actor[7];
            codes = new byte[8][16];
            cells = new short[8];
            grid = newPairGrid(8);
            crossCells = newPairGrid(8);
            horizontal = new int[2][15][15];
            this.parent = parent;
            phase = 0;
            bounds = GameScreen2.makePair((short) 7, (short) 7);
            for (int n = 0; n < 7; n++) {
                tiles[n] = new Actor(0);
                assignSprite(tiles[n], GameScreen2.app.scene.screen);
            }
            for (int row = 0; row < 15; row++) {
                for (int col = 0; col < 15; col++) {
                    board[row][col] = 32;
                }
            }
            GameState.initBoard(this);
            return;
        }
        init(parent, this);
    }

    /**
     * Kind 3 owns the board (root, with this as parent), three kind 6 states, a kind 0 opponent
     * and two children. Kind 0 is sized for the 14 bytes and 27 counts that loadTables fills.
     * Other kinds start with their counters at -1.
     */
    public GameState(int kind) {
        flags = (byte) kind;
        switch (kind) {
            case 0:
                bytes = new byte[14];
                buffer = new byte[27];
                break;

            case 1:
                break;

            case 3:
                children = new GameState[2];
                values = new int[2];
                dictionary = new GameState(6);
                parent2 = new GameState(6);
                owner = new GameState(6);
                root = new GameState(this, 4);
                opponent = new GameState(0);
                count = 15;
                delay2 = 0;
                mode = 5;
                offset = 3;
                activeIndex = 2;
                mode2 = 0;
                frame = 0;
                phase = -1;
                index = 2;
                dirty2 = true;
                break;

            default:
                count = -1;
                phase = -1;
                count3 = -1;
                mode = -1;
                index = -1;
                count2 = -1;
                mode2 = -1;
                offset = -1;
                limit = -1;
                break;
        }
    }

    public final void interpolate(int value, int delta) {
        if (flags != 2) {
            super.interpolate(value, delta);
            return;
        }
        int step = delta;
        if (delta == 0) {
            step = 1;
        }
        GameState boardState = parent.root;
        int started = (int) System.currentTimeMillis();
        activeIndex += step;
        // base 0 scans the board as stored, base 1 scans the transposed board, and base 2 means
        // both passes are done. Every call ends with the board turned back, so a call resuming the
        // second pass has to transpose again first.
        if (1 == base) {
            GameState.transpose(boardState);
        }
        while (true) {
            GameState current = parent.root;
            while (true) {
                int finished;
                scan: {
                    if (base < 2) {
                        // Walks the board cells in a scattered order, resuming where the last call stopped.
                        while (mode2 < 15) {
                            // Each formula maps 0..14 onto 0..14 exactly once, because 3 and 5
                            // share no factor. mode2 = 7 gives row 5*1 + 2 = 7, and count3 = 4
                            // gives col 3*4 + 1 = 13. Progress is kept in mode2 and count3 so the
                            // next call resumes at the same cell.
                            int row = 5 * (mode2 % 3) + mode2 % 5;
                            while (count3 < 15) {
                                int col = 3 * (count3 % 5) + count3 % 3;
                                boolean anchor;
                                if (row + 1 >= 15) {
                                    anchor = false;
                                } else if (row != 0 && !GameState.isBlockedAt(row, col, current) || GameState.isBlockedAt(row + 1, col, current)) {
                                    anchor = false;
                                } else {
                                    anchor = true;
                                }
                                candidate: {
                                    if (!anchor) {
                                        boolean open;
                                        // A cell that is not an anchor still counts when
                                        // isBlockedAt holds for it and for both vertical
                                        // neighbours (or they are off the board), but fails for a
                                        // horizontal neighbour. The centre (7, 7) also counts when
                                        // no horizontal neighbour fails isBlockedAt.
                                        if (!GameState.isBlockedAt(row, col, current)) {
                                            open = false;
                                        } else {
                                            open = false;
                                            if (col - 1 >= 0 && !GameState.isBlockedAt(row, col - 1, current) || col + 1 < 15 && !GameState.isBlockedAt(row, col + 1, current)) {
                                                if (row != 0 && !GameState.isBlockedAt(row - 1, col, current) || 14 != row && !GameState.isBlockedAt(row + 1, col, current)) {
                                                    open = false;
                                                } else {
                                                    open = true;
                                                }
                                            } else if (row == 7 && col == 7) {
                                                open = true;
                                            }
                                        }
                                        if (!open) {
                                            break candidate;
                                        }
                                    }
                                    int pending = delay2;
                                    int players;
                                    if (2 == parent.offset) {
                                        players = 2;
                                    } else {
                                        players = 1;
                                    }
                                    // delay2 counts the dictionaries already searched at this
                                    // cell. There is one, or two when parent.offset is 2, with
                                    // dictionary searched first and parent2 second. delay2 returns
                                    // to 0 before the scan moves to the next cell.
                                    if (pending < players) {
                                        GameState player;
                                        if (delay2 == 0) {
                                            player = parent.dictionary;
                                        } else {
                                            player = parent.parent2;
                                        }
                                        byte[] word = new byte[16];
                                        word[0] = 32;
                                        GameState.search(word, GameScreen2.offsetFor(player.count, player), row, col, 0, 0, false, player, this);
                                        delay2++;
                                        finished = 0;
                                        break scan;
                                    }
                                    delay2 = 0;
                                }
                                count3++;
                            }
                            count3 = 0;
                            mode2++;
                        }
                        mode2 = 0;
                        GameState.transpose(current);
                        base++;
                        continue;
                    }
                    finished = 1;
                }
                int done = finished;
                // Each pass of the loop runs one search. The call keeps going only while the scan
                // is unfinished and less than 200 ms have passed since entry. Otherwise it turns
                // the board back and returns.
                if (finished == 0 && (int) System.currentTimeMillis() - started < 200) {
                    break;
                }
                if (1 == boardState.phase) {
                    GameState.transpose(boardState);
                }
                resetWith(false, boardState);
                // The move is committed only once both passes are done and activeIndex has reached
                // 4000, or at 90000 regardless. activeIndex grows by at least 1 per call, so a
                // zero delta still advances it.
                if (done != 0 && activeIndex >= 4000 || activeIndex >= 90000) {
                    boolean restricted = ((GameScreen) GameScreen2.app.scene).options[1];
                    int length = wordLength(buffer);
                    // The best word is played only when options[1] is off and a word was found.
                    // One of these must also hold: score + scoreDelta is at least 4, scoreDelta is
                    // not negative, or parent is not full. Otherwise the turn goes to the branch
                    // below.
                    if (!restricted && length > 0 && (score + scoreDelta >= 4 || scoreDelta >= 0 || !GameState.isFull(parent))) {
                        byte[] word = buffer;
                        short first = bounds[0];
                        short second = bounds[1];
                        int direction = this.offset;
                        int blanks = 0;
                        for (int n = 0; n < 7; n++) {
                            if (tiles[n].action != 32 && (tiles[n].action & 0x40) != 0) {
                                blanks++;
                            }
                        }
                        boolean manyBlanks;
                        if (blanks >= 2) {
                            manyBlanks = true;
                        } else {
                            manyBlanks = false;
                        }
                        GameScreen2.playWord(word, length, first, second, direction, manyBlanks, this);
                    } else {
                        GameScreen2.playCue(20, this);
                        if (GameState.applyFlags(parent) && (!restricted || randomRange((short) 0, (short) 1) == 0)) {
                            GameScreen2.playCue(8, this);
                            int[] runs = new int[7];
                            tallyRuns(runs, this);
                            for (int slot = 0; slot < 7; slot++) {
                                byte symbol = tiles[slot].action;
                                // For each rack symbol, run counts down, and one tile is marked
                                // per step while lookupCost is negative or the run exceeds 2. Each
                                // mark picks the highest unflipped slot with the same symbol. Any
                                // two symbols carrying 0x40 count as the same.
                                for (int run = runs[slot]; run > 0; run--) {
                                    int cost = GameState.lookupCost(slot, run, this);
                                    if (run <= 2 && cost >= 0) {
                                        break;
                                    }
                                    for (int other = 6; other >= 0; other--) {
                                        byte otherSymbol = tiles[other].action;
                                        if (!tiles[other].flipped) {
                                            match: {
                                                if (32 != otherSymbol && (otherSymbol & 0x40) != 0) {
                                                    boolean blank;
                                                    if ((symbol & 0x40) != 0) {
                                                        blank = true;
                                                    } else {
                                                        blank = false;
                                                    }
                                                    if (blank) {
                                                        break match;
                                                    }
                                                }
                                                if (otherSymbol != symbol) {
                                                    continue;
                                                }
                                            }
                                            applyToSlot(other, true, this);
                                            break;
                                        }
                                    }
                                }
                            }
                            GameScreen2.playCue(25, this);
                        } else {
                            GameScreen2.playCue(26, this);
                        }
                    }
                    attachSprite(this, GameScreen2.app.scene.screen);
                }
                return;
            }
        }
    }

    /**
     * This checks the tiles placed on state's board and returns 0 for a valid move, or a code from
     * 1 to 6. It sorts the tiles in place.
     */
    public static int validatePlacement(GameState player, GameState state) {
        GameState game = state.parent;
        int result = 0;
        int direction = GameState.findWordDirection(state);
        if (direction != -1) {
            int last = GameState.countAhead(state) - 1;
            int axis = GameState.findWordDirection(state);
            for (int pass = last; pass >= 0; pass--) {
                for (int n = 1; n <= pass; n++) {
                    // This is a bubble sort of the placed tiles, by row (speedY) on axis 0 or by
                    // column (frame) on axis 1, so the checks below can walk them in order.
                    if (state.tiles[n - 1].speedY > state.tiles[n].speedY && axis == 0 || state.tiles[n - 1].frame > state.tiles[n].frame && axis == 1) {
                        Actor tile = state.tiles[n - 1];
                        state.tiles[n - 1] = state.tiles[n];
                        state.tiles[n] = tile;
                    }
                }
            }
        } else {
            result = 3;
        }
        // A word on axis 1 is transposed so the connection and gap checks only walk one direction.
        // The transpose is undone at the end whenever phase is left at 1.
        if (result == 0 && direction == 1) {
            GameState.transpose(state);
        }
        if (result == 0) {
            boolean connected = false;
            for (int n = 0; n < 7 && state.tiles[n].action != 32; n++) {
                int row = state.tiles[n].speedY;
                int col = state.tiles[n].frame;
                if (row == 7 && col == 7) {
                    connected = true;
                } else if (!connected && GameState.hasOpenNeighbor(row, col, state)) {
                    connected = true;
                }
            }
            // The result codes are: 1 or 2 when no tile touches the centre or an open neighbour (2
            // when isBlockedAt fails at the centre), 3 when there is no word direction or a gap, 4
            // for a lone unconnected tile, 5 or 6 for a word not found, and 0 when the move is
            // valid.
            if (!connected) {
                int code;
                if (GameState.isCenterOpen(state)) {
                    code = 2;
                } else {
                    code = 1;
                }
                result = code;
            }
        }
        if (result == 0) {
            boolean gap = false;
            int placed = GameState.countAhead(state);
            for (int n = 0; n < placed && !gap; n++) {
                int row = state.tiles[n].speedY;
                int col = state.tiles[n].frame;
                int next = n + 1;
                if (next < 7 && state.tiles[next].action != 32) {
                    int nextRow = state.tiles[next].speedY;
                    // Any cell passing isBlockedAt between two consecutive sorted tiles in this
                    // column means the tiles do not form one unbroken line.
                    for (int between = row + 1; between < nextRow; between++) {
                        if (GameState.isBlockedAt(between, col, state)) {
                            gap = true;
                            break;
                        }
                    }
                }
            }
            if (gap) {
                result = 3;
            }
        }
        if (result == 0 && !GameState.isCenterOpen(state) && 1 == GameState.countAhead(state) && !GameState.hasOpenNeighbor(state.tiles[0].speedY, state.tiles[0].frame, state)) {
            result = 4;
        }
        if (result == 0) {
            GameState.evaluate(state);
            game.phase = 0;
            if (player == null) {
                player = game.children[game.activeIndex];
            }
            int players = game.offset;
            // options[0] skips the word check entirely.
            if (!((GameScreen) GameScreen2.app.scene).options[0]) {
                for (int n = 0; n < 8 && state.codes[n][0] != 32; n++) {
                    boolean inFirst = false;
                    boolean inSecond = false;
                    boolean inThird = false;
                    if (!GameScreen2.isHumanSide(player)) {
                        // The non-human side checks all three lists, but only for words of 6
                        // letters or fewer. The human side checks dictionary and, with two
                        // players, parent2.
                        if (wordLength(state.codes[n]) <= 6) {
                            inSecond = GameScreen2.isInDictionary(state.codes[n], game.parent2);
                            inThird = GameScreen2.isInDictionary(state.codes[n], game.owner);
                            inFirst = GameScreen2.isInDictionary(state.codes[n], game.dictionary);
                        }
                    } else {
                        inFirst = GameScreen2.isInDictionary(state.codes[n], game.dictionary);
                        if (players == 2) {
                            inSecond = GameScreen2.isInDictionary(state.codes[n], game.parent2);
                        }
                    }
                    // A word missing from every list checked fails with 5, and game.phase records
                    // its index. For the non-human side, a word longer than 6 only gives 6, and
                    // the loop goes on, so a later 5 replaces it.
                    if (!inFirst && !inSecond && !inThird) {
                        if (GameScreen2.isHumanSide(player) || wordLength(state.codes[n]) <= 6) {
                            game.phase = n;
                            result = 5;
                            break;
                        }
                        result = 6;
                    }
                }
            }
        }
        if (state.phase == 1) {
            GameState.transpose(state);
        }
        return result;
    }

    /**
     * This reads a state in the layout chosen by flags. The number and order of reads must match
     * what was written, byte for byte.
     */
    private static void loadState(StreamReader stream, GameState state) {
        switch (state.flags) {
            case 0:
                for (int n = 0; n < 27; n++) {
                    state.buffer[n] = GameScreen2.readByte(stream);
                }
                return;

            case 3:
                state.mode = GameScreen2.readByte(stream);
                state.offset = GameScreen2.readByte(stream);
                state.reversed = GameScreen2.readByte(stream) != 0;
                // initialize runs after mode, offset and reversed are read and before the rest.
                GameState.initialize(state);
                state.dirty = GameScreen2.readByte(stream) != 0;
                state.bonus = GameScreen2.readByte(stream) != 0;
                state.count = GameScreen2.readByte(stream);
                state.activeIndex = GameScreen2.readByte(stream);
                state.count2 = GameScreen2.readByte(stream);
                state.count3 = GameScreen2.readByte(stream);
                GameState.loadState(stream, state.root);
                GameState.loadState(stream, state.opponent);
                // Only one child is stored when delay2 is 2, the same rule indexOfChild uses. Each
                // child's mode is copied into values.
                for (int n = 0; n < (2 == state.delay2 ? 1 : 2); n++) {
                    GameState child = state.children[n];
                    GameState.loadState(stream, child);
                    state.values[n] = child.mode;
                }
                if (4 == state.count) {
                    GameState child = state.children[state.activeIndex];
                    int childState = child.count2;
                    if (8 == childState) {
                        GameState.markRange(7, state.activeIndex, state);
                    } else if ((7 == childState || 2 == childState || 3 == childState) && !GameScreen2.isHumanSide(child)) {
                        GameScreen2.playCue(20, child);
                    }
                } else if (6 == state.count) {
                    state.index = 0;
                }
                state.dirty2 = state.count != 0 && state.count != 1;
                return;

            case 4:
                for (int n = 0; n < 7; n++) {
                    state.tiles[n].action = GameScreen2.readByte(stream);
                    if (state.tiles[n].action != 32) {
                        state.tiles[n].speedY = GameScreen2.readByte(stream);
                        state.tiles[n].frame = GameScreen2.readByte(stream);
                    } else {
                        GameScreen2.readByte(stream);
                        GameScreen2.readByte(stream);
                    }
                }
                for (int row = 0; row < 15; row++) {
                    for (int col = 0; col < 15; col++) {
                        // Each stored symbol is repacked with the cell's score above bit 7.
                        state.board[row][col] = GameState.packCell(GameScreen2.readByte(stream), row, col, state);
                    }
                }
                return;

            default:
                // mode is read as an int. Everything else is a single byte, three per tile:
                // action, speedY and the entry in bytes.
                state.mode = readInt(stream);
                state.count2 = GameScreen2.readByte(stream);
                for (int n = 0; n < 7; n++) {
                    Actor tile = state.tiles[n];
                    tile.action = GameScreen2.readByte(stream);
                    tile.speedY = GameScreen2.readByte(stream);
                    state.bytes[n] = GameScreen2.readByte(stream);
                }
                state.limit = GameScreen2.readByte(stream);
                state.phase = GameScreen2.readByte(stream);
                return;
        }
    }

    public static int indexOfChild(int current, GameState state) {
        // This alternates between children 0 and 1, or always returns 0 when delay2 is 2.
        return (current + 1) % (2 == state.delay2 ? 1 : 2);
    }

    private static void transpose(GameState state) {
        // This swaps the board across its main diagonal and flips phase between 0 and 1, so two
        // calls restore the board.
        state.phase = (state.phase + 1) % 2;
        for (int row = 0; row < 15; row++) {
            for (int col = row + 1; col < 15; col++) {
                short cell = state.board[row][col];
                state.board[row][col] = state.board[col][row];
                state.board[col][row] = cell;
            }
        }
        // Tile coordinates are swapped only up to the first slot holding 32, so placed tiles must
        // sit at the front of the rack.
        for (int n = 0; n < 7 && state.tiles[n].action != 32; n++) {
            int row = state.tiles[n].speedY;
            state.tiles[n].speedY = state.tiles[n].frame;
            state.tiles[n].frame = row;
        }
    }

    public static boolean isBlockedAt(int row, int col, GameState state) {
        return GameState.byteForRange(row, col, state) == 32;
    }

    private static void setDirtyFlag(boolean hide, GameState state) {
        for (int n = 0; n < 7; n++) {
            if (hide) {
                Actor tile = state.tiles[n];
                if (isVisible(tile)) {
                    GameScreen2.hideActor(tile);
                }
                GameScreen2.resetActor(tile);
            } else {
                GameScreen2.resetActor(state.tiles[n]);
            }
        }
    }

    private static boolean hasPending(GameState state) {
        return GameScreen2.findPendingTile(state) != null;
    }

    public static int countSlots(GameState state) {
        int total = 0;
        for (int n = 0; n < 27; n++) {
            total += state.buffer[n];
        }
        return total;
    }

    public static int countChildren(GameState state) {
        if (10 == state.count) {
            return state.activeIndex;
        }
        // This returns activeIndex when count is 10, and count - 11 otherwise (count 13 gives 2).
        return state.count - 11;
    }

    private static void applyTiles(boolean selected, GameState state) {
        for (int n = 0; n < 7; n++) {
            if (GameState.byteAt(n, state) != 32) {
                GameScreen2.setSelected(selected, (Sprite) state.tiles[n]);
            }
        }
    }

    /**
     * This moves every non-empty tile ahead of the empty slots and keeps their order, because
     * loops elsewhere stop at the first 32.
     */
    private static void pairTiles(GameState state) {
        for (int n = 0; n < 7; n++) {
            if (state.tiles[n].action == 32) {
                for (int next = n + 1; next < 7; next++) {
                    if (state.tiles[next].action != 32) {
                        GameState.swapSlots(n, next, state);
                        break;
                    }
                }
            }
        }
    }

    private static byte byteAt(int slot, GameState state) {
        return state.tiles[slot].action;
    }

    private static void init(GameState parent, GameState state) {
        state.tiles = new Actor[7];
        state.bytes = new byte[7];
        state.parent = parent;
        state.count2 = 0;
        state.limit = 0;
        state.phase = 7;
        for (int n = 0; n < 7; n++) {
            state.tiles[n] = new Actor((byte) 32, n, 2);
            state.bytes[n] = 32;
        }
    }

    private static short packCell(byte symbol, int row, int col, GameState state) {
        // The score from scoreAt sits from bit 7 up and the symbol in the low 7 bits. Score 2 with
        // symbol 65 packs to 256 + 65 = 321.
        return (short) ((short) ((short) GameState.scoreAt(row, col, state) << 7) + symbol);
    }

    private static void reclaimTiles(GameState state) {
        GameState boardState = state.parent.root;
        // Compacting first makes the free slots one run from firstFreeSlot, so the board tiles go
        // into consecutive slots. A tile carrying 0x40 comes back as withFlag(26, true), not as
        // the letter it was placed as.
        GameState.pairTiles(state);
        int slot = GameScreen2.firstFreeSlot(state);
        int placed = GameState.countAhead(boardState);
        int n = 0;
        while (n < placed) {
            Actor tile = boardState.tiles[n];
            byte symbol = tile.action;
            if ((symbol & 0x40) != 0) {
                symbol = withFlag((byte) 26, true);
            }
            setSymbol(slot, symbol, state);
            GameScreen2.resetActor(tile);
            n++;
            slot++;
        }
    }

    public static void deselectAll(GameState state) {
        for (int n = 0; n < 7; n++) {
            if (GameState.byteAt(n, state) != 32) {
                applyToSlot(n, false, state);
            }
        }
    }

    /**
     * This counts entries of bytes up to the first 32, so filled entries must come first.
     */
    public static int filledCount(GameState state) {
        int n;
        for (n = 0; n < 7 && 32 != state.bytes[n]; n++) {}
        return n;
    }

    private static boolean applyFlags(GameState state) {
        return GameState.isFull(state);
    }

    private static void search(byte[] word, int node, int end, int line, int length, int depth, boolean usedBlank, GameState dictionary, GameState player) {
        GameState boardState = player.parent.root;
        int start = end - length;
        int n = 0;
        boolean matches;
        while (true) {
            if (n >= length) {
                matches = true;
                break;
            }
            // Every letter built so far must pass hasBit at its cell, starting at end - length on
            // this line.
            if (!GameState.hasBit(word[n], start + n, line, player.parent.root)) {
                matches = false;
                break;
            }
            n++;
        }
        if (matches) {
            if (start + 1 < 15 && GameState.isBlockedAt(start, line, boardState) && !GameState.isBlockedAt(start + 1, line, boardState)) {
                recordMove(word, node, start + length + 1, line, false, depth, usedBlank, dictionary, player);
            }
            if (start == 0 || GameState.isBlockedAt(start - 1, line, boardState)) {
                recordMove(word, node, end, line, false, depth, usedBlank, dictionary, player);
            }
        }
        // The word grows backwards one cell at a time, and only while the cell before it and the
        // one before that (or the edge) pass isBlockedAt.
        if (start > 0 && GameState.isBlockedAt(start - 1, line, boardState) && (start == 1 || GameState.isBlockedAt(start - 2, line, boardState))) {
            int childCount = GameScreen2.readBits(dictionary.data, node + 1, 5);
            int child = GameState.nextOffset(node, childCount, dictionary);
            // Children are read from dictionary.data: a 5-bit count at node + 1, then entries of 5
            // + count3 bits each, each starting with a 5-bit letter.
            for (int c = 0; c < childCount && -1 != child; child += 5 + dictionary.count3, c++) {
                byte letter = (byte) GameScreen2.readBits(dictionary.data, child, 5);
                byte placed = letter;
                int slot = GameScreen2.findTileIndex(letter, true, player);
                if (-1 != slot && randomRange((short) 1, (short) 100) >= 0) {
                    boolean blank = (GameState.byteAt(slot, player) & 0x40) != 0;
                    if (blank) {
                        placed = withFlag(letter, true);
                    }
                    // At most one tile carrying 0x40 goes into a word, and usedBlank carries that
                    // limit down the recursion.
                    if (!blank || !usedBlank && depth >= 0) {
                        word[length] = placed;
                        word[length + 1] = 32;
                        // The tile is taken before recursing and given back with setSymbol
                        // afterwards, and the word cell is reset to 32. This way each sibling sees
                        // the rack and word unchanged. word[length + 1] = 32 keeps the word
                        // terminated.
                        GameScreen2.placeTile(slot, player);
                        int nextNode = GameScreen2.offsetFor(GameState.frameCount(child, dictionary), dictionary);
                        GameState.search(word, nextNode, end, line, length + 1, depth + 1, blank || usedBlank, dictionary, player);
                        setSymbol(slot, placed, player);
                        word[length] = 32;
                    }
                }
            }
        }
    }

    private static void resetCells(GameState state) {
        for (int n = 0; n < 8; n++) {
            state.cells[n] = 0;
            state.codes[n][0] = 32;
            copyPair(GameScreen2.makePair((short) -1, (short) -1), state.grid[0]);
            copyPair(GameScreen2.makePair((short) -1, (short) -1), state.crossCells[0]);
        }
    }

    private static boolean canPlace(int row, int col, int rowStep, int colStep, GameState state) {
        int nextRow = row + rowStep;
        int nextCol = col + colStep;
        return isValidCell(nextRow, nextCol) && GameState.symbolAt(nextRow, nextCol, state) == 32 && GameState.isBlockedAt(nextRow, nextCol, state);
    }

    private static void initBoard(GameState state) {
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 15; col++) {
                state.board[row][col] = GameState.packCell((byte) 32, row, col, state);
                for (int axis = 0; axis < 2; axis++) {
                    state.horizontal[axis][row][col] = 67108863;
                }
            }
        }
        for (int n = 0; n < 7; n++) {
            GameScreen2.resetActor(state.tiles[n]);
        }
        GameState.resetCells(state);
        GameScreen2.setCenter(7, 7, state);
    }

    private static boolean isCenterOpen(GameState state) {
        return !GameState.isBlockedAt(7, 7, state);
    }

    public static void loadTables(GameState state) {
        GameState boardState = state.root;
        Frame boardFrame = loadAnimation(3, false, (GameScreen) GameScreen2.app.scene);
        for (int table = 0; table < 4; table++) {
            byte[] entries = (byte[]) GameScreen2.loadRaw(5 + table, boardFrame);
            int size;
            if (entries == null) {
                size = 0;
            } else {
                size = entries.length;
            }
            for (int n = 0; n < size; n++) {
                // Each entry packs the row in the high nibble and the column in the low nibble.
                int packed = entries[n] + 128;
                // For example, an entry of -91 becomes 37 = 0x25, giving row 2 and column 5.
                int row = packed >> 4 & 0xf;
                int col = packed & 0xf;
                // Bits 7 to 9 are cleared and replaced by table + 1, so the four tables write 1 to
                // 4. Table 2 sets 3 << 7 = 384, and the symbol bits are kept.
                boardState.board[row][col] = (short) (1 + table << 7 | boardState.board[row][col] & ~0x380);
            }
        }
        GameState opponent = state.opponent;
        Frame rackFrame = loadAnimation(3, false, (GameScreen) GameScreen2.app.scene);
        byte[] letters = (byte[]) GameScreen2.loadRaw(1, rackFrame);
        for (int n = 0; n < 14; n++) {
            opponent.bytes[n] = letters[n];
        }
        byte[] counts = (byte[]) GameScreen2.loadRaw(0, rackFrame);
        for (int n = 0; n < 27; n++) {
            // Each byte holds two 4-bit counts, the even index in the high nibble and the odd one
            // in the low. n = 5 takes the low nibble of counts[2]. Adding 128 first lifts the
            // signed byte into 0..255.
            int packed = counts[n / 2] + 128;
            if (n % 2 == 0) {
                packed >>= 4;
            }
            opponent.buffer[n] = (byte) (packed & 0xf);
        }
    }
}
