import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// The state of a game, of its board, players, bag and word lists (told apart by kind), and the
// static helpers of the game and its screens.
public final class GameState extends Handler {
    public int[] values;
    public GameState[] players;
    public int count2;
    public int bestScore;
    public byte[] buffer;
    public int frame;
    public Actor[] tiles;
    public int[] totals;
    public short[] wordScores;
    public int mode;
    public int delay2;
    public int limit;
    public short[][] wordStarts;
    public int count3;
    public int offset;
    public GameState parent;
    public byte kind;
    public int[] data;
    public int bestBonus;
    public GameState secondDictionary;
    public boolean started;
    public short[][] wordEnds;
    public GameState bag;
    public short[] position;
    public int mode2;
    public GameState thirdDictionary;
    public byte[] bytes;
    public int activeIndex;
    public int lowestScoreCap;
    public int count;
    public int[][][] crossChecks;
    public byte[] costs;
    public GameState board;
    public byte[][] words;
    public boolean dirty;
    public boolean ready;
    public boolean bonus;
    public GameState dictionary;
    public int searchPass;
    public short[][] cells;
    public int index;
    public int phase;
    public boolean active;
    public boolean reversed;
    public boolean locked;
    public boolean zoomed;

    /**
     * Kind 4 builds the 15 x 15 board with position at the centre (7, 7). Kind 5 gets only the rack
     * from init. Other kinds also get scratch buffers, with buffer[0] = 32 marking an empty word.
     */
    private GameState(GameState parent, int kind) {
        this.kind = (byte) kind;
        if (kind != 5) {
            if (kind != 4) {
                init(parent, this);
                buffer = new byte[16];
                values = new int[8];
                costs = new byte[54];
                position = GameScreen2.makePair((short) 0, (short) 0);
                offset = -1;
                mode2 = -1;
                count3 = -1;
                delay2 = 0;
                buffer[0] = 32;
                return;
            }
            cells = new short[15][15];
            tiles = new Actor[7];
            words = new byte[8][16];
            wordScores = new short[8];
            wordStarts = newPairGrid(8);
            wordEnds = newPairGrid(8);
            crossChecks = new int[2][15][15];
            this.parent = parent;
            phase = 0;
            position = GameScreen2.makePair((short) 7, (short) 7);
            for (int n = 0; n < 7; n++) {
                tiles[n] = new Actor(0);
                addToQueue(tiles[n], GameScreen2.context.scene.screen);
            }
            for (int row = 0; row < 15; row++) {
                for (int col = 0; col < 15; col++) {
                    cells[row][col] = 32;
                }
            }
            GameState.initBoard(this);
            return;
        }
        init(parent, this);
    }

    /**
     * Kind 3 owns the board (with this as parent), three kind 6 states (the word lists), a kind 0
     * bag and two players. Kind 0 is sized for the 14 bytes and 27 counts that loadTables fills.
     * Other kinds start with their counters at -1.
     */
    public GameState(int kind) {
        this.kind = (byte) kind;
        switch (kind) {
            case 0:
                bytes = new byte[14];
                buffer = new byte[27];
                break;

            case 1:
                break;

            case 3:
                players = new GameState[2];
                values = new int[2];
                dictionary = new GameState(6);
                secondDictionary = new GameState(6);
                thirdDictionary = new GameState(6);
                board = new GameState(this, 4);
                bag = new GameState(0);
                count = 15;
                delay2 = 0;
                mode = 5;
                offset = 3;
                activeIndex = 2;
                mode2 = 0;
                frame = 0;
                phase = -1;
                index = 2;
                started = true;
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
        if (kind != 2) {
            super.interpolate(value, delta);
            return;
        }
        int step = delta;
        if (delta == 0) {
            step = 1;
        }
        GameState board = parent.board;
        int startTime = (int) System.currentTimeMillis();
        activeIndex += step;
        // searchPass 0 scans the board as stored, 1 scans the transposed board, and 2 means
        // both passes are done. Every call ends with the board turned back, so a call resuming the
        // second pass has to transpose again first.
        if (1 == searchPass) {
            GameState.transpose(board);
        }
        while (true) {
            GameState current = parent.board;
            while (true) {
                int finished;
                scan: {
                    if (searchPass < 2) {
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
                                } else if (row != 0 && !GameState.isEmptyAt(row, col, current) || GameState.isEmptyAt(row + 1, col, current)) {
                                    anchor = false;
                                } else {
                                    anchor = true;
                                }
                                candidate: {
                                    if (!anchor) {
                                        boolean open;
                                        // A cell that is not an anchor still counts when
                                        // isEmptyAt holds for it and for both vertical
                                        // neighbours (or they are off the board), but fails for a
                                        // horizontal neighbour. The centre (7, 7) also counts when
                                        // no horizontal neighbour fails isEmptyAt.
                                        if (!GameState.isEmptyAt(row, col, current)) {
                                            open = false;
                                        } else {
                                            open = false;
                                            if (col - 1 >= 0 && !GameState.isEmptyAt(row, col - 1, current) || col + 1 < 15 && !GameState.isEmptyAt(row, col + 1, current)) {
                                                if (row != 0 && !GameState.isEmptyAt(row - 1, col, current) || 14 != row && !GameState.isEmptyAt(row + 1, col, current)) {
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
                                    int searched = delay2;
                                    int dictionaryCount;
                                    if (2 == parent.offset) {
                                        dictionaryCount = 2;
                                    } else {
                                        dictionaryCount = 1;
                                    }
                                    // delay2 counts the dictionaries already searched at this
                                    // cell. There is one, or two when parent.offset is 2, with
                                    // dictionary searched first and secondDictionary second.
                                    // delay2 returns to 0 before the scan moves to the next cell.
                                    if (searched < dictionaryCount) {
                                        GameState dictionary;
                                        if (delay2 == 0) {
                                            dictionary = parent.dictionary;
                                        } else {
                                            dictionary = parent.secondDictionary;
                                        }
                                        byte[] word = new byte[16];
                                        word[0] = 32;
                                        GameState.search(word, GameScreen2.offsetFor(dictionary.count, dictionary), row, col, 0, 0, false, dictionary, this);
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
                        searchPass++;
                        continue;
                    }
                    finished = 1;
                }
                int done = finished;
                // Each pass of the loop runs one search. The call keeps going only while the scan
                // is unfinished and less than 200 ms have passed since entry. Otherwise it turns
                // the board back and returns.
                if (finished == 0 && (int) System.currentTimeMillis() - startTime < 200) {
                    break;
                }
                if (1 == board.phase) {
                    GameState.transpose(board);
                }
                resetPlacement(false, board);
                // the words tried leave the board's laid tiles: only the word played is laid again
                clearLaidTiles(false, board);
                // The move is committed only once both passes are done and activeIndex has reached
                // 4000, or at 90000 regardless. activeIndex grows by at least 1 per call, so a
                // zero delta still advances it.
                if (done != 0 && activeIndex >= 4000 || activeIndex >= 90000) {
                    boolean restricted = GameScreen2.context.scene.cheats[1];
                    int length = wordLength(buffer);
                    // The best word is played only when cheats[1] is off and a word was found.
                    // One of these must also hold: bestScore + bestBonus is at least 4, bestBonus
                    // is not negative, or parent is not full. Otherwise the turn goes to the branch
                    // below.
                    if (!restricted && length > 0 && (bestScore + bestBonus >= 4 || bestBonus >= 0 || !GameState.bagHoldsRack(parent))) {
                        byte[] word = buffer;
                        short row = position[0];
                        short col = position[1];
                        int direction = this.offset;
                        int blanks = 0;
                        for (int n = 0; n < 7; n++) {
                            if (tiles[n].letter != 32 && (tiles[n].letter & 0x40) != 0) {
                                blanks++;
                            }
                        }
                        boolean manyBlanks;
                        if (blanks >= 2) {
                            manyBlanks = true;
                        } else {
                            manyBlanks = false;
                        }
                        GameScreen2.playWord(word, length, row, col, direction, manyBlanks, this);
                    } else {
                        GameScreen2.setPlayerAction(20, this);
                        if (GameState.canExchange(parent) && (!restricted || randomRange((short) 0, (short) 1) == 0)) {
                            GameScreen2.setPlayerAction(8, this);
                            int[] runs = new int[7];
                            countDuplicates(runs, this);
                            for (int slot = 0; slot < 7; slot++) {
                                byte symbol = tiles[slot].letter;
                                // For each rack symbol, run counts down, and one tile is marked
                                // per step while costAt is negative or the run exceeds 2. Each
                                // mark picks the highest unflipped slot with the same symbol. Any
                                // two symbols carrying 0x40 count as the same.
                                for (int run = runs[slot]; run > 0; run--) {
                                    int cost = GameState.costAt(slot, run, this);
                                    if (run <= 2 && cost >= 0) {
                                        break;
                                    }
                                    for (int other = 6; other >= 0; other--) {
                                        byte otherSymbol = tiles[other].letter;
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
                                            markTile(other, true, this);
                                            break;
                                        }
                                    }
                                }
                            }
                            GameScreen2.setPlayerAction(25, this);
                        } else {
                            GameScreen2.setPlayerAction(26, this);
                        }
                    }
                    removeHandler(this, GameScreen2.context.scene.screen);
                }
                return;
            }
        }
    }

    /**
     * This checks the tiles placed on the board and returns 0 for a valid move, or a code from
     * 1 to 6. It sorts the tiles in place.
     */
    public static int validatePlacement(GameState player, GameState board) {
        GameState game = board.parent;
        int result = 0;
        int direction = GameState.placementDirection(board);
        if (direction != -1) {
            int last = GameState.laidTileCount(board) - 1;
            int axis = GameState.placementDirection(board);
            for (int pass = last; pass >= 0; pass--) {
                for (int n = 1; n <= pass; n++) {
                    // This is a bubble sort of the placed tiles, by row on axis 0 or by
                    // column on axis 1, so the checks below can walk them in order.
                    if (board.tiles[n - 1].row > board.tiles[n].row && axis == 0 || board.tiles[n - 1].column > board.tiles[n].column && axis == 1) {
                        Actor tile = board.tiles[n - 1];
                        board.tiles[n - 1] = board.tiles[n];
                        board.tiles[n] = tile;
                    }
                }
            }
        } else {
            result = 3;
        }
        // A word on axis 1 is transposed so the connection and gap checks only walk one direction.
        // The transpose is undone at the end whenever phase is left at 1.
        if (result == 0 && direction == 1) {
            GameState.transpose(board);
        }
        if (result == 0) {
            boolean connected = false;
            for (int n = 0; n < 7 && board.tiles[n].letter != 32; n++) {
                int row = board.tiles[n].row;
                int col = board.tiles[n].column;
                if (row == 7 && col == 7) {
                    connected = true;
                } else if (!connected && GameState.hasOccupiedNeighbor(row, col, board)) {
                    connected = true;
                }
            }
            // The result codes are: 1 or 2 when no tile touches the centre or an occupied neighbour (2
            // when isEmptyAt fails at the centre), 3 when there is no word direction or a gap, 4
            // for a lone unconnected tile, 5 or 6 for a word not found, and 0 when the move is
            // valid.
            if (!connected) {
                int code;
                if (GameState.isCenterOccupied(board)) {
                    code = 2;
                } else {
                    code = 1;
                }
                result = code;
            }
        }
        if (result == 0) {
            boolean gap = false;
            int placed = GameState.laidTileCount(board);
            for (int n = 0; n < placed && !gap; n++) {
                int row = board.tiles[n].row;
                int col = board.tiles[n].column;
                int next = n + 1;
                if (next < 7 && board.tiles[next].letter != 32) {
                    int nextRow = board.tiles[next].row;
                    // Any cell passing isEmptyAt between two consecutive sorted tiles in this
                    // column means the tiles do not form one unbroken line.
                    for (int between = row + 1; between < nextRow; between++) {
                        if (GameState.isEmptyAt(between, col, board)) {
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
        if (result == 0 && !GameState.isCenterOccupied(board) && 1 == GameState.laidTileCount(board) && !GameState.hasOccupiedNeighbor(board.tiles[0].row, board.tiles[0].column, board)) {
            result = 4;
        }
        if (result == 0) {
            GameState.scorePlay(board);
            game.phase = 0;
            if (player == null) {
                player = game.players[game.activeIndex];
            }
            int level = game.offset;
            // cheats[0] skips the word check entirely.
            if (!GameScreen2.context.scene.cheats[0]) {
                for (int n = 0; n < 8 && board.words[n][0] != 32; n++) {
                    boolean inFirst = false;
                    boolean inSecond = false;
                    boolean inThird = false;
                    if (!GameScreen2.isHumanSide(player)) {
                        // The non-human side checks all three lists, but only for words of 6
                        // letters or fewer. The human side checks dictionary and, at level
                        // 2 (game.offset), secondDictionary.
                        if (wordLength(board.words[n]) <= 6) {
                            inSecond = GameScreen2.isInDictionary(board.words[n], game.secondDictionary);
                            inThird = GameScreen2.isInDictionary(board.words[n], game.thirdDictionary);
                            inFirst = GameScreen2.isInDictionary(board.words[n], game.dictionary);
                        }
                    } else {
                        inFirst = GameScreen2.isInDictionary(board.words[n], game.dictionary);
                        if (level == 2) {
                            inSecond = GameScreen2.isInDictionary(board.words[n], game.secondDictionary);
                        }
                    }
                    // A word missing from every list checked fails with 5, and game.phase records
                    // its index. For the non-human side, a word longer than 6 only gives 6, and
                    // the loop goes on, so a later 5 replaces it.
                    if (!inFirst && !inSecond && !inThird) {
                        if (GameScreen2.isHumanSide(player) || wordLength(board.words[n]) <= 6) {
                            game.phase = n;
                            result = 5;
                            break;
                        }
                        result = 6;
                    }
                }
            }
        }
        if (board.phase == 1) {
            GameState.transpose(board);
        }
        return result;
    }

    /**
     * This reads a state in the layout chosen by kind. The number and order of reads must match
     * what was written, byte for byte.
     */
    private static void loadState(StreamReader stream, GameState state) {
        switch (state.kind) {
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
                GameState.loadState(stream, state.board);
                GameState.loadState(stream, state.bag);
                // Only one player is stored when delay2 is 2, the same rule nextPlayer uses. Each
                // player's mode is copied into values.
                for (int n = 0; n < (2 == state.delay2 ? 1 : 2); n++) {
                    GameState player = state.players[n];
                    GameState.loadState(stream, player);
                    state.values[n] = player.mode;
                }
                if (4 == state.count) {
                    GameState player = state.players[state.activeIndex];
                    int playerState = player.count2;
                    if (8 == playerState) {
                        GameState.runGameAction(7, state.activeIndex, state);
                    } else if ((7 == playerState || 2 == playerState || 3 == playerState) && !GameScreen2.isHumanSide(player)) {
                        GameScreen2.setPlayerAction(20, player);
                    }
                } else if (6 == state.count) {
                    state.index = 0;
                }
                state.started = state.count != 0 && state.count != 1;
                return;

            case 4:
                for (int n = 0; n < 7; n++) {
                    state.tiles[n].letter = GameScreen2.readByte(stream);
                    if (state.tiles[n].letter != 32) {
                        state.tiles[n].row = GameScreen2.readByte(stream);
                        state.tiles[n].column = GameScreen2.readByte(stream);
                    } else {
                        GameScreen2.readByte(stream);
                        GameScreen2.readByte(stream);
                    }
                }
                for (int row = 0; row < 15; row++) {
                    for (int col = 0; col < 15; col++) {
                        // Each stored symbol is repacked with the cell's score above bit 7.
                        state.cells[row][col] = GameState.packCell(GameScreen2.readByte(stream), row, col, state);
                    }
                }
                return;

            default:
                // mode is read as an int. Everything else is a single byte, three per tile:
                // letter, row and the entry in bytes.
                state.mode = readInt(stream);
                state.count2 = GameScreen2.readByte(stream);
                for (int n = 0; n < 7; n++) {
                    Actor tile = state.tiles[n];
                    tile.letter = GameScreen2.readByte(stream);
                    tile.row = GameScreen2.readByte(stream);
                    state.bytes[n] = GameScreen2.readByte(stream);
                }
                state.limit = GameScreen2.readByte(stream);
                state.phase = GameScreen2.readByte(stream);
                return;
        }
    }

    public static int nextPlayer(int current, GameState game) {
        // This alternates between players 0 and 1, or always returns 0 when delay2 is 2.
        return (current + 1) % (2 == game.delay2 ? 1 : 2);
    }

    private static void transpose(GameState board) {
        // This swaps the board across its main diagonal and flips phase between 0 and 1, so two
        // calls restore the board.
        board.phase = (board.phase + 1) % 2;
        for (int row = 0; row < 15; row++) {
            for (int col = row + 1; col < 15; col++) {
                short cell = board.cells[row][col];
                board.cells[row][col] = board.cells[col][row];
                board.cells[col][row] = cell;
            }
        }
        // Tile coordinates are swapped only up to the first slot holding 32, so placed tiles must
        // sit at the front of the rack.
        for (int n = 0; n < 7 && board.tiles[n].letter != 32; n++) {
            int row = board.tiles[n].row;
            board.tiles[n].row = board.tiles[n].column;
            board.tiles[n].column = row;
        }
    }

    public static boolean isEmptyAt(int row, int col, GameState board) {
        return GameState.letterAt(row, col, board) == 32;
    }

    private static void clearLaidTiles(boolean hide, GameState board) {
        for (int n = 0; n < 7; n++) {
            if (hide) {
                Actor tile = board.tiles[n];
                if (isVisible(tile)) {
                    GameScreen2.hideActor(tile);
                }
                GameScreen2.resetActor(tile);
            } else {
                GameScreen2.resetActor(board.tiles[n]);
            }
        }
    }

    private static boolean hasPending(GameState board) {
        return GameScreen2.findPendingTile(board) != null;
    }

    public static int tilesInBag(GameState bag) {
        int total = 0;
        for (int n = 0; n < 27; n++) {
            total += bag.buffer[n];
        }
        return total;
    }

    public static int closingPlayer(GameState game) {
        if (10 == game.count) {
            return game.activeIndex;
        }
        // This returns activeIndex when count is 10, and count - 11 otherwise (count 13 gives 2).
        return game.count - 11;
    }

    private static void markTiles(boolean selected, GameState board) {
        for (int n = 0; n < 7; n++) {
            if (GameState.rackLetter(n, board) != 32) {
                GameScreen2.setActorFlag(selected, board.tiles[n]);
            }
        }
    }

    /**
     * This moves every non-empty tile ahead of the empty slots and keeps their order, because
     * loops elsewhere stop at the first 32.
     */
    private static void compactRack(GameState player) {
        for (int n = 0; n < 7; n++) {
            if (player.tiles[n].letter == 32) {
                for (int next = n + 1; next < 7; next++) {
                    if (player.tiles[next].letter != 32) {
                        GameState.swapTiles(n, next, player);
                        break;
                    }
                }
            }
        }
    }

    private static byte rackLetter(int slot, GameState state) {
        return state.tiles[slot].letter;
    }

    private static void init(GameState parent, GameState player) {
        player.tiles = new Actor[7];
        player.bytes = new byte[7];
        player.parent = parent;
        player.count2 = 0;
        player.limit = 0;
        player.phase = 7;
        for (int n = 0; n < 7; n++) {
            player.tiles[n] = new Actor((byte) 32, n, 2);
            player.bytes[n] = 32;
        }
    }

    private static short packCell(byte symbol, int row, int col, GameState board) {
        // The score from bonusAt sits from bit 7 up and the symbol in the low 7 bits. Score 2 with
        // symbol 65 packs to 256 + 65 = 321.
        return (short) ((short) ((short) GameState.bonusAt(row, col, board) << 7) + symbol);
    }

    private static void reclaimTiles(GameState player) {
        GameState board = player.parent.board;
        // Compacting first makes the free slots one run from firstFreeSlot, so the board tiles go
        // into consecutive slots. A tile carrying 0x40 comes back as withFlag(26, true), not as
        // the letter it was placed as.
        GameState.compactRack(player);
        int slot = GameScreen2.firstFreeSlot(player);
        int placed = GameState.laidTileCount(board);
        int n = 0;
        while (n < placed) {
            Actor tile = board.tiles[n];
            byte symbol = tile.letter;
            if ((symbol & 0x40) != 0) {
                symbol = withFlag((byte) 26, true);
            }
            setRackLetter(slot, symbol, player);
            GameScreen2.resetActor(tile);
            n++;
            slot++;
        }
    }

    public static void deselectAll(GameState player) {
        for (int n = 0; n < 7; n++) {
            if (GameState.rackLetter(n, player) != 32) {
                markTile(n, false, player);
            }
        }
    }

    /**
     * This counts entries of bytes up to the first 32, so filled entries must come first.
     */
    public static int nextFreeSlot(GameState player) {
        int n;
        for (n = 0; n < 7 && 32 != player.bytes[n]; n++) {}
        return n;
    }

    private static boolean canExchange(GameState game) {
        return GameState.bagHoldsRack(game);
    }

    private static void search(byte[] word, int node, int end, int line, int length, int depth, boolean usedBlank, GameState dictionary, GameState player) {
        GameState board = player.parent.board;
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
            if (!GameState.hasBit(word[n], start + n, line, player.parent.board)) {
                matches = false;
                break;
            }
            n++;
        }
        if (matches) {
            if (start + 1 < 15 && GameState.isEmptyAt(start, line, board) && !GameState.isEmptyAt(start + 1, line, board)) {
                recordMove(word, node, start + length + 1, line, false, depth, usedBlank, dictionary, player);
            }
            if (start == 0 || GameState.isEmptyAt(start - 1, line, board)) {
                recordMove(word, node, end, line, false, depth, usedBlank, dictionary, player);
            }
        }
        // The word grows backwards one cell at a time, and only while the cell before it and the
        // one before that (or the edge) pass isEmptyAt.
        if (start > 0 && GameState.isEmptyAt(start - 1, line, board) && (start == 1 || GameState.isEmptyAt(start - 2, line, board))) {
            int childCount = GameScreen2.readBits(dictionary.data, node + 1, 5);
            int child = GameState.firstChild(node, childCount, dictionary);
            // Children are read from dictionary.data: a 5-bit count at node + 1, then entries of 5
            // + count3 bits each, each starting with a 5-bit letter.
            for (int c = 0; c < childCount && -1 != child; child += 5 + dictionary.count3, c++) {
                byte letter = (byte) GameScreen2.readBits(dictionary.data, child, 5);
                byte placed = letter;
                int slot = GameScreen2.findTileIndex(letter, true, player);
                if (-1 != slot && randomRange((short) 1, (short) 100) >= 0) {
                    boolean blank = (GameState.rackLetter(slot, player) & 0x40) != 0;
                    if (blank) {
                        placed = withFlag(letter, true);
                    }
                    // At most one tile carrying 0x40 goes into a word, and usedBlank carries that
                    // limit down the recursion.
                    if (!blank || !usedBlank && depth >= 0) {
                        word[length] = placed;
                        word[length + 1] = 32;
                        // The tile is taken before recursing and given back with setRackLetter
                        // afterwards, and the word cell is reset to 32. This way each sibling sees
                        // the rack and word unchanged. word[length + 1] = 32 keeps the word
                        // terminated.
                        GameScreen2.takeTile(slot, player);
                        int nextNode = GameScreen2.offsetFor(GameState.childPointer(child, dictionary), dictionary);
                        GameState.search(word, nextNode, end, line, length + 1, depth + 1, blank || usedBlank, dictionary, player);
                        setRackLetter(slot, placed, player);
                        word[length] = 32;
                    }
                }
            }
        }
    }

    private static void resetCells(GameState board) {
        for (int n = 0; n < 8; n++) {
            board.wordScores[n] = 0;
            board.words[n][0] = 32;
            copy(GameScreen2.makePair((short) -1, (short) -1), board.wordStarts[n]);
            copy(GameScreen2.makePair((short) -1, (short) -1), board.wordEnds[n]);
        }
    }

    private static boolean canStep(int row, int col, int rowStep, int colStep, GameState board) {
        int nextRow = row + rowStep;
        int nextCol = col + colStep;
        return inBounds(nextRow, nextCol) && GameState.tileLetterAt(nextRow, nextCol, board) == 32 && GameState.isEmptyAt(nextRow, nextCol, board);
    }

    private static void initBoard(GameState board) {
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 15; col++) {
                board.cells[row][col] = GameState.packCell((byte) 32, row, col, board);
                for (int axis = 0; axis < 2; axis++) {
                    board.crossChecks[axis][row][col] = 67108863;
                }
            }
        }
        for (int n = 0; n < 7; n++) {
            GameScreen2.resetActor(board.tiles[n]);
        }
        GameState.resetCells(board);
        GameScreen2.setCursor(7, 7, board);
    }

    private static boolean isCenterOccupied(GameState board) {
        return !GameState.isEmptyAt(7, 7, board);
    }

    public static void loadTables(GameState game) {
        GameState board = game.board;
        Frame boardEntry = getFrame(3, false, GameScreen2.context.scene);
        for (int table = 0; table < 4; table++) {
            byte[] entries = (byte[]) GameScreen2.fetchResource(5 + table, boardEntry);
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
                board.cells[row][col] = (short) (1 + table << 7 | board.cells[row][col] & ~0x380);
            }
        }
        GameState bag = game.bag;
        Frame letterEntry = getFrame(3, false, GameScreen2.context.scene);
        byte[] letterValues = (byte[]) GameScreen2.fetchResource(1, letterEntry);
        for (int n = 0; n < 14; n++) {
            bag.bytes[n] = letterValues[n];
        }
        // the characters of the letter codes (the text of the best words, wordText)
        game.bytes = (byte[]) GameScreen2.fetchResource(4, letterEntry);
        byte[] counts = (byte[]) GameScreen2.fetchResource(0, letterEntry);
        for (int n = 0; n < 27; n++) {
            // Each byte holds two 4-bit counts, the even index in the high nibble and the odd one
            // in the low. n = 5 takes the low nibble of counts[2]. Adding 128 first lifts the
            // signed byte into 0..255.
            int packed = counts[n / 2] + 128;
            if (n % 2 == 0) {
                packed >>= 4;
            }
            bag.buffer[n] = (byte) (packed & 0xf);
        }
    }

    public static Actor lastTile(GameState state) {
      return state.tiles[lastTileIndex(state)];
    }

    // Tests the letter's bit in the candidate mask of a cell for the current direction.
    private static boolean hasBit(byte letter, int row, int col, GameState board) {
      // Only the low six bits pick the letter, so the blank flag 0x40 does not change which bit is
      // tested.
      return ((1 << (byte) (letter & 0x3F)) & board.crossChecks[board.phase][row][col]) >= 1;
    }

    /**
     * Slot 0 is never tested. This returns the slot before the first empty one among slots 1 to 6,
     * or 6 when all are filled. With slots 0 to 2 occupied and slot 3 empty it returns 2, the last
     * occupied slot of a packed rack.
     */
    private static int lastTileIndex(GameState board) {
      int last = 0;
      while (last < 6 && board.tiles[(last + 1)].letter != 32) {
        last++;
      }
      return last;
    }

    private static int playScore(GameState board) {
      int total = 0;
      for (int i = 0; i < 8; i++) {
        total += board.wordScores[i];
      }
      return total;
    }

    public static void markTile(int index, boolean value, GameState player) {
        GameScreen2.setActorFlag(value, player.tiles[index]);
    }

    // Collects the letters standing before the given cell in its row.
    private static void fillPrefix(int row, int col, byte[] prefix, GameState board) {
      for (int i = 0; i < 16; i++) {
        prefix[i] = 32;
      }
      int length = 0;
      // Walk left to the start of the run of letters, counting them. The given cell itself is
      // neither counted nor copied.
      for (; inBounds(row, col - 1) && letterAt(row, col - 1, board) != 32; col--) {
        length++;
      }
      int i = 0;
      // Copy the run from its leftmost cell: letters at columns 3 and 4 with col 5 fill prefix[0]
      // and prefix[1].
      for (; i < length && inBounds(row, col); col++, i++) {
        prefix[i] = letterAt(row, col, board);
      }
      prefix[i + 1] = 32;
    }

    public static byte letterAt(int row, int col, GameState board) {
      // Board cells keep the letter code in the low seven bits. Higher bits are masked off, so an
      // empty cell still reads as 32.
      return (byte)(board.cells[row][col] & 0x7F);
    }

    // Tries every letter between the prefix and the suffix and records which ones form words.
    private static void updateCross(byte[] prefix, byte[] suffix, int row, int col, GameState board) {
      final byte[] word = new byte[16];
      final byte[] head = new byte[16];
      for (int k = 0; k < 16; k++) {
        word[k] = 32;
      }
      for (int k = 0; k < 16; k++) {
        head[k] = 32;
      }
      // Only letters 0 to 25 are tried; blank index 26 is never tested here.
      for (int k = 0; k < 26; k++) {
        byte letter = (byte)k;
        final byte[] middle = new byte[16];
        middle[0] = 32;
        for (int m = 15; m > 0; m--) {
          middle[m] = middle[(m - 1)];
        }
        // middle holds the letter at index 0, a space at index 1 and zeros after.
        middle[0] = letter;
        GameScreen2.joinWords(prefix, middle, head);
        GameScreen2.joinWords(head, suffix, word);
        setFlag(k, GameScreen2.isInDictionary(word, board.parent.dictionary), row, col, board);
        // When parent.offset is 2 a second check also runs. Only a hit sets the bit; a miss leaves
        // whatever the first check recorded.
        if (board.parent.offset == 2) {
          boolean found = GameScreen2.isInDictionary(word, board.parent.secondDictionary);
          if (found) {
            setFlag(k, found, row, col, board);
          }
        }
      }
    }

    public static void takeBackTiles(GameState player) {
      GameState board = player.parent.board;
      for (int n = 0, placed = laidTileCount(board); n < placed; n++) {
        clipRegion(board.tiles[n]);
      }
      // The start index is read before and after reclaimTiles, so only slots between the two values
      // get clipped.
      int start = GameScreen2.tileCount(player);
      reclaimTiles(player);
      for (int n = start, end = GameScreen2.tileCount(player); n < end; n++)  {
          clipRegion(player.tiles[n]);
      }
    }

    private static Bytes wordText(int index, GameState board) {
      byte[] bytes = new byte[16];
      int j = 0;
      while (j < 16) {
        // Letter codes are read up to the first 32 and mapped through parent.bytes by their low
        // six bits. The result ends with a 0 byte.
        if (32 != board.words[index][j]) {
          bytes[j] = board.parent.bytes[(byte)(board.words[index][j] & 0x3F)];
          j++;
        } else {
          break;
        }
      }
      bytes[j] = 0;
      return new Bytes(bytes);
    }

    private static void saveState(StreamReader stream, GameState state) {
      // The write order is the record layout, so moving a line shifts every field after it. Kind
      // 3 writes its own fields, then board, bag and each player through this same method.
      switch (state.kind) {
        default:
          GameScreen2.writeInt(state.mode, stream);
          GameScreen2.writeByte((byte)state.count2, stream);
          for (int i = 0; i < 7; i++) {
            Actor tile = state.tiles[i];
            GameScreen2.writeByte(tile.letter, stream);
            GameScreen2.writeByte((byte)tile.row, stream);
            GameScreen2.writeByte(state.bytes[i], stream);
          }
          GameScreen2.writeByte((byte)state.limit, stream);
          GameScreen2.writeByte((byte)state.phase, stream);
          break;
        case 4:
          compact(state);
          if (state.phase == 1) {
            transpose(state);
          }
          for (int i = 0; i < 7; i++) {
            GameScreen2.writeByte(state.tiles[i].letter, stream);
            GameScreen2.writeByte((byte)state.tiles[i].row, stream);
            GameScreen2.writeByte((byte)state.tiles[i].column, stream);
          }
          for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 15; col++) {
              GameScreen2.writeByte(letterAt(row, col, state), stream);
            }
          }
          break;
        case 3:
          GameScreen2.writeByte((byte)state.mode, stream);
          GameScreen2.writeByte((byte)state.offset, stream);
          GameScreen2.writeByte((byte)(state.reversed ? 1 : 0), stream);
          GameScreen2.writeByte((byte)(state.dirty ? 1 : 0), stream);
          GameScreen2.writeByte((byte)(state.bonus ? 1 : 0), stream);
          GameScreen2.writeByte((byte)state.count, stream);
          GameScreen2.writeByte((byte)state.activeIndex, stream);
          GameScreen2.writeByte((byte)state.count2, stream);
          GameScreen2.writeByte((byte)state.count3, stream);
          saveState(stream, state.board);
          saveState(stream, state.bag);
          for (int i = 0; i < (2 == state.delay2 ? 1 : 2); i++) {
            saveState(stream, state.players[i]);
          }
          break;
        case 0:
          // buffer holds 27 counts: letters 0 to 25, and blanks at index 26.
          for (int i = 0; i < 27; i++) {
            GameScreen2.writeByte(state.buffer[i], stream);
          }
          break;
      }
    }

    public static void runGameAction(int action, int arg, GameState game) {
      switch (action) {
        case 0:
          for (int k = 0; k < 2; k++) {
            game.players[k] = null;
          }
          game.count = 15;
          initialize(game);
          game.started = (arg == 0);
          return;
        case 1:
          game.count = 1;
          // The player count is 1 when delay2 is 2 and 2 otherwise; the same expression bounds
          // every loop over players.
          game.activeIndex = randomRange((short) 0, (short) ((2 == game.delay2 ? 1 : 2) - 1));
          return;
        case 2: {
          GameState player = game.players[arg];
          if (GameScreen2.isComputer(player)) {
            refillRack(player);
            return;
          }
          addTile(GameScreen2.drawTile(game.bag), player);
          return;
        }
        case 3:
          game.bonus = true;
          game.count = 8;
          for (int n = 0; n < (2 == game.delay2 ? 1 : 2); n++) {
            GameScreen2.sendCommand(18, game.players[n]);
          }
          return;
        case 4: {
          game.phase = -1;
          game.limit = 0;
          GameScreen2.sendCommand(18, game.players[game.activeIndex]);
          game.count2++;
          int limit = game.players[game.activeIndex].limit;
          // count3 counts consecutive turns whose player's limit is 2 or 3 or whose board's word
          // scores sum to zero. Any other turn resets it to 0.
          if (limit != 2 && limit != 3 && playScore(game.board) != 0) {
            game.count3 = 0;
            return;
          }
          game.count3++;
          return;
        }
        case 5:
          if (isGameOver(game)) {
            // NO_ARGUMENT is passed because state 11 does not use its second argument.
            runGameAction(11, GameScreen2.NO_ARGUMENT, game);
            return;
          }
          game.activeIndex = nextPlayer(game.activeIndex, game);
          game.count = 8;
          return;
        case 6:
          game.count = 4;
          resetCells(game.board);
          GameScreen2.sendCommand(19, game.players[game.activeIndex]);
          return;
        case 7: {
          // count encodes the player: 2 plus its index here, 11 plus its index in state 13.
          game.count = 2 + (arg - 0);
          GameState player = game.players[arg];
          compactRack(player);
          releaseMarkedTiles(player);
          GameScreen2.refreshTiles(player);
          return;
        }
        case 8:
          game.count = 5;
          return;
        case 9:
          return;
        case 10:
          return;
        case 11: {
          game.count = 9;
          for (int n = 0; n < (2 == game.delay2 ? 1 : 2); n++) {
            int index = n;
            GameState player = game.players[n];
            int change = 0;
            if (game.mode == 0) {
              // With mode 0 each player loses the sum of its own values. With two players, one
              // whose start index is 0 also gains the other's sum, so sums 0 and 5 give +5 and -5.
              change = 0 - sumValues(player);
              if (GameScreen2.tileCount(player) == 0) {
                final int playerCount = (2 == game.delay2) ? 1 : 2;
                if (playerCount > 1) {
                  // The player who went out also gets the others' remaining values.
                  int othersSum = 0;
                  for (int other = 0; other < (2 == game.delay2 ? 1 : 2); other++) {
                    if (index != other) {
                      othersSum += sumValues(game.players[other]);
                    }
                  }
                  change += othersSum;
                }
              }
            }
            // values keeps each player's mode from before this adjustment.
            game.values[index] = player.mode;
            player.mode += change;
          }
          for (int n = 0; n < (2 == game.delay2 ? 1 : 2); n++) {
            GameState player = game.players[n];
            if (!GameScreen2.isComputer(player)) {
              // Only players whose turn is not over offer their final mode to storeIfGreater.
              storeIfGreater(0, game.delay2, player.mode, GameScreen2.context.scene);
            }
          }
          return;
        }
        case 12:
          game.count = 10;
          return;
        case 13:
          game.count = 11 + (arg - 0);
          if (GameScreen2.isIdle(game.players[arg])) {
            int next = nextPlayer(arg, game);
            if (game.activeIndex == next) {
              runGameAction(14, GameScreen2.NO_ARGUMENT, game);
              return;
            }
            runGameAction(13, next, game);
          }
          return;
        case 14:
          game.count = 13;
          // No interpolation starts when delay2 is 2 or the game has ended. Otherwise 9 is passed
          // when the active child's turn is over, and 0 when it is not.
          if (game.delay2 != 2 && !isGameOver(game)) {
            int value = 0;
            int active = GameScreen2.findActiveChild(game);
            if (GameScreen2.isComputer(game.players[active])) {
              value = 9;
            }
            game.interpolate(value, GameScreen2.context.scene.level);
          }
          return;
        case 15:
          game.count = 14;
          break;
        default:
          break;
      }
    }

    // Moves the cursor by the given offset, keeping it on the 15x15 board.
    public static void moveCursor(int rowStep, int colStep, GameState board) {
      int row = board.position[0] + rowStep;
      int col = board.position[1] + colStep;
      // position[0] is the row and position[1] the column.
      if (row > 14) {
        row = 14;
      }
      if (row < 0) {
        row = 0;
      }
      if (col > 14) {
        col = 14;
      }
      if (col < 0) {
        col = 0;
      }
      GameScreen2.setCursor(row, col, board);
    }

    private static boolean bagHoldsRack(GameState game) {
      return tilesInBag(game.bag) >= 7;
    }

    // Returns 0 or 1 for the line the placed tiles lie on, or -1 if they form no line.
    private static int placementDirection(GameState board) {
      int direction = -1;
      // row and column place the tile; -1 in either means the first tile is not on the
      // board. Direction 1 means a shared row and 0 a shared column. The check stops at the first
      // empty slot.
      int row = board.tiles[0].row;
      int col = board.tiles[0].column;
      if (-1 != row && -1 != col) {
        if (board.tiles[1].letter != 32) {
          if (row == board.tiles[1].row) {
            direction = 1;
          } else if (col == board.tiles[1].column) {
            direction = 0;
          }
          // Two tiles that share neither row nor column give -1.
          if (direction != -1) {
            for (int k = 2; k < 7 && board.tiles[k].letter != 32; k++) {
              if (direction == 0) {
                if (col != board.tiles[k].column) {
                  return -1;
                }
              } else if (direction == 1 && row != board.tiles[k].row) {
                return -1;
              }
            }
          }
        } else if (row > 0 && !isEmptyAt(row - 1, col, board) || row < 14 && !isEmptyAt(row + 1, col, board)) {
          direction = 0;
        } else if (col > 0 && !isEmptyAt(row, col - 1, board) || col < 14 && !isEmptyAt(row, col + 1, board)) {
          direction = 1;
        } else {
          direction = 0;
        }
      }
      return direction;
    }

    private static void swapTiles(int first, int second, GameState player) {
      Actor tile = player.tiles[first];
      player.tiles[first] = player.tiles[second];
      player.tiles[second] = tile;
      GameScreen2.refreshTile(first, player.tiles[first]);
      GameScreen2.refreshTile(second, player.tiles[second]);
    }

    // Collects the letters standing after the given cell in its row.
    private static void fillSuffix(int row, int col, byte[] suffix, GameState board) {
      for (int i = 0; i < 16; i++) {
        suffix[i] = 32;
      }
      int i = 0;
      // Stops at column 14 or at the first empty cell. Letters at columns 6 and 7 with col 5 fill
      // suffix[0] and suffix[1].
      while (col + 1 < 15) {
        byte b = letterAt(row, col + 1, board);
        if (b == 32) {
          break;
        }
        suffix[i] = b;
        col++;
        i++;
      }
      suffix[i + 1] = 32;
    }

    public static boolean isRackFull(GameState player) {
      return GameScreen2.tileCount(player) == 7;
    }

    private static void applyPlayerAction(int action, int arg, GameState player) {
      GameState board = player.parent.board;
      switch (action) {
        case 0:
        case 1:
          markTile(arg, action == 0, player);
          return;
        case 2:
        case 3: {
          int selected = selectedTile(player);
          int step = action == 2 ? -1 : 1;
          if (1 == player.count2 && player.tiles[selected].flipped) {
            // Adding 7 keeps the index non-negative when stepping left, so slot 0 with step -1
            // gives 6.
            int neighbour = (7 + selected + step) % 7;
            // A held tile is swapped only when wrapping between slots 0 and 6 onto an empty slot.
            // Every other move goes through shiftTile.
            if (rackLetter(neighbour, player) == 32 && (selected == 0 && neighbour == 6 || selected == 6 && neighbour == 0)) {
              swapTiles(selected, neighbour, player);
              return;
            }
            GameScreen2.shiftTile(selected, neighbour, player);
            return;
          }
          int current = selectedTile(player);
          int direction = action == 2 ? -1 : 1;
          int target = (7 + current + direction) % 7;
          // Skip empty slots until an occupied one is found.
          for (int tries = 1; tries <= 7; tries++) {
            if (player.tiles[target].letter != 32) {
              break;
            }
            target = (7 + target + direction) % 7;
          }
          // If all seven slots are empty, the loop comes back round and the selection lands on the
          // direct neighbour of the current slot.
          GameScreen2.selectSlot(target, player);
          return;
        }
        case 4:
          GameScreen2.selectSlot(arg, player);
          return;
        case 5:
          swapTiles(selectedTile(player), arg, player);
          return;
        case 6:
          GameScreen2.shiftTile(selectedTile(player), arg, player);
          return;
        case 7: {
          // arg 1 sorts the rack, arg 0 shuffles it. The tiles laid this turn left their slots
          // empty: the others close up first, as the shuffle takes the leading run of tiles.
          compactRack(player);
          int tileCount = GameScreen2.tileCount(player);
          boolean[] used = new boolean[7];
          boolean swapped = true;
          for (int pass = 0; pass < 7 && swapped; pass++) {
            swapped = false;
            for (int k = 0; k < 6; k++) {
              boolean swap = true;
              int other = k + 1;
              byte current = rackLetter(k, player);
              byte next = rackLetter(other, player);
              if (1 == arg) {
                if (current == 32) {
                  swap = true;
                } else if (next == 32) {
                  swap = false;
                } else {
                  // Sorting swaps a pair when the left slot is empty, or when the right holds a
                  // letter and the left holds a blank or a higher letter. Letters end up first,
                  // ascending by their low six bits, then blanks (bit 0x40), then empty slots.
                  swap = (next & 0x40) == 0
                      && ((current & 0x40) != 0 || (byte) (current & 0x3F) > (byte) (next & 0x3F));
                }
              } else if (arg == 0 && current != 32) {
                // Shuffling never sets swap to false, so all seven passes run. A repeat pick moves
                // to the lowest unused slot below tileCount - 1. Because used is shared across
                // passes, once those slots are all taken a repeat pick stands.
                other = randomRange((short) 0, (short) (tileCount - 1));
                if (used[other]) {
                  for (int free = 0; free < tileCount - 1; free++) {
                    if (!used[free]) {
                      other = free;
                      used[free] = true;
                      break;
                    }
                  }
                } else {
                  used[other] = true;
                }
              }
              if (swap) {
                swapTiles(k, other, player);
                swapped = true;
              }
            }
          }
          return;
        }
        case 8:
          player.count2 = 3;
          return;
        case 9:
        case 10:
        case 11:
        case 12:
          GameScreen2.sendCommand(action, board);
          return;
        case 13: {
          byte symbol = player.tiles[arg].letter;
          short[] cell = GameScreen2.makePair(board.position);
          GameScreen2.placeTile(symbol, cell[0], cell[1], board);
          // A blank (bit 0x40) leaves the cursor in place; any other tile moves it on.
          if ((symbol & 0x40) == 0) {
            advanceCursor(board);
            return;
          }
          break;
        }
        case 14: {
          // The symbol is taken before the tile is detached and cleared. It goes back into rack
          // slot arg after board is compacted.
          byte symbol = GameScreen2.currentTile(board).letter;
          Actor tile = GameScreen2.currentTile(board);
          if (isVisible(tile)) {
            GameScreen2.hideActor(tile);
          }
          GameScreen2.resetActor(tile);
          compact(board);
          setRackLetter(arg, symbol, player);
          return;
        }
        case 15:
        case 16:
          return;
        case 17:
          advanceCursor(board);
          return;
        case 18:
          if (3 == player.limit) {
            // Return the exchanged letters to the bag; blanks are counted at index 26.
            int usedCount = nextFreeSlot(player);
            for (int k = 0; k < usedCount; k++) {
              GameState bag = player.parent.bag;
              byte held = player.bytes[k];
              byte letter = (byte) (held & 0x3F);
              if ((held & 0x40) != 0) {
                letter = 26;
              }
              bag.buffer[letter]++;
              player.bytes[k] = 32;
            }
          }
          player.count2 = 0;
          return;
        case 19:
          player.count2 = 2;
          break;
        case 20:
          player.count2 = 1;
          return;
        case 21:
          player.count2 = 2;
          return;
        case 22:
          if (!GameScreen2.hasPlacedTiles(board)) {
            player.count2 = 5;
            return;
          }
          break;
        case 23:
          if (!GameScreen2.hasPlacedTiles(board)) {
            player.count2 = 6;
            return;
          }
          break;
        case 24: {
          GameState game = player.parent;
          GameState boardState = game.board;
          // Only results 0 and 6 let the move go ahead. Any other result sets count2 to 7 and
          // returns, with nothing else changed but phase.
          player.phase = validatePlacement((GameState) null, boardState);
          if (player.phase != 0 && 6 != player.phase) {
            player.count2 = 7;
            return;
          }
          if (GameScreen2.isComputer(player)) {
            GameState placed = player.parent.board;
            int placedCount = laidTileCount(placed);
            for (int k = 0; k < placedCount; k++) {
              byte symbol = placed.tiles[k].letter;
              int slot = 0;
              while (slot < 7) {
                byte held = rackLetter(slot, player);
                // A blank on the board matches any blank in the rack, whatever its low bits hold.
                // Other tiles must match exactly, and each placed tile removes at most one rack
                // tile.
                boolean bothBlank = held != 32 && (held & 0x40) != 0 && (symbol & 0x40) != 0;
                if (!bothBlank && held != symbol) {
                  slot++;
                  continue;
                }
                GameScreen2.removeTile(slot, player);
                break;
              }
            }
          }
          if (6 == player.phase) {
            game.dirty = true;
          }
          GameState scoredBoard = player.parent.board;
          GameScreen stage = GameScreen2.context.scene;
          int total = 0;
          if (!GameScreen2.isComputer(player)) {
            for (int k = 0; k < wordCount(scoredBoard); k++) {
              short score = scoredBoard.wordScores[k];
              Bytes word = new Bytes(wordText(k, scoredBoard));
              int gameType = player.parent.delay2;
              if (score > GameScreen2.readScore(1, gameType, stage)) {
                storeIfGreater(1, gameType, score, stage);
                decodeBuffer(word, stage.bestWords[gameType]);
              }
              total += score;
            }
            storeIfGreater(2, player.parent.delay2, total, stage);
          }
          int placedCount = laidTileCount(boardState);
          for (int k = 0; k < placedCount; k++) {
            short[][] cells = boardState.cells;
            short row = (short) boardState.tiles[k].row;
            short[] line = cells[row];
            byte symbol = boardState.tiles[k].letter;
            short col = (short) boardState.tiles[k].column;
            line[col] = packCell(symbol, row, col, boardState);
          }
          // Each placed tile is extended in one orientation. The board is then flipped once and
          // only the first tile is extended in the other. The flip for phase 1 afterwards decides
          // which orientation the board is left in.
          if (placementDirection(boardState) == 1) {
            transpose(boardState);
          }
          byte[] prefix = new byte[16];
          byte[] suffix = new byte[16];
          for (int k = 0; k < 7 && boardState.tiles[k].letter != 32; k++) {
            updateWordEnds(boardState.tiles[k].row, boardState.tiles[k].column, prefix, suffix, boardState);
          }
          transpose(boardState);
          updateWordEnds(boardState.tiles[0].row, boardState.tiles[0].column, prefix, suffix, boardState);
          if (boardState.phase == 1) {
            transpose(boardState);
          }
          clearLaidTiles(true, boardState);
          player.limit = 1;
          // The old mode is kept in game.values before the board's word scores are added. Mode
          // 40 with word scores 12 and 8, the rest zero, becomes 60.
          game.values[game.activeIndex] = player.mode;
          player.mode = playScore(game.board) + player.mode;
          game.limit = -1;
          player.count2 = 8;
          return;
        }
        case 25: {
          player.count2 = 4;
          // limit 3 marks an exchange. Action 18 returns the letters in bytes to the bag only
          // while limit is 3.
          player.limit = 3;
          int tileCount = GameScreen2.tileCount(player);
          for (int k = 0; k < tileCount; k++) {
            if (player.tiles[k].flipped) {
              int slot = nextFreeSlot(player);
              player.bytes[slot] = rackLetter(k, player);
              GameScreen2.removeTile(k, player);
            }
          }
          compactRack(player);
          return;
        }
        case 26:
          player.count2 = 9;
          // Together with 3, limit 2 is one of the values that runGameAction 4 counts in count3.
          player.limit = 2;
          return;
        default:
          break;
      }
    }

    // Looks up the cost for a rack tile; blanks use the entry of letter 26.
    private static int costAt(int slot, int count, GameState player) {
      byte symbol = player.tiles[slot].letter;
      byte letter = (symbol & 0x40) != 0 ? 26 : symbol;
      // Each letter has two entries: count 1 takes the first, 2 or more the second. Letter 3 with
      // count 5 reads index 7. Blanks read 52 or 53, so costs needs 54 entries.
      int base = letter * 2;
      int offset = count < 2 ? count : 2;
      return player.costs[base + offset - 1];
    }

    public static void runPlayerAction(int event, int value, GameState player) {
        // A player of kind 5 only processes the event. Any other kind, on event 19, also resets its
        // search, connects to the game and moves to state 21.
        if (player.kind != 5) {
            applyPlayerAction(event, value, player);
            if (19 == event) {
                resetSearch(player);
                connect(player, GameScreen2.context.scene.game);
                GameScreen2.setPlayerAction(21, player);
            }
            return;
        }
        applyPlayerAction(event, value, player);
    }

    // counts, for the first tile of each letter, how many tiles in the rack share it (blanks match blanks)
    private static void countDuplicates(int[] counts, GameState player) {
        for (int slot = 0; slot < 7; slot++) {
            if (player.tiles[slot].letter != 32) {
                byte letter = player.tiles[slot].letter;
                int earlier;
                for (earlier = 0; earlier < slot; earlier++) {
                    byte other = player.tiles[earlier].letter;
                    // Bit 0x40 marks a blank, and any two blanks count as the same letter.
                    if (32 != other && (other & 0x40) != 0) {
                        int blank;
                        if ((letter & 0x40) != 0) {
                            blank = 1;
                        } else {
                            blank = 0;
                        }
                        if (blank != 0) {
                            break;
                        }
                    }
                    if (other == letter) {
                        break;
                    }
                }
                // Only the first slot of each letter gets a count, and the count includes that
                // slot itself. For the rack A, B, A the counts are 2, 1, 0.
                if (earlier >= slot) {
                    for (int later = slot; later < 7; later++) {
                        byte other = player.tiles[later].letter;
                        match: {
                            if (32 != other && (other & 0x40) != 0) {
                                int blank;
                                if ((letter & 0x40) != 0) {
                                    blank = 1;
                                } else {
                                    blank = 0;
                                }
                                if (blank != 0) {
                                    break match;
                                }
                            }
                            if (other != letter) {
                                continue;
                            }
                        }
                        counts[slot]++;
                    }
                }
            }
        }
    }

    public static int selectedTile(GameState player) {
        // Returns the first selected slot, or -1 when no tile is selected.
        int index = -1;
        for (int slot = 0; slot < 7; slot++) {
            if (player.tiles[slot].selected) {
                index = slot;
                break;
            }
        }
        return index;
    }

    public static void releaseMarkedTiles(GameState player) {
        for (int slot = 0; slot < 7; slot++) {
            if (isMarked(player.tiles[slot])) {
                GameScreen2.setActorFlag(false, player.tiles[slot]);
            }
        }
    }

    // walks the dictionary along a line, following board letters and trying rack tiles,
    // and keeps the best scoring play
    private static void recordMove(byte[] word, int node, int position, int line, boolean placed, int placedCount, boolean usedBlank, GameState dictionary, GameState player) {
        GameState board = player.parent.board;
        // An occupied cell must be taken as it stands, so the search follows its letter or gives
        // up. A play is never checked as complete while a board letter follows it, because that
        // letter would extend the word.
        if (position != 15 && !isEmptyAt(position, line, board)) {
            byte letter = letterAt(position, line, board);
            int childCount = GameScreen2.readBits(dictionary.data, node + 1, 5);
            int child = firstChild(node, childCount, dictionary);
            int index = 0;
            // Children sit in a row, each 5 bits of letter and then count bits of pointer, so the
            // stride is 5 + count.
            for (; index < childCount && child != -1; child += 5 + dictionary.count3, index++) {
                int matches;
                // Only the low six bits are compared, so a board letter carrying the 0x40 blank
                // bit still matches its plain dictionary letter.
                if ((byte) ((byte) GameScreen2.readBits(dictionary.data, child, 5) & 0x3f) == (byte) (letter & 0x3f)) {
                    matches = 1;
                } else {
                    matches = 0;
                }
                if (matches != 0) {
                    break;
                }
                // Reaching the last child without a match means the letter has no path from this
                // node, and the search stops.
                if (index >= childCount - 1) {
                    child = -1;
                    break;
                }
            }
            if (-1 != child) {
                int end = wordLength(word);
                word[end] = letter;
                word[end + 1] = 32;
                recordMove(word, GameScreen2.offsetFor(childPointer(child, dictionary), dictionary), position + 1, line, placed, placedCount, usedBlank, dictionary, player);
                // Only this one letter is cut back, and the space written over it ends the word
                // again for the caller.
                word[end] = 32;
            }
            return;
        }
        int end = wordLength(word);
        if (placed) {
            int terminal;
            if (GameScreen2.readBits(dictionary.data, node, 1) < 1) {
                terminal = 0;
            } else {
                terminal = 1;
            }
            if (terminal != 0) {
                // The word ends just before position, so with position 9 and a four-letter word
                // the play starts at 5.
                int start = position - end;
                GameState scoredBoard = player.parent.board;
                GameScreen2.placeWord(word, end, start, line, 0, false, player);
                int score = scorePlay(scoredBoard);
                int[] counts = new int[7];
                countDuplicates(counts, player);
                int bonusSum = 0;
                for (int slot = 0; slot < 7; slot++) {
                    if (counts[slot] != 0) {
                        bonusSum += costAt(slot, counts[slot], player);
                    }
                }
                // Only the first tile of each letter has a count, and the summed letter bonuses
                // are halved with integer division, so a sum of 7 gives 3.
                int bonus = bonusSum / 2;
                // Ties keep the earlier play. The cap and the word limit test the score alone,
                // while the bonus only helps rank plays.
                if (score + bonus > player.bestScore + player.bestBonus && score <= player.frame && wordCount(scoredBoard) <= player.index) {
                    byte[] best = player.buffer;
                    int i;
                    // At most 16 letters are copied and then a space, so buffer needs room for
                    // 17 bytes.
                    for (i = 0; i < 16 && 32 != word[i]; i++) {
                        best[i] = word[i];
                    }
                    best[i] = 32;
                    player.bestScore = score;
                    player.bestBonus = bonus;
                    // offset records the direction. position uses the same order as
                    // wordStarts in scorePlay: start first for direction 0, line first
                    // otherwise.
                    if (player.parent.board.phase == 0) {
                        player.offset = 0;
                        player.position[0] = (short) start;
                        player.position[1] = (short) line;
                    } else {
                        player.offset = 1;
                        player.position[0] = (short) line;
                        player.position[1] = (short) start;
                    }
                }
            }
        }
        if (position < 15) {
            int childCount = GameScreen2.readBits(dictionary.data, node + 1, 5);
            int child = firstChild(node, childCount, dictionary);
            int index = 0;
            for (; index < childCount && child != -1; child += 5 + dictionary.count3, index++) {
                byte letter = (byte) GameScreen2.readBits(dictionary.data, child, 5);
                byte played = letter;
                int slot = GameScreen2.findTileIndex(letter, true, player);
                // A letter is tried only when the cell accepts it and findTileIndex finds a rack slot
                // for it; -1 means the rack has none.
                if (hasBit(letter, position, line, board) && -1 != slot && randomRange((short) 1, (short) 100) >= 0) {
                    int blank;
                    if ((rackLetter(slot, player) & 0x40) != 0) {
                        blank = 1;
                    } else {
                        blank = 0;
                    }
                    if (blank != 0) {
                        played = withFlag(letter, true);
                    }
                    // At most one blank per play, because a blank tile is tried only while
                    // usedBlank is false.
                    if (blank == 0 || !usedBlank && placedCount >= 0) {
                        GameScreen2.takeTile(slot, player);
                        word[end] = played;
                        word[end + 1] = 32;
                        int next = GameScreen2.offsetFor(childPointer(child, dictionary), dictionary);
                        int nextPosition = position + 1;
                        int nextCount = placedCount + 1;
                        boolean blankUsed;
                        // Once a blank is laid, the flag stays true for every deeper step of this
                        // branch.
                        if (blank == 0 && !usedBlank) {
                            blankUsed = false;
                        } else {
                            blankUsed = true;
                        }
                        recordMove(word, next, nextPosition, line, true, nextCount, blankUsed, dictionary, player);
                        word[end] = 32;
                        // After the branch the slot gets the played letter back, so the next
                        // sibling letter sees a full rack.
                        setRackLetter(slot, played, player);
                    }
                }
                if (index >= childCount - 1) {
                    // The last child ends the walk, so the loop never reads past this node's list.
                    return;
                }
            }
        }
    }

    // moves the board's laid tiles to the front, empty slots to the back
    private static void compact(GameState board) {
        // tileLetterAt and scorePlay stop at the first empty slot, so tiles must come first. Order
        // is kept: _ A _ B becomes A B _ _.
        for (int slot = 0; slot < 7; slot++) {
            int filled;
            if (board.tiles[slot].letter != 32) {
                filled = 1;
            } else {
                filled = 0;
            }
            if (filled == 0) {
                for (int later = slot + 1; later < 7; later++) {
                    if (board.tiles[later].letter != 32) {
                        Actor tile = board.tiles[slot];
                        board.tiles[slot] = board.tiles[later];
                        board.tiles[later] = tile;
                        break;
                    }
                }
            }
        }
    }

    private static void resetSearch(GameState computer) {
        computer.buffer[0] = 32;
        computer.bestScore = 0;
        computer.bestBonus = 0;
        computer.searchPass = 0;
        computer.mode2 = 0;
        computer.count3 = 0;
        computer.delay2 = 0;
        computer.activeIndex = 0;
        // Each search draws a fresh score cap between this player's low and high bounds.
        computer.frame = randomRange((short) computer.lowestScoreCap, (short) computer.count);
        short pick = randomRange((short) 0, (short) 7);
        // pick comes from randomRange(0, 7), and initialize fills eight limits, indexes 0 to 7.
        computer.index = computer.values[pick];
    }

    public static boolean isFirstPlayerTurn(GameState game) {
        int turn = game.count2;
        int playerCount;
        if (2 == game.delay2) {
            playerCount = 1;
        } else {
            playerCount = 2;
        }
        // With one player, turn % 1 is always 0, so every turn counts as the first player's.
        if (turn % playerCount == 0) {
            return true;
        }
        return false;
    }

    // scores the tiles laid on the board: the main word, then every cross word
    private static int scorePlay(GameState board) {
        resetCells(board);
        board.limit = 0;
        int vertical;
        if (placementDirection(board) != 0) {
            vertical = 1;
        } else {
            vertical = 0;
        }
        // The flag is kept so the board is transposed back before returning. The two calls must
        // stay paired, or the board is left turned.
        int transposed = vertical;
        if (vertical != 0) {
            transpose(board);
        }
        int start = 15;
        int column = board.tiles[0].column;
        // This scan stops at the first empty slot and relies on a compacted rack. start becomes
        // the smallest row of any placed tile.
        for (int slot = 0; slot < 7 && board.tiles[slot].letter != 32; slot++) {
            if (start > board.tiles[slot].row) {
                start = board.tiles[slot].row;
            }
        }
        // The start then backs up over board letters touching the first tile, so the main word
        // begins at its true start.
        for (; start > 0 && !isEmptyAt(start - 1, column, board); start--) {}
        int position = start;
        int line = board.tiles[0].column;
        int wordIndex = 1;
        int wordMultiplier = 1;
        int tile = 0;
        int cellMultiplier = 1;
        int crossTotal = 0;
        if (board.phase == 0) {
            short[] target = board.wordStarts[0];
            copy(GameScreen2.makePair((short) start, (short) line), target);
        } else {
            short[] target = board.wordStarts[0];
            copy(GameScreen2.makePair((short) line, (short) start), target);
        }
        int letterIndex = 0;
        for (; position < 15; position++) {
            int occupied;
            if (!isEmptyAt(position, line, board)) {
                occupied = 1;
            } else {
                occupied = 0;
            }
            int fromBoard = occupied;
            if (occupied == 0) {
                // An empty cell needs a new tile, and the main word ends once the rack has none
                // left.
                if (tile >= 7) {
                    break;
                }
                int hasTile;
                if (board.tiles[tile].letter != 32) {
                    hasTile = 1;
                } else {
                    hasTile = 0;
                }
                if (hasTile == 0) {
                    break;
                }
            }
            // Letters already on the board count at face value, because premium cells act only
            // under new tiles.
            if (fromBoard != 0) {
                board.words[0][letterIndex] = letterAt(position, line, board);
                board.wordScores[0] = (short) (board.wordScores[0] + GameScreen2.letterValue(board.words[0][letterIndex], board.parent.bag));
            } else {
                int bonus = bonusAt(position, line, board);
                board.words[0][letterIndex] = board.tiles[tile].letter;
                int letterMultiplier = 1;
                cellMultiplier = 1;
                if (bonus != 0) {
                    // Bonus kinds 1 and 2 multiply the letter by 2 and 3. Kinds 3 and 4 multiply
                    // the whole word by 2 and 3.
                    if (bonus == 1) {
                        letterMultiplier = 2;
                    } else if (bonus == 2) {
                        letterMultiplier = 3;
                    } else if (bonus == 3) {
                        cellMultiplier = 2;
                    } else if (bonus == 4) {
                        cellMultiplier = 3;
                    }
                }
                board.wordScores[0] = (short) (board.wordScores[0] + GameScreen2.letterValue(board.tiles[tile].letter, board.parent.bag) * letterMultiplier);
                // A cross word exists only when the new tile touches a letter on either side
                // across the line.
                if (line + 1 < 15 && !isEmptyAt(position, line + 1, board) || line - 1 >= 0 && !isEmptyAt(position, line - 1, board)) {
                    int crossRow = position;
                    int crossWord = wordIndex;
                    int crossMultiplier = cellMultiplier;
                    int crossTile = tile;
                    int scanRow = position;
                    int crossStart = line;
                    int steps = 0;
                    // The backward scan is capped at 15 steps and stops at the board edge.
                    for (; steps < 15 && crossStart - 1 >= 0 && !isEmptyAt(scanRow, crossStart - 1, board); crossStart--, steps++) {}
                    int crossPosition = crossStart;
                    if (board.phase == 0) {
                        short[] target = board.wordStarts[crossWord];
                        copy(GameScreen2.makePair((short) crossRow, (short) crossStart), target);
                    } else {
                        short[] target = board.wordStarts[crossWord];
                        copy(GameScreen2.makePair((short) crossStart, (short) crossRow), target);
                    }
                    int crossLetter;
                    for (crossLetter = 0; crossLetter < 15 && crossPosition < 15; crossLetter++, crossPosition++) {
                        int crossOccupied;
                        if (!isEmptyAt(crossRow, crossPosition, board)) {
                            crossOccupied = 1;
                        } else {
                            crossOccupied = 0;
                        }
                        if (crossOccupied == 0) {
                            // In a cross word the only empty cell allowed is the one that gets the
                            // new tile. Any other gap ends the word.
                            if (board.tiles[crossTile].letter == 32 || line != crossPosition) {
                                break;
                            }
                            board.words[crossWord][crossLetter] = board.tiles[crossTile].letter;
                            // The new tile's letter bonus applies to the cross word too, and so
                            // does its word bonus below. One premium cell therefore counts in both
                            // words.
                            board.wordScores[crossWord] = (short) (board.wordScores[crossWord] + GameScreen2.letterValue(board.tiles[crossTile].letter, board.parent.bag) * letterMultiplier);
                        } else {
                            board.words[crossWord][crossLetter] = letterAt(crossRow, crossPosition, board);
                            board.wordScores[crossWord] = (short) (board.wordScores[crossWord] + GameScreen2.letterValue(board.words[crossWord][crossLetter], board.parent.bag));
                        }
                    }
                    if (board.phase == 0) {
                        short[] target = board.wordEnds[crossWord];
                        copy(GameScreen2.makePair((short) crossRow, (short) (crossPosition - 1)), target);
                    } else {
                        short[] target = board.wordEnds[crossWord];
                        copy(GameScreen2.makePair((short) (crossPosition - 1), (short) crossRow), target);
                    }
                    board.wordScores[crossWord] = (short) (board.wordScores[crossWord] * crossMultiplier);
                    board.words[crossWord][crossLetter] = 32;
                    // wordIndex still equals crossWord here, so this adds the cross score just
                    // multiplied.
                    crossTotal += board.wordScores[wordIndex];
                    wordIndex++;
                }
                tile++;
            }
            // Word multipliers compound: a double and a triple word cell in one play give ×6.
            wordMultiplier *= cellMultiplier;
            cellMultiplier = 1;
            letterIndex++;
        }
        if (board.phase == 0) {
            short[] target = board.wordEnds[0];
            copy(GameScreen2.makePair((short) (position - 1), (short) line), target);
        } else {
            short[] target = board.wordEnds[0];
            copy(GameScreen2.makePair((short) line, (short) (position - 1)), target);
        }
        // The 50 for using all seven tiles is added after the multiplier, so a 12-point word on a
        // double cell gives 24 + 50 = 74.
        board.wordScores[0] = (short) (board.wordScores[0] * wordMultiplier);
        // all seven tiles used
        if (tile == 7) {
            board.wordScores[0] += 50;
        }
        board.limit = tile;
        int total = crossTotal + board.wordScores[0];
        board.words[0][letterIndex] = 32;
        if (transposed != 0) {
            transpose(board);
        }
        return total;
    }

    private static void setFlag(int bit, boolean value, int row, int column, GameState board) {
        int mask = 1 << bit;
        // Only this bit changes, in the plane for the current direction. bit must lie between 0
        // and 31 for the shift.
        int cell = ~mask & board.crossChecks[board.phase][row][column];
        if (value) {
            cell |= mask;
        }
        board.crossChecks[board.phase][row][column] = cell;
    }

    private static boolean isGameOver(GameState state) {
        boolean over = false;
        if (GameScreen2.isStuck(state)) {
            over = true;
        }
        int single;
        if (2 == state.delay2) {
            single = 1;
        } else {
            single = 0;
        }
        GameState first = state.players[0];
        if (single != 0 && first.limit == 2) {
            over = true;
        }
        if (state.count3 >= 6) {
            over = true;
        }
        if (anyPlayerFinished(state)) {
            over = true;
        }
        if (GameScreen2.context.scene.cheats[2]) {
            over = true;
        }
        if (!((GameScreen) GameScreen2.context.scene).visible2) {
            int turn = state.count2;
            int playerCount;
            if (2 == state.delay2) {
                playerCount = 1;
            } else {
                playerCount = 2;
            }
            // Outside endless play the game ends when turn equals two rounds: 4 with two players,
            // 2 with one.
            if (turn == 2 * playerCount) {
                over = true;
            }
        }
        return over;
    }

    public static byte tileLetterAt(int row, int column, GameState board) {
        byte letter = 32;
        // Returns a space when no placed tile sits at the cell. The scan stops at the first empty
        // slot.
        for (int slot = 0; slot < 7 && board.tiles[slot].letter != 32; slot++) {
            if (board.tiles[slot].row == row && board.tiles[slot].column == column) {
                letter = board.tiles[slot].letter;
                break;
            }
        }
        return letter;
    }

    private static int childPointer(int child, GameState dictionary) {
        // The pointer follows the 5 letter bits and is count bits wide.
        return GameScreen2.readBits(dictionary.data, child + 5, dictionary.count3);
    }

    private static void setRackLetter(int slot, byte letter, GameState player) {
        player.tiles[slot].letter = letter;
    }

    private static boolean hasOccupiedNeighbor(int row, int column, GameState board) {
        if (row + 1 < 15 && !isEmptyAt(row + 1, column, board) || row - 1 >= 0 && !isEmptyAt(row - 1, column, board) || column + 1 < 15 && !isEmptyAt(row, column + 1, board)
                || column - 1 >= 0 && !isEmptyAt(row, column - 1, board)) {
            return true;
        }
        return false;
    }

    private static boolean anyPlayerFinished(GameState game) {
        int player = 0;
        while (true) {
            int playerCount;
            if (2 == game.delay2) {
                playerCount = 1;
            } else {
                playerCount = 2;
            }
            if (player >= playerCount) {
                return false;
            }
            if (GameScreen2.hasEmptyRack(game.players[player])) {
                return true;
            }
            player++;
        }
    }

    private static int firstChild(int node, int childCount, GameState dictionary) {
        int next = node + 1;
        int child;
        if (childCount == 0) {
            child = -1;
        } else {
            // Children follow the 1 terminal bit and the 5-bit count, so the first one starts at
            // node + 6. The result is -1 when there are none.
            child = next + 5;
        }
        return child;
    }

    public static int wordCount(GameState board) {
        int total = 0;
        // There are at most eight words: the main word plus one cross word for each of seven
        // tiles. Counting stops at the first empty word.
        for (int word = 0; word < 8 && board.words[word][0] != 32; word++) {
            total++;
        }
        return total;
    }

    public static int bonusAt(int row, int column, GameState board) {
        // The bonus kind sits from bit 7 up; for example a cell of 389 gives 389 >>> 7 = 3, a
        // double word cell in scorePlay.
        return (short) (board.cells[row][column] >>> 7);
    }

    public static boolean isLimited(GameState state) {
        // True only for count from 1 to 8. initialize sets count to 0 before any computer level
        // is loaded.
        if (state.count != 0 && state.count < 9 && 15 != state.count) {
            return true;
        }
        return false;
    }

    private static void addTile(byte letter, GameState player) {
        setRackLetter(GameScreen2.firstFreeSlot(player), letter, player);
    }

    public static boolean isBagEmpty(GameState bag) {
        if (tilesInBag(bag) <= 0) {
            return true;
        }
        return false;
    }

    private static int sumValues(GameState player) {
        int total = 0;
        for (int slot = 0; slot < 7; slot++) {
            if (32 != rackLetter(slot, player)) {
                GameState bag = player.parent.bag;
                total += GameScreen2.letterValue(rackLetter(slot, player), bag);
            }
        }
        return total;
    }

    private static void advanceCursor(GameState board) {
        int length = laidTileCount(board);
        int direction = placementDirection(board);
        short[] position = GameScreen2.makePair(board.position);
        short row = position[0];
        int targetRow = row;
        short column = position[1];
        int targetColumn = column;
        if (direction != -1) {
            int stepRow = 1;
            int stepColumn = 0;
            // The default step is down a row. The step goes across only when direction is 1 and
            // more than one tile is selected.
            if (direction == 1 && length > 1) {
                stepRow = 0;
                stepColumn = 1;
            }
            if (canStep(row, column, stepRow, stepColumn, board)) {
                targetRow = row + stepRow;
                targetColumn = column + stepColumn;
            } else if (length == 1 && canStep(row, column, 0, 1, board)) {
                targetColumn = column + 1;
            } else if (canStep(row, column, -stepRow, -stepColumn, board)) {
                targetRow = row - stepRow;
                targetColumn = column - stepColumn;
            } else if (length == 1 && canStep(row, column, 0, -1, board)) {
                targetColumn = column - 1;
            }
        }
        GameScreen2.setCursor(targetRow, targetColumn, board);
    }

    public static int laidTileCount(GameState board) {
        int length = 0;
        if (!GameScreen2.hasNoPlacedTiles(board)) {
            // lastTileIndex + 1 gives the length, and it is 0 when nothing is selected.
            length = lastTileIndex(board) + 1;
        }
        return length;
    }

    public static void resetPlacement(boolean value, GameState board) {
        markTiles(value, board);
        resetCells(board);
        board.limit = 0;
    }

    public static void refillRack(GameState player) {
        GameState bag = player.parent.bag;
        int free = 7 - GameScreen2.tileCount(player);
        int left = tilesInBag(bag);
        // Draws the smaller of the free slots and the tiles left. With 3 tiles in the rack and 2 in
        // the bag, it draws 2.
        for (int i = 0; i < free && i < left; i++) {
            addTile(GameScreen2.drawTile(bag), player);
        }
    }

    // looks at the cells just before and just after the run of letters through (row, column)
    private static void updateWordEnds(int row, int column, byte[] prefix, byte[] suffix, GameState board) {
        int start = column;
        short[] before = new short[2];
        before[0] = 32;
        before[1] = 32;
        for (; inBounds(row, start - 1) && start > 0 && letterAt(row, start - 1, board) != 32; start--) {}
        // When the run starts at column 0 there is no cell before it, so before keeps 32, 32.
        if (start != 0) {
            before[0] = (short) row;
            before[1] = (short) (start - 1);
        }
        short[] beforeCell = GameScreen2.makePair(before);
        short beforeRow = beforeCell[0];
        short beforeColumn = beforeCell[1];
        if (inBounds(beforeRow, beforeColumn)) {
            fillSuffix(beforeRow, beforeColumn, suffix, board);
            fillPrefix(beforeRow, beforeColumn, prefix, board);
            updateCross(prefix, suffix, beforeRow, beforeColumn, board);
        }
        short[] after = new short[2];
        after[0] = 32;
        after[1] = 32;
        // This scan moves column itself to the last letter of the run.
        for (; inBounds(row, column + 1) && letterAt(row, column + 1, board) != 32; column++) {}
        // Column 14 is the edge, so there is no cell after the run there.
        if (column < 14) {
            after[0] = (short) row;
            after[1] = (short) (column + 1);
        }
        short[] afterCell = GameScreen2.makePair(after);
        short afterRow = afterCell[0];
        short afterColumn = afterCell[1];
        if (inBounds(afterRow, afterColumn)) {
            fillSuffix(afterRow, afterColumn, suffix, board);
            fillPrefix(afterRow, afterColumn, prefix, board);
            updateCross(prefix, suffix, afterRow, afterColumn, board);
        }
    }

    private static void initialize(GameState game) {
        GameScreen stage = GameScreen2.context.scene;
        for (int i = 0; i < 3; i++) {
            stage.cheats[i] = false;
        }
        clearState(game);
        // the bag's tile counts, the letter values and the premium squares of entry 3
        loadTables(game);
        initBoard(game.board);
        game.dirty = false;
        game.ready = false;
        game.mode2 = 0;
        game.bonus = false;
        game.count = 0;
        game.players[0] = new GameState(game, 5);
        // The second player exists only when gameType is not 2, the one-player game.
        if (2 != game.delay2) {
            GameState[] players = game.players;
            GameState second;
            if (1 == game.delay2) {
                second = new GameState(game, 5);
            } else {
                second = new GameState(game, 2);
            }
            players[1] = second;
        }
        game.count2 = 0;
        game.count3 = 0;
        int player = 0;
        while (true) {
            int playerCount;
            if (2 == game.delay2) {
                playerCount = 1;
            } else {
                playerCount = 2;
            }
            if (player >= playerCount) {
                return;
            }
            game.values[player] = 0;
            if (GameScreen2.isComputer(game.players[player])) {
                // load the computer player's settings for its level
                GameState computer = game.players[player];
                GameState owner = computer.parent;
                Frame entry = getFrame(3, false, GameScreen2.context.scene);
                byte[] levels = (byte[]) GameScreen2.fetchResource(3, entry);
                int level = owner.offset;
                // The level table holds a low and high cap pair at level * 2. The eight word
                // limits for each level start at byte 6, so level 1 uses bytes 2 and 3 and then 14
                // to 21.
                computer.lowestScoreCap = levels[level * 2];
                computer.count = levels[level * 2 + 1];
                int offset = 6 + level * 8;
                for (int i = 0; i < 8; i++) {
                    computer.values[i] = levels[offset + i];
                }
                byte[] profile = (byte[]) GameScreen2.fetchResource(2, entry);
                // Exactly 54 profile bytes are copied, so both arrays need at least that many.
                for (int i = 0; i < 54; i++) {
                    computer.costs[i] = profile[i];
                }
            }
            player++;
        }
    }

	/**
	 * Loads the resources for this screen's kind into its fields. Kind 7 also recurses into
	 * messageScreen, partner and softKeyScreen, so those screens must already be set on it.
	 */
	public static void applyKind(GameScreen2 screen) {
		switch (screen.kind) {
			case 0:
				// Soft-key texts run from 123 to 141 (19 entries), which is the next index after
				// the last message resource in kind 3.
				Frame softKeyEntry = getFrame(29, true, GameScreen2.context.scene);
				for (int idx = 0; idx < 19; idx++) {
					screen.softKeyTexts[idx] = (Bytes) GameScreen2.fetchResource(123 + idx, softKeyEntry);
				}
				break;
			case 1:
			case 4:
			case 10:
				GameScreen2.bindTextPage(screen);
				break;
			case 2:
			case 6:
			case 8:
			case 9:
			case 11:
				setupListScreen(screen);
				break;
			case 3:
				Frame messageEntry = getFrame(29, true, GameScreen2.context.scene);
				// Messages use two consecutive resources each. For example, i = 28 reads 121 and 122,
				// so the 29x2 table covers 65 through 122.
				for (int i = 0; i < 29; i++) {
					for (int j = 0; j < 2; j++) {
						screen.messages[i][j] = (Bytes) GameScreen2.fetchResource(65 + i * 2 + j, messageEntry);
					}
				}
				screen.header = (Widget)GameScreen2.fetchResource(6, messageEntry);
				screen.bannerSprite = (Sprite)GameScreen2.fetchResource(36, messageEntry);
				screen.overlaySprite = (Sprite)GameScreen2.fetchResource(37, messageEntry);
				screen.cursorWidget = (Widget)GameScreen2.fetchResource(11, messageEntry);
				screen.endWidget = (Widget)GameScreen2.fetchResource(5, messageEntry);
				break;
			case 15:
				Frame scoreEntry = getFrame(29, true, GameScreen2.context.scene);
				screen.endWidget = (Widget)GameScreen2.fetchResource(14, scoreEntry);
				screen.bannerSprite = (Sprite)GameScreen2.fetchResource(38, scoreEntry);
				screen.tileImage = (Image2)GameScreen2.fetchResource(42, scoreEntry);
				screen.bgSprite = (Sprite)GameScreen2.fetchResource(59, scoreEntry);
				screen.boardLayer = (Sprite)GameScreen2.fetchResource(60, scoreEntry);
				screen.header = (Widget)GameScreen2.fetchResource(15, scoreEntry);
				screen.titleImage = (Image2)GameScreen2.fetchResource(41, scoreEntry);
				break;
		case 7:
			GameScreen2.bindLayout(screen);
			Entity sounds = screen.gameScreen.sounds;
			// The board sounds (entry 6) are loaded once and reused on later calls while kept.
			if (null == sounds.boardSoundFrame) {
				sounds.boardSoundFrame = getFrame(6, false, sounds.owner);
				readGroupItems(sounds.boardSoundFrame, 3, 16, 0, sounds);
			}
			GameState game = screen.game;
			screen.scoreRow = (Widget)GameScreen2.fetchResource(4, screen.layout);
			screen.pendingTicks = 5;
			screen.lockTicks = 14;
			screen.boardWidget = (Widget)GameScreen2.fetchResource(3, screen.layout);
			screen.boardView = new GameScreen2(screen.boardWidget, screen.gameScreen, screen.layout, 5);
			Widget boardWidget = screen.boardWidget;
			Image2 boardBorder = (Image2)GameScreen2.fetchResource(162, screen.layout);
			screen.panelFrames[0] = new Actor(boardWidget, boardBorder, 3);
			screen.panelFrames[1] = new Actor((Widget)GameScreen2.fetchResource(16, screen.layout), (Image2)GameScreen2.fetchResource(46, screen.layout), 3);
			screen.panelFrames[2] = new Actor((Widget)GameScreen2.fetchResource(25, screen.layout), (Image2)GameScreen2.fetchResource(47, screen.layout), 3);
			screen.panelFrames[3] = new Actor((Widget)GameScreen2.fetchResource(18, screen.layout), (Image2)GameScreen2.fetchResource(48, screen.layout), 3);
			// Must run before panelFrames[4] and panelFrames[8], which read messageScreen.cursorWidget
			// and messageScreen.endWidget filled by this call.
			applyKind(screen.messageScreen);
			Image2 lineBorder = (Image2)GameScreen2.fetchResource(53, screen.layout);
			screen.panelFrames[4] = new Actor(screen.messageScreen.cursorWidget, lineBorder, 3);
			// panelFrames 5, 6 and 7 come from resources 31, 32 and 33 and share lineBorder with
			// panelFrames[4]. index ends at 8.
			int index = 5;
			for (int i = 0; i < 3; i++) {
				Widget widget = (Widget)GameScreen2.fetchResource(31 + i, screen.layout);
				screen.panelFrames[index] = new Actor(widget, lineBorder, 3);
				index++;
			}
			// The same texcoords and backdrop are shared by panelFrames[8] and panelFrames[9].
			short[] dialogFill = makeTriple(93, 102, 127);
			Image2 dialogBorder = (Image2)GameScreen2.fetchResource(52, screen.layout);
			screen.panelFrames[index] = new Actor(screen.messageScreen.endWidget, dialogBorder, dialogFill, 3);
			// The index advances before the store, so this actor lands in panelFrames[9], right after
			// panelFrames[8].
			index++;
			screen.panelFrames[index] = new Actor((Widget)GameScreen2.fetchResource(30, screen.layout), dialogBorder, dialogFill, 3);
			screen.menuList = (Widget)GameScreen2.fetchResource(21, screen.layout);
			// Must run before panelFrames[10], which uses partner.header and partner.titleImage from
			// this call.
			applyKind(screen.partner);
			// panelFrames[10]
			index++;
			screen.panelFrames[index] = new Actor(screen.partner.header, screen.partner.titleImage, 3);
			screen.scroller = (Scroller)GameScreen2.fetchResource(61, screen.layout);
			addToQueue(screen.scroller, GameScreen2.context.scene.screen);
			Scroller scroller = screen.scroller;
			scroller.position = 0;
			scroller.stopped = true;
			Image2 softKeyBorder = (Image2)GameScreen2.fetchResource(45, screen.layout);
			Widget leftSoftKey = (Widget)GameScreen2.fetchResource(159, screen.layout);
			// panelFrames[11]
			index++;
			screen.panelFrames[index] = new Actor(leftSoftKey, softKeyBorder, 3);
			Widget rightSoftKey = (Widget)GameScreen2.fetchResource(160, screen.layout);
			// This fills panelFrames[12]. index then skips ahead to 13 for the slot loop.
			index++;
			screen.panelFrames[index] = new Actor(rightSoftKey, softKeyBorder, 3);
			index++;
			Image2 scorePanelBorder = (Image2)GameScreen2.fetchResource(49, screen.layout);
			for (int n = 0; n < 2; n++) {
				screen.scoreLabels[n] = (Sprite)GameScreen2.fetchResource(34 + n, screen.layout);
				screen.scorePanels[n] = (Widget)GameScreen2.fetchResource(19 + n, screen.layout);
				// Unlike the stores above, this stores at the old index and then increments. The
				// loop fills panelFrames[13] and panelFrames[14] and leaves index at 15.
				screen.panelFrames[index] = new Actor(screen.scorePanels[n], scorePanelBorder, 3);
				index++;
			}
			screen.bagWidget = (Widget)GameScreen2.fetchResource(13, screen.layout);
			// The last actor goes in panelFrames[15], so screen.panelFrames needs at least 16 entries.
			screen.panelFrames[index] = new Actor((Widget)GameScreen2.fetchResource(7, screen.layout), (Image2)GameScreen2.fetchResource(43, screen.layout), 3);
			screen.buttonBar = (Image2)GameScreen2.fetchResource(40, screen.layout);
			screen.iconImage = (Image2)GameScreen2.fetchResource(39, screen.layout);
			screen.parent4 = (Widget)GameScreen2.fetchResource(8, screen.layout);
			screen.sideImage = (Image2)GameScreen2.fetchResource(150, screen.layout);
			screen.rackImage = (Image2)GameScreen2.fetchResource(149, screen.layout);
			screen.bagImage = (Image2)GameScreen2.fetchResource(152, screen.layout);
			screen.trayImage = (Image2)GameScreen2.fetchResource(151, screen.layout);
			screen.panelImage = (Image2)GameScreen2.fetchResource(157, screen.layout);
			screen.frameImage = (Image2)GameScreen2.fetchResource(156, screen.layout);
			screen.tileImage = (Image2)GameScreen2.fetchResource(54, screen.layout);
			screen.counterImage = (Image2)GameScreen2.fetchResource(55, screen.layout);
			screen.titleImage = (Image2)GameScreen2.fetchResource(44, screen.layout);
			screen.iconSprite = (Sprite)GameScreen2.fetchResource(56, screen.layout);
			screen.highlightSprite = (Sprite)GameScreen2.fetchResource(57, screen.layout);
			screen.dragSprite = (Sprite)GameScreen2.fetchResource(58, screen.layout);
			screen.cursorWidget = (Widget)GameScreen2.fetchResource(22, screen.layout);
			applyKind(screen.softKeyScreen);
			screen.linkWidget = (Widget)GameScreen2.fetchResource(154, screen.layout);
			screen.endWidget = (Widget)GameScreen2.fetchResource(153, screen.layout);
			screen.bannerSprite = (Sprite)GameScreen2.fetchResource(155, screen.layout);
			screen.rackWidget = (Widget)GameScreen2.fetchResource(10, screen.layout);
			screen.header = (Widget)GameScreen2.fetchResource(23, screen.layout);
			screen.hintSprite = (Sprite)GameScreen2.fetchResource(28, screen.layout);
			screen.shadeSprite = (Sprite)GameScreen2.fetchResource(29, screen.layout);
			screen.pointerSprite = (Sprite)GameScreen2.fetchResource(26, screen.layout);
			screen.timerSprite = (Sprite)GameScreen2.fetchResource(27, screen.layout);
			screen.tileCursor = new Actor((byte) 0, 0, 2);
			GameScreen2.initTileCursor(screen.tileCursor);
			GameScreen2.attach(screen.rackWidget, screen.tileCursor);
			addToQueue(screen.tileCursor, GameScreen2.context.scene.screen);
			screen.badgeWidget = (Widget)GameScreen2.fetchResource(9, screen.layout);
			// Only when count is 0 or 1 and started is clear: a timer is set up and several widgets
			// move to x = 128 with their y kept, from where the timer's opening slides them back
			// (slideIn). Resources 16 and 13 are the same indices fetched above for panelFrames[1] and
			// bagWidget.
			if ((game.count == 0 || game.count == 1) && !game.started) {
				screen.timer = (Scroller)GameScreen2.fetchResource(62, screen.layout);
				Scroller timer = screen.timer;
				timer.position = 0;
				timer.stopped = true;
				// the slots of an earlier game's opening are free again
				for (int i = 0; i < timer.children.size(); i++) {
					timer.children.setElementAt(null, i);
				}
				Widget2 hintRow = (Widget)GameScreen2.fetchResource(16, screen.layout);
				slideIn((short) 128, hintRow.y, hintRow, screen);
				Widget2 sideBox17 = (Widget)GameScreen2.fetchResource(17, screen.layout);
				slideIn((short) 128, sideBox17.y, sideBox17, screen);
				Widget2 sideBox24 = (Widget)GameScreen2.fetchResource(24, screen.layout);
				slideIn((short) 128, sideBox24.y, sideBox24, screen);
				Widget2 sideBox12 = (Widget)GameScreen2.fetchResource(12, screen.layout);
				slideIn((short) 128, sideBox12.y, sideBox12, screen);
				Widget2 bagWidget = (Widget)GameScreen2.fetchResource(13, screen.layout);
				slideIn((short) 128, bagWidget.y, bagWidget, screen);
				// These two keep their x and get a fixed y instead.
				slideIn(screen.scoreRow.x, (short) -95, screen.scoreRow, screen);
				slideIn(screen.badgeWidget.x, (short) 145, screen.badgeWidget, screen);
				slideIn((short) 128, screen.linkWidget.y, screen.linkWidget, screen);
				slideIn((short) 128, screen.endWidget.y, screen.endWidget, screen);
			}
			break;
		case 12:
			setupListScreen(screen);
			screen.goalChoice = (Widget)GameScreen2.fetchResource(11, screen.layout);
			screen.levelChoice = (Widget)GameScreen2.fetchResource(12, screen.layout);
			break;
		case 14:
			GameScreen2.bindLayout(screen);
			break;
		default:
			GameScreen2.bindLayout(screen);
			// Entry 4 again, for sound slot 2, is loaded lazily and only on screen 3.
			if (3 == screen.screenId) {
				Entity soundSet = screen.gameScreen.sounds;
				if (null == soundSet.extraSoundFrame) {
					soundSet.extraSoundFrame = getFrame(4, true, soundSet.owner);
					readGroupItems(soundSet.extraSoundFrame, 2, 3, 0, soundSet);
				}
			}
			break;
		}
	}

	/**
	 * Returns whether the key was consumed. Kinds without a case here fall through to
	 * handleMenuAction.
	 */
	public static boolean handleKeyCode(int key, GameScreen2 screen) {
		switch (screen.kind) {
			case 7:
				{
					boolean handled = true;
					boolean result;
					// While an action is queued, every key reports as handled and nothing else
					// runs.
					if (screen.queuedAction != -1) {
						// an action is already queued
						result = true;
					} else {
						boolean isLeftSoftKey = 50 == key;
						// Keys 50 and 51 are routed by mode2. Key 25 queues an action, and any
						// other key is reported unhandled.
						if (!isLeftSoftKey && 51 != key) {
							if (25 == key) {
								// A count of 13 or more queues action 3, and anything lower queues
								// action 4.
								if (screen.game.count >= 13) {
									screen.actionFired = false;
									screen.queuedAction = 3;
								} else {
									screen.actionFired = false;
									screen.queuedAction = 4;
								}
								GameState game = screen.game;
								// players[activeIndex] must be non-null when key 25 arrives.
								addToQueue(game.players[game.activeIndex], GameScreen2.context.scene.screen);
							} else {
								handled = false;
							}
						} else {
							// For a mode2 outside 0..5, the key still reports as handled with no
							// effect.
							switch (screen.game.mode2) {
								case 0: {
									GameState game = screen.game;
									// Key 50 reports unhandled even when count is 14 or 6 and work
									// was done. Other counts do nothing.
									handled = false;
									if (isLeftSoftKey) {
										if (14 == game.count) {
											restartGame(screen);
										} else if (6 == game.count) {
											GameScreen2.setVisible(false, screen.partner.endWidget);
											if (!isDone(screen.scroller)) {
												screen.scroller.position = 0;
												screen.scroller.stopped = true;
											}
											runGameAction(10, GameScreen2.NO_ARGUMENT, game);
										}
									} else {
										// Re-enters with key 25 to queue an action. This works
										// because queuedAction is still -1 at this point.
										handleKeyCode(25, screen);
										handled = true;
									}
									break;
								}
								case 1: {
									GameState game = screen.game;
									// Only frame 10 with key 50 queues action 6. Everything else
									// is delegated to onDialogClosed.
									if (10 == game.frame && isLeftSoftKey) {
										screen.actionFired = false;
										screen.queuedAction = 6;
									} else {
										handled = onDialogClosed(isLeftSoftKey, screen);
									}
									break;
								}
								case 2: {
									GameState game = screen.game;
									GameState player = game.players[game.activeIndex];
									if (isLeftSoftKey) {
										if (3 == player.count2) {
											int flippedCount = 0;
											// Checks only the first 7 tiles, so the active child
											// needs at least 7 tiles.
											for (int j = 0; j < 7; j++) {
												if (player.tiles[j].flipped) {
													flippedCount++;
												}
											}
											if (flippedCount > 0) {
												showMessage(25, screen.messageScreen);
											} else {
												showMessage(22, screen.messageScreen);
												updateActionButton(screen);
											}
											GameScreen2.refreshTiles(player);
										} else {
											// Read before setPlayerAction runs, and the same value is
											// then passed to both runPlayerAction and handleAction.
											int slot = selectedTile(player);
											GameScreen2.setPlayerAction(21, player);
											GameScreen2.setScreenAction(21, screen);
											GameScreen2.refreshTiles(player);
											playSound(13, screen.gameScreen.sounds);
											runPlayerAction(13, slot, player);
											handleAction(13, slot, screen);
											updateSoftKeys(screen.softKeyScreen);
										}
									} else {
										releaseMarkedTiles(player);
										GameScreen2.setPlayerAction(21, player);
										GameScreen2.setScreenAction(21, screen);
									}
									handled = true;
									break;
								}
								case 3: {
									GameState game = screen.game;
									GameState board = game.board;
									GameState player = game.players[game.activeIndex];
									if (isLeftSoftKey) {
										updateEntities(screen);
										if (hasPending(board)) {
											int slot = GameScreen2.firstFreeSlot(player);
											runPlayerAction(14, slot, player);
											handleAction(14, slot, screen);
										} else if (screen.idleTicks < 500) {
											GameScreen2.setPlayerAction(20, player);
											GameScreen2.setScreenAction(20, screen);
										}
										screen.idleTicks = 0;
										screen.pointerState = 0;
									} else {
										updateEntities(screen);
										// Key 51 processes children first and then queues an
										// action through key 25.
										handleKeyCode(25, screen);
									}
									handled = true;
									break;
								}
								case 4:
									if (isLeftSoftKey) {
										GameState game = screen.game;
										GameState player = game.players[game.activeIndex];
										int row = screen.menuList.selectedIndex;
										GameScreen2.closeMenu(false, screen);
										// Row 0 or 1 emits its own index and ends the turn. Row 2
										// depends on bagHoldsRack, and row 3 on delay2 == 2. Other
										// rows do nothing.
										switch (row) {
											case 0:
											case 1:
												GameScreen2.setPlayerAction(20, player);
												runPlayerAction(7, row - 0, player);
												GameScreen2.resumeTurn(screen);
												break;
											case 2:
												if (bagHoldsRack(game)) {
													takeBackTiles(player);
													updateStatus(screen);
													GameScreen2.setPlayerAction(20, player);
													GameScreen2.setScreenAction(20, screen);
													showMessage(23, screen.messageScreen);
												} else {
													showMessage(21, screen.messageScreen);
												}
												break;
											case 3:
												if (game.delay2 == 2) {
													showMessage(26, screen.messageScreen);
												} else {
													showMessage(24, screen.messageScreen);
												}
												break;
											case 4:
												// the last row leaves the game for the main menu
												// (action 3, as the right soft key after the end)
												screen.actionFired = false;
												screen.queuedAction = 3;
												break;
											default:
												break;
										}
									} else {
										GameScreen2.closeMenu(true, screen);
									}
									handled = true;
									break;
								case 5:
									GameState game = screen.game;
									GameState player = game.players[game.activeIndex];
									// Runs for both keys in mode 5, before the key-specific step.
									updateEntities(screen);
									if (!isLeftSoftKey) {
										int slot = GameScreen2.firstFreeSlot(player);
										runPlayerAction(14, slot, player);
										handleAction(14, slot, screen);
									} else {
										GameScreen2.setPlayerAction(17, player);
										followCursor(screen);
										updateStatus(screen);
									}
									// Effect 21 plays for both keys once the key-specific step is
									// done.
									GameScreen2.setPlayerAction(21, player);
									GameScreen2.setScreenAction(21, screen);
									handled = true;
									break;
								default:
									break;
							}
						}
						result = handled;
					}
					return result;
				}
			case 2:
			case 6:
			case 8:
			case 9:
				return GameScreen2.dispatchAction(key, screen);
			case 1:
			case 4:
			case 10:
				return handlePageKey(key, screen);
			case 11:
				{
					boolean handled = true;
					// Keys 36 to 40 map in order to slots 0 to 4. The other keys go to
					// dispatchAction.
					switch (key) {
						case 36:
							// The slot check is stored on the context whichever branch runs.
							boolean musicOn = isOptionOn(0, screen);
							screen.gameScreen.musicOn = musicOn;
							if (musicOn) {
								playSound(0, screen.gameScreen.sounds);
							} else {
								GameScreen2.stopChannel(screen.gameScreen.sounds.channel);
							}
							break;
						case 37:
							boolean soundsOn = isOptionOn(1, screen);
							screen.gameScreen.soundsOn = soundsOn;
							if (soundsOn) {
								playSound(1, screen.gameScreen.sounds);
							} else {
								GameScreen2.stopChannel(screen.gameScreen.sounds.channel);
							}
							break;
						case 38:
							boolean vibrationOn = isOptionOn(2, screen);
							screen.gameScreen.vibrationOn = vibrationOn;
							if (vibrationOn) {
								vibrate(250, screen.gameScreen.sounds);
							} else {
								GameScreen2.disableVibration(GameScreen2.getDisplay());
							}
							break;
						case 39:
							screen.gameScreen.hintsOn = isOptionOn(3, screen);
							break;
						case 40:
							screen.gameScreen.valuesOn = isOptionOn(4, screen);
							break;
						default:
							handled = GameScreen2.dispatchAction(key, screen);
					}
					return handled;
				}
			case 12:
				{
					boolean handled = true;
					switch (key) {
						// Keys 41 and 43 only record the chosen list entries on the context.
						// Nothing reaches the game until key 44.
						case 41:
							int goal = ((Widget)GameScreen2.childAt(1, screen.goalChoice)).selectedIndex;
							screen.gameScreen.goal = goal;
							break;
						case 43:
							int level = ((Widget)GameScreen2.childAt(1, screen.levelChoice)).selectedIndex;
							screen.gameScreen.level = level;
							break;
						case 44:
							// Copies the recorded mode and offset into the game, marks it active
							// and unlocked, and then re-enters with key 26. That key matches no
							// case here, so it goes to dispatchAction.
							GameState game = screen.gameScreen.game;
							game.active = true;
							game.mode = screen.gameScreen.goal;
							game.offset = screen.gameScreen.level;
							game.locked = false;
							runGameAction(0, 1, game);
							handleKeyCode(26, screen);
							break;
						default:
							handled = GameScreen2.dispatchAction(key, screen);
					}
					return handled;
				}
			default:
				return GameScreen2.handleMenuAction(key, screen);
		}
	}

    // A leading 0 means an inline object, 1 means null, anything else refers to an
    // object exported by a dependency or already loaded from this entry.
    public static Object readObject(byte type, boolean readType, boolean shared, Frame entry) {
        short ref = GameScreen2.readShort(entry);
        Object result;
        if (ref == 0) {
            byte kind = type;
            if (readType) {
                kind = GameScreen2.readByte(entry);
            }
            // The slot is reserved before the payload is read, so a parent takes a lower index
            // than any object nested inside it. This keeps reference indexes equal to load order.
            // The value is stored only after it is fully read, so a reference to an object from
            // inside its own payload finds null.
            int slot = entry.nextObject;
            entry.nextObject = slot + 1;
            Object[] objects = entry.objects;
            Object value;
            switch (kind) {
                case -4:
                    value = new Short(GameScreen2.readShort(entry));
                    break;
                case -3:
                    value = new Byte(GameScreen2.readByte(entry));
                    break;
                case -2:
                    value = new Boolean(readBoolean(entry));
                    break;
                case 5:
                    value = new Integer(readInt(entry));
                    break;
                case 33:
                    // The block length is three bytes per counted entry plus four, so a count of
                    // 10 reads 34 bytes.
                    value = GameScreen2.readBlock(GameScreen2.readShort(entry) * 3 + 4, entry);
                    break;
                case 35:
                    {
                        Bytes text = new Bytes();
                        value = text;
                        short length = GameScreen2.readShort(entry);
                        text.data = null;
                        text.data = GameScreen2.readBlock(length, entry);
                        break;
                    }
                case 36:
                    {
                        ResourcePair sprite = new ResourcePair();
                        value = sprite;
                        sprite.data = (Base) readObject((byte) -89, true, false, entry);
                        sprite.frames = (Image2) readObject((byte) 37, true, false, entry);
                        if (sprite.data instanceof Buffers) {
                            sprite.frames.frameData = ((Buffers) sprite.data).frames;
                            short[] frames = sprite.frames.frameData;
                            // Frame data holds 8 shorts per frame, so 24 shorts give 3 frames. The
                            // last short of each frame, masked to 0..255, is the frame's id. The
                            // frame set shares the frame table's array rather than holding its own.
                            int frameCount = sprite.frames.frameData.length >> 3;
                            Buffers frameTable = (Buffers) sprite.data;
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
                        Image2 graphic = new Image2(2);
                        value = graphic;
                        assembleData(entry, graphic);
                        break;
                    }
                case 41:
                    value = GameScreen2.readData(entry);
                    break;
                case 43:
                    {
                        Image2 graphic = new Image2(1);
                        value = graphic;
                        assembleData(entry, graphic);
                        break;
                    }
                case 51:
                    {
                        Buffers frameTable = new Buffers();
                        value = frameTable;
                        frameTable.frames = (short[]) readObject((byte) 52, false, false, entry);
                        frameTable.lookup = new short[readInt(entry)];
                        frameTable.metrics = GameScreen2.readBlock(3, entry);
                        break;
                    }
                case 52:
                    // The count is in frames and each frame is 8 shorts.
                    value = readShortArray(GameScreen2.readShort(entry) << 3, entry);
                    break;
                case 53:
                    {
                        Image2 graphic = new Image2(1);
                        value = graphic;
                        assembleData(entry, graphic);
                        break;
                    }
                case 64:
                case 65:
                case 66:
                case 67:
                    {
                        Widget container = new Widget(kind - 64);
                        value = container;
                        container.readFrom(entry);
                        break;
                    }
                case 68:
                    {
                        Sprite widget = new Sprite(1);
                        value = widget;
                        loadSprite(entry, widget);
                        break;
                    }
                case 69:
                    {
                        Widget list = new Widget(0);
                        value = list;
                        loadList(entry, list);
                        break;
                    }
                case 70:
                    {
                        // a list whose selection moves (mode 2: GameState.scrollSelection)
                        Widget list = new Widget(2);
                        value = list;
                        loadList(entry, list);
                        break;
                    }
                case 71:
                    {
                        Image2 graphic = new Image2(0);
                        value = graphic;
                        assembleData(entry, graphic);
                        break;
                    }
                case 76:
                    {
                        Image2 graphic = new Image2(2);
                        value = graphic;
                        assembleData(entry, graphic);
                        break;
                    }
                case 83:
                    {
                        DataHolder sound = new DataHolder();
                        value = sound;
                        String mimeType;
                        // Codes with no known format, and any code outside 0..12, give
                        // "Undefined".
                        switch (readInt(entry)) {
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
                        sound.data = new Sound();
                        sound.data.mimeType = mimeType;
                        sound.data.data = GameScreen2.readData(entry);
                        break;
                    }
                case 85:
                    {
                        Interpolator track = new Interpolator(0);
                        value = track;
                        if (track.type != 0) {
                            GameScreen2.readMotionFull(entry, track);
                        } else {
                            GameScreen2.readMotion(entry, track);
                        }
                        break;
                    }
                case 86:
                    {
                        Interpolator track = new Interpolator(1);
                        value = track;
                        if (track.type != 0) {
                            GameScreen2.readMotionFull(entry, track);
                        } else {
                            GameScreen2.readMotion(entry, track);
                        }
                        break;
                    }
                case 88:
                    {
                        Scroller timeline = new Scroller(1);
                        value = timeline;
                        if (timeline.mode != 0) {
                            GameScreen2.readTimeline(entry, timeline);
                            // Only a timeline whose mode is nonzero carries a ranges array, read
                            // inline without a kind byte.
                            timeline.ranges = (short[]) readObject((byte) 89, false, false, entry);
                        } else {
                            GameScreen2.readTimeline(entry, timeline);
                        }
                        break;
                    }
                case 89:
                    value = readShortArray(GameScreen2.readShort(entry), entry);
                    break;
                case 90:
                    {
                        Image2 graphic = new Image2(3);
                        value = graphic;
                        assembleData(entry, graphic);
                        break;
                    }
                case 91:
                    {
                        Image2 graphic = new Image2(3);
                        value = graphic;
                        assembleData(entry, graphic);
                        break;
                    }
                case 93:
                    {
                        Palette palette = new Palette();
                        value = palette;
                        palette.count = readInt(entry);
                        int count = palette.count;
                        byte[] raw = new byte[count * 4];
                        GameScreen2.readFully(raw, 0, count * 4, entry.reader);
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
                        Sprite widget = new Sprite(2);
                        value = widget;
                        loadSprite(entry, widget);
                        break;
                    }
                case 97:
                    {
                        Sprite widget = new Sprite(3);
                        value = widget;
                        loadSprite(entry, widget);
                        break;
                    }
                case 98:
                    {
                        Sprite widget = new Sprite(0);
                        value = widget;
                        loadSprite(entry, widget);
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
            // itemCount; a null dependency uses up nothing. For example, with exports of 5 and
            // 3, ref 9 gives index 7, which is export 2 of the second dependency. Ref 12 gives
            // index 10, which falls through to this entry's objects[2].
            short index = (short) (ref - 2);
            int dependencyCount = entry.dependencyCount;
            for (int n = 0; n < dependencyCount; n++) {
                Frame dependency = entry.dependencies[n];
                if (dependency != null) {
                    if (index < dependency.itemCount) {
                        return dependency.items[index];
                    }
                    index -= dependency.itemCount;
                }
            }
            // An index past the objects loaded so far resolves to null rather than throwing.
            if (index < entry.objectCount) {
                result = entry.objects[index];
            } else {
                result = null;
            }
        }
        return result;
    }

    public static void handleAction(int action, int index, GameScreen2 screen) {
        GameState game = screen.game;
        GameState player = game.players[game.activeIndex];
        GameState board = game.board;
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
                layoutModePanels(screen);
                break;
            case 8:
                GameScreen2.focusPlayer(0, screen);
                layoutModePanels(screen);
                GameScreen2.setVisible(false, screen.messageScreen.header);
                resetRack(true, player);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                followCursor(screen);
                layoutModePanels(screen);
                break;
            case 13:
                {
                    Actor tile = player.tiles[index];
                    Actor target = GameScreen2.currentTile(game.board);
                    // A blank was laid: the special flag is read from the laid tile (player
                    // event 13 has already emptied the rack slot)
                    boolean special = (target.letter & 0x40) != 0;
                    Actor played = player.tiles[index];
                    // The animation starts from the played tile's absolute position (taken while
                    // it is still in the rack row) and runs to the target's slot position.
                    short[] from = GameScreen2.makePair(GameScreen2.makePair(absoluteX(played),
                            GameScreen2.absoluteY(played)));
                    GameScreen2.attach((Widget) null, tile);
                    GameScreen2.setVisible(false, tile);
                    if (isPlayable(target)) {
                        GameScreen2.attach(GameScreen2.childAt(0, screen.gameScreen), target);
                        Widget2 focus = screen.upperLayer;
                        Widget parent = target.host;
                        // Move the target right in front of the focused widget in the parent's chain
                        if (parent.lastChild != parent.firstChild && target != focus) {
                            GameScreen2.unlink(target, parent);
                            Widget2 previous = findPredecessor(focus, parent);
                            target.nextSibling = focus;
                            if (previous != null) {
                                previous.nextSibling = target;
                            } else {
                                parent.firstChild = target;
                            }
                        }
                        clipRegion(target);
                        GameScreen2.stopMotion(target);
                        short[] to = computeOffset(target.row, target.column, true, screen);
                        applyPosition(from, target);
                        GameScreen2.animateTo(to, 0, 0, 300, target);
                    }
                    if (special) {
                        Actor last = GameScreen2.currentTile(board);
                        // A blank applies an effect to the board's current tile even when no
                        // target was playable.
                        GameScreen2.setAction(withFlag((byte) 0, true), last);
                        game.mode2 = 5;
                    }
                    updateLabels(screen);
                    followCursor(screen);
                    layoutModePanels(screen);
                    break;
                }
            case 14:
                {
                    Actor tile = player.tiles[index];
                    if ((tile.letter & 0x40) != 0) {
                        GameScreen2.setAction(withFlag((byte) 26, true), tile);
                    }
                    GameScreen2.refreshTiles(player);
                    updateLabels(screen);
                    break;
                }
            case 20:
                {
                    resetRack(true, player);
                    game.mode2 = 2;
                    int first = -1;
                    // Slots whose code is 32 are skipped. If all seven slots are skipped, first
                    // stays -1 and is passed on as is.
                    for (int n = 0; n < 7; n++) {
                        if (rackLetter(n, player) != 32) {
                            first = n;
                            break;
                        }
                    }
                    GameScreen2.selectSlot(first, player);
                    layoutModePanels(screen);
                    updateLabels(screen);
                    break;
                }
            case 21:
                resetRack(true, player);
                game.mode2 = 3;
                layoutModePanels(screen);
                updateLabels(screen);
                GameScreen2.refreshTiles(player);
                break;
            case 22:
                // Only player status 5 clears the mode.
                if (5 == player.count2) {
                    game.mode2 = 0;
                }
                break;
            case 24:
                {
                    GameState current = screen.game;
                    GameState boardState = current.board;
                    Entity sounds = screen.gameScreen.sounds;
                    int duration = 0;
                    if (GameScreen2.isOpen(screen.laidTilesRow)) {
                        setHint(false, screen);
                        screen.busy = player.count2 == 8;
                    }
                    GameScreen2.setVisible(false, screen.messageScreen.header);
                    int sound;
                    if (player.count2 == 7) {
                        int result = player.phase;
                        // an unknown word (5) is explained by its message (9) while option 39 is
                        // on, as it is at first; else the round ends (the turn is lost:
                        // GameScreen2.stepTurn)
                        if (!screen.gameScreen.hintsOn && result == 5) {
                            onRoundEnd(screen);
                            screen.game.mode2 = 0;
                            layoutModePanels(screen);
                            clipRegion(screen.boardWidget);
                        } else {
                            showMessage(4 + player.phase, screen.messageScreen);
                        }
                        duration = 250;
                        sound = 3;
                    } else {
                        // The sound grows with the play's score: 50 picks 6, and 9 picks 1. A
                        // human side's play of all seven tiles overrides this and also asks
                        // for a vibration.
                        int score = playScore(boardState);
                        if (GameScreen2.isHumanSide(player) && boardState.limit == 7) {
                            duration = 250;
                            sound = 8;
                        } else if (score >= 75) {
                            sound = 7;
                        } else if (score >= 40) {
                            sound = 6;
                        } else if (score >= 20) {
                            sound = 5;
                        } else if (score >= 10) {
                            sound = 4;
                        } else {
                            sound = 1;
                        }
                        current.mode2 = 0;
                        layoutModePanels(screen);
                    }
                    // When vibration is on and a duration was set, the vibration replaces the
                    // sound rather than adding to it.
                    if (screen.gameScreen.vibrationOn && duration != 0) {
                        vibrate(duration, sounds);
                        break;
                    }
                    if (sound != -1) {
                        playSound(sound, sounds);
                    }
                    break;
                }
            case 25:
            case 26:
                {
                    // Action 25 always does a full reset; action 26 does a full reset except in
                    // game type 1.
                    boolean full = 25 == action || 1 != game.delay2;
                    resetRack(full, player);
                    game.mode2 = 0;
                    layoutModePanels(screen);
                    break;
                }
            default:
                break;
        }
        if (needsRepaint) {
            clipRegion(screen.boardWidget);
        }
        // the soft keys follow the mode the action leaves the board in
        updateLabels(screen);
    }

    public static void onRoundEnd(GameScreen2 screen) {
        GameState game = screen.game;
        GameState player = game.players[game.activeIndex];
        boolean local = GameScreen2.isHumanSide(player);
        int selected = 0;
        // In phases 10 to 12 the chosen player comes from closingPlayer. Otherwise it is the current
        // player in game type 1 and player 0 in any other game type.
        if (game.count != 10 && game.count != 11 && game.count != 12) {
            if (1 == game.delay2) {
                selected = game.activeIndex;
            }
        } else {
            selected = closingPlayer(game);
        }
        // Game type 2 has one player and every other type has two. The discard loop and the score
        // loop both use this count.
        int playerCount = 2 == game.delay2 ? 1 : 2;
        // In phase 1, every rack except the chosen player's is hidden.
        if (1 == game.count) {
            for (int n = 0; n < playerCount; n++) {
                GameState other = game.players[n];
                if (selected != n) {
                    hideRack(other);
                }
            }
            GameScreen2.showPlayer(selected, screen);
        } else if (4 == game.count) {
            GameState state = screen.game;
            if (GameScreen2.isHumanSide(state.players[state.activeIndex]) && GameScreen2.hasPlacedTiles(screen.game.board)) {
                GameState again = screen.game;
                if (2 == again.players[again.activeIndex].count2) {
                    GameState active = game.players[game.activeIndex];
                    // A deal is prepared only when the active player's own index is not positive.
                    // The state is copied from the application state either way.
                    if (active.activeIndex <= 0) {
                        refillRack(active);
                    }
                    connect(active, GameScreen2.context.scene.game);
                }
            }
        }
        // The panel falls back to 2 unless the selection is kept and the phase is below 13.
        if (game.dirty && game.count < 13) {
            if (game.count != 10 && game.count != 11 && game.count != 12) {
                GameScreen2.selectPanel(game.activeIndex, screen);
            } else {
                GameScreen2.selectPanel(selected, screen);
            }
        } else {
            GameScreen2.selectPanel(2, screen);
        }
        // This comes after the general panel choice so that phase 6 overrides it with the saved
        // panel and resets the sub-state and stage.
        if (6 == game.count) {
            int panel = game.index;
            game.phase = -1;
            game.limit = 0;
            GameScreen2.selectPanel(panel, screen);
        }
        for (int n = 0; n < playerCount; n++) {
            GameScreen2.setScore(n, game.values[n], screen);
        }
        // Focus is skipped only when phase is 8, game type is 1 and status is positive.
        if (8 != game.count || 1 != game.delay2 || game.count2 <= 0) {
            GameScreen2.focusPlayer(selected, screen);
        }
        GameScreen2.redrawScores(screen);
        // When the player is not local in phase 4, the tiles laid this turn are added to
        // laidTilesRow, leaving out code 32.
        if (!local && 4 == game.count) {
            GameState board = screen.game.board;
            for (int n = 0; n < 7; n++) {
                Actor tile = board.tiles[n];
                if (tile.letter != 32) {
                    GameScreen2.addLaidTile(screen.laidTilesRow, tile);
                }
            }
        }
        // Command 21 is set up for statuses 1 and 2 of the current player and for status 7; every
        // other case just clears the mode.
        if (local) {
            game.mode2 = 0;
        } else if (1 == game.players[game.activeIndex].count2) {
            GameScreen2.setPlayerAction(21, game.players[game.activeIndex]);
            GameScreen2.setScreenAction(21, screen);
        } else if (2 == game.players[game.activeIndex].count2) {
            GameScreen2.setScreenAction(21, screen);
        } else if (player.count2 == 7) {
            GameScreen2.setPlayerAction(21, player);
            GameScreen2.setScreenAction(21, screen);
        } else {
            game.mode2 = 0;
        }
        // The busy flag is cleared before the refresh and repaint so they see the screen as idle.
        screen.busy = false;
        layoutModePanels(screen);
        clipRegion(screen.boardWidget);
        setHint(GameScreen2.isOpen(screen.laidTilesRow), screen);
    }

    public static boolean onMenu(int command, GameScreen2 screen) {
        GameScreen gameScreen = screen.gameScreen;
        GameState game = gameScreen.game;
        boolean handled = true;
        // A new command is first remembered and run after the screen transition
        if (command != 0 && screen.pendingCommand == 0) {
            saveSelection((Widget) screen.scrollList, GameScreen2.context.scene.game);
            screen.scrollList.visible = false;
            screen.pendingCommand = command;
            swapPendingList(GameScreen2.context.scene, GameScreen2.context.scene);
            return true;
        }
        switch (command) {
            case 2:
                swapPendingList(GameScreen2.context.scene, GameScreen2.context.scene);
                screen.running = false;
                // Exit code 0 ends the screen from command 2, code 1 from command 23, and code 2
                // from commands 5 to 7.
                screen.exitCode = 0;
                break;
            case 3:
                decodeInstruction(4, gameScreen);
                break;
            case 4:
                decodeInstruction(5, gameScreen);
                break;
            case 5:
            case 6:
            case 7:
                {
                    for (int n = 0; n < 2; n++) {
                        game.players[n] = null;
                    }
                    game.count = 15;
                    // Commands 5, 6 and 7 become game types 0, 1 and 2, after both player slots
                    // are cleared. Game type 0, and any game type in restricted mode, ends the
                    // screen with exit code 2.
                    int type = command - 5;
                    game.delay2 = type;
                    if (((GameScreen) GameScreen2.context.scene).visible2) {
                        if (type == 2) {
                            decodeInstruction(11, gameScreen);
                        } else if (type == 1) {
                            decodeInstruction(10, gameScreen);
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
                decodeInstruction(23, gameScreen);
                break;
            case 9:
                if (((GameScreen) GameScreen2.context.scene).visible2) {
                    decodeInstruction(12, gameScreen);
                    break;
                }
                decodeInstruction(25, gameScreen);
                break;
            case 10:
                decodeInstruction(7, gameScreen);
                break;
            case 11:
                decodeInstruction(6, gameScreen);
                break;
            case 12:
                {
                    if (matchUrl(new Tokens()) == 1) {
                        decodeInstruction(9, gameScreen);
                        break;
                    }
                    getSharedPool();
                    onMenu(13, screen);
                    break;
                }
            case 13:
                {
                    Tokens tokens = new Tokens();
                    int platform = matchUrl(tokens);
                    boolean opened;
                    // A link is tried only on platform types 2 and 3. A configured value equal to
                    // the "NULL" entry counts as no link. On platform type 3 a failed or skipped
                    // link shows screen 9 instead.
                    if (platform != 2 && platform != 3) {
                        opened = false;
                    } else {
                        Entity pool = getSharedPool();
                        Bytes url = GameScreen2.toBytes(GameScreen2.getAppProperty("MoreGames_WAP_URI"));
                        if (GameScreen2.bytesEqual(GameScreen2.toBytes("NULL"), url)) {
                            opened = false;
                        } else {
                            opened = GameScreen2.openUrl(url, true, pool);
                        }
                    }
                    if (!opened && matchUrl(tokens) == 3) {
                        decodeInstruction(9, gameScreen);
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
                decodeInstruction(10, gameScreen);
                break;
            case 15:
                decodeInstruction(11, gameScreen);
                break;
            case 16:
                decodeInstruction(12, gameScreen);
                break;
            case 17:
                decodeInstruction(13, gameScreen);
                break;
            case 18:
                decodeInstruction(14, gameScreen);
                break;
            case 19:
                {
                    GameScreen2.openUrl(GameScreen2.toBytes(GameScreen2.context.app.exitUrl), false,
                            getSharedPool());
                    screen.idleTicks = 0;
                    // This is the only command that clears the pending command and the timer.
                    screen.pendingCommand = 0;
                    screen.busy = false;
                    break;
                }
            case 21:
                if (((GameScreen) GameScreen2.context.scene).visible2) {
                    decodeInstruction(14, gameScreen);
                    break;
                }
                decodeInstruction(16, gameScreen);
                break;
            case 22:
                if (((GameScreen) GameScreen2.context.scene).visible2) {
                    decodeInstruction(13, gameScreen);
                    break;
                }
                decodeInstruction(17, gameScreen);
                break;
            case 23:
                screen.running = false;
                screen.exitCode = 1;
                break;
            case 24:
                decodeInstruction(30, gameScreen);
                break;
            case 25:
                decodeInstruction(24, gameScreen);
                break;
            case 26:
                if (gameScreen.locked2) {
                    decodeInstruction(29, gameScreen);
                    break;
                }
                decodeInstruction(30, gameScreen);
                break;
            case 27:
                if (((GameScreen) GameScreen2.context.scene).visible2) {
                    decodeInstruction(4, gameScreen);
                    break;
                }
                decodeInstruction(18, gameScreen);
                break;
            case 28:
                decodeInstruction(22, gameScreen);
                break;
            case 29:
                {
                    clearCounters(gameScreen);
                    onMenu(2, screen);
                    break;
                }
            case 30:
                decodeInstruction(19, gameScreen);
                break;
            case 31:
                handled = onMenu(26, screen);
                break;
            case 32:
                game.count = 0;
                game.active = true;
                // The screen shown depends on the game type, so game types 0 to 2 show screens 26
                // to 28.
                decodeInstruction(26 + game.delay2, gameScreen);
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
        screen.game.mode2 = 1;
        layoutModePanels(screen.owner);
        GameScreen2.setVisible(false, screen.header);
        screen.game.frame = messageId;
        Bytes title = screen.messages[messageId][0];
        Bytes body = screen.messages[messageId][1];
        Bytes text = body;
        // For these ids the shown text is the body with the placeholder replaced by an optional
        // phrase followed by an optional number. For every other id the body is shown unchanged.
        if (messageId == 3 || messageId == 1 || messageId == 13 || messageId == 15 || messageId == 16
                || messageId == 18 || messageId == 20 || messageId == 30 || messageId == 27 || messageId == 28) {
            Bytes composed = new Bytes();
            text = composed;
            Frame entry = getFrame(29, true, GameScreen2.context.scene);
            GameState game = screen.game;
            int phrase = -1;
            int number = -1;
            if (1 == messageId) {
                if (GameScreen2.isHumanSide(game.players[game.activeIndex])) {
                    phrase = 0;
                } else {
                    phrase = 1;
                    // Player numbers are shown counting from 1, so player index 0 is shown as 1.
                    number = game.activeIndex + 1;
                }
            } else if (30 == messageId) {
                phrase = 2;
                number = game.activeIndex + 1;
            } else if (18 == messageId) {
                int other = GameScreen2.otherPlayer(game);
                if (GameScreen2.isHumanSide(game.players[other])) {
                    phrase = 3;
                } else {
                    phrase = 4;
                    number = GameScreen2.otherPlayer(game) + 1;
                }
            } else if (3 == messageId) {
                number = tilesLeft(game.players[game.activeIndex]);
            } else if (13 == messageId) {
                number = 6;
            } else if (15 == messageId) {
                if (3 == game.mode) {
                    number = 8;
                } else {
                    number = 12;
                }
            } else if (16 == messageId) {
                if (1 == game.mode) {
                    number = 75;
                } else {
                    number = 150;
                }
            } else if (20 == messageId) {
                number = game.players[0].mode;
            } else if (27 == messageId || 28 == messageId) {
                int partner = nextPlayer(game.activeIndex, game);
                number = GameScreen2.score(game.players[partner]);
            }
            // The body text marks the insertion point with the number 999
            Bytes placeholder = new Bytes(999);
            int at = indexOf(placeholder, body);
            GameScreen2.append(GameScreen2.substring(0, at, body).data, composed);
            if (phrase >= 0) {
                // The phrases are objects 142 to 146 of entry 29, chosen by the phrase index 0 to
                // 4.
                GameScreen2.append(((Bytes) GameScreen2.fetchResource(142 + phrase, entry)).data, composed);
            }
            // Message 20 always inserts its number, even a negative one. Any other message skips a
            // negative number, so a body "Player 999 wins" with number 2 and no phrase becomes
            // "Player 2 wins".
            if (number >= 0 || 20 == messageId) {
                GameScreen2.append(new Bytes(number).data, composed);
            }
            GameScreen2.append(
                    GameScreen2.substring(at + GameScreen2.length(placeholder.data), -1, body).data, composed);
        }
        setText(title, screen.bannerSprite);
        short width = screen.header.width;
        short height;
        // A dialog with no body is its title height plus 16.
        if (text == null) {
            height = (short) (16 + screen.bannerSprite.height);
        } else {
            setText(text, screen.overlaySprite);
            // The separator sits 8 below the title's height, and the body starts 4 below the
            // separator, with 8 more below the body. A title of 12 and a body of 30 give a
            // separator at 20, a body at 24 and a height of 62.
            short titleBottom = (short) (8 + screen.bannerSprite.height);
            short bodyTop = (short) (titleBottom + 1 + 3);
            height = (short) (bodyTop + screen.overlaySprite.height + 8);
            setCoords(screen.overlaySprite.x, bodyTop, screen.overlaySprite);
            setCoords(screen.cursorWidget.x, titleBottom, screen.cursorWidget);
        }
        Widget2 dialog = screen.header;
        // The dialog and its frame are both sized from the same width and height, so they stay the
        // same size.
        short[] size = GameScreen2.makePair(width, height);
        setSize(size[0], size[1], (Widget) dialog);
        Widget2 frame = screen.endWidget;
        short[] frameSize = GameScreen2.makePair(width, height);
        setSize(frameSize[0], frameSize[1], (Widget) frame);
        Widget box = screen.header;
        // The dialog is centered in a 128 by 145 area using its fitted size, so 100 by 62 is
        // placed at 14, 41.
        box.x = (short) (0 + (128 - box.width >> 1));
        box.y = (short) (0 + (145 - box.height >> 1));
        GameScreen2.setVisible(true, screen.header);
        clipRegion(screen.owner.boardWidget);
        updateLabels(screen.owner);
    }

    public static void updateSoftKeys(GameScreen2 screen) {
        int rightKeyTextId = 13;
        int leftKeyTextId = 13;

        GameState active = screen.game.players[screen.game.activeIndex];
        switch (screen.game.mode2) {
            case 0:
                rightKeyTextId = 11;
                if (14 == screen.game.count) {
                    leftKeyTextId = 4;
                    rightKeyTextId = 10;
                }
                break;
            case 1: {
                leftKeyTextId = 1;
                rightKeyTextId = 11;
                int frame = screen.game.frame;
                if (26 == frame) {
                    leftKeyTextId = 6;
                    rightKeyTextId = 9;
                } else if (24 == frame || 25 == frame) {
                    leftKeyTextId = 17;
                    rightKeyTextId = 18;
                } else if (22 == frame || 21 == frame || (frame >= 4 && frame <= 10)) {
                    if (10 == frame) {
                        leftKeyTextId = 17;
                        rightKeyTextId = 18;
                    } else {
                        leftKeyTextId = 13;
                        rightKeyTextId = 9;
                    }
                } else if (1 == frame) {
                    leftKeyTextId = 7;
                } else if (23 == frame) {
                    rightKeyTextId = 9;
                } else if (12 == frame || 14 == frame || 13 == frame || 15 == frame || 16 == frame || 33 == frame || 34 == frame || 17 == frame) {
                    leftKeyTextId = 2;
                } else if (30 == frame) {
                    leftKeyTextId = 2;
                } else if (18 == frame || 19 == frame || 20 == frame) {
                    leftKeyTextId = 3;
                    rightKeyTextId = 10;
                }
                break;
            }
            case 2:
                if (3 == active.count2) {
                    leftKeyTextId = 8;
                    rightKeyTextId = 12;
                } else {
                    // PLACE only where the board mode offers PICK: no letter, no tile laid there
                    GameState board = screen.game.board;
                    short[] point = GameScreen2.makePair(board.position);
                    leftKeyTextId = !hasPending(board) && isEmptyAt(point[0], point[1], board) ? 16 : 13;
                    rightKeyTextId = 9;
                }
                break;
            case 3: {
                GameState board = screen.game.board;
                rightKeyTextId = 11;
                short[] point = GameScreen2.makePair(board.position);
                boolean pending = hasPending(board);

                if (!pending && isEmptyAt(point[0], point[1], board) && !GameScreen2.allSlotsEmpty(active)) {
                    leftKeyTextId = 14;
                } else if (pending) {
                    leftKeyTextId = 15;
                } else {
                    leftKeyTextId = 13;
                }
                break;
            }
            case 4:
                leftKeyTextId = 5;
                rightKeyTextId = 9;
                break;
            case 5:
                leftKeyTextId = 5;
                rightKeyTextId = 12;
                break;
            default:
                break;
        }

        if (screen.leftKeyTextId != leftKeyTextId) {
            screen.leftKeyTextId = leftKeyTextId;
            GameScreen2.setSoftKeyText(false, screen.softKeyTexts[leftKeyTextId], screen.owner);
            GameScreen2.setSoftKeyVisible(false, 13 != leftKeyTextId, screen.owner);
        }
        if (screen.rightKeyTextId != rightKeyTextId) {
            screen.rightKeyTextId = rightKeyTextId;
            GameScreen2.setSoftKeyText(true, screen.softKeyTexts[rightKeyTextId], screen.owner);
            GameScreen2.setSoftKeyVisible(true, 13 != rightKeyTextId, screen.owner);
        }

        GameScreen2 main = screen.owner;
        int mode = main.game.mode2;
        GameState mainActive = main.game.players[main.game.activeIndex];
        boolean showPrimary = mode == 3 || mode == 4 || (mode == 2 && 3 != mainActive.count2);
        boolean showSecondary = mode == 2 || mode == 3 || mode == 5;
        GameScreen2.setVisible(showPrimary, main.primaryPanel);
        GameScreen2.setVisible(!showPrimary, main.primaryHint);
        GameScreen2.setVisible(showSecondary, main.secondaryPanel);
        GameScreen2.setVisible(!showSecondary, main.secondaryHint);
    }

    public static Frame getFrame(int index, boolean queued, GameScreen stage) {
        Frame entry = stage.entries[index];
        if (entry == null) {
            switch (index) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    entry = createNode(index, 0, -1, -1, stage);
                    break;
                case 3:
                    entry = createNode(index, 0, -1, -1, stage);
                    break;
                case 7:
                    entry = createNode(index, 0, -1, -1, stage);
                    break;
                case 8:
                    entry = createNode(index, 2, 7, 5, stage);
                    break;
                case 14:
                    entry = createNode(index, 1, 4, -1, stage);
                    break;
                case 15:
                case 16: {
                    int id = -1;
                    if (15 == index) {
                        id = 15;
                    } else if (16 == index) {
                        id = 16;
                    }
                    entry = createNode(id, 0, -1, -1, stage);
                    break;
                }
                case 17:
                    entry = createNode(index, 1, 8, -1, stage);
                    break;
                case 18:
                case 20:
                case 22:
                case 23:
                case 24:
                case 26:
                case 27:
                case 28:
                    entry = createNode(index, 3, 8, 17, 15, -1, stage);
                    break;
                case 19:
                case 25:
                    entry = createNode(index, 4, 8, 17, 15, 3, stage);
                    break;
                case 21:
                    entry = createNode(index, 4, 8, 17, 15, 10, stage);
                    break;
                case 29:
                    entry = createNode(index, 6, 8, 16, 0, 1, 2, 6, stage);
                    break;
                default:
                    break;
            }
        }
        Frame[] entries = stage.entries;
        Frame loaded = entry;
        boolean busy = entry.phase != 6 && entry.phase != 0;
        if (!busy && !GameScreen2.isLoaded(loaded)) {
            if (GameScreen2.lowMemory) {
                Runtime.getRuntime().gc();
            }
            if (queued) {
                Vector pending = GameScreen2.context.loadQueue;
                loaded.phase = 1;
                pending.addElement(loaded);
            } else {
                loaded.phase = 1;
                loadFrame(loaded);
            }
        }
        loaded.depth = 0;
        entries[index] = loaded;
        return stage.entries[index];
    }

    private static void layoutMoveArrow(GameScreen2 screen) {
        GameState board = screen.game.board;
        short[][] fromCells = board.wordEnds;
        int phase = screen.game.phase;
        short[] from = GameScreen2.makePair(fromCells[phase]);
        short[] to = GameScreen2.makePair(board.wordStarts[phase]);
        GameScreen2 boardView = screen.boardView;
        short fromX = from[0];
        short fromY = from[1];
        short toX = to[0];
        short toY = to[1];
        Actor arrow = (Actor) GameScreen2.childAt(0, boardView.arrowWidget);
        GameScreen2.setImage(boardView.arrowFrame, arrow);
        short[] start = GameScreen2.makePair(computeOffset(fromX, fromY, true, boardView.owner));
        short[] end = GameScreen2.makePair(computeOffset(toX, toY, true, boardView.owner));
        short[] origin = GameScreen2.makePair(GameScreen2.screenOrigin(boardView.owner.infoLabel));
        short[] shifted = GameScreen2.makePair((short) (end[0] + origin[0]), (short) (end[1] + origin[1]));
        short width = (short) (shifted[0] - start[0]);
        short height = (short) (shifted[1] - start[1]);
        short arrowWidth = width;
        short arrowHeight = height;
        short[] position = GameScreen2.makePair(start[0], start[1]);
        short[] arrowOffset = GameScreen2.makePair((short) 0, (short) 0);

        // the arrow is a thin bar along the axis of the move
        if (fromX == toX) {
            arrowWidth = 3;
            arrowOffset[0] = 1;
        } else {
            arrowHeight = 3;
            arrowOffset[1] = 1;
        }

        Widget path = boardView.pathWidget;
        short[] pathSize = GameScreen2.makePair(width, height);
        setSize(pathSize[0], pathSize[1], path);
        Widget arrowWidget = boardView.arrowWidget;
        short[] arrowSize = GameScreen2.makePair(arrowWidth, arrowHeight);
        setSize(arrowSize[0], arrowSize[1], arrowWidget);
        applyPosition(position, boardView.pathWidget);
        applyPosition(arrowOffset, boardView.arrowWidget);
        GameScreen2.setVisible(false, boardView.infoWidget);
        GameScreen2.setVisible(false, boardView.cursorWidget);
        GameScreen2.setVisible(false, boardView.highlightWidget);
        GameScreen2.setVisible(true, boardView.pathWidget);
        GameScreen2.setVisible(false, screen.arrowWidget);
        screen.inputState.visible = false;
    }

    private static void layoutModePanels(GameScreen2 screen) {
        GameState game = screen.game;
        GameState active = game.players[game.activeIndex];
        GameState board = game.board;
        int mode = screen.game.mode2;
        switch (mode) {
            case 0:
            case 1:
                GameScreen2.refreshTiles(active);
                break;
            case 2: {
                int tileIndex = selectedTile(active);
                GameScreen2.showTile(active.tiles[tileIndex], screen);
                moveAfter(screen.tileWidget, screen.tileSprite);
                if (3 == active.count2) {
                    showMarker(0, screen);
                } else {
                    showMarker(1, screen);
                }
                break;
            }
            case 3:
                showMarker(0, screen);
                break;
            case 4: {
                Widget option = GameScreen2.itemAt(screen.optionMenu.selectedIndex, screen.optionMenu);
                short[] corner = GameScreen2.makePair(GameScreen2.makePair(absoluteX(option), GameScreen2.absoluteY(option)));
                setCoords((short) (corner[0] - 11), (short) (corner[1] + 3), screen.optionCursor);
                moveAfter(screen.optionMenu, screen.optionCursor);
                break;
            }
            case 5: {
                short[] labelSize = GameScreen2.makePair(measureLabel(screen.infoLabel));
                short[] cell = GameScreen2.makePair(board.position);
                short[] anchor = GameScreen2.makePair(computeOffset(cell[0], cell[1], true, screen));
                int border = 1;
                if (GameScreen2.isExpanded(screen.infoLabel)) {
                    border = 2;
                }
                int padding = border + border;
                setSize((short) (labelSize[0] + 6 + padding), (short) 6, screen.infoPanel);
                int x = anchor[0] - 3 - border;
                int y = anchor[1] + (6 + labelSize[1]) / 2 - 6;
                Sprite label = (Sprite) GameScreen2.childAt(1, screen.infoPanel);
                setCoords((short) (labelSize[0] + 3 + padding), (short) 0, label);
                applyPosition(GameScreen2.makePair((short) x, (short) y), screen.infoPanel);
                break;
            }
            default:
                break;
        }
        GameScreen2.setVisible(mode == 3 || (mode == 2 && 3 != active.count2), screen.modeIcon);
        GameScreen2.setVisible(mode == 2, screen.tileSprite);
        GameScreen2.setVisible(mode == 4, screen.optionCursor);
        GameScreen2.setVisible(mode == 5, screen.infoPanel);
    }

    public static void initSprites(GameScreen2 screen) {
        Widget list = (Widget) screen.scrollList;
        Widget2 first = (Widget) GameScreen2.childAt(0, list);
        // snap the first row to the 13 pixel row grid
        short rowTop = (short) ((GameScreen2.absoluteY(first) - GameScreen2.absoluteY(list)) / 13 * 13);
        setCoords(first.x, rowTop, first);
        GameScreen2.selectRow(0, false, list);
        placePointer(screen);
        if (screen.screenId == 7 || screen.screenId == 25 || screen.screenId == 29) {
            highlightRow((Widget) GameScreen2.childAt(0, GameScreen2.itemAt(0, list)));
        }

        GameScreen2.setVisible(false, screen.pathWidget);
        Frame entry = getFrame(17, true, screen.gameScreen);
        Interpolator intro = (Interpolator) GameScreen2.fetchResource(18, entry);
        Interpolator outro = (Interpolator) GameScreen2.fetchResource(19, entry);

        initPlayback(screen.pathWidget, intro.defaultChannel, intro);
        initPlayback(screen.pathWidget, outro.defaultChannel, outro);
        insertHandler(intro, 0, 32767, screen.startTrack);
        insertHandler(outro, 150, 32767, screen.endTrack);

        screen.enterAnimation = (Interpolator) GameScreen2.fetchResource(20, entry);
        screen.exitAnimation = (Interpolator) GameScreen2.fetchResource(21, entry);

        initPlayback(screen.pathWidget, screen.enterAnimation.defaultChannel, screen.enterAnimation);
        initPlayback(screen.pathWidget, screen.exitAnimation.defaultChannel, screen.exitAnimation);
        insertHandler(screen.enterAnimation, 350, 32767, screen.startTrack);
        insertHandler(screen.exitAnimation, 0, 32767, screen.endTrack);

        Interpolator highlight = (Interpolator) GameScreen2.fetchResource(23, getFrame(17, true, screen.gameScreen));
        initPlayback(screen.pathWidget, highlight.defaultChannel, highlight);
    }

    // Builds the image's data: kind 3 is assembled from the source stream, kind 1 is derived from a base image.
    private static void assembleData(Frame source, Image2 image) {
        byte kind = image.type;
        if (kind != 3) {
            if (kind != 1) {
                image.frameData = (short[]) readObject((byte) 52, false, false, source);
                image.source = (Image2) readObject((byte) -21, true, false, source);
                return;
            }
            Image2 base = (Image2) readObject((byte) -21, true, false, source);
            image.width = base.width;
            image.height = base.height;
            byte[] extra = (byte[]) readObject((byte) 33, false, false, source);
            loadImageData(base.data, extra, image);
            image.data = null;
            return;
        }
        int length = readInt(source);
        int bodyLength = length;
        short paletteCount = GameScreen2.readShort(source);
        short tableLength = GameScreen2.readShort(source);
        boolean keep = readBoolean(source);
        int headerSize = 33;
        int paletteBytes = paletteCount * 3;
        if (paletteCount > 0) {
            paletteBytes += 12;
            headerSize = 33 + paletteBytes;
        }
        if (tableLength > 0) {
            headerSize += tableLength + 12;
            bodyLength = length - (tableLength + 4);
        }
        byte[] result = new byte[headerSize + (4 + bodyLength - 21 + 12 + 4)];
        int offset = GameScreen2.readBytes(source, 17, result, GameScreen2.writeString("\u8950\u4e47\u0d0a\u1a0a\u0000\r\u4948\u4452", result, 0)) + paletteBytes;
        if (tableLength > 0) {
            result[offset++] = 0;
            result[offset++] = 0;
            result[offset++] = (byte) (tableLength >>> 8);
            result[offset++] = (byte) (tableLength & 0xff);
            offset = GameScreen2.readBytes(source, tableLength + 4, result, GameScreen2.writeString("\u7452\u4e53", result, offset));
        }
        GameScreen2.writeString("\u0000\u0000\u4945\u4e44\uae42\u6082", result, GameScreen2.readBytes(source, bodyLength - 21, result, GameScreen2.writeString("\u4944\u4154", result, GameScreen2.readBytes(source, 4, result, offset))));
        loadImageData(result, (byte[]) readObject((byte) 33, false, false, source), image);
        if (!keep) {
            result = null;
        }
        image.data = result;
    }

    public static void scrollSelection(int direction, boolean commit, Widget list) {
        if (list.mode != 2) {
            int found = -1;
            short[] overflow = new short[2];
            Widget2[] items = list.items;
            if (direction == 1) {
                for (int index = 0; index < list.itemCount; index++) {
                    computeBounds(overflow, items[index], true, list.viewport);
                    if (list.vertical && overflow[1] > 0 || !list.vertical && overflow[0] > 0) {
                        found = index;
                        break;
                    }
                }
            } else {
                for (int index = list.itemCount - 1; index >= 0; index--) {
                    computeBounds(overflow, items[index], false, list.viewport);
                    if (list.vertical && overflow[1] < 0 || !list.vertical && overflow[0] < 0) {
                        found = index;
                        break;
                    }
                }
            }
            if (found >= 0) {
                Widget2 item = items[found];
                if (item instanceof Sprite && GameScreen2.hasFlag(((Sprite) item).style, (byte) 0)) {
                    setCoords((short) 0, (short) (direction * lineHeight((Sprite) items[found])), list.viewport);
                } else {
                    scrollIntoView(items[found], direction == 1, list.viewport);
                }
                if (list.mode != 2) {
                    GameScreen2.layoutList(list);
                } else {
                    GameScreen2.scrollToSelection(list);
                }
                dispatchEvent(list, -111, 0, list);
            }
            return;
        }
        int start = list.selectedIndex;
        int index = start;
        int count = list.itemCount;
        boolean wraps = (list.flags & 2) != 0;
        boolean skipDisabled = (list.flags & 1) != 0;
        do {
            index += direction;
            int unwrapped = index;
            if (index < 0) {
                index = count - 1;
            }
            if (index >= count) {
                index = 0;
            }
            if (wraps) {
                if (index == start) {
                    break;
                }
            } else if (index != unwrapped) {
                index = unwrapped - direction;
                if (skipDisabled && !((Widget) list.items[index]).selectable) {
                    index = list.selectedIndex;
                }
                break;
            }
        } while (skipDisabled && !((Widget) list.items[index]).selectable);
        if (commit) {
            if (list.savedIndex != list.selectedIndex) {
                list.selectedIndex = list.savedIndex;
            }
            selectItem(index, true, true, false, list);
            return;
        }
        list.selectedIndex = index;
    }

    public static void stepMotion(int time, int elapsed, Actor actor) {
        if (elapsed == 0) {
            elapsed = 1;
        }
        if (isMoving(actor)) {
            actor.timer -= elapsed;
            int oldX = actor.preciseX;
            int oldY = actor.preciseY;
            int dx = (actor.speedX * elapsed + actor.accelX / 2 * (elapsed * elapsed)) / 1000;
            int dy = (actor.speedY * elapsed + actor.version / 2 * (elapsed * elapsed)) / 1000;
            actor.speedX += actor.accelX * elapsed;
            actor.speedY += actor.version * elapsed;
            actor.preciseX = dx + actor.preciseX;
            actor.preciseY += dy;
            int goalX = targetX(actor) * 1000;
            int goalY = actor.points[1] * 1000;
            // stop on an axis once the goal is passed or the time is up
            if (oldX <= goalX && goalX <= actor.preciseX || oldX >= goalX && goalX >= actor.preciseX || actor.timer <= 0) {
                actor.preciseX = targetX(actor) * 1000;
                actor.speedX = 0;
                actor.accelX = 0;
            }
            if (oldY <= goalY && goalY <= actor.preciseY || oldY >= goalY && goalY >= actor.preciseY || actor.timer <= 0) {
                actor.preciseY = actor.points[1] * 1000;
                actor.speedY = 0;
                actor.version = 0;
            }
            setCoords((short) (actor.preciseX / 1000), (short) (actor.preciseY / 1000), actor);
        }
    }

    // Adds a rectangle to at most three dirty regions, merging where the union wastes little area.
    public static void addDirtyRect(short x, short y, short width, short height, Shape shape) {
        if (width > 0 && height > 0) {
            boolean mergedPair = false;
            short bestX = 0;
            short bestY = 0;
            short bestWidth = 0;
            short bestHeight = 0;
            int bestArea = 2000000;
            int bestIndex = 0;
            int otherIndex = 1;
            int area = width * height;
            int[] areas = shape.dirtyArea;
            int count = shape.count;
            for (int index = 0; index < count; index++) {
                short rectX = shape.dirtyX[index];
                short rectY = shape.dirtyY[index];
                short rectWidth = shape.dirtyWidth[index];
                short rectHeight = shape.dirtyHeight[index];
                short left = x;
                if (rectX < x) {
                    left = rectX;
                }
                short top = y;
                if (rectY < y) {
                    top = rectY;
                }
                short right = (short) (x + width);
                if ((short) (rectX + rectWidth) > right) {
                    right = (short) (rectX + rectWidth);
                }
                short unionWidth = (short) (right - left);
                short bottom = (short) (y + height);
                if ((short) (rectY + rectHeight) > bottom) {
                    bottom = (short) (rectY + rectHeight);
                }
                short unionHeight = (short) (bottom - top);
                int unionArea = unionWidth * unionHeight;
                if (unionArea - (shape.dirtyArea[index] + area) <= shape.mergeTolerance) {
                    shape.dirtyX[index] = left;
                    shape.dirtyY[index] = top;
                    shape.dirtyWidth[index] = unionWidth;
                    shape.dirtyHeight[index] = unionHeight;
                    areas[index] = unionArea;
                    return;
                }
                if (unionArea < bestArea) {
                    bestArea = unionArea;
                    bestX = left;
                    bestY = top;
                    bestWidth = unionWidth;
                    bestHeight = unionHeight;
                    bestIndex = index;
                }
            }
            if (count < 3) {
                shape.dirtyX[count] = x;
                shape.dirtyY[count] = y;
                shape.dirtyWidth[count] = width;
                shape.dirtyHeight[count] = height;
                areas[count] = width * height;
                shape.count++;
                return;
            }
            for (int first = 0; first < 2; first++) {
                for (int second = first + 1; second < 3; second++) {
                    short firstX = shape.dirtyX[first];
                    short firstY = shape.dirtyY[first];
                    short firstWidth = shape.dirtyWidth[first];
                    short firstHeight = shape.dirtyHeight[first];
                    short secondX = shape.dirtyX[second];
                    short secondY = shape.dirtyY[second];
                    short secondWidth = shape.dirtyWidth[second];
                    short secondHeight = shape.dirtyHeight[second];
                    short left = secondX;
                    if (firstX < secondX) {
                        left = firstX;
                    }
                    short top = secondY;
                    if (firstY < secondY) {
                        top = firstY;
                    }
                    short right = (short) (secondX + secondWidth);
                    if ((short) (firstX + firstWidth) > right) {
                        right = (short) (firstX + firstWidth);
                    }
                    short unionWidth = (short) (right - left);
                    short bottom = (short) (secondY + secondHeight);
                    if ((short) (firstY + firstHeight) > bottom) {
                        bottom = (short) (firstY + firstHeight);
                    }
                    short unionHeight = (short) (bottom - top);
                    int unionArea = unionWidth * unionHeight;
                    if (unionArea < bestArea) {
                        mergedPair = true;
                        bestArea = unionArea;
                        bestX = left;
                        bestY = top;
                        bestWidth = unionWidth;
                        bestHeight = unionHeight;
                        bestIndex = first;
                        otherIndex = second;
                    }
                }
            }
            shape.dirtyX[bestIndex] = bestX;
            shape.dirtyY[bestIndex] = bestY;
            shape.dirtyWidth[bestIndex] = bestWidth;
            shape.dirtyHeight[bestIndex] = bestHeight;
            areas[bestIndex] = bestArea;
            if (mergedPair) {
                shape.dirtyX[otherIndex] = x;
                shape.dirtyY[otherIndex] = y;
                shape.dirtyWidth[otherIndex] = width;
                shape.dirtyHeight[otherIndex] = height;
                areas[otherIndex] = width * height;
            }
            return;
        }
    }

	private static void showMarker(int frame, GameScreen2 screen) {
		GameState board = screen.game.board;
		Sprite marker = screen.marker;
		Image2 image;
		if (GameScreen2.isZoomed(screen.boardView)) {
			image = screen.largeMarkerImage;
		} else {
			image = screen.smallMarkerImage;
		}
		marker.frames = image;
		setFrame(marker.size, marker);
		setFrame(frame, screen.marker);
		short row = board.position[0];
		short col = board.position[1];
		GameScreen2 boardView = screen.boardView;
		short[] inset = GameScreen2.makePair((short) 2, (short) 2);
		if (GameScreen2.isZoomed(boardView)) {
			inset[0] = 2;
			inset[1] = 2;
		}
		short[] screenPos = GameScreen2.makePair(GameScreen2.toScreen(row, col, boardView));
		short[] shifted = GameScreen2.makePair(GameScreen2.makePair((short) (screenPos[0] - inset[0]), (short) (screenPos[1] - inset[1])));
		short[] origin = GameScreen2.makePair(GameScreen2.getOffset(screen.boardView));
		short hintX = absoluteX(screen.hintPanel);
		// Board position minus the inset, moved into the hint panel's frame. Example: screen x
		// 100, inset 2, hint x 10, origin 0 gives 108.
		short x = (short) (shifted[0] + hintX - origin[0]);
		short hintY = GameScreen2.absoluteY(screen.hintPanel);
		applyPosition(GameScreen2.makePair(GameScreen2.makePair(x, (short) (shifted[1] + hintY - origin[1]))), screen.marker);
		GameScreen2.attach(screen.boardPanel, screen.marker);
	}

	public static void queueEvent(short type, short high, short low, short extra, ScrabbleApp app) {
		// While active or ended, only event 6 is handled; every other event is dropped before
		// anything is queued.
		if ((app.pausePending || app.isPaused) && type != 6) {
			return;
		}
		switch (type) {
			case 5 :
				app.pausePending = true;
				getSharedPool();
				app.soundWasSuspended = getSharedPool().suspended;
				if (getSharedPool().enabled) {
					Entity pool = getSharedPool();
					GameScreen2.acquireLock();
					for (int i = 0; i < 1; i++) {
						stopPlayback(pool.channels[i].slot);
					}
					GameScreen2.releaseLock();
				} else {
					getSharedPool();
					GameScreen2.setSuspended(true);
				}
				GameScreen2.pauseVibration(GameScreen2.getDisplay());
				synchronized (app.queue) {
					// Pausing empties the queue first, so afterwards it holds just this event 5.
					app.queueSize = 0;
				}
				break;
			case 6 :
				if (getSharedPool().enabled) {
					Entity pool = getSharedPool();
					GameScreen2.acquireLock();
					for (int i = 0; i < 1; i++) {
						Slot slot = pool.channels[i].slot;
						GameScreen2.acquireLock();
						boolean stopped = slot.stopped;
						GameScreen2.releaseLock();
						if (stopped) {
							startPlayback(pool.channels[i].slot);
						}
					}
					GameScreen2.releaseLock();
				}
				getSharedPool();
				GameScreen2.setSuspended(false);
				break;
			default :
				break;
		}
		boolean accepted = true;
		synchronized (app.queue) {
			switch (type) {
				case 1 :
					// Each kind has its own cap: 5 for event 1, 6 for other kinds, 8 for events 5
					// and 6, so pause and resume still fit after ordinary input has filled the
					// queue.
					if (app.queueSize >= 5) {
						accepted = false;
					}
					break;
				case 5 :
				case 6 :
					if (app.queueSize >= 8) {
						accepted = false;
					}
					break;
				default :
					if (app.queueSize >= 6) {
						accepted = false;
					}
					break;
			}
			// Example: 1, 2, 3, 4 packs to 0x0001000200030004; the last three values are masked to
			// 16 bits each.
			if (accepted) {
				// the four values are packed into one 64-bit queue entry
				app.queue[app.queueSize++] = (long) type << 48 | (long) high << 32 & 0xffff00000000L | (long) low << 16 & 0xffff0000L
						| extra & 0xffffL;
			}
		}
	}

	public static void scrollPanel(Widget panel) {
		if (panel.itemCount > 0) {
			Widget2 first = GameScreen2.firstItem(panel);
			Widget2 last = GameScreen2.lastItem(panel);
			Widget content = panel.viewport;
			boolean overflows;
			if (panel.vertical) {
				Widget2 tail = GameScreen2.lastItem(panel);
				short tailY = GameScreen2.absoluteY(tail);
				// Overflow compares the span from the first item's top to the last item's bottom,
				// in absolute coordinates, with the content size.
				overflows = (short) (tail.height + tailY - GameScreen2.absoluteY(GameScreen2.firstItem(panel))) > content.height;
			} else {
				Widget2 tail = GameScreen2.lastItem(panel);
				short tailX = absoluteX(tail);
				overflows = (short) (tail.width + tailX - absoluteX(GameScreen2.firstItem(panel))) > content.width;
			}
			short originX = content.originX;
			short originY = content.originY;
			if (panel.centered && !overflows) {
				if (panel.vertical) {
					// Centers the items in the content. Example: height 100, first.y 0, last
					// ending at 69 gives -(100 + 0 - 69) / 2 = -15.
					originY = (short) (-(content.height + first.y - (short) (last.y + last.height - 1)) / 2);
				} else {
					originX = (short) (-(content.width + first.x - (short) (last.x + last.width - 1)) / 2);
				}
			} else if (panel.vertical) {
				originY = first.y;
			} else {
				originX = first.x;
			}
			setSize(originX, originY, content);
		}
		clampScroll(panel);
		// Scroll mode 2 uses the fixed layout; every other mode uses the normal one.
		if (panel.mode != 2) {
			GameScreen2.layoutList(panel);
			return;
		}
		GameScreen2.scrollToSelection(panel);
	}

	public static void saveState(int record, GameScreen stage) {
		if (stage.ready) {
			return;
		}
		StreamReader stream = new StreamReader(recordName(record, stage), (byte) 1, 400, 0);
		GameScreen2.writeInt(10, stream);
		// A non-zero record saves the game chunk instead of the stage's fields and then marks
		// the game inactive.
		if (record != 0) {
			saveState(stream, stage.game);
			stage.game.active = false;
		} else {
			GameScreen2.writeByte((byte) (stage.musicOn ? 1 : 0), stream);
			GameScreen2.writeByte((byte) (stage.soundsOn ? 1 : 0), stream);
			GameScreen2.writeByte((byte) (stage.hintsOn ? 1 : 0), stream);
			GameScreen2.writeByte((byte) (stage.vibrationOn ? 1 : 0), stream);
			GameScreen2.writeByte((byte) (stage.valuesOn ? 1 : 0), stream);
			GameScreen2.writeByte((byte) stage.goal, stream);
			GameScreen2.writeByte((byte) (stage.locked2 ? 1 : 0), stream);
			GameScreen2.writeByte((byte) stage.level, stream);
			for (int m = 0; m < 9; m++) {
				// Each score is written as two big-endian bytes, keeping only its low 16 bits.
				// Example: 300 becomes 0x01, 0x2C.
				stream.data[0] = (byte) (stage.scores[m] >> 8 & 0xff);
				stream.data[1] = (byte) (stage.scores[m] & 0xff);
				GameScreen2.writeBytes(stream.data, 2, stream);
			}
			for (int m = 0; m < 3; m++) {
				// Each of the three bestWords always takes 16 slots; slots past the vertex count get
				// a zero byte.
				for (int pos = 0; pos <= 15; pos++) {
					if (pos < GameScreen2.length(stage.bestWords[m].data)) {
						GameScreen2.writeByte(stage.bestWords[m].data[pos], stream);
					} else {
						GameScreen2.writeByte((byte) 0, stream);
					}
				}
			}
		}
		closeRecord(stream);
	}

	public static void handleRackKey(int key, GameScreen2 screen) {
		GameState player = screen.game.players[screen.game.activeIndex];
		boolean needUpdate = false;
		// Nothing is handled while any of the seven tiles still needs an update.
		for (int i = 0; i < 7; i++) {
			if (isMoving(player.tiles[i])) {
				needUpdate = true;
				break;
			}
		}
		if (needUpdate) {
			return;
		}
		// -1 means no sound; sound 11 plays only for a tile not yet flipped and 12 only for a
		// flipped one.
		int sound = -1;
		boolean softKeysChanged = false;
		switch (key) {
			case 17 :
				if (1 == player.count2) {
					recallTiles(screen);
				}
				break;
			case 10 :
				runPlayerAction(7, 0, player);
				break;
			case 16 :
				runPlayerAction(7, 1, player);
				break;
			case 18 :
				GameScreen2.setPlayerAction(22, player);
				GameScreen2.setScreenAction(22, screen);
				break;
			case 4 :
				GameScreen2.setPlayerAction(3, player);
				GameScreen2.setScreenAction(3, screen);
				break;
			case 3 :
				GameScreen2.setPlayerAction(2, player);
				GameScreen2.setScreenAction(2, screen);
				break;
			case 1 :
				int i = selectedTile(player);
				if (!player.tiles[i].flipped) {
					sound = 11;
				}
				runPlayerAction(0, i, player);
				GameScreen2.updateTileLift(player.tiles[i], screen);
				softKeysChanged = true;
				break;
			case 2 :
				int i2 = selectedTile(player);
				if (player.tiles[i2].flipped) {
					sound = 12;
				}
				runPlayerAction(1, i2, player);
				GameScreen2.updateTileLift(player.tiles[i2], screen);
				softKeysChanged = true;
				break;
			case 14 :
				setupBoard(!GameScreen2.isZoomed(screen.boardView), screen);
				break;
			default :
				break;
		}
		if (sound != -1) {
			playSound(sound, screen.gameScreen.sounds);
		}
		if (softKeysChanged) {
			updateSoftKeys(screen.softKeyScreen);
		}
	}

	public static void setupBoard(boolean zoomed, GameScreen2 screen) {
		GameScreen2 boardView = screen.boardView;
		boardView.gameScreen.game.zoomed = zoomed;
		// Board size is 91 by 121 (15 cells of 6 x 8 and a line), or 189 by 204 when zoomed.
		short[] defaultDimensions = GameScreen2.makePair((short) 91, (short) 121);
		if (GameScreen2.isZoomed(boardView)) {
			defaultDimensions[0] = 189;
			defaultDimensions[1] = 204;
		}
		setSize(defaultDimensions[0], defaultDimensions[1], boardView);
		if (zoomed) {
			setCoords((short) 0, (short) 0, screen.boardPanel);
			setSize((short) 128, (short) 145, screen.boardPanel);
			setSize((short) 189, (short) 204, screen.hintPanel);
		} else {
			setCoords(screen.boardX, screen.boardY, screen.boardPanel);
			setSize((short) 91, (short) 121, screen.boardPanel);
			setSize((short) 91, (short) 121, screen.hintPanel);
		}
		syncScroll(screen);
		GameState board = screen.game.board;
		short[] cell = GameScreen2.makePair(cellSize(screen.boardView));
		for (int i = 0; i < 7; i++) {
			Actor tile = board.tiles[i];
			setSize(cell[0], cell[1], tile);
			if (isVisible(tile)) {
				GameScreen2.projectTile(tile);
			}
		}
		if (zoomed) {
			short[] hintPosition = GameScreen2.makePair(GameScreen2.getOffset(screen.boardView));
			setCoords(hintPosition[0], hintPosition[1], screen.hintPanel);
		} else {
			setSize((short) 0, (short) 0, screen.hintPanel);
		}
		GameScreen2.updateState(screen);
	}

	public static void clipRegion(Widget2 widget) {
		if (!widget.visible) {
			return;
		}
		Shape shape = GameScreen2.shape;
		short x = widget.x;
		short y = widget.y;
		short width = widget.width;
		short height = widget.height;
		Widget host;
		if ((host = widget.host) != null) {
			Widget2 outermost = widget;
			short offsetX = 0;
			short offsetY = 0;
			// Any hidden ancestor cancels clipping, and the widget counts only when its outermost
			// ancestor is the current root.
			while (host != null) {
				if (!host.visible) {
					return;
				}
				offsetX = (short) (offsetX + host.x - host.originX);
				offsetY = (short) (offsetY + host.y - host.originY);
				outermost = host;
				host = host.host;
			}
			if (GameScreen2.context.scene != outermost) {
				return;
			}
			// intersect the widget's screen rectangle with its host's visible area
			short left = (short) (x + offsetX);
			short top = (short) (y + offsetY);
			short hostLeft = (short) (offsetX + widget.host.originX);
			short hostTop = (short) (offsetY + widget.host.originY);
			int hostRight = hostLeft + widget.host.width;
			int right = left + width;
			int hostBottom = hostTop + widget.host.height;
			int bottom = top + height;
			if (hostLeft > left) {
				left = hostLeft;
			}
			if (hostTop > top) {
				top = hostTop;
			}
			if (hostRight < right) {
				right = hostRight;
			}
			if (hostBottom < bottom) {
				bottom = hostBottom;
			}
			addDirtyRect(left, top, (short) (right - left), (short) (bottom - top), shape);
			return;
		}
		if (widget == GameScreen2.context.scene) {
			addDirtyRect(x, y, width, height, shape);
		}
	}

	public static void loadFrame(Frame frame) {
		Frame pack = frame.pack;
		GameScreen2.openFrame(pack);
		StreamReader reader = pack.reader;
		if (frame.phase == 1) {
			GameScreen2.seekStream(pack.entryOffsets[frame.id], reader);
		}
		frame.reader = reader;
		// Phase moves 1 to 2 when cached or to 3; phase 3 reads the skip count, item count and
		// extra count in that order; phase 4 reads the items and ends at 6.
		if (frame.phase == 1) {
			int nextPhase;
			if (isCached(frame)) {
				nextPhase = 2;
			} else {
				nextPhase = 3;
			}
			frame.phase = (byte) nextPhase;
		}
		int itemCount = frame.itemCount;
		if (frame.phase == 3) {
			int skipCount = GameScreen2.readShort(frame);
			for (int i = 0; i < skipCount; i++) {
				GameScreen2.skipEntry(frame);
			}
			int size = GameScreen2.readShort(frame);
			itemCount = size;
			frame.itemCount = size;
			frame.items = new Object[size];
			frame.objectCount = GameScreen2.readShort(frame);
			frame.objects = new Object[frame.objectCount];
			frame.nextObject = 0;
			frame.nextItem = 0;
			frame.phase = 4;
		}
		if (frame.phase == 4) {
			while (frame.nextItem < itemCount) {
				frame.items[frame.nextItem] = readObject((byte) 0, true, true, frame);
				frame.nextItem++;
			}
			frame.depth = 0;
			frame.objects = null;
			frame.phase = 6;
		}
		// The reader is detached on every exit, so a frame never keeps its pack's stream.
		frame.reader = null;
		if (GameScreen2.lowMemory) {
			Runtime.getRuntime().gc();
		}
	}

	private static void startPlayback(Slot slot) {
		Sound clip = slot.clip;
		if (getPlayerState(clip) == Player.REALIZED && (clip.player != null || realizePlayer(clip))) {
			Entity pool = getSharedPool();
			boolean allowFree = true;
			boolean done = false;
			while (!done) {
				GameScreen2.acquireLock();
				attempt: {
					try {
						if (clip.player.getState() != Player.PREFETCHED) {
							// pick a free cache entry, or else the oldest one to evict
							ChannelSet cache = pool.cache;
							String mimeType = clip.mimeType;
							// A free slot is taken at once only on the first try; after a
							// Throwable sets allowFree to false, the retry evicts a cached clip
							// instead.
							boolean useFree = allowFree;
							int bestScore = Integer.MAX_VALUE;
							int bestIndex = -1;
							Sound[] clips = cache.clips;
							// Every way out of the search releases this inner lock exactly once,
							// so the lock taken at the top of the loop is released only by the
							// call after the attempt block.
							GameScreen2.acquireLock();
							int index = 0;
							while (true) {
								int chosen;
								found: {
									if (index < 1) {
										if (clips[index] != null) {
											int stamp = cache.stamps[index];
											int penalty;
											// The single cache slot is chosen by lowest stamp plus
											// penalty; a clip with the same mimeType reference gets no
											// penalty, so it is evicted ahead of any other clip as
											// long as stamps stay below 1879048192.
											if (clips[index].mimeType == mimeType) {
												penalty = 0;
											} else {
												penalty = 1879048192;
											}
											int score = stamp + penalty;
											if (score < bestScore) {
												bestScore = score;
												bestIndex = index;
											}
											index++;
											continue;
										}
										if (!useFree) {
											index++;
											continue;
										}
										GameScreen2.releaseLock();
										chosen = index;
									} else if (bestIndex != -1) {
										Sound victim = clips[bestIndex];
										// A victim still bound to a playing channel is released
										// from the cache and deallocated; any other victim is
										// unloaded.
										for (int i = 0; i < 1; i++) {
											if (getSharedPool().channels[i].slot.item.data == victim) {
												GameScreen2.acquireLock();
												try {
													releaseFromList(victim, getSharedPool().cache);
													victim.player.deallocate();
												} catch (Throwable ignored) {}
												GameScreen2.releaseLock();
												GameScreen2.releaseLock();
												chosen = bestIndex;
												break found;
											}
										}
										closePlayer(victim);
										GameScreen2.releaseLock();
										chosen = bestIndex;
									} else {
										GameScreen2.releaseLock();
										chosen = bestIndex;
									}
								}
								// With no free or evictable slot, the clip is not prefetched and
								// the loop ends as done.
								if (chosen == -1) {
									break;
								}
								clip.player.prefetch();
								ChannelSet target = pool.cache;
								GameScreen2.acquireLock();
								target.clips[chosen] = clip;
								// Stamps come from a rising counter, so a lower stamp means an
								// older entry.
								target.stamps[chosen] = target.nextStamp++;
								GameScreen2.releaseLock();
								break attempt;
							}
						}
						done = true;
					} catch (Throwable failure) {
						allowFree = false;
					}
				}
				GameScreen2.releaseLock();
			}
		}
		GameScreen2.acquireLock();
		try {
			// 300 is the prefetched player state; playback starts only when the slot is not muted
			// and the pool is not suspended.
			if (getPlayerState(clip) == Player.PREFETCHED && !slot.muted) {
				getSharedPool();
				if (!getSharedPool().suspended) {
					applyVolume(slot);
					if (slot.stopped) {
						slot.stopped = false;
					}
					clip.player.start();
				}
			}
		} catch (Throwable ignored) {}
		GameScreen2.releaseLock();
	}

	public static void showEndMessage(GameScreen2 screen) {
		GameState game = screen.game;
		int mode = game.mode;
		// A zoomed board is first reset to the non-hint layout.
		if (GameScreen2.isZoomed(screen.owner.boardView)) {
			setupBoard(false, screen.owner);
			screen.owner.waiting = false;
		}
		int message = 0;
		// Checks run in priority order: six or more of count3 wins over a stuck state, then the
		// limit test, then the mode value; no match leaves message 0.
		if (game.count3 >= 6) {
			message = 13;
		} else if (GameScreen2.isStuck(screen.game)) {
			message = 12;
		} else if (2 == game.delay2 && 2 == game.players[game.activeIndex].limit) {
			message = 14;
		} else if (3 != mode && 4 != mode) {
			if (1 != mode && 2 != mode) {
				if (GameScreen2.context.scene.cheats[2]) {
					message = 12;
				}
			} else {
				message = 16;
			}
		} else {
			message = 15;
		}
		showMessage(message, screen);
	}

	public static void drawTiled(Image2 image, short tileWidth, short tileHeight, short padX, short padY, short srcX, short srcY, short srcWidth, short srcHeight, short x, short y, short width, short height, Shape shape) {
		short translateX = shape.offsetX;
		short translateY = shape.origin;
		short left = (short) (x + translateX);
		short top = (short) (y + translateY);
		int clipRight = shape.x + shape.dx;
		int right = left + width;
		int clipBottom = shape.y + shape.dy2;
		int bottom = top + height;
		if (shape.x > left) {
			left = shape.x;
		}
		if (shape.y > top) {
			top = shape.y;
		}
		if (clipRight < right) {
			right = clipRight;
		}
		if (clipBottom < bottom) {
			bottom = clipBottom;
		}
		short visibleWidth = (short) (right - left);
		short visibleHeight = (short) (bottom - top);
		if (visibleWidth > 0 && visibleHeight > 0) {
			int startX = left - translateX;
			int endX = startX + visibleWidth;
			int rowY = top - translateY;
			int endY = rowY + visibleHeight;
			int rowStep;
			for (; rowY < endY; rowY += rowStep) {
				// Offset of this row inside its tile; rows start at or after y once clipped, so it
				// is never negative. tileWidth and tileHeight must be above zero.
				int rowOffset = (rowY - y) % tileHeight;
				int rowEnd;
				if (tileHeight < (rowEnd = endY - rowY + rowOffset)) {
					rowEnd = tileHeight;
				}
				rowStep = rowEnd - rowOffset;
				int destInsetY;
				// Each tile is padY rows of padding, then up to srcHeight source rows. Example:
				// tileHeight 10, padY 2, srcHeight 6, row offset 3 draws source rows 1 to 5 at
				// rows 3 to 7.
				if ((destInsetY = padY - rowOffset) < 0) {
					destInsetY = 0;
				}
				int srcInsetY;
				if ((srcInsetY = rowOffset - padY) < 0) {
					srcInsetY = 0;
				}
				int srcEndY;
				if (srcHeight < (srcEndY = rowEnd - padY)) {
					srcEndY = srcHeight;
				}
				int drawHeight;
				if ((drawHeight = srcEndY - srcInsetY) < 0) {
					drawHeight = 0;
				}
				int colStep;
				for (int colX = startX; colX < endX; colX += colStep) {
					int colOffset = (colX - x) % tileWidth;
					int colEnd;
					if (tileWidth < (colEnd = endX - colX + colOffset)) {
						colEnd = tileWidth;
					}
					colStep = colEnd - colOffset;
					int destInsetX;
					if ((destInsetX = padX - colOffset) < 0) {
						destInsetX = 0;
					}
					int srcInsetX;
					if ((srcInsetX = colOffset - padX) < 0) {
						srcInsetX = 0;
					}
					int srcEndX;
					if (srcWidth < (srcEndX = colEnd - padX)) {
						srcEndX = srcWidth;
					}
					int drawWidth;
					if ((drawWidth = srcEndX - srcInsetX) < 0) {
						drawWidth = 0;
					}
					// The tiling flag stays set across all tile draws and is cleared only after
					// the last row.
					shape.tiling = true;
					GameScreen2.drawImage(image, (short) (colX + destInsetX), (short) (rowY + destInsetY), (short) (srcX + srcInsetX), (short) (srcY + srcInsetY),
							(short) drawWidth, (short) drawHeight, shape);
				}
			}
			shape.tiling = false;
		}
	}

	private static Frame createNode(int id, int dependencyCount, int dependencyId1, int dependencyId2, int dependencyId3, int dependencyId4, int dependencyId5, int dependencyId6, GameScreen stage) {
		Frame pack = stage.pack;
		Frame node = new Frame();
		node.pack = pack;
		node.id = (short) id;
		// dependencyCount must be at least the number of leading ids that are not -1; filling stops
		// at the first -1, and later arguments are ignored.
		if (dependencyCount > 0) {
			node.dependencyCount = dependencyCount;
			node.dependencies = new Frame[node.dependencyCount];
		}
		if (dependencyId1 != -1) {
			node.dependencies[0] = getFrame(dependencyId1, false, stage);
			if (dependencyId2 != -1) {
				node.dependencies[1] = getFrame(dependencyId2, false, stage);
				if (dependencyId3 != -1) {
					node.dependencies[2] = getFrame(dependencyId3, false, stage);
					if (dependencyId4 != -1) {
						node.dependencies[3] = getFrame(dependencyId4, false, stage);
						if (dependencyId5 != -1) {
							node.dependencies[4] = getFrame(dependencyId5, false, stage);
							if (dependencyId6 != -1) {
								node.dependencies[5] = getFrame(dependencyId6, false, stage);
							}
						}
					}
				}
			}
		}
		return node;
	}

	public static void decodeInstruction(int instruction, GameScreen stage) {
		if (stage.transition != 0) {
			return;
		}
		if (stage.historyTop != -1 && !stage.running) {
			popScreen(0);
		}
		// 31 steps back to the previous entry of the layout history
		if (instruction == 31) {
			// Going back skips one 19 entry, takes the entry before the current one and steps back
			// two, so the increment below writes it over its own slot. Example: current index 5
			// holding B, index 4 holding A, gives instruction A at index 4.
			if (stage.history[stage.historyTop - 1] == 19) {
				stage.historyTop--;
			}
			instruction = stage.history[stage.historyTop - 1];
			stage.historyTop -= 2;
		}
		int musicResId = -1;
		if (instruction >= 8 && instruction <= 14) {
			musicResId = 22;
		} else if (instruction >= 16 && instruction <= 22) {
			musicResId = 26;
		} else {
			switch (instruction) {
				case 0 :
					musicResId = 11;
					break;
				case 1 :
					musicResId = 12;
					break;
				case 2 :
					musicResId = 13;
					break;
				case 3 :
					musicResId = 14;
					break;
				case 4 :
					// Instructions 4 and 30 reset the history, so after the increment below they
					// are stored at index 0.
					stage.historyTop = -1;
					musicResId = 21;
					break;
				case 5 :
					musicResId = 19;
					break;
				case 6 :
					musicResId = 18;
					break;
				case 7 :
					musicResId = 20;
					break;
				case 23 :
					musicResId = 23;
					break;
				case 24 :
					musicResId = 24;
					break;
				case 25 :
					musicResId = 27;
					break;
				case 26 :
					musicResId = 25;
					break;
				case 27 :
					musicResId = 25;
					break;
				case 28 :
					musicResId = 25;
					break;
				case 29 :
					musicResId = 28;
					break;
				case 30 :
					stage.historyTop = -1;
					musicResId = 29;
					break;
				default :
					break;
			}
		}
		GameScreen2 next = null;
		if (instruction >= 0 && instruction <= 3) {
			next = new GameScreen2(stage, instruction, musicResId, 16);
		} else if (instruction >= 4 && instruction <= 29) {
			if (instruction >= 8 && instruction <= 14) {
				// Instructions 8 to 14 pass instruction minus 9, so 8 passes -1; 16 to 22 pass
				// instruction minus 16.
				next = new GameScreen2(stage, instruction, musicResId, instruction - 8 - 1, 10);
			} else if (instruction >= 16 && instruction <= 22) {
				next = new GameScreen2(stage, instruction, musicResId, instruction - 16, 2);
			} else {
				switch (instruction) {
					case 4 :
						next = new GameScreen2(stage, 8);
						break;
					case 5 :
					case 7 :
					case 24 :
					case 29 :
						next = new GameScreen2(stage, instruction, musicResId, 6);
						break;
					case 6 :
						next = new GameScreen2(stage, instruction, musicResId, 1);
						break;
					case 23 :
						// Reads the history top before this instruction is pushed, so it tests
						// whether the previous screen was 24.
						next = new GameScreen2(stage, instruction, musicResId, stage.history[stage.historyTop] == 24, 11);
						break;
					case 25 :
						next = new GameScreen2(stage, instruction, musicResId, 9);
						break;
					case 26 :
					case 27 :
					case 28 :
						next = new GameScreen2(stage, instruction, musicResId, 12);
						break;
					default :
						break;
				}
			}
		} else if (instruction == 30) {
			next = new GameScreen2(stage, instruction, musicResId, 7);
		}
		stage.historyTop++;
		stage.history[stage.historyTop] = instruction;
		GameScreen2.attach(stage, next);
		switchScreen((byte) 2, next, -2);
	}

    public static void drawCell(Shape shape, byte b, short x, short y, boolean hasBg) {
        GameScreen stage = GameScreen2.context.scene;

        // A cell byte of 32 draws nothing, not even the background.
        if (b == 32) return;

        GameScreen2 screen = stage.board;

        // draw the background
        Image2 imgToDraw = screen.backImage;
        if (!hasBg) imgToDraw = screen.plainImage;
        // Bit 0x40 selects the marked background and also suppresses the colour mark.
        if ((b & 0x40) != 0) {
            if (!hasBg) imgToDraw = screen.markedPlainImage;
            else imgToDraw = screen.markedBackImage;
        }
        GameScreen2.drawImage(imgToDraw, x, y, (short) 0, (short) 0, imgToDraw.width, imgToDraw.height, shape);

        // if the tile contains something, draw it
        if ((byte) (b & 0x3f) == 26) return;

        GameScreen2.drawPiece((byte) (b & 0x3f), shape, x, y, screen.tileFont);

        int value = GameScreen2.letterValue(b, stage.game.bag);
        if (((b & 0x40) != 0) ? true : false) {
            return;
        }

        GameScreen2.drawPiece(value, shape, x, y, screen.markFont);
    }

    public static void loadState(int slot, GameScreen stage) {

        Bytes name = new Bytes(recordName(slot, stage));
        if (!recordStoreExists(name)) {
            return;
        }
        StreamReader reader = new StreamReader(name, (byte) 0, 0);

        // Only version 10 is read. Any other version, or a failed checksum, skips straight to
        // closeRecord.
        if (reader.complete && readInt(reader) == 10) {

            if (slot == 0) {

                // Slot 0 layout: two ignored bytes, five flags and values, the level, nine
                // big-endian shorts, then 3 x 16 text bytes.
                GameScreen2.readByte(reader);

                GameScreen2.readByte(reader);

                stage.hintsOn = (GameScreen2.readByte(reader) != 0) ? true : false;

                stage.vibrationOn = (GameScreen2.readByte(reader) != 0) ? true : false;

                stage.valuesOn = (GameScreen2.readByte(reader) != 0) ? true : false;

                stage.goal = GameScreen2.readByte(reader);

                stage.locked2 = (GameScreen2.readByte(reader) != 0) ? true : false;

                stage.level = GameScreen2.readByte(reader);

                for (int i = 0; i < 9; i++) {
                    stage.scores[i] = (short) (((reader.buffer[reader.position] & 0xff) << 8) + (reader.buffer[reader.position + 1] & 0xff));
                    reader.position += 2;
                }

                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j <= 15; j++) {
                        Bytes word = stage.bestWords[i];
                        byte b = GameScreen2.readByte(reader);
                        int p = j;
                        int size = GameScreen2.length(word.data);
                        // Each byte is inserted at index j, shifting later bytes right. It is
                        // dropped when j is past the current text length.
                        if (p <= size) {
                            GameScreen2.ensureCapacity(size + 1, word);
                            for (int k = size + 1; k > p; k--) {
                                word.data[k] = word.data[k - 1];
                            }
                            word.data[p] = b;
                        }
                    }
                }
            } else {
                loadState(reader, stage.game);
            }
        }
        closeRecord(reader);
    }

    public static void tickTimer(int delta, GameScreen2 screen) {

        // The first call only counts. Timer binding waits until the second call.
        if (screen.idleTicks < 1) {
            screen.idleTicks++;
            return;
        }
        if (screen.idleTicks == 1) {
            screen.idleTicks++;
            addToQueue(screen.timer, GameScreen2.context.scene.screen);
            screen.timer.stopped = false;
        }
        // Timers are clamped at 500, snapped, rewound to 0 and marked stopped before firing. This
        // makes each one fire once per run.
        if (screen.timer.position >= 500) {
            screen.timer.position = 500;
            screen.timer.interpolate(0, 0);
            screen.timer.position = 0;
            screen.timer.stopped = true;

            addToQueue(screen.boardCell, GameScreen2.context.scene.screen);
        }
        if (screen.scroller.position >= 500) {
            screen.scroller.position = 500;
            screen.scroller.interpolate(0, 0);
            screen.scroller.position = 0;
            screen.scroller.stopped = true;

            screen.waitingResult = true;
            handleKeyCode(screen.pointerState, screen);
            // A finished score timer ends this tick, so the hint countdown does not advance in
            // that tick.
            return;
        }

        if (screen.phase != 24 || !screen.hintEnabled || screen.hintShown) {
            return;
        }
        // The hint shows once, after 3000 accumulated delta while the phase is 24 and hints are
        // enabled.
        screen.hintTimer += delta;
        if (screen.hintTimer >= 3000) {
            screen.hintShown = true;
            screen.hintTimer = 0;
            playSound(1, true, screen.gameScreen.sounds);
        }
    }

    public static void openRecordStore(Bytes name, byte mode, int dataSize, boolean enabled, StreamReader stream) {

        stream.data = new byte[4];

        stream.writeMode = mode;
        // A length of -1 forces mode 0 to measure the newest record, the one with ID
        // getNextRecordID() - 1.
        stream.length = -1;
        stream.name = new Bytes(name);

        // A mode other than 0, 1 or 2 leaves the reader's buffers and complete flag as they were.
        switch (stream.writeMode) {

            case 0: {
                int size = 0;
                if (stream.length < 0) {

                    Bytes storeName = stream.name;

                    RecordStore store = null;
                    try {
                        store = RecordStore.openRecordStore(readString(storeName, 0, GameScreen2.length(storeName.data)), true);
                        size = store.getRecordSize(store.getNextRecordID() - 1);
                    } catch (Exception ex) {
                    }

                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Exception ex) {
                    }

                    if (size > 0) {
                        stream.length = size;
                    }
                }
                stream.bufferSize = stream.length;

                if (stream.bufferSize > 0) {
                    stream.buffer = new byte[stream.bufferSize];
                }
                if (stream.buffer != null) {

                    stream.buffer = storeRecord(stream.name, null, 0, false);

                    if (stream.buffer != null) {

                        stream.bufferSize = stream.buffer.length;
                        stream.length = stream.bufferSize;
                        size = stream.bufferSize;
                        stream.filled = size;
                        stream.position = recordHeaderSize();

                    } else {
                        size = -1;
                    }
                    if (size != -1) {
                        boolean complete = false;

                        if (stream.length > recordHeaderSize()) {

                            // The int stored at offset 0 must equal the checksum of everything
                            // after the recordHeaderSize() prefix. A record no longer than the prefix
                            // never counts as complete.
                            int computed = (int) GameScreen2.checksum(stream.buffer, recordHeaderSize(), stream.filled - recordHeaderSize());
                            stream.position = 0;
                            int stored = readInt(stream);
                            stream.position = recordHeaderSize();
                            if (computed == stored) {
                                complete = true;
                            }
                        }
                        stream.complete = complete;
                        break;
                    }
                }
                stream.complete = false;
                break;
            }
            case 1:
            case 2: {
                // Write modes reserve the prefix ahead of dataSize bytes. Data starts right after
                // the prefix, and complete is set at once.
                int headerSize = recordHeaderSize();
                stream.bufferSize = headerSize + dataSize;
                stream.buffer = new byte[stream.bufferSize];
                stream.length = headerSize;
                stream.position = headerSize;
                stream.filled = headerSize;
                stream.complete = true;
                break;
            }
        }
    }

    public static void computeBounds(short[] bounds, Widget2 widget, boolean useEnd, Widget reference) {
        int dy = 0;
        int dx = 0;
        int compensateLeft = 0;
        int compensateTop = 0;
        Widget parent = widget.host;
        // Ancestor offsets are summed up to reference. If reference is not an ancestor, the walk
        // ends at null and no scroll is reported.
        while ((parent != null) && (parent != reference)) {
            compensateLeft += parent.x - parent.originX;
            compensateTop += parent.y - parent.originY;
            parent = parent.host;
        }
        if (parent == null) {
            bounds[0] = 0;
            bounds[1] = 0;
            return;
        }
        int leftCoord = compensateLeft + widget.x - reference.originX;
        int topCoord = compensateTop + widget.y - reference.originY;
        // These are overflow past the far edge. Example: reference width 100, widget left 120 and
        // width 30 give 120 + 30 - 100 = 50 to scroll.
        int rightCoord = leftCoord + widget.width - reference.width;
        int bottomCoord = topCoord + widget.height - reference.height;

        boolean tooWide = (widget.width > reference.width) ? true : false;
        boolean tooTall = (widget.height > reference.height) ? true : false;

        // A widget larger than the view cannot fit, so useEnd picks whether its start or its end
        // is aligned.
        if (tooWide) {
            dx = useEnd ? rightCoord : leftCoord;
        } else {
            if (leftCoord < 0) {
                dx = leftCoord;
            }
            if (rightCoord > 0) {
                dx = rightCoord;
            }
        }
        if (tooTall) {
            dy = useEnd ? bottomCoord : topCoord;
        } else {
            if (topCoord < 0) {
                dy = topCoord;
            }
            if (bottomCoord > 0) {
                dy = bottomCoord;
            }
        }
        // Results are narrowed to short, so offsets beyond the short range wrap.
        bounds[0] = (short) dx;
        bounds[1] = (short) dy;
    }

    public static boolean handleCommand(int type, ActionBinding cmd) {

        // Types 5 and 6 map to effects 1 and 2. Type 8 and unknown types do nothing but still
        // return true.
        switch (type) {
            case 0:
                GameScreen2.applyEffect(GameScreen2.createEffect((short) 0, cmd, cmd.target), cmd.handler);
                break;

            case 1:
                setFlagAndClear(false, cmd);
                cmd.action.owner.visible2 = true;
                cmd.action.owner.purchaseEnabled = false;
                break;

            case 2:
                setFlagAndClear(false, cmd);
                cmd.action.owner.visible2 = false;
                cmd.action.owner.purchaseEnabled = false;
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
                decodeInstruction(cmd.action.nextScreen, cmd.action.owner);

                GameScreen w = GameScreen2.context.scene;

                // The -115 event reaches the board only before the first menu entry, since
                // menuOpened is never cleared here.
                if (!w.menuOpened) {
                    if (w.board != null) {
                        dispatchEvent(w.board, -115, -1, w.board);
                    }
                    w.menuOpened = true;
                }
                decodeInstruction(4, cmd.action.owner);
                break;
            }

            case 9: {
                setFlagAndClear(false, cmd);
                GameScreen w = GameScreen2.context.scene;

                if (!w.menuOpened) {
                    if (w.board != null) {
                        dispatchEvent(w.board, -115, -1, w.board);
                    }
                    w.menuOpened = true;
                }
                decodeInstruction(4, cmd.action.owner);
                break;
            }
        }
        return true;
    }

    public static void sendRequest(PurchaseRecord endBu) {

        // If more than 30000 ms have passed since the token's stored time, the session is paused
        // without touching the thread.
        if ((System.currentTimeMillis() - readLong(endBu.token, 0)) > 30000L) {
            closeStream(true, endBu.session.resources);
            endBu.status = handleFailure(endBu);
            return;
        }

        BufferedStreamThread ts;
        boolean showMessage = false;

        ts = endBu.session.resources;
        GameScreen2.acquireLock();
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
                    ts.pending = 0;
                } else {
                    ts.finished = false;
                }
            }
        }
        GameScreen2.releaseLock();

        if (showMessage) {
            closeStream(true, ts);
        }

        ts = endBu.session.resources;
        GameScreen2.acquireLock();
        byte state = ts.state;
        GameScreen2.releaseLock();

        if ((state == 2)) {
            return;
        }
        ts = endBu.session.resources;
        GameScreen2.acquireLock();
        state = ts.state;
        GameScreen2.releaseLock();
        if ((state == 3)) {
            endBu.status = handleFailure(endBu);
            return;
        }

        ts = endBu.session.resources;
        GameScreen2.acquireLock();
        state = ts.state;
        GameScreen2.releaseLock();
        if ((state == 0)) {
            endBu.status = handleFailure(endBu);
        }
    }

    public static int matchUrl(Tokens tokens) {

        Bytes linkType = new Bytes(GameScreen2.toBytes(GameScreen2.getAppProperty("MoreGames_Impl")));

        Bytes url = new Bytes(GameScreen2.toBytes(GameScreen2.getAppProperty("MoreGames_WAP_URI")));

        int length = GameScreen2.length(linkType.data);
        int j = 0, k = length - 1;

        while (j < length) {
            byte c = linkType.data[j];
            // Leading and trailing spaces, tabs, CR and LF are trimmed. Only ASCII A-Z is then
            // lowercased before comparing.
            if (c != 32 && c != 9 && c != 10 && c != 13) {
                break;
            }
            j++;
        }

        while (k > j) {
            byte c = linkType.data[k];
            if (c != 32 && c != 9 && c != 10 && c != 13) {
                break;
            }
            k--;
        }

        if (j > 0 || k < length - 1) {
            int len = k - j + 1;
            Bytes trimmed;

            trimmed = GameScreen2.substring(j, len, linkType);

            decodeBuffer(trimmed, linkType);
        }
        // to send the string to lowercase

        int len = GameScreen2.length(linkType.data);
        for (int i = 0; i < len; i++) {
            byte c = linkType.data[i];
            if (c >= 'A' && c <= 'Z') {
                linkType.data[i] = (byte) (c - 'A' + 'a');
            }
        }
        if (GameScreen2.bytesEqual(tokens.noneKey, linkType)) {
            return 0;
        }

        if (GameScreen2.bytesEqual(tokens.staticKey, linkType)) {
            return 1;
        }

        // The wap variants also need the MoreGames_WAP_URI value to match. Otherwise they fall
        // back to 0 and 1.
        if (GameScreen2.bytesEqual(tokens.wapKey, linkType)) {

            if (matchesNeither(url, tokens)) {
                return 2;
            } else {
                return 0;
            }
        }

        if (GameScreen2.bytesEqual(tokens.wapStaticKey, linkType)) {
            if (matchesNeither(url, tokens)) {
                return 3;
            } else {
                return 1;
            }
        }
        return 0;
    }

    public static void detachShownRack(GameScreen2 screen) {
        int index = 0;
        while (true) {
            // Only player 0 is checked when delay2 is 2, otherwise players 0 and 1. An index of 2
            // means none has a hosted first tile.
            int count = (2 == screen.game.delay2) ? 1 : 2;
            if (index >= count) {
                index = 2;
                break;
            }

            if (screen.game.players[index].tiles[0].host != null) {
                break;
            }

            index++;
        }
        if (2 != index) {
            GameState player = screen.game.players[index];
            // The chosen player must have at least 7 tiles. Each is rebound to the clock and
            // attached to a null panel.
            for (int k = 0; k < 7; k++) {
                addToQueue(player.tiles[k], GameScreen2.context.scene.screen);
                GameScreen2.attach((Widget) null, player.tiles[k]);
            }
        }
    }

    private static void playSound(int id, boolean force, Entity sounds) {
        if (id == -1) {
            return;
        }

        boolean allowed = false;

        // Sounds 0, 2 and 9 are gated by owner.musicOn, all others by owner.soundsOn. force
        // bypasses both gates.
        if ((id != 2) && (id != 0) && (id != 9)) {
            boolean music = id == 2 || id == 0 || id == 9;
            if (!music) {
                allowed = sounds.owner.soundsOn;
            }

        } else {
            allowed = sounds.owner.musicOn;
        }
        if (force || allowed) {
            sounds.currentEntry = id;

            GameState.clipRegion(GameScreen2.current());
            // Media is swapped only when the id changes, but the slot is restarted every time.
            if (id != sounds.attachedEntry) {
                attachMedia(sounds.slots[id], sounds.channel.slot);
                sounds.attachedEntry = id;
            }
            startPlayback(sounds.channel.slot);
        }
    }

    public static void updateLayout(Widget list, GameScreen2 screen) {
        boolean showsIndicators = false;

        showsIndicators = list.showsIndicators;
        Widget2 firstChild = GameScreen2.childAt(0, list);

        if ((firstChild instanceof Sprite) && GameScreen2.hasFlag(((Sprite) firstChild).style, (byte) 0)) {
            setFont((Sprite) firstChild, showsIndicators, screen);
        }

        if (showsIndicators) {
            // A running status timer is rewound to 0 and re-interpolated at the start.
            if (isQueuedOnScreen(screen.statusTimer)) {
                screen.statusTimer.position = 0;
                screen.statusTimer.stopped = true;
                screen.statusTimer.stopped = false;
                screen.statusTimer.interpolate(0, 0);
            }
            Widget2 indicator = screen.upIndicator;
            short offset = (short) (-GameScreen2.extentOf(list));
            offset -= 0;
            setCoords(screen.upIndicator.x, offset, indicator);

            indicator = screen.downIndicator;
            setCoords(screen.downIndicator.x, GameScreen2.extentOf(list), indicator);

            Interpolator blinkTrack = (Interpolator) GameScreen2.fetchResource(23, getFrame(17, true, screen.gameScreen));
            setForward(true, blinkTrack);

            setForward(false, blinkTrack);
        }
    }

    public static void packHeader(PurchaseRecord buffer) {

        // Layout: [0] version, [1] code, [2] start time, [10] end time, [19..22] asset id
        // big-endian, [23] mode, [24] retries. Byte 18 is never written and stays zero.
        byte[] header = new byte[25];
        header[0] = buffer.version;

        header[1] = buffer.code;

        GameScreen2.writeLong(header, readLong(buffer.startTime, 0), 2);

        GameScreen2.writeLong(header, readLong(buffer.endTime, 0), 10);

        int id = buffer.userAssetId;
        header[19] = (byte) ((id >> 24) & 0xff);
        header[20] = (byte) ((id >> 16) & 0xff);
        header[21] = (byte) ((id >> 8) & 0xff);
        header[22] = (byte) ((id >> 0) & 0xff);

        header[23] = buffer.mode;

        header[24] = buffer.retries;

        storeRecord(buffer.buffer, header, 25, true);
    }

    private static void attachMedia(DataHolder target, Slot media) {

        GameScreen2.acquireLock();
        if (media.clip != null) {
            if (!isPlaying(media)) {

                GameScreen2.acquireLock();
                boolean stopped = media.stopped;
                GameScreen2.releaseLock();

                if (stopped && !GameScreen2.context.scene.paused) {
                    pauseAndSeekZero(media);
                }
            } else {
                pauseAndSeekZero(media);
            }
            // Reattaching the item that is already loaded is a no-op. The unlock here balances the
            // lock taken on entry.
            if (media.item == target && media.clip.player != null) {
                GameScreen2.releaseLock();
                return;
            } else if (getPlayerState(media.clip) == Player.PREFETCHED || media.clip.player == null) {
            } else {
                closePlayer(media.clip);
            }
        }
        media.item = target;
        if (media.item != null) {
            Sound clip = target.data;

            media.clip = clip;
            if (clip.player == null) {
                realizePlayer(clip);
            }
            boolean looping = media.looping;

            GameScreen2.acquireLock();
            media.looping = looping;

            if (media.clip != null && media.clip.player != null) {
                // In the media API a loop count of -1 repeats indefinitely, so looping media loops
                // and other media plays once.
                media.clip.player.setLoopCount(looping ? -1 : 1);
            }
            GameScreen2.releaseLock();
        } else {
            media.clip = null;
        }
        GameScreen2.releaseLock();
    }

    public static void setPaused(boolean paused, GameScreen stage) {
        // Work is done only when paused actually changes.
        if (stage.paused != paused) {
            stage.paused = paused;

            if (paused) {

                handleKey(stage.lastKey, true, stage);
                int sizeKey = GameScreen2.keyOf(stage.width, stage.height);
                searchIndex(sizeKey, stage.pauseKeys);

                if (stage.mode != 0) {
                    return;
                }
                GameState.clipRegion(GameScreen2.current());
                return;
            }
            if (stage.mode != 0) {
                return;
            }
            GameScreen2 screen = stage.board;
            if (screen != null) {
                if (screen.kind != 8) {
                    return;
                }
                GameScreen2.redrawScreen(screen);
            }
        }
    }

    public static void updateArrows(Widget list) {
        if (list.upArrow != null) {
            boolean visible = false;

            if (list.itemCount > 0) {
                short[] bounds = new short[2];

                Widget viewport = list.viewport;

                computeBounds(bounds, GameScreen2.firstItem(list), false, viewport);

                boolean firstFitsX = bounds[0] == 0;
                firstFitsX = (firstFitsX) ? true : false;
                boolean firstFitsY = bounds[1] == 0;
                firstFitsY = (firstFitsY) ? true : false;

                viewport = list.viewport;

                computeBounds(bounds, GameScreen2.lastItem(list), true, viewport);

                boolean lastFitsX = bounds[0] == 0;
                lastFitsX = (lastFitsX) ? true : false;
                boolean lastFitsY = bounds[1] == 0;
                lastFitsY = (lastFitsY) ? true : false;

                // The arrows show whenever the first or the last item needs any scroll to be fully
                // visible. With no items they stay hidden.
                if ((!firstFitsX) || (!firstFitsY) || (!lastFitsX) || (!lastFitsY)) {
                    visible = true;
                }
            }

            GameScreen2.setVisible(visible, list.upArrow);
            GameScreen2.setVisible(visible, list.downArrow);
        }
    }

    public static void loadList(Frame frame, Widget list) {

        // Fields are read in stream order, so this sequence must match the writer's.
        list.readFrom(frame);

        list.upArrow = (Widget) readObject((byte) 97, true, false, frame);
        list.downArrow = (Widget) readObject((byte) 97, true, false, frame);
        list.viewport = (Widget) readObject((byte) 68, true, false, frame);

        list.vertical = readBoolean(frame);

        list.showsIndicators = readBoolean(frame);

        list.itemCount = GameScreen2.readShort(frame);

        list.capacity = GameScreen2.readShort(frame);
        // capacity must be at least itemCount. Slots past itemCount stay null.
        list.items = new Widget2[list.capacity];

        for (int i = 0; i < list.itemCount; i++) {
            list.items[i] = (Widget2) readObject((byte) -58, true, false, frame);
        }
        updateArrows(list);
    }

    public static boolean handleKey(int key, boolean up, GameScreen stage) {
        boolean intercepted = false;

        if (key == 0) {
            return false;
        }

        // Keys 24 and 25 step the volume by 51 on press only. Their release is still reported as
        // intercepted, so it goes no further.
        if (key == 24) {
            if (!up) {
                Entity pool = GameScreen2.context.soundPool;
                GameScreen2.setVolume((short) (pool.volume + 51), pool);
            }
            intercepted = true;

        } else if (key == 25) {
            if (!up) {
                Entity pool = GameScreen2.context.soundPool;
                GameScreen2.setVolume((short) (pool.volume - 51), pool);
            }
            intercepted = true;

        } else {

            // keys may be remapped through the keyMap table
            int actualKey = key;
            // keyMap is indexed by the raw key code, so every key reaching this line must lie within
            // keyMap's length. A zero entry keeps the key unmapped.
            if (stage.keyMap[key] != 0) {
                actualKey = stage.keyMap[key];
            }

            int lastKey = stage.lastKey;
            Widget2 consumer = stage.focusedWidget;

            // if this is the key being released
            if (up) {

                // if that was the key that we held down
                if (lastKey == key) {
                    stage.lastKey = 0;
                    dispatchEvent(consumer, -121, actualKey, consumer);

                } else if (stage.paused) {
                    // Releasing some other key while the menu is showing forces the release of the
                    // key still held. With nothing held, lastKey is 0 and the call returns at
                    // once.
                    handleKey(lastKey, true, stage);
                }

                // if the current event is a key down
            } else {

                // are we waiting for a key release under different key?
                if (lastKey != 0) {

                    // if so, release that key and press the current one unless paused is set
                    handleKey(lastKey, true, stage);
                    if (!stage.paused) {
                        handleKey(key, false, stage);
                    }

                    // otherwise start the wait for release of the current key
                } else {

                    stage.lastKey = key;
                    stage.turnCount = Integer.MAX_VALUE;
                    // Event -120 is the press. Event -119 follows only if the -120 handler left
                    // focus on the same widget.
                    dispatchEvent(consumer, -120, actualKey, consumer);

                    // only if the focus did not change on the press
                    if (stage.focusedWidget == consumer) {
                        dispatchEvent(consumer, -119, actualKey, consumer);
                    }
                }
            }
            intercepted = true;
        }
        return intercepted;
    }

    public static void checkLock(GameScreen2 screen) {
        GameState game = screen.game;

        if (!game.bonus) {
            runGameAction(3, GameScreen2.NO_ARGUMENT, game);
        } else {
            runGameAction(8, GameScreen2.NO_ARGUMENT, game);
        }
    }

    // slotKeys[0] holds the count, [5] a fallback value, [6] the cached index, keys start at [7]
    public static int searchIndex(int value, short[] slotKeys) {

        if (slotKeys[6] != -1) {

            short cached = slotKeys[6];
            // upper is the slot after cached, wrapping to 0 when cached is the last slot. So upper == 0 means cached has
            // no upper neighbour, and only its lower bound is checked.
            short upper = cached < (slotKeys[0] - 1) ? (short) (cached + 1) : 0;
            short next = upper;
            if (slotKeys[7 + cached] <= value && (upper == 0 || slotKeys[7 + upper] > value)) {
                return cached;
            }
            short nextUpper = next < (slotKeys[0] - 1) ? (short) (next + 1) : 0;
            if (slotKeys[7 + next] <= value && (nextUpper == 0 || slotKeys[7 + nextUpper] > value)) {
                slotKeys[6] = next;
                return next;
            }
        }

        // The loop keeps key[low] below value and moves high down past keys above it. It ends when high
        // meets low. Example: keys 10,20,30 and value 25 give mid=1, then low=1, then high=1, so the result
        // is 1.
        int mid = slotKeys[0] >> 1;
        int high = slotKeys[0] - 1;
        int low = 0;

        while (high != low) {
            short key = slotKeys[7 + mid];

            if (key < value) {
                low = mid;
                mid += Math.max((high - mid) >> 1, 1);
            } else if (key > value) {
                high = mid - 1;
                mid = high - ((high - low) >> 1);
            } else {
                slotKeys[6] = (short) mid;
                return mid;
            }
        }

        // low == 0 is also the starting value, so slot 0 counts as a match only if its key really is
        // no greater than value.
        if (low != 0 || slotKeys[7] <= value) {
            slotKeys[6] = (short) low;
            return low;
        }
        slotKeys[6] = -1;
        // The retry passes the fallback as value, so inside it slotKeys[5] == value and it cannot
        // recurse again.
        if (slotKeys[5] != 0 && slotKeys[5] != value) {
            return searchIndex(slotKeys[5], slotKeys);
        }
        return -1;
    }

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
        if (keyCode == Canvas.KEY_STAR) {
            return 17;
        }
        if (keyCode == Canvas.KEY_POUND) {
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
        if (keyCode == Canvas.KEY_STAR) {
            return 17;
        }
        if (keyCode == Canvas.KEY_POUND) {
            return 18;
        }
        // The digit keys '0' to '9' (48 to 57) map to 7 to 16, which is the key code minus 41.
        if (keyCode == Canvas.KEY_NUM0) {
            return 7;
        }
        if (keyCode == Canvas.KEY_NUM1) {
            return 8;
        }
        if (keyCode == Canvas.KEY_NUM2) {
            return 9;
        }
        if (keyCode == Canvas.KEY_NUM3) {
            return 10;
        }
        if (keyCode == Canvas.KEY_NUM4) {
            return 11;
        }
        if (keyCode == Canvas.KEY_NUM5) {
            return 12;
        }
        if (keyCode == Canvas.KEY_NUM6) {
            return 13;
        }
        if (keyCode == Canvas.KEY_NUM7) {
            return 14;
        }
        if (keyCode == Canvas.KEY_NUM8) {
            return 15;
        }
        if (keyCode == Canvas.KEY_NUM9) {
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
            switch (canvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    return 1;
                case Canvas.LEFT:
                    return 3;
                case Canvas.RIGHT:
                    return 4;
                case Canvas.DOWN:
                    return 2;
                case Canvas.FIRE:
                    break;
                default:
                    return 0;
            }
            return 20;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void showMenu(GameScreen2 screen) {
        // This must run before the mode is set to 4 below, or the saved value would be 4.
        screen.previousMode = screen.game.mode2;
        GameState root = screen.game;
        GameScreen2.pauseState(root.players[root.activeIndex]);
        GameState current = screen.game;
        clearState(current.players[current.activeIndex]);
        GameScreen2.selectRow(0, false, screen.menuList);
        GameScreen2.setVisible(true, screen.menuList);
        screen.game.mode2 = 4;
        layoutModePanels(screen);
        updateLabels(screen);
        GameScreen2.setVisible(false, screen.actionButton);
    }

    public static void leaveScreen(GameScreen2 screen) {
        switch (screen.kind) {
            case 2:
            case 6:
            case 8:
            case 9:
            case 11:
                clearPanels(screen);
                return;
            case 7:
                {
                    clearPanels(screen);
                    GameScreen2.release(16, screen.gameScreen);
                    GameScreen2.release(0, screen.gameScreen);
                    GameScreen2.release(1, screen.gameScreen);
                    Entity table = screen.gameScreen.sounds;
                    // Clears table slots 3 to 15 and releases pool 6.
                    unloadRange(table.boardSoundFrame, 3, 16, 6, table);
                    table.boardSoundFrame = null;
                    return;
                }
            case 12:
                clearPanels(screen);
                return;
            default:
                clearPanels(screen);
                return;
        }
    }

    // Draws the characters of a text glyph by glyph; a negative length means up to the end
    public static void drawText(Shape shape, Bytes text, short x, short y, int start, int length, ResourcePair font) {
        Base mapping = font.data;
        Image2 glyphs = font.frames;
        int remaining = length;
        // This early return is required. The do-while below runs at least once and only ends when
        // the count reaches exactly zero.
        if (length == 0) {
            return;
        }
        if (length < 0) {
            // With a negative length, start must not lie past the end of the text, or the count
            // would start below zero.
            remaining = GameScreen2.length(text.data) - start;
        }
        int pos = start;
        int first = 1;
        do {
            int current = pos;
            pos++;
            byte code = GameScreen2.mapChar(text.data[current], (Buffers) mapping);
            // Characters that map to code 0, or to glyph 255, draw nothing but still use up one of
            // the count.
            if (code != 0) {
                int glyph = GameScreen2.glyphFor(code, (Buffers) mapping);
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
                    GameScreen2.drawFrame(glyph, shape, drawX, y, advance, metrics[base + 7], false, false, glyphs);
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
    public static short[] cellAt(int x, int y, GameScreen2 screen) {
        short[] origin = GameScreen2.makePair(GameScreen2.getGridOrigin(screen));
        int left = origin[0] - 1;
        int top = y - (origin[1] - 1);
        short[] cell = GameScreen2.makePair(GameState.cellSize(screen));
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
        return GameScreen2.makePair(cellColumn, (short) rowResult);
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

    public static void syncScroll(GameScreen2 screen) {
        if (GameScreen2.hasScrolled(screen.boardView)) {
            short[] position = GameScreen2.makePair(GameScreen2.getOffset(screen.boardView));
            short scrollY = screen.boardWidget.originY;
            if (position[0] != screen.boardWidget.originX || position[1] != scrollY) {
                // The anchor is reset before scrolling, and only when the camera position differs
                // from the view's scroll.
                scrollTo((short) 0, (short) 0, screen.boardWidget);
                scrollTo(position[0], position[1], screen.boardWidget);
                // the view (the hint panel, showMarker's frame) lies where the board is scrolled to
                setCoords(position[0], position[1], screen.hintPanel);
            }
        }
    }

    // Interpolates between two points; step runs from 0 to 16
    public static short[] lerp(short[] from, short[] to, int step) {
        // step 16 gives the target and step 8 the midpoint. The shift floors, so negative deltas
        // round down, for example -3*1>>4 is -1.
        return makeTriple(from[0] + ((to[0] - from[0]) * step >> 4), from[1] + ((to[1] - from[1]) * step >> 4),
                from[2] + ((to[2] - from[2]) * step >> 4));
    }

    public static void bindGroup(Widget2 widget, GameScreen2 screen) {
        if (widget instanceof Widget && GameScreen2.hasFlag(((Widget) widget).style, (byte) 3)) {
            Widget group = (Widget) widget;
            // Groups are bound only when touch is enabled or the group is marked always active.
            if (!((GameScreen) GameScreen2.context.scene).purchaseActive && !group.alwaysActive) {
                return;
            }
            switch (group.role) {
                case 7:
                    GameScreen2.bindIndicators(group, 2, 0, screen);
                    return;
                case 8:
                    GameScreen2.bindIndicators(group, 3, 1, screen);
                    return;
                case 9:
                    GameScreen2.bindIndicatorsAndButton(group, 0, 2, 4, screen);
                    return;
                case 10:
                    GameScreen2.bindIndicatorsAndButton(group, 1, 3, 5, screen);
                    break;
                default:
                    break;
            }
        }
    }

    public static void selectItem(int index, boolean moveFocus, boolean active, boolean animate, Widget list) {
        int previous = list.selectedIndex;
        list.selectedIndex = index;
        if (previous >= 0 && previous != index && previous < list.itemCount) {
            refreshLayout(false, false, (Widget) list.items[previous]);
        }
        // index is not range-checked, so it must name an existing item. The previous item is reset
        // only when it is valid and different.
        Widget item = (Widget) list.items[index];
        refreshLayout(false, list.highlight, item);
        GameScreen2.setRowSelected(true, active, animate, item);
        if (list.style != 2) {
            GameScreen2.layoutList(list);
        } else {
            GameScreen2.scrollToSelection(list);
        }
        if (moveFocus) {
            swapPendingList(item, GameScreen2.context.scene);
        }
        list.savedIndex = list.selectedIndex;
    }

    // Fills a rectangle clipped to the shape's clip area
    public static void fillRect(short x, short y, short w, short h, int red, int green, int blue, GraphicsLayer shape) {
        shape.graphics.setColor(red, green, blue);
        short left = (short) (x + shape.offsetX);
        short top = (short) (y + shape.origin);
        short clipLeft = left;
        short clipTop = top;
        int clipRight = shape.x + shape.dx;
        int right = left + w;
        int clipBottom = shape.y + shape.dy2;
        int bottom = top + h;
        if (shape.x > left) {
            clipLeft = shape.x;
        }
        if (shape.y > top) {
            clipTop = shape.y;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        Graphics graphics = shape.graphics;
        short fillWidth = (short) (right - clipLeft);
        short fillHeight = (short) (bottom - clipTop);
        graphics.setClip(clipLeft, clipTop, fillWidth, fillHeight);
        // The clip is left set to the filled area after return. If the rectangle misses the clip
        // area, the width or height is zero or negative and nothing is filled.
        shape.graphics.fillRect(clipLeft, clipTop, fillWidth, fillHeight);
    }

    public static short[] computeOffset(int x, int y, boolean relative, GameScreen2 screen) {
        short[] screenPoint = GameScreen2.makePair(GameScreen2.toScreen(x, y, screen.boardView));
        short[] origin = GameScreen2.makePair(GameScreen2.getOffset(screen.boardView));
        short baseX = 0;
        short baseY = 0;
        // Relative points are offset by the view's own position.
        if (relative) {
            baseX = absoluteX(screen.boardWidget);
            baseY = GameScreen2.absoluteY(screen.boardWidget);
        }
        return GameScreen2.makePair((short) (baseX + screenPoint[0] - origin[0]), (short) (baseY + screenPoint[1] - origin[1]));
    }

    // Reads a big-endian 32-bit value, from the buffer or, in mode 1, from the stream
    public static int readInt(StreamReader stream) {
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
        GameScreen2.readFully(buffer, 0, 4, stream);
        return (buffer[0] & 0xff) << 24 | (buffer[1] & 0xff) << 16 | (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
    }

    public static void removeHandler(Handler handler, Scroller list) {
        // While the list is locked, every occurrence is nulled in place and dirty is left alone.
        // When unlocked, only the first occurrence is removed and the list is marked dirty.
        if (list.mode != 0) {
            Vector items = list.children;
            for (int i = 0; i < items.size(); i++) {
                if ((Handler) items.elementAt(i) == handler) {
                    items.setElementAt(null, i);
                }
            }
            return;
        }
        int index = list.children.indexOf(handler);
        if (index >= 0) {
            list.children.setElementAt(null, index);
            list.pendingRemoval = true;
        }
    }

    public static void updateEntities(GameScreen2 screen) {
        int tileCount = laidTileCount(screen.game.board);
        for (int i = 0; i < tileCount; i++) {
            Actor tile = screen.game.board.tiles[i];
            if (hasMoved(tile)) {
                GameScreen2.animate(tile);
            }
            GameScreen2.project(screen.boardView, tile);
            if (isDrawable(tile)) {
                GameScreen2.showActor(tile);
            }
        }
    }

    public static void transferFocus(GameScreen2 screen) {
        GameScreen stage = GameScreen2.context.scene;
        byte transition = stage.transition;
        Widget2 other;
        if (transition == 1) {
            other = stage.focusedWidget;
        } else {
            other = screen.partner;
        }
        GameScreen2 partner = (GameScreen2) other;
        Widget group = null;
        if (other != null) {
            if (screen.host == null) {
                // The partner's group is read before transition 2 detaches it below. Otherwise the
                // screen would receive null. It is taken only when the screen has no group of its
                // own.
                group = other.host;
            }
            if (transition == 1) {
                dispatchEvent(partner, -116, -1, screen);
                stage.focusedWidget = screen;
            } else if (transition == 2) {
                GameScreen2.setGroup((Widget) null, partner);
            }
            if (group != null) {
                GameScreen2.setGroup(group, screen);
            }
        }
        // Both the counter and the pending transition are reset on every call, even when there is no
        // other element.
        stage.turnCount = 0;
        swapPendingList(screen, GameScreen2.context.scene);
        stage.transition = 0;
    }

    private static void bindWidgets(GameScreen2 screen) {
        GameScreen2.bindLayout(screen);
        screen.pointer = (Widget2) GameScreen2.fetchResource(5, screen.layout);
        screen.toolbar = (Widget) GameScreen2.fetchResource(6, screen.layout);
        screen.handlers = (Scroller) GameScreen2.fetchResource(22, getFrame(17, true, screen.gameScreen));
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

    public static boolean isDrawable(Actor tile) {
        // State 32 is never drawn. Type 0 tiles must also be on screen.
        if (tile.mode != 0) {
            if (tile.letter != 32) {
                return true;
            }
            return false;
        }
        if (inBounds(tile.column, tile.row) && tile.letter != 32) {
            return true;
        }
        return false;
    }

    // Opens the resource file holding the given chunk and works out that chunk's length
    public static void openChunk(int index, StreamReader stream) {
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
        Bytes baseName = stream.name;
        Bytes fileName = concat(new Bytes(index).data, baseName);
        String path = readString(fileName, 0, GameScreen2.length(fileName.data));
        InputStream resourceAsStream = System.out.getClass().getResourceAsStream(path);
        // A missing resource leaves input null rather than throwing.
        if (resourceAsStream == null) {
            stream.input = null;
            return;
        }
        stream.input = resourceAsStream;
    }

    // Returns the position of needle in text, both zero-terminated, or -1
    public static int indexOf(Bytes needle, Bytes text) {
        byte[] haystack = text.data;
        byte[] pattern = needle.data;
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

    public static void unloadRange(Frame source, int from, int to, int poolId, Entity table) {
        if (source != null) {
            // The loader is stopped only when the current entry lies inside from to to-1. The
            // whole call does nothing without a source.
            if (table.attachedEntry >= from && table.attachedEntry < to) {
                GameScreen2.stopChannel(table.channel);
                attachMedia(null, table.channel.slot);
                table.attachedEntry = -1;
            }
            for (; from < to; from++) {
                table.slots[from] = null;
            }
            GameScreen2.release(poolId, table.owner);
        }
    }

    public static void setFrame(int frame, Sprite sprite) {
        Image2 frames = sprite.frames;
        if (frames != null) {
            // Frame data holds eight shorts per frame, and the frame number wraps. Example: 40
            // shorts means 5 frames, so frame 7 becomes 2.
            int index = frame % (frames.frameData.length >> 3);
            sprite.size = index;
            short newWidth = frameWidth(index, frames);
            short newHeight = GameScreen2.frameHeight(index, frames);
            // A fixed dimension keeps the sprite's own value instead of the frame's.
            if (sprite.active) {
                newWidth = sprite.width;
            }
            if (sprite.visible3) {
                newHeight = sprite.height;
            }
            setSize(newWidth, newHeight, sprite);
        }
    }

    public static void setText(Bytes text, Sprite label) {
        label.data = text;
        label.size = GameScreen2.length(label.data.data);
        layoutText(label);
        short line;
        if (0 >= label.lineCount && label.lineCount > 0) {
            line = (short) (label.lineCount - 1);
        } else {
            line = 0;
        }
        label.firstLine = line;
        clipRegion(label);
    }

    // Returns a pseudo-random value from min to max inclusive
    public static short randomRange(short min, short max) {
        if (max == min) {
            return min;
        }
        // Linear congruential step. The result uses bits 16 to 30 of the new seed, and the range
        // is inclusive of both ends.
        int seed = GameScreen2.context.randomSeed * 214013 + 2531011;
        GameScreen2.context.randomSeed = seed;
        return (short) (min + (seed >> 16 & 0x7fff) % (max - min + 1));
    }

    public static void applyVolume(Slot slot) {
        GameScreen2.acquireLock();
        try {
            if (slot.clip != null) {
                VolumeControl control = (VolumeControl) slot.clip.player.getControl("VolumeControl");
                if (control != null) {
                    syncAudio();
                    // Scaled so that volume 256 and master volume 256 give level 100, since 100 *
                    // 65536 >> 16 is 100.
                    control.setLevel(100 * slot.volume * GameScreen2.context.soundPool.volume >> 16);
                }
            }
        } catch (Exception e) {}
        GameScreen2.releaseLock();
    }

    public static short handleFailure(PurchaseRecord purchase) {
        // While trials remain and the state is 1 or 2, a trial is used up and 0 is returned.
        if (purchase.retries > 0) {
            if (purchase.mode != 2 && purchase.mode != 1) {
                if (GameScreen2.verifyRecord(purchase)) {
                    return 2;
                }
                return 3;
            }
            purchase.retries--;
            return 0;
        }
        // With no trials left, 3 is returned only when the demo text is set to something other
        // than "1". Otherwise the result is 2.
        if (GameScreen2.length(GameScreen2.getProperty(GameScreen2.toBytes("PurchaseAct_DemoEnabled")).data) != 0) {
            Bytes value = GameScreen2.getProperty(GameScreen2.toBytes("PurchaseAct_DemoEnabled"));
            if (!GameScreen2.bytesEqual(GameScreen2.toBytes("1"), value)) {
                return 3;
            }
        }
        return 2;
    }

    private static Frame createNode(int id, int dependencyCount, int dependencyId1, int dependencyId2, int dependencyId3, int dependencyId4, GameScreen stage) {
        return createNode(id, dependencyCount, dependencyId1, dependencyId2, dependencyId3, dependencyId4, -1, -1, stage);
    }

    // The opening of a new game (the screen's timer, item 62: tickTimer) moves the widget to
    // (x, y) and slides it back in 500 ms to where the pack lays it
    private static void slideIn(short x, short y, Widget2 widget, GameScreen2 screen) {
        Interpolator motion = new Interpolator(0);
        motion.keys = new short[] {2, 2, 0, 0, 1, 0, 0, 500, x, y, widget.x, widget.y};
        initPlayback(widget, 1, motion);
        insertHandler(motion, 0, 32767, screen.timer);
        setCoords(x, y, widget);
    }

    // Puts the handler into the first free slot and records its position
    private static void insertHandler(Handler handler, int x, int y, Scroller list) {
        Vector items = list.children;
        int slot;
        // Stops at the first null slot. If no slot is free, slot equals the size and setElementAt
        // throws, so the list must already have a free entry.
        for (slot = 0; slot < items.size() && (Handler) items.elementAt(slot) != null; slot++) {}
        items.setElementAt(handler, slot);
        // Each slot owns two position entries: x at 2*slot and y at 2*slot+1.
        list.ranges[slot * 2] = (short) x;
        list.ranges[slot * 2 + 1] = (short) y;
    }

    public static void updateActionButton(GameScreen2 screen) {
        GameState board = screen.game.board;
        int currentMode = screen.game.mode2;
        boolean visible;
        // The button is hidden in modes 0 and 5 and while isComputer(board) holds.
        if (!GameScreen2.isComputer(board) && currentMode != 5 && currentMode != 0) {
            visible = true;
        } else {
            visible = false;
        }
        GameScreen2.setVisible(visible, screen.actionButton);
    }

    // Writes the data to a fresh record store, or reads back its last record
    public static byte[] storeRecord(Bytes name, byte[] data, int length, boolean write) {
        String storeName = readString(name, 0, GameScreen2.length(name.data));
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

    private static void loadSprite(Frame source, Sprite sprite) {
        switch (sprite.mode) {
            case 0:
                sprite.readText(source);
                return;
            case 1:
                sprite.readFlags(source);
                return;
            case 2:
                sprite.readColor(source);
                return;
            default:
                sprite.image = null;
                sprite.readFlags(source);
                sprite.frames = (Image2) readObject((byte) 37, true, false, source);
                sprite.size = GameScreen2.readShort(source);
                setFrame(sprite.size, sprite);
                return;
        }
    }

    public static void closeStream(boolean active, BufferedStreamThread channel) {
        GameScreen2.acquireLock();
        // While the channel is in state 1, only the wanted next state is recorded and the channel
        // is not stopped.
        if (channel.state == 1) {
            channel.closing = true;
            int next;
            if (active) {
                next = 3;
            } else {
                next = 0;
            }
            channel.mode = (byte) next;
            GameScreen2.releaseLock();
            return;
        }
        // stop runs outside the lock. The state is then set in separate locked steps.
        GameScreen2.releaseLock();
        channel.stop();
        int next;
        if (active) {
            next = 3;
        } else {
            next = 0;
        }
        GameScreen2.acquireLock();
        channel.mode = (byte) next;
        GameScreen2.releaseLock();
        byte nextState = channel.mode;
        GameScreen2.acquireLock();
        channel.state = nextState;
        GameScreen2.releaseLock();
    }

    // Stamps the checksum into the header and saves the buffer before releasing it
    private static void closeRecord(StreamReader stream) {
        if (stream.writeMode != 0) {
            int checksum = (int) GameScreen2.checksum(stream.buffer, recordHeaderSize(), stream.filled - recordHeaderSize());
            stream.position = 0;
            GameScreen2.writeInt(checksum, stream);
            storeRecord(stream.name, stream.buffer, stream.filled, true);
        }
        // Dropping the buffer and name leaves the stream unusable until it is set up again.
        stream.buffer = null;
        stream.name = null;
    }

    public static short[] getBounds(Interpolator rect) {
        int[] coords = rect.values;
        // In additive mode, entries 4 to 7 are added to entries 0 to 3.
        if (rect.additive != 0) {
            return GameScreen2.boundsOf((short) (coords[0] + coords[4]), (short) (coords[1] + coords[5]), (short) (coords[2] + coords[6]),
                    (short) (coords[3] + coords[7]));
        }
        return GameScreen2.boundsOf((short) coords[0], (short) coords[1], (short) coords[2], (short) coords[3]);
    }

    public static void toggleView(boolean showFirst, GameScreen2 screen) {
        Sprite first = (Sprite) GameScreen2.childAt(1, screen.panel);
        Widget2 second = (Sprite) GameScreen2.childAt(2, screen.panel);
        // The selection resets only when the first view is shown while the second was hidden.
        // Exactly one of the two is left visible.
        if (!second.visible && showFirst) {
            screen.selection = 0;
        }
        GameScreen2.setVisible(showFirst, first);
        boolean showSecond;
        if (!showFirst) {
            showSecond = true;
        } else {
            showSecond = false;
        }
        GameScreen2.setVisible(showSecond, second);
    }

    public static boolean hasMoved(Actor tile) {
        boolean moved = false;
        if (tile.x != targetX(tile) || tile.y != tile.points[1]) {
            moved = true;
        }
        return moved;
    }

    private static Frame createNode(int id, int dependencyCount, int dependencyId1, int dependencyId2, GameScreen stage) {
        return createNode(id, dependencyCount, dependencyId1, dependencyId2, -1, -1, stage);
    }

    /**
     * Makes `self` the stage's pending widget and relinks between the old and new chains. The
     * depth difference is passed on, where a depth counts the widget itself, so a root alone has
     * depth 1. `stage.focusedWidget` must already be non-null, because the second loop dereferences it.
     */
    public static void swapPendingList(Widget2 widget, GameScreen stage) {
        Widget2 self = widget.getFocusTarget();
        Widget2 old = stage.focusedWidget;
        stage.focusedWidget = self;
        Widget2 ancestor = self;
        int newDepth = 0;
        do {
            newDepth++;
        } while ((ancestor = ancestor.host) != null);
        Widget2 oldAncestor = old;
        int oldDepth = 0;
        do {
            oldDepth++;
        } while ((oldAncestor = oldAncestor.host) != null);
        GameScreen2.notifyFocusChange(old, self, newDepth - oldDepth);
    }

    private static void scrollIntoView(Widget2 widget, boolean useEnd, Widget parent) {
        short[] pair = new short[2];
        computeBounds(pair, widget, useEnd, parent);
        scrollBy(pair[0], pair[1], parent);
    }

    private static void switchScreen(byte transition, GameScreen2 screen, int from) {
        GameScreen stage = GameScreen2.context.scene;
        // -2 pushes `screen` on top of the current board, keeping the old one in `prevBoard` so
        // `popScreen` can return to it.
        if (from == -2) {
            screen.prevBoard = stage.board;
            stage.board = screen;
        }
        stage.transition = transition;
        swapPendingList(stage, GameScreen2.context.scene);
        dispatchEvent(stage.board, -117, from, screen);
    }

    /**
     * Builds a one-character, zero-terminated name for indexes 0 to 3. Any other index leaves the
     * first byte 0.
     */
    private static Bytes recordName(int index, GameScreen stage) {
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
        return concat(new Bytes(input).data, output);
    }

    private static int charWidth(byte ch, boolean atLineStart, boolean fitTest, ResourcePair font) {
        return GameScreen2.charWidth(font.frames, ch, atLineStart, fitTest, true, (Buffers) font.data);
    }

    public static void setFlagAndClear(boolean enabled, ActionBinding binding) {
        binding.enabled = ((enabled));
        if (!binding.enabled) {
            Container queue = binding.handler;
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
     * `quitting` is set first so `requestPause` stops queueing events while shutting down. A
     * failed `platformRequest` is ignored so `notifyDestroyed` always runs.
     */
    public static void quitApp(ScrabbleApp app) {
        app.quitting = ((true));
        GameScreen stage = GameScreen2.context.scene;
        if (stage.transition == 0)
            GameScreen2.saveRecords(stage);
        GameScreen2.closeSounds(getSharedPool());
        System.gc();
        if (app.openExitUrl) {
            try {
                app.platformRequest(app.exitUrl);
            } catch (Exception e) {
            }
        }
        app.notifyDestroyed();
    }

    /**
     * Any failure closes a partly built player and leaves `player` null. The lock is released on
     * both paths, and true means the player was realized.
     */
    private static boolean realizePlayer(Sound sound) {
        GameScreen2.acquireLock();
        try {
            sound.player = Manager.createPlayer(new ByteArrayInputStream(sound.data), sound.mimeType);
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
     * board is detached and `stage.board` is cleared.
     */
    public static void popScreen(int from) {
        GameScreen stage = GameScreen2.context.scene;
        GameScreen2 screen = stage.board;
        GameScreen2 previous = screen.prevBoard;
        if (previous != null) {
            switchScreen((byte) 1, previous, from);
            return;
        }
        swapPendingList(stage, GameScreen2.context.scene);
        stage.board = null;
        GameScreen2.attach((Widget) null, screen);
    }

    /**
     * Moves `child` to sit right after `sibling` in the list owned by `child.host`. If `sibling`
     * was the tail, `child` becomes the new tail. Nothing moves when the list has one element or
     * `child` is `sibling`, but the region is still clipped.
     */
    private static void moveAfter(Widget2 sibling, Widget2 child) {
        Widget parent = child.host;
        if (parent.lastChild != parent.firstChild && child != sibling) {
            GameScreen2.unlink(child, parent);
            Widget2 next = sibling.nextSibling;
            if (next == null)
                parent.lastChild = child;
            child.nextSibling = next;
            sibling.nextSibling = child;
        }
        clipRegion(child);
    }

    private static boolean isOptionOn(int slot, GameScreen2 screen) {
        Widget child = (Widget) GameScreen2.childAt(1, GameScreen2.childAt(slot, (Widget) screen.slotPanel));
        if (child.selectedIndex == 0)
            return true;
        return false;
    }

    /**
     * Builds an image into `target` from a template in `template`. The length of `data` minus 4
     * goes big-endian into bytes 33 to 36, a 4-character tag goes at 37, and `data` is copied from
     * 41. For example, a `data` of 104 bytes gives bytes 0, 0, 0, 100. `template` must hold at
     * least 41 plus `data.length` bytes.
     */
    private static void loadImageData(byte[] template, byte[] data, Image2 target) {
        int totalLen = data.length - 4;
        // Bytes 33 and 34 are always zeroed, so the length field can only carry values up to
        // 65535.
        template[33] = 0;
        template[34] = 0;
        template[35] = (byte) (totalLen >>> 8);
        template[36] = (byte) (totalLen & 255);
        GameScreen2.writeString("\u504c\u5445", template, 37);
        System.arraycopy(data, 0, template, 41, data.length);
        Image image = Image.createImage(template, 0, template.length);
        target.width = (short) image.getWidth();
        target.height = (short) image.getHeight();
        target.image = image;
    }

    /**
     * -1 marks an unset tick, which is filled once with the truncated current time. Tick events
     * are queued only when not paused, loading, saving or shutting down.
     */
    public static void requestPause(ScrabbleApp app) {
        int currentTime = (int) System.currentTimeMillis();
        if (app.pausedAt == -1)
            app.pausedAt = currentTime;
        if (!app.isPaused && !app.isLoading && !app.pausePending && !app.quitting)
            queueEvent((short) 5, (short) 0, (short) 0, (short) 0, app);
    }

    public static short[] readShortArray(int count, Frame entry) {
        short[] buffer = new short[count];
        for (int i = 0; i < count; i++) {
            buffer[i] = GameScreen2.readShort(entry);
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
        actor.preciseX = pair[0] * 1000;
        actor.preciseY = pair[1] * 1000;
    }

    /**
     * Reads consecutive item ids from `baseIndex` into slots `startIndex` up to `endIndex` minus
     * 1. For example, 2 to 5 with base 10 reads ids 10, 11, 12.
     */
    public static void readGroupItems(Frame entry, int startIndex, int endIndex, int baseIndex, Entity entity) {
        int idCount = 0;
        for (int idx = startIndex; idx < endIndex; idx++) {
            entity.slots[idx] = (DataHolder) GameScreen2.fetchResource(baseIndex + idCount, entry);
            idCount++;
        }
    }

    /**
     * Done when there is a source, or when no items remain.
     */
    public static boolean isDone(Scroller scroller) {
        if (!scroller.stopped && scroller.scale != 0)
            return false;
        return true;
    }

    public static void setFont(Sprite label, boolean isScroller, GameScreen2 screen) {
        ResourcePair font;
        if (isScroller)
            font = screen.handler;
        else
            font = screen.data;
        // An unchanged resource does nothing. A null resource is stored without re-breaking lines
        // or clipping.
        if (label.font != font) {
            label.font = font;
            if (font == null)
                return;
            layoutText(label);
            clipRegion(label);
        }
    }

    private static void vibrate(int duration, Entity entity) {
        if (entity.owner.vibrationOn) {
            GameScreen2.stopSound(entity.current);
            GameScreen2.vibrate(duration, GameScreen2.getDisplay());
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
            String requestName = readString(input, 0, GameScreen2.length(input.data));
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

    private static void clearPanels(GameScreen2 screen) {
        if (screen.highlightGroup != null)
            GameScreen2.attach((Widget) null, screen.highlightGroup);
        GameScreen2.showTitleFrame(screen.title, screen.mode);
        screen.highlightGroup = null;
        screen.layout = null;
        screen.rackRow = null;
        screen.boardCell = null;
    }

    private static int textWidth(Bytes text, int startIndex, int endIndex, boolean fitTest, ResourcePair font) {
        return GameScreen2.searchRange(text, startIndex, endIndex, fitTest, true, font);
    }

    /**
     * Stops, then rewinds to 0. `stopped` ends false even though `stopPlayback` set it true, and
     * seek errors are ignored.
     */
    public static void pauseAndSeekZero(Slot sound) {
        Sound clip = sound.clip;
        if (clip != null && clip.player != null) {
            GameScreen2.acquireLock();
            stopPlayback(sound);
            try {
                sound.stopped = false;
                clip.player.setMediaTime(0L);
            } catch (Throwable th) {
            }
            GameScreen2.releaseLock();
            return;
        }
    }

    public static int textWidth(Bytes text, ResourcePair font) {
        return textWidth(text, 0, GameScreen2.length(text.data), true, font);
    }

    // writes the digits right-aligned before index 15 and returns the start index
    public static int formatInt(byte[] buf, int n) {
        boolean negative = false;
        if (n < 0) {
            negative = true;
            n = -n;
        }
        buf[15] = 0;
        int i = 15;
        do {
            i--;
            buf[i] = (byte) (48 + n % 10);
            n /= 10;
        } while (n != 0);
        if (negative) {
            i--;
            buf[i] = 45;
        }
        return i;
    }

    private static boolean isPlaying(Slot sound) {
        Sound clip = sound.clip;
        if (clip != null && clip.player != null) {
            GameScreen2.acquireLock();
            boolean started = false;
            if (clip != null && getPlayerState(clip) == Player.STARTED)
                started = true;
            GameScreen2.releaseLock();
            return started;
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
        GameScreen2.setClip((short) (startX + shape.offsetX), (short) (startY + shape.origin), width, height, shape);
    }

    /**
     * Defaults to 6, 8 (a letter of the 5 x 7 font and a line), or 11, 12 when zoomed.
     */
    public static short[] cellSize(GameScreen2 boardView) {
        short[] buffer = GameScreen2.makePair((short) 6, (short) 8);
        if (GameScreen2.isZoomed(boardView)) {
            buffer[0] = 11;
            buffer[1] = 12;
        }
        return buffer;
    }

    /**
     * `bestWords` must hold at least 3 entries.
     */
    public static void clearCounters(GameScreen stage) {
        int i = 0;
        while (i < stage.scores.length) {
            stage.scores[i] = 0;
            i++;
        }
        i = 0;
        while (i < 3) {
            decodeBuffer(new Bytes(), stage.bestWords[i]);
            i++;
        }
    }

    /**
     * Absolute x is the sum of `x` along the ancestors, minus each ancestor's `originX`. For
     * example, x 10 under a root with x 5 and originX 3 gives 12. The result is truncated to
     * short.
     */
    public static short absoluteX(Widget2 widget) {
        Widget parent = widget.host;
        if (parent == null)
            return widget.x;
        return (short) (widget.x + absoluteX(parent) - parent.originX);
    }

    /**
     * True only when the topmost ancestor is the app screen.
     */
    public static boolean isAttachedToHead(Widget2 widget) {
        Widget2 last;
        do {
            last = widget;
        } while ((widget = widget.host) != null);
        if (last == GameScreen2.context.scene)
            return true;
        return false;
    }

    public static int parseIntBytes(byte[] data) {
        Bytes bytes = new Bytes(data);
        return Integer.parseInt(readString(bytes, 0, GameScreen2.length(bytes.data)));
    }

    // offers the event to the target and then to each of its parents until one handles it
    public static void dispatchEvent(Widget2 source, int event, int value, Widget2 target) {
        // At each level `onInteract` is offered before `onEvent`. `target` must be non-null on
        // entry.
        do {
            if (target.onInteract(source, event, value))
                return;
            if (target.onEvent(source, event, value))
                return;
        } while ((target = target.host) != null);
    }

    /**
     * The search stops at the text's length, not the array length. It returns -1 when the byte is
     * absent.
     */
    public static int indexOf(byte value, int start, Bytes input) {
        int end = GameScreen2.length(input.data);
        for (; start < end; start++) {
            if (input.data[start] == value)
                return start;
        }
        return -1;
    }

    /**
     * Only a started player is stopped. `stopped` is set only after `stop` succeeds, and any error
     * is swallowed.
     */
    private static void stopPlayback(Slot sound) {
        GameScreen2.acquireLock();
        try {
            if (!isPlaying(sound)) {
                GameScreen2.releaseLock();
                return;
            }
            sound.clip.player.stop();
            sound.stopped = true;
        } catch (Throwable th) {
        }
        GameScreen2.releaseLock();
    }

    private static short lineHeight(Sprite label) {
        return (short) ((Buffers) label.font.data).metrics[1];
    }

    public static boolean isQueuedOnScreen(Handler h) {
        return GameScreen2.isQueued(h, GameScreen2.context.scene.screen);
    }

    public static int getViewValue(Sprite label) {
        return ((Buffers) label.font.data).metrics[1];
    }

    /**
     * `scores` holds 3 values per slot, so slot 2, type 1 is index 7. Equal scores are not stored.
     */
    private static void storeIfGreater(int slotIndex, int type, int newScore, GameScreen stage) {
        if (newScore > GameScreen2.readScore(slotIndex, type, stage))
            stage.scores[(slotIndex * 3) + type] = newScore;
    }

    /**
     * Created lazily with capacity 3 on first use and shared afterwards.
     */
    public static Entity getSharedPool() {
        if (GameScreen2.context.soundPool == null)
            GameScreen2.context.soundPool = new Entity(3);
        return GameScreen2.context.soundPool;
    }

    public static boolean hasNonZero(Frame entry) {
        if (GameScreen2.length(entry.name.data) != 0)
            return true;
        return false;
    }

    /**
     * Slots use a stride of 3, and this writes the middle element.
     */
    private static void setLineEnd(IntList lines, int line, int value) {
        lines.data[line * 3 + 1] = value;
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
            if (set.clips[i] == sound) {
                set.clips[i] = null;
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
        releaseFromList(sound, getSharedPool().cache);
        try {
            sound.player.close();
        } catch (Exception e) {
        }
        sound.player = null;
        GameScreen2.releaseLock();
    }

    /**
     * Direction 0 means forward. Only a real change resets `baseCaptured`.
     */
    public static void setForward(boolean forward, Interpolator track) {
        boolean current;
        if (track.direction == 0)
            current = true;
        else
            current = false;
        if (forward != current) {
            int value;
            if (forward)
                value = 0;
            else
                value = 1;
            track.direction = (byte) value;
            track.baseCaptured = 0;
        }
    }

    public static void applyPosition(short[] pair, Widget2 widget) {
        setCoords(pair[0], pair[1], widget);
    }

    private static Initializer getCache() {
        AppContext appContext = GameScreen2.context;
        if (appContext.initializer == null)
            appContext.initializer = new Initializer();
        return appContext.initializer;
    }

    public static void refreshLayout(boolean selected, boolean active, Widget widget) {
        GameScreen2.setRowSelected(selected, active, true, widget);
    }

    /**
     * Only a visible actor has its region clipped.
     */
    public static void setActorMode(byte letter, Actor actor) {
        actor.letter = letter;
        if (isVisible(actor))
            clipRegion(actor);
    }

    public static int parseFrameInt(Frame entry) {
        return parseIntBytes(entry.name.data);
    }

    public static void scrollBy(short dx, short dy, Widget widget) {
        widget.originX += dx;
        widget.originY += dy;
        clipRegion(widget);
    }

    /**
     * Nothing moves when the list has one element.
     */
    public static void moveToFront(Widget2 child, Widget parent) {
        if (parent.lastChild != parent.firstChild) {
            GameScreen2.unlink(child, parent);
            child.nextSibling = parent.firstChild;
            parent.firstChild = child;
        }
    }

    public static void select(int index) {
        if (GameScreen2.context.scene.selectedIndex != index)
            GameScreen2.selectRow(index, false, GameScreen2.context.scene);
    }

    public static void drawImage(Image2 image, short srcX, short srcY, short srcWidth, short srcHeight, short x, short y, short width, short height, Shape shape) {
        drawTiled(image, srcWidth, srcHeight, (short) 0, (short) 0, srcX, srcY, srcWidth, srcHeight, x, y, width, height, shape);
    }

    public static short getInnerExtent(Shape shape) {
        return (short) (shape.dy2 - shape.origin);
    }

    private static short[][] newPairGrid(int count) {
        short[][] buffer = new short[count][];
        for (int i = 0; i < count; i++)
            buffer[i] = new short[2];
        return buffer;
    }

    /**
     * `length` caches the character count of the copy.
     */
    public static void setText(String value, TextBlock buffer) {
        if (buffer.text != null)
            buffer.text = null;
        buffer.text = new String(value);
        buffer.length = buffer.text.length();
    }

    public static void remapKey(int slot, int value, GameScreen stage) {
        stage.selectedIndex = 0;
        stage.keyMap[slot] = (short) value;
    }

    public static boolean hasAncestor(Widget2 widget, Widget2 ancestor) {
        for (; widget != null; widget = widget.host) {
            if (widget == ancestor)
                return true;
        }
        return false;
    }

    public static short[] copy(short[] from, short[] to) {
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
        playSound(id, false, entity);
    }

    public static void setTargetValues(short x, short y, short width, short height, Interpolator track) {
        int[] values = track.values;
        values[4] = x;
        values[5] = y;
        values[6] = width;
        values[7] = height;
    }

    private static int recordHeaderSize() {
        return 4;
    }

    /**
     * `lastChild` is the tail, and an empty list gets `child` as its first child as well.
     */
    public static void appendToTail(Widget2 child, Widget parent) {
        Widget2 tail = parent.lastChild;
        child.nextSibling = null;
        if (tail != null)
            tail.nextSibling = child;
        else
            parent.firstChild = child;
        parent.lastChild = child;
        clipRegion(child);
    }

    public static Bytes decodeBuffer(Bytes b, Bytes out) {
        GameScreen2.setBytes(b.data, 0, GameScreen2.length(b.data), out);
        return out;
    }

    private static boolean matchesNeither(Bytes text, Tokens tokens) {
        if (!GameScreen2.bytesEqual(tokens.nullText, text) && !GameScreen2.bytesEqual(tokens.emptyText, text))
            return true;
        return false;
    }

    /**
     * Walks the `codeParents` table as a parent chain from `ancestor` until it reaches `child` or
     * -1. Every chain in the table must end at -1, or this never returns.
     */
    private static boolean isAncestorCode(byte ancestor, byte child) {
        byte[] parents = GameScreen2.codeParents;
        for (; ancestor != child; ancestor = parents[ancestor]) {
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
        dispatchEvent(widget, -128, selected ? 1 : 0, widget);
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
    public static void setSize(short width, short height, Widget2 widget) {
        clipRegion(widget);
        widget.width = width;
        widget.height = height;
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

    public static Bytes concat(byte[] suffix, Bytes prefix) {
        Bytes result = new Bytes(prefix.data);
        GameScreen2.append(suffix, result);
        return result;
    }

    public static short targetX(Actor actor) {
        return actor.points[0];
    }

    private static void initPlayback(Handler handler, int channel, Interpolator track) {
        track.target = handler;
        track.channel = channel;
        track.baseCaptured = 0;
        track.pushed = 0;
    }

    /**
     * Each frame record is 8 shorts; the source height sits at offset 3.
     */
    public static short frameSourceHeight(int idx, Image2 image) {
        return image.frameData[(idx << 3) + 3];
    }

    /**
     * The frame's own width sits at offset 6 of the 8-short record.
     */
    public static short frameWidth(int idx, Image2 image) {
        return image.frameData[(idx << 3) + 6];
    }

    /**
     * The source width sits at offset 2 of the 8-short record.
     */
    public static short frameSourceWidth(int idx, Image2 image) {
        return image.frameData[(idx << 3) + 2];
    }

    /**
     * The draw offset x sits at offset 4 of the 8-short record.
     */
    public static short frameOffsetX(int idx, Image2 image) {
        return image.frameData[(idx << 3) + 4];
    }

    private static void scrollTo(short x, short y, Widget widget) {
        widget.originX = x;
        widget.originY = y;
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
    public static int wordLength(byte[] buffer) {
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
    private static boolean inBounds(int row, int col) {
        boolean inside = false;
        if (row != -1 && col != -1 && row >= 0 && row < 15 && col >= 0 && col < 15)
            inside = true;
        return inside;
    }

    /**
     * Text is read as zero-terminated bytes, so data must hold a 0 after the last character.
     * Single-line boxes get one width entry. Multi-line boxes are wrapped to maxWidth and do
     * nothing when maxWidth is 0 or font is null. Positions are held in shorts, so text must stay
     * under 32768 bytes.
     */
    public static void layoutText(Sprite label) {
        if (!label.active) {
            label.lineCount = 1;
            Bytes text = label.data;
            int length = label.size;
            if (text != null && label.font != null) {
                if (!label.visible3) {
                    // drop trailing spaces
                    for (; length > 0 && text.data[length - 1] == 32; length--) {}
                    label.size = length;
                }
                label.coords = new short[]{(short) textWidth(text, 0, length, true, label.font)};
            } else if (text == null) {
                label.size = 0;
                return;
            }
            return;
        }
        short maxWidth = label.width;
        ResourcePair font = label.font;
        if (maxWidth != 0 && font != null) {
            // three ints per line: start, end and width
            IntList lines = new IntList(192, 192);
            Bytes text = label.data;
            short lineCount = 1;
            // breakKind ranks the best break candidate on the current line: 4 none yet, 2 after a
            // flag-4 byte followed by a flag-2 byte, 1 a space-like byte (flag 8), 0 a forced
            // break (newline or end of text). A lower kind is never replaced by a higher one.
            int breakKind = 4;
            short breakPos = -1;
            int lineWidth = 0;
            int breakWidth = 0;
            // Set when a CR (13) comes right before an LF (10); the CR itself is not a break, and
            // the LF then counts as a two-byte newline.
            int crlf = 0;
            short breakLength = 0;
            resize(lines, 2);
            GameScreen2.setLineStart(lines, 0, 0);
            short pos = 0;
            byte first = text.data[0];
            byte next = first;
            int nextFlags = charClass(first);
            // Empty text closes line 0 at once and opens line 1, so the result still has exactly
            // one line.
            if (first == 0) {
                setLineEnd(lines, 0, 0);
                GameScreen2.setLineStart(lines, 1, 1);
                lineCount = 2;
            }
            while (next != 0) {
                byte current = next;
                int currentFlags = nextFlags;
                byte following = text.data[pos + 1];
                next = following;
                nextFlags = charClass(following);
                // The fit test uses the charWidth variant called with true. A character that lands
                // exactly on maxWidth fits only if the byte after it is a space-like break.
                int fits = 1;
                boolean atLineStart;
                if (lineWidth == 0) {
                    atLineStart = true;
                } else {
                    atLineStart = false;
                }
                int advanced = lineWidth + charWidth(current, atLineStart, true, font);
                if (advanced > maxWidth) {
                    fits = 0;
                } else if (advanced == maxWidth) {
                    int breakable;
                    if ((nextFlags & 8) != 0) {
                        breakable = 1;
                    } else {
                        breakable = 0;
                    }
                    fits = breakable;
                }
                boolean lineEmpty;
                if (lineWidth == 0) {
                    lineEmpty = true;
                } else {
                    lineEmpty = false;
                }
                // The running width uses the variant called with false, so it can differ from the
                // fit test.
                lineWidth += charWidth(current, lineEmpty, false, font);
                int breakFound = 0;
                if (current == 13 && following == 10) {
                    crlf = 1;
                } else {
                    if ((currentFlags & 0x10) != 0) {
                        int crExtra;
                        if (crlf != 0) {
                            crExtra = 1;
                        } else {
                            crExtra = 0;
                        }
                        short newlineLength = (short) (1 + crExtra);
                        // Spaces that end exactly where the newline starts join the break, so they
                        // are stripped with it. For example, "ab \r\n" gives breakLength 3 at the
                        // LF.
                        if (breakKind == 1 && breakPos == pos - newlineLength) {
                            breakLength += newlineLength;
                        } else {
                            breakLength = newlineLength;
                        }
                        breakKind = 0;
                        breakFound = 1;
                    } else if (breakKind >= 1 && (currentFlags & 8) != 0) {
                        // Consecutive spaces extend one candidate. In "ab  c" the space at 3
                        // follows the one at 2, so breakLength becomes 2 and both are dropped at a
                        // wrap.
                        if (breakKind == 1 && breakPos == pos - 1) {
                            breakLength++;
                        } else {
                            breakLength = 1;
                        }
                        breakKind = 1;
                        breakFound = 1;
                    }
                    if (fits != 0) {
                        // A break here removes no characters, so breakLength is 0 and the current
                        // byte stays on the line.
                        if (breakKind >= 2 && (currentFlags & 4) != 0 && (nextFlags & 2) != 0) {
                            breakKind = 2;
                            breakLength = 0;
                            breakFound = 1;
                        }
                        // The last byte before the terminator forces a final break. It keeps the
                        // length of a space or newline found on this byte; otherwise nothing is
                        // stripped.
                        if (breakKind != 0 && following == 0) {
                            breakKind = 0;
                            if (breakFound == 0) {
                                breakLength = 0;
                            }
                            breakFound = 1;
                        }
                    } else if (breakKind == 4) {
                        breakPos = (short) (pos - 1);
                        int widthBefore = lineWidth;
                        boolean startsLine;
                        if (lineWidth == 0) {
                            startsLine = true;
                        } else {
                            startsLine = false;
                        }
                        breakWidth = widthBefore - charWidth(current, startsLine, false, font);
                    }
                    if (breakFound != 0) {
                        breakPos = pos;
                        breakWidth = lineWidth;
                    }
                    // pos rewinds to the break so scanning resumes right after it. The loop then
                    // strips breakLength bytes from the end and from the width. For "ab c" broken
                    // at the space (position 2, length 1), the line ends at 1 with the space's
                    // width removed.
                    if (breakKind == 0 || fits == 0) {
                        pos = breakPos;
                        byte last = text.data[breakPos];
                        while (pos - breakLength < breakPos) {
                            int widthBefore = breakWidth;
                            byte removed = last;
                            boolean startsLine;
                            if (breakWidth == 0) {
                                startsLine = true;
                            } else {
                                startsLine = false;
                            }
                            breakWidth = widthBefore - charWidth(removed, startsLine, false, font);
                            breakPos--;
                            // breakPos can reach -1 when everything before the break is stripped.
                            if (breakPos >= 0) {
                                last = text.data[breakPos];
                            }
                        }
                        // When the kept line has more than its first character, the last one is
                        // measured again with the true variant, matching how the fit test measured
                        // it.
                        if (breakPos > GameScreen2.getLineStart(lines, lineCount - 1)) {
                            int widthBefore = breakWidth;
                            byte removed = last;
                            boolean startsLine;
                            if (breakWidth == 0) {
                                startsLine = true;
                            } else {
                                startsLine = false;
                            }
                            int trimmedWidth = widthBefore - charWidth(removed, startsLine, false, font);
                            boolean trimmedEmpty;
                            if (trimmedWidth == 0) {
                                trimmedEmpty = true;
                            } else {
                                trimmedEmpty = false;
                            }
                            breakWidth = trimmedWidth + charWidth(last, trimmedEmpty, true, font);
                        }
                        resize(lines, lineCount + 1);
                        lines.data[(lineCount - 1) * 3 + 2] = breakWidth;
                        setLineEnd(lines, lineCount - 1, breakPos);
                        GameScreen2.setLineStart(lines, lineCount, pos + 1);
                        lineCount++;
                        // next and nextFlags must be read again because pos moved back; everything
                        // else restarts as for a fresh line.
                        nextFlags = charClass(next = text.data[pos + 1]);
                        breakPos = -1;
                        lineWidth = 0;
                        crlf = 0;
                        breakKind = 4;
                        breakLength = 0;
                    }
                }
                pos++;
            }
            // A closing record starts at the terminator with end -1.
            resize(lines, lineCount + 1);
            GameScreen2.setLineStart(lines, lineCount, pos);
            setLineEnd(lines, lineCount, -1);
            int lastLine = lineCount - 1;
            // Each entry packs the start in the low 16 bits and the end in the high 16. For
            // example, start 5 and end 12 give 12 << 16 | 5 = 786437. ranges has one entry more
            // than widths and the stored lineCount.
            int[] ranges = new int[lastLine + 1];
            for (int line = 0; line <= lastLine; line++) {
                ranges[line] = ranges[line] & ~0xffff | (short) GameScreen2.getLineStart(lines, line);
                int packed = ranges[line] & 0xffff | lines.data[line * 3 + 1] << 16;
                ranges[line] = packed;
                ranges[line] = packed;
            }
            short[] widths = new short[lastLine];
            for (int line = 0; line < lastLine; line++) {
                widths[line] = (short) lines.data[line * 3 + 2];
            }
            label.buffer = ranges;
            label.coords = widths;
            label.layoutWidth = maxWidth;
            label.lineCount = (short) lastLine;
            // Height is lines times lineHeight, less entry 2 of the glyph metrics. For example, 3
            // lines of 14 with metric 2 give 40.
            setSize(maxWidth, (short) (lastLine * lineHeight(label) - ((Buffers) label.font.data).metrics[2]), label);
        }
    }

    /**
     * The previous game state decides the follow-up. It is read before the owner's state and
     * subState are cleared, because that game may be this one. Returns false only when a declined
     * choice falls through to handleKeyCode(25).
     */
    public static boolean onDialogClosed(boolean confirmed, GameScreen2 screen) {
        GameState game = screen.game;
        GameState player = game.players[game.activeIndex];
        boolean result = true;
        int state = game.frame;
        GameScreen2 owner = screen.owner;
        owner.game.frame = 0;
        owner.game.mode2 = 0;
        GameScreen2.setVisible(false, owner.messageScreen.header);
        clipRegion(owner.gameScreen.board);
        layoutModePanels(owner.gameScreen.board);
        // Any state from 4 to 8 leads to action and dialog 21, confirmed or not.
        if (state >= 4 && state <= 8) {
            GameScreen2.setPlayerAction(21, player);
            GameScreen2.setScreenAction(21, screen);
        } else if (state == 21) {
            GameScreen2.restoreMode(screen);
        } else if (state != 0 && state != 12 && state != 14 && state != 13 && state != 16 && state != 15 && state != 33 && state != 34) {
            if (state == 17) {
                if (confirmed) {
                    // The current player moves to state 13; the turn passes only if otherPlayer
                    // picks a different player.
                    runGameAction(13, game.activeIndex, game);
                    screen.counter = 800;
                    clipRegion(screen.gameScreen.board);
                    int nextPlayer = GameScreen2.otherPlayer(game);
                    if (game.activeIndex != nextPlayer) {
                        resetInput(screen);
                        GameScreen2.focusPlayer(nextPlayer, screen);
                        GameScreen2.showPlayer(nextPlayer, screen);
                        activatePlayer(game.players[nextPlayer]);
                    }
                } else {
                    result = handleKeyCode(25, screen);
                }
            } else if (state != 18 && state != 19 && state != 20) {
                if (state != 2 && state != 3) {
                    if (22 == state) {
                        GameScreen2.setScreenAction(20, screen);
                    } else if (23 == state) {
                        if (confirmed) {
                            GameScreen2.setScreenAction(20, screen);
                            GameScreen2.setPlayerAction(8, player);
                            GameScreen2.setScreenAction(8, screen);
                        } else {
                            GameScreen2.restoreMode(screen);
                        }
                    } else if (24 != state && 25 != state && 26 != state) {
                        if (1 == state) {
                            if (confirmed) {
                                // Before the game has started, the turn waits for the user instead
                                // of beginning.
                                if (!game.started) {
                                    screen.waiting = true;
                                } else {
                                    beginTurn(screen);
                                }
                            } else {
                                result = handleKeyCode(25, screen);
                            }
                        } else if (state == 9) {
                            // Message 9 (an unknown word, 4 + result 5) has only its right key:
                            // back to the board, to lay the word again as after messages 4 to 8
                            if (!confirmed) {
                                GameScreen2.setPlayerAction(21, player);
                                GameScreen2.setScreenAction(21, screen);
                            }
                        } else if (state == 10) {
                            if (confirmed) {
                                GameScreen2.setPlayerAction(24, player);
                                GameScreen2.setScreenAction(24, screen);
                            } else {
                                GameScreen2.setPlayerAction(21, player);
                                GameScreen2.setScreenAction(21, screen);
                            }
                        } else if (31 == state) {
                            if (confirmed) {
                                GameScreen2.startPlayerTurn(0, screen);
                            } else {
                                result = handleKeyCode(25, screen);
                            }
                        } else if (32 == state) {
                            if (confirmed) {
                                restartGame(screen);
                            } else {
                                result = handleKeyCode(25, screen);
                            }
                        } else if (confirmed) {
                            game.mode2 = 0;
                        } else {
                            result = handleKeyCode(25, screen);
                        }
                    } else if (confirmed) {
                        if (25 == state) {
                            GameScreen2.setPlayerAction(25, player);
                            GameScreen2.setScreenAction(25, screen);
                        } else {
                            reclaimTiles(player);
                            layoutModePanels(screen);
                            GameScreen2.setPlayerAction(26, player);
                            GameScreen2.setScreenAction(26, screen);
                        }
                    } else if (25 == state) {
                        GameScreen2.setPlayerAction(20, player);
                        GameScreen2.setScreenAction(20, screen);
                        GameScreen2.setPlayerAction(8, player);
                        GameScreen2.setScreenAction(8, screen);
                    } else {
                        restoreRack(player);
                        GameScreen2.restoreMode(screen);
                    }
                } else if (confirmed) {
                    if (3 == state) {
                        GameScreen2.startPlayerTurn(game.activeIndex, screen);
                    } else {
                        runGameAction(8, GameScreen2.NO_ARGUMENT, game);
                    }
                } else {
                    result = handleKeyCode(25, screen);
                }
            } else if (confirmed) {
                runGameAction(15, GameScreen2.NO_ARGUMENT, game);
                clipRegion(screen.gameScreen.board);
            } else {
                result = handleKeyCode(25, screen);
            }
        } else if (confirmed) {
            // The end messages (showEndMessage; 0 is its end message when no other end applies: the
            // demo's two rounds, a full game a player went out of) begin the closing.
            // Game type 2 has one player and the others two. Activating them all ends in state 12
            // and returns early; otherwise input is reset and state 14 follows.
            if (game.mode == 0 && (2 != game.delay2 || !hasPendingMove(game))) {
                int index = 0;
                while (true) {
                    int playerCount;
                    if (2 == game.delay2) {
                        playerCount = 1;
                    } else {
                        playerCount = 2;
                    }
                    if (index >= playerCount) {
                        runGameAction(12, GameScreen2.NO_ARGUMENT, game);
                        updateLabels(owner);
                        return result;
                    }
                    setActive(true, game.players[index]);
                    index++;
                }
            }
            resetInput(screen);
            runGameAction(14, GameScreen2.NO_ARGUMENT, game);
        } else {
            result = handleKeyCode(25, screen);
        }
        // the soft keys follow the mode the message leaves the board in
        updateLabels(owner);
        return result;
    }

    /**
     * Handles both press and release. It always returns true, and does nothing when the screen is
     * inactive. Keys 5 and 6 always reach the soft keys at the end, whatever the mode.
     */
    public static boolean handleKey(int key, boolean pressed, GameScreen2 screen) {
        if (!screen.active) {
            return true;
        }
        if (pressed) {
            byte kind = (byte) screen.kind;
            if (kind != 16) {
                if (kind != 7) {
                    if (kind != 14 && screen.screenId == 24) {
                        if (screen.codeEntry) {
                            if (key == 18) {
                                screen.codeEntry = false;
                                screen.codeDigits = 0;
                                screen.counter = 0;
                            } else if (!screen.waiting || screen.codeDigits != 0) {
                                // The first digit weighs 1000 and the fourth 1, and key minus 7 is
                                // the digit value. So pressing key 10 four times gives 3333.
                                int digitWeight = 1;
                                for (int i = 1; i < 4 - screen.codeDigits; i++) {
                                    digitWeight *= 10;
                                }
                                screen.counter += digitWeight * (key - 7);
                                screen.codeDigits++;
                                if (screen.codeDigits == 4) {
                                    // a complete four-digit code toggles one of the options
                                    screen.codeEntry = false;
                                    int option = 3;
                                    if (screen.counter == 3333) {
                                        option = 0;
                                    } else if (screen.counter == 1379) {
                                        option = 1;
                                    } else if (screen.counter == 9999) {
                                        option = 2;
                                    }
                                    if (option != 3) {
                                        GameScreen stage = screen.gameScreen;
                                        int optionIndex = option;
                                        boolean enabled;
                                        // Each matching code flips its option, so entering it
                                        // twice restores it.
                                        if (!screen.gameScreen.cheats[option]) {
                                            enabled = true;
                                        } else {
                                            enabled = false;
                                        }
                                        stage.cheats[optionIndex] = enabled;
                                        getFrame(1, true, screen.gameScreen);
                                    }
                                    screen.codeDigits = 0;
                                    screen.counter = 0;
                                }
                            }
                        }
                        // This runs after digit handling, so a key 7 press during entry also
                        // counts as a digit 0.
                        if (key == 7) {
                            if (!screen.codeEntry) {
                                screen.keyHoldTime = 0;
                            }
                            screen.waiting = false;
                        }
                    }
                } else if (screen.queuedAction == -1) {
                    switch (screen.game.mode2) {
                        case 2:
                            // A fresh press cancels any held-key repeat. In subState 3, key 5
                            // keeps its repeat so a held key 5 is not reset by its own press.
                            screen.repeatTimer = 0;
                            screen.heldKey = 0;
                            handleRackKey(key, screen);
                            break;
                        case 3:
                            if (key != 5) {
                                screen.repeatTimer = 0;
                                screen.heldKey = 0;
                            }
                            GameScreen2.handleBoardKey(key, screen);
                            break;
                        case 4:
                            {
                                GameState game = screen.game;
                                GameState player = game.players[game.activeIndex];
                                switch (key) {
                                    case 1:
                                        GameScreen2.scroll(true, screen);
                                        break;
                                    case 2:
                                        GameScreen2.scroll(false, screen);
                                        break;
                                    case 10:
                                        GameScreen2.setPlayerAction(20, player);
                                        applyPlayerAction(7, 0, player);
                                        GameScreen2.closeMenu(true, screen);
                                        break;
                                    case 16:
                                        GameScreen2.setPlayerAction(20, player);
                                        applyPlayerAction(7, 1, player);
                                        GameScreen2.closeMenu(true, screen);
                                        break;
                                    case 17:
                                        GameScreen2.closeMenu(true, screen);
                                        break;
                                    default:
                                        break;
                                }
                                updateLabels(screen);
                                break;
                            }
                        case 5:
                            screen.repeatTimer = 0;
                            screen.heldKey = 0;
                            GameScreen2.handleBlankKey(key, screen);
                            break;
                        default:
                            break;
                    }
                    // The press starts the hold of its key (GameScreen2.stepHeldKey)
                    GameState game = screen.game;
                    int subState = game.mode2;
                    // Key 5 is held only while subState 3 has tiles placed on the board.
                    if (key == 5 && subState == 3 && GameScreen2.hasPlacedTiles(game.board)) {
                        screen.heldKey = key;
                        screen.repeatTimer = 0;
                    }
                    // Direction keys 1 to 4 start a held repeat in subState 2, 3 and 5.
                    if (subState == 3 || subState == 2 || subState == 5) {
                        switch (key) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                screen.heldKey = key;
                                screen.repeatTimer = 0;
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                screen.dismissed = true;
            }
        } else {
            byte kind = (byte) screen.kind;
            if (kind != 7) {
                // Releasing key 7 outside code entry sets waiting, which a later press of key 7
                // clears.
                if (kind != 14 && kind != 16 && screen.screenId == 24 && !screen.codeEntry && key == 7) {
                    screen.waiting = true;
                }
            } else {
                // the release ends the hold (GameScreen2.stepHeldKey)
                screen.heldKey = 0;
            }
        }
        switch (key) {
            case 5:
                if (screen.leftSoftKey.visible) {
                    Widget leftSoftKey = screen.leftSoftKey;
                    boolean released;
                    // The soft key receives true on release and false on press.
                    if (!pressed) {
                        released = true;
                    } else {
                        released = false;
                    }
                    GameScreen2.setReleased(released, leftSoftKey);
                }
                break;
            case 6:
                if (screen.rightSoftKey.visible) {
                    Widget rightSoftKey = screen.rightSoftKey;
                    boolean released;
                    if (!pressed) {
                        released = true;
                    } else {
                        released = false;
                    }
                    GameScreen2.setReleased(released, rightSoftKey);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Binds the three word lists to pack entries 0 to 2, settles the board, fills the racks on turn 0
     * and then begins, waits or shows message 1.
     */
    public static void startGame(GameScreen2 screen) {
        GameState game = screen.game;
        Frame firstEntry = getFrame(0, true, GameScreen2.context.scene);
        Frame secondEntry = getFrame(1, true, GameScreen2.context.scene);
        Frame thirdEntry = getFrame(2, true, GameScreen2.context.scene);
        GameScreen2.loadWordList(firstEntry, game.dictionary);
        GameScreen2.loadWordList(secondEntry, game.secondDictionary);
        GameScreen2.loadWordList(thirdEntry, game.thirdDictionary);
        GameState board = game.board;
        byte[] letters = new byte[16];
        byte[] pattern = new byte[16];
        // Two passes over the 15x15 board visit rows outer and columns inner. They settle each
        // empty cell in column 0 or right after an occupied cell, and the board is transposed after
        // each pass. Both 16-byte buffers are shared across all cells.
        for (int pass = 0; pass < 2; pass++) {
            for (int x = 0; x < 15; x++) {
                for (int y = 0; y < 15; y++) {
                    if (!isOccupied(x, y, board) && (inBounds(x, y - 1) && isOccupied(x, y - 1, board) || y == 0)) {
                        updateGapEnds(x, y, letters, pattern, board);
                    }
                }
            }
            transpose(board);
        }
        if (game.count == 0) {
            runGameAction(1, GameScreen2.NO_ARGUMENT, game);
            int player = 0;
            while (true) {
                int playerCount;
                if (2 == game.delay2) {
                    playerCount = 1;
                } else {
                    playerCount = 2;
                }
                if (player >= playerCount) {
                    break;
                }
                GameScreen2.fillRack(player, screen);
                player++;
            }
        }
        for (int i = 0; i < 2; i++) {
            GameScreen2.setVisible(false, screen.playerPanels[i]);
        }
        GameScreen2.setVisible(false, screen.hintPanel);
        // the board opens in the view the last game left (zoomed or not), the tiles laid this
        // turn as large as its cells (a blank's letter is drawn whole as it changes)
        setupBoard(GameScreen2.isZoomed(screen.boardView), screen);
        int singleFlag;
        if (2 == game.delay2) {
            singleFlag = 1;
        } else {
            singleFlag = 0;
        }
        int singlePlayer = singleFlag;
        int titleIndex;
        if (singlePlayer != 0) {
            titleIndex = 64;
        } else {
            titleIndex = 63;
        }
        setText((Bytes) GameScreen2.fetchResource(titleIndex, screen.layout), (Sprite) GameScreen2.childAt(0, GameScreen2.itemAt(3, screen.labels)));
        Widget modeLabel = screen.modeLabel;
        boolean showLabel;
        if (singlePlayer == 0) {
            showLabel = true;
        } else {
            showLabel = false;
        }
        GameScreen2.setVisible(showLabel, modeLabel);
        layoutModePanels(screen);
        // A two-player game on turn 1 shows message 1 first. Otherwise the start follows the same
        // rule as confirming state 1 in onDialogClosed.
        if (2 != game.delay2 && 1 == game.count) {
            showMessage(1, screen.messageScreen);
            // no rack is shown while the phone changes hands (as GameScreen2.stepTurn, count 8)
            GameScreen2.showPlayer(2, screen);
        } else if (!game.started) {
            screen.waiting = true;
        } else {
            beginTurn(screen);
        }
        updateLabels(screen);
        updateStatus(screen);
        GameScreen2.showLaidTiles(screen);
        clipRegion(screen.gameScreen.board);
    }

    /**
     * Builds slide tracks for the top panel and the bar, then attaches tracks 18 to 21 to the
     * primary and secondary targets.
     */
    public static void setupAnimations(GameScreen2 screen) {
        GameScreen2.setVisible(false, screen.gameScreen);
        GameScreen2.attach(screen, screen.footer);
        Frame entry = getFrame(17, true, screen.gameScreen);
        short[] upperFrames = (short[]) GameScreen2.fetchResource(10, entry);
        short[] lowerFrames = (short[]) GameScreen2.fetchResource(11, entry);
        Interpolator upperTrack = (Interpolator) GameScreen2.fetchResource(14, entry);
        Interpolator lowerTrack = (Interpolator) GameScreen2.fetchResource(15, entry);
        initPlayback(screen.topPanel, upperTrack.defaultChannel, upperTrack);
        initPlayback(screen.topPanel, lowerTrack.defaultChannel, lowerTrack);
        // The panel is first moved down by its own height, so the upper track's final offset of
        // minus the height returns it to its place.
        setCoords(screen.topPanel.x, (short) (screen.topPanel.y + screen.topPanel.height), screen.topPanel);
        short panelHeight = screen.topPanel.height;
        // Integer division truncates. A height of 60 gives offsets 0, -30, -45, -60 up and 0, 30,
        // 45, 60 down; a height of 61 gives 30 and 45 for the middle steps but 61 for the last.
        int halfHeight = panelHeight / 2;
        int[] upStart = new int[2];
        upStart[0] = 0;
        upStart[1] = 0;
        int[] upHalf = new int[2];
        upHalf[0] = 0;
        upHalf[1] = -halfHeight;
        int[] upThreeQuarters = new int[2];
        upThreeQuarters[0] = 0;
        int quarterHeight = panelHeight / 4;
        upThreeQuarters[1] = -halfHeight - quarterHeight;
        int[] upFull = new int[2];
        upFull[0] = 0;
        upFull[1] = -panelHeight;
        int[] downStart = new int[2];
        downStart[0] = 0;
        downStart[1] = 0;
        int[] downHalf = new int[2];
        downHalf[0] = 0;
        downHalf[1] = halfHeight;
        int[] downThreeQuarters = new int[2];
        downThreeQuarters[0] = 0;
        downThreeQuarters[1] = halfHeight + quarterHeight;
        int[] downFull = new int[2];
        downFull[0] = 0;
        downFull[1] = panelHeight;
        // Keys at 175 and 262 are half and, truncated, three quarters of 350, matching the half
        // and three-quarter offsets.
        packRow(0, (short) 0, upStart, upperFrames);
        packRow(1, (short) 175, upHalf, upperFrames);
        packRow(2, (short) 262, upThreeQuarters, upperFrames);
        packRow(3, (short) 350, upFull, upperFrames);
        packRow(0, (short) 0, downStart, lowerFrames);
        packRow(1, (short) 175, downHalf, lowerFrames);
        packRow(2, (short) 262, downThreeQuarters, lowerFrames);
        packRow(3, (short) 350, downFull, lowerFrames);
        short[] riseFrames = (short[]) GameScreen2.fetchResource(12, entry);
        short[] fallFrames = (short[]) GameScreen2.fetchResource(13, entry);
        Interpolator riseTrack = (Interpolator) GameScreen2.fetchResource(16, entry);
        Interpolator fallTrack = (Interpolator) GameScreen2.fetchResource(17, entry);
        Widget2 bar = (Widget) GameScreen2.fetchResource(4, screen.layout);
        initPlayback(bar, riseTrack.defaultChannel, riseTrack);
        initPlayback(bar, fallTrack.defaultChannel, fallTrack);
        // The bar is moved up by its height, so the rise track's final offset of barHeight brings
        // it back down.
        setCoords(bar.x, (short) (bar.y - bar.height), bar);
        short barHeight = bar.height;
        int[] riseStart = new int[2];
        riseStart[0] = 0;
        riseStart[1] = 0;
        int[] riseHalf = new int[2];
        riseHalf[0] = 0;
        int halfBar = barHeight / 2;
        riseHalf[1] = halfBar;
        int[] riseFull = new int[2];
        riseFull[0] = 0;
        riseFull[1] = barHeight;
        int[] fallStart = new int[2];
        fallStart[0] = 0;
        fallStart[1] = 0;
        int[] fallHalf = new int[2];
        fallHalf[0] = 0;
        fallHalf[1] = -halfBar;
        int[] fallFull = new int[2];
        fallFull[0] = 0;
        fallFull[1] = -barHeight;
        packRow(0, (short) 0, riseStart, riseFrames);
        packRow(1, (short) 175, riseHalf, riseFrames);
        packRow(2, (short) 350, riseFull, riseFrames);
        packRow(0, (short) 0, fallStart, fallFrames);
        packRow(1, (short) 175, fallHalf, fallFrames);
        packRow(2, (short) 350, fallFull, fallFrames);
        Interpolator leftTrack = (Interpolator) GameScreen2.fetchResource(18, entry);
        Interpolator rightTrack = (Interpolator) GameScreen2.fetchResource(19, entry);
        attachTrack(leftTrack, screen.primaryTarget);
        attachTrack(rightTrack, screen.secondaryTarget);
        Interpolator secondLeftTrack = (Interpolator) GameScreen2.fetchResource(20, entry);
        Interpolator secondRightTrack = (Interpolator) GameScreen2.fetchResource(21, entry);
        attachTrack(secondLeftTrack, screen.primaryTarget);
        attachTrack(secondRightTrack, screen.secondaryTarget);
    }

    public static boolean readBoolean(Frame entry) {
        return GameScreen2.readByte(entry) != 0;
    }

    public static int readInt(Frame entry) {
        return GameScreen2.readShort(entry) << 16 | GameScreen2.readShort(entry) & 0xffff;
    }

    /*----------------------------------------------------------------------------------------*/
    /* Small helpers of the game, its screens and the dialogs (callers in GameState,           */
    /* GameScreen and Menu)                                                                     */
    /*----------------------------------------------------------------------------------------*/

    // Registers the new stage as the scene of the application (GameScreen's constructor reads
    // GameScreen2.context.scene right after this)
    public static void setScene(GameScreen stage) {
        GameScreen2.context.scene = stage;
    }

    // Line height of a font: the row step Sprite.render and lineHeight use
    public static int measureHeight(ResourcePair font) {
        return ((Buffers) font.data).metrics[1];
    }

    public static boolean isVisible(Widget2 widget) {
        return widget.visible;
    }

    // A rack tile marked for the exchange (or selected) carries the flipped flag
    public static boolean isMarked(Actor tile) {
        return tile.flipped;
    }

    // The last validation result and the message of the state are cleared (a new game; the
    // in-game menu opening over a player)
    private static void clearState(GameState state) {
        state.phase = -1;
        state.frame = 0;
    }

    // The pack entry is still held in memory, so loadFrame need not read it again
    private static boolean isCached(Frame entry) {
        return entry.items != null;
    }

    // A board entity is still on its way to its target
    private static boolean isMoving(Actor actor) {
        return actor.timer > 0;
    }

    // A laid tile exists and holds a letter, so it can be shown on the board
    private static boolean isPlayable(Actor tile) {
        return tile != null && tile.letter != 32;
    }

    private static boolean isOccupied(int row, int col, GameState board) {
        return !isEmptyAt(row, col, board);
    }

    // The cross checks of the run of empty cells that starts at (row, col): in its first and last
    // cell, the letters before and after it in its row decide which letters may be laid there
    // (as updateWordEnds does for the cells next to a word); a cell with no letter beside it keeps any
    private static void updateGapEnds(int row, int col, byte[] letters, byte[] pattern, GameState board) {
        int end = col;
        for (; end < 14 && !isOccupied(row, end + 1, board); end++) {}
        for (int cell = col; cell <= end; cell++) {
            if (cell == col && col > 0 || cell == end && end < 14) {
                fillSuffix(row, cell, pattern, board);
                fillPrefix(row, cell, letters, board);
                updateCross(letters, pattern, row, cell, board);
            }
        }
    }

    // The player joins the game and its handler the stage's frame list (a computer player then
    // searches its move in its interpolate)
    private static void connect(GameState player, GameState game) {
        player.parent = game;
        addToQueue(player, GameScreen2.context.scene.screen);
    }

    private static void setActive(boolean active, GameState player) {
        player.active = active;
    }

    // Unmarks the tiles of the rack; a full reset also puts every tile back at its slot
    private static void resetRack(boolean full, GameState player) {
        for (int slot = 0; slot < 7; slot++) {
            Actor tile = player.tiles[slot];
            if (tile.flipped) {
                GameScreen2.setActorFlag(false, tile);
            }
        }
        if (full) {
            GameScreen2.refreshTiles(player);
        }
    }

    // The rack of a player whose turn it is not leaves the screen
    private static void hideRack(GameState player) {
        for (int slot = 0; slot < 7; slot++) {
            GameScreen2.setVisible(false, player.tiles[slot]);
        }
    }

    // The rack as it was before the declined pass or exchange: every tile at its slot
    private static void restoreRack(GameState player) {
        GameScreen2.refreshTiles(player);
    }

    // Tiles are laid on the board and not played yet
    private static boolean hasPendingMove(GameState game) {
        return GameScreen2.hasPlacedTiles(game.board);
    }

    // Tiles left in the bag (the number of message 3)
    private static int tilesLeft(GameState player) {
        return tilesInBag(player.parent.bag);
    }

    /*----------------------------------------------------------------------------------------*/
    /* The board screen                                                                         */
    /*----------------------------------------------------------------------------------------*/

    // The board cursor moved or a tile was laid: the marker goes to the cursor's cell and the
    // board view scrolls with it
    private static void followCursor(GameScreen2 screen) {
        showMarker(screen.marker.size, screen);
        syncScroll(screen);
        // the tiles laid this turn stay on their cells as the view scrolls
        updateEntities(screen);
    }

    // The soft-key labels and the action button follow the mode of the board
    private static void updateLabels(GameScreen2 screen) {
        updateSoftKeys(screen.softKeyScreen);
        updateActionButton(screen);
    }

    // The side panel: the players' scores (0 for the second in a practice game) and the tiles
    // left in the bag
    public static void updateStatus(GameScreen2 screen) {
        GameState game = screen.game;
        int playerCount;
        if (2 == game.delay2) {
            playerCount = 1;
        } else {
            playerCount = 2;
        }
        for (int n = 0; n < 2; n++) {
            GameScreen2.setScore(n, n < playerCount ? game.players[n].mode : 0, screen);
        }
        setText(new Bytes(tilesInBag(game.bag)), (Sprite) GameScreen2.childAt(0, screen.bagWidget));
    }

    // The idle hint of the board is switched on or off
    private static void setHint(boolean enabled, GameScreen2 screen) {
        screen.hintEnabled = enabled;
    }

    // Key `*` in rack mode: every tile laid this turn goes back to the rack
    public static void recallTiles(GameScreen2 screen) {
        GameState game = screen.game;
        GameState player = game.players[game.activeIndex];
        GameState board = game.board;
        for (int n = 0; n < laidTileCount(board); n++) {
            GameScreen2.hideActor(board.tiles[n]);
        }
        takeBackTiles(player);
        GameScreen2.refreshTiles(player);
        layoutModePanels(screen);
        updateLabels(screen);
    }

    // Key repeat of the board stops
    private static void resetInput(GameScreen2 screen) {
        screen.heldKey = 0;
        screen.repeatTimer = 0;
    }

    // After message 17 the next player is activated as every player of a game played to the
    // end is (setActive); its handler does not join the stage's frame list, where a computer
    // would play its last search's word again after the game's end
    private static void activatePlayer(GameState player) {
        setActive(true, player);
    }

    // The turn begins (the player whose turn it is starts its turn: a computer player joins the
    // frame list and searches): a person gets the rack, a computer's rack is shown
    public static void beginTurn(GameScreen2 screen) {
        GameState game = screen.game;
        runGameAction(6, GameScreen2.NO_ARGUMENT, game);
        GameState player = game.players[game.activeIndex];
        if (GameScreen2.isComputer(player)) {
            GameScreen2.showPlayer(game.activeIndex, screen);
        } else {
            GameScreen2.startPlayerTurn(game.activeIndex, screen);
        }
        GameScreen2.selectPanel(game.activeIndex, screen);
    }

    // The game is left for the main menu (action 3); it is kept in the record of its type, as
    // on exit, so that New game offers to continue it
    public static void quitGame(GameScreen2 screen) {
        GameScreen2.saveRecords(screen.gameScreen);
        // its tiles leave the rack row and the board, which the next game's board shares
        GameScreen2.clearTiles(screen);
        decodeInstruction(4, screen.gameScreen);
    }

    // A new game of the same kind on the board screen (as key 50 after the end of a game)
    private static void restartGame(GameScreen2 screen) {
        GameState game = screen.game;
        clipRegion(screen);
        GameScreen2.clearTiles(screen);
        runGameAction(0, 0, game);
        detachShownRack(screen);
        startGame(screen);
        game.active = true;
    }

    // Two tracks of the bar that slide the soft-key targets, each on the channel it was made for
    private static void attachTrack(Interpolator track, Widget2 target) {
        initPlayback(target, track.defaultChannel, track);
    }

    /*----------------------------------------------------------------------------------------*/
    /* The other screens                                                                        */
    /*----------------------------------------------------------------------------------------*/

    // Kinds 2, 6, 8, 9, 11 and 12 (lists): the layout, its pointer, soft-key bar and track, and
    // the list at its first row
    private static void setupListScreen(GameScreen2 screen) {
        bindWidgets(screen);
        screen.scrollList = (Widget) GameScreen2.fetchResource(2, screen.layout);
        // the list of a screen left by a command (onMenu hides it) is shown again when the screen
        // comes back (the layout entry stays loaded)
        screen.scrollList.visible = true;
        // the options (kind 11): the rows are the list's viewport's children (isOptionOn); each
        // row's on/off box shows its option (commands 36..40 in row order)
        if (screen.kind == 11) {
            GameScreen stage = screen.gameScreen;
            boolean[] on = { stage.musicOn, stage.soundsOn, stage.vibrationOn, stage.hintsOn, stage.valuesOn };
            screen.slotPanel = ((Widget) screen.scrollList).viewport;
            for (int i = 0; i < on.length; i++) {
                GameScreen2.setCheck(on[i], (Widget) GameScreen2.childAt(1, GameScreen2.childAt(i, (Widget) screen.slotPanel)));
            }
        }
        // the records (screen 24): the label of each game type with a record kept (items 4, 16,
        // 17; storeIfGreater: slot 0 best game, 1 best word, 2 best turn) shows them, from the
        // texts 7..12 of the page
        if (screen.screenId == 24) {
            GameScreen stage = screen.gameScreen;
            for (int type = 0; type < 3; type++) {
                Bytes text = new Bytes();
                int best = GameScreen2.readScore(0, type, stage);
                int word = GameScreen2.readScore(1, type, stage);
                int turn = GameScreen2.readScore(2, type, stage);
                if (best + word + turn > 0) {
                    GameScreen2.append(((Bytes) GameScreen2.fetchResource(7 + type, screen.layout)).data, text);
                    GameScreen2.append(new Bytes(best).data, text);
                    GameScreen2.append(((Bytes) GameScreen2.fetchResource(10, screen.layout)).data, text);
                    GameScreen2.append(new Bytes(turn).data, text);
                    GameScreen2.append(((Bytes) GameScreen2.fetchResource(11, screen.layout)).data, text);
                    GameScreen2.append(new Bytes(word).data, text);
                    GameScreen2.append(((Bytes) GameScreen2.fetchResource(12, screen.layout)).data, text);
                    GameScreen2.append(stage.bestWords[type].data, text);
                }
                setText(text, (Sprite) GameScreen2.fetchResource(type == 0 ? 4 : 15 + type, screen.layout));
            }
        }
        GameScreen2.selectRow(0, false, (Widget) screen.scrollList);
    }

    // Kinds 1, 4 and 10 (text pages): both soft keys go back to the screen before; other
    // commands go to the menu
    private static boolean handlePageKey(int key, GameScreen2 screen) {
        switch (key) {
            case 50:
            case 51:
                decodeInstruction(31, screen.gameScreen);
                return true;
            default:
                return onMenu(key, screen);
        }
    }

    // The pointer of a list screen stands beside the selected row
    private static void placePointer(GameScreen2 screen) {
        Widget list = (Widget) screen.scrollList;
        Widget2 row = GameScreen2.itemAt(list.selectedIndex, list);
        Widget2 pointer = screen.pointer;
        short y = (short) (GameScreen2.absoluteY(row) - GameScreen2.absoluteY(pointer.host) + (row.height - pointer.height) / 2);
        setCoords(pointer.x, y, pointer);
    }

    // The first row of the help, demo and continue screens starts highlighted
    private static void highlightRow(Widget row) {
        row.highlight = true;
        clipRegion(row);
    }

    // Size of a one-line text label: the width of its text and the font's line height
    private static short[] measureLabel(Sprite label) {
        return GameScreen2.makePair((short) textWidth(label.data, label.font), lineHeight(label));
    }

    // The list's viewport is not scrolled past its items: at most so far that the last item
    // ends at the viewport's end, and never before the start
    private static void clampScroll(Widget list) {
        Widget view = list.viewport;
        if (list.itemCount > 0) {
            Widget2 last = GameScreen2.lastItem(list);
            int limit;
            int scroll;
            if (list.vertical) {
                limit = last.y + last.height - view.height;
                scroll = view.originY;
            } else {
                limit = last.x + last.width - view.width;
                scroll = view.originX;
            }
            if (scroll > limit) {
                scroll = limit;
            }
            if (scroll < 0) {
                scroll = 0;
            }
            if (list.vertical) {
                view.originY = (short) scroll;
            } else {
                view.originX = (short) scroll;
            }
        }
    }

    // A command waiting for the screen change keeps the row of the menu it came from
    private static void saveSelection(Widget menu, GameState game) {
        menu.savedIndex = menu.selectedIndex;
    }

    // The master volume of the shared pool is the volume of its channels
    private static void syncAudio() {
        Entity pool = getSharedPool();
        for (int i = 0; i < pool.channels.length; i++) {
            pool.channels[i].volume = pool.volume;
        }
    }
}
