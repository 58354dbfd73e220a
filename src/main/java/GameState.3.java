/*============================================================================*/
public final class GameState extends Handler {

    public int[] limits;       // word limits; for a computer player, one per level
    public GameState[] players;
    public int turn;
    public int bestScore;      // score of the best play found so far
    public byte[] bestWord;    // letters of the best play, ended by a space
    public int scoreCap;       // highest score the search may accept
    public Actor[] tiles;      // tiles of the current hand
    public int[] values;
    public short[] wordScores; // score of each word formed by a play
    public int status;
    public int gameType;       // 2 = one player
    public int tilesPlaced;
    public short[][] wordStarts;
    public int count;
    public int mode;
    public GameState parent;
    public byte kind;
    public int[] bits;         // packed dictionary nodes
    public int bestBonus;
    public GameState link;
    public short[][] wordEnds;
    public GameState bag;
    public short[] bestPosition;
    public int step;
    public GameState other;
    public int cursor;
    public int capLow;
    public int capHigh;
    public int[][][] flags;    // bit flags per direction and cell
    public byte[] profile;
    public GameState board;
    public byte[][] words;     // letters of each word formed by a play
    public boolean ready;
    public boolean done;
    public boolean locked;
    public int moveCount;
    public short[][] cells;    // board cells, bonus kind in the upper bits
    public int wordLimit;
    public int direction;      // 0 = across

    public static void handleEvent(int event, int value, GameState state) {
        // A state of kind 5 only processes the event. Any other kind, on event 19, also resets its
        // search, connects to the game and moves to state 21.
        if (state.kind != 5) {
            processEvent(event, value, state);
            if (19 == event) {
                resetSearch(state);
                connect(state, Engine.app.screen.game);
                Engine.changeState(21, state);
            }
            return;
        }
        processEvent(event, value, state);
    }

    // counts, for the first tile of each letter, how many tiles in the hand share it (blanks match blanks)
    private static void countDuplicates(int[] counts, GameState state) {
        for (int slot = 0; slot < 7; slot++) {
            if (state.tiles[slot].letter != 32) {
                byte letter = state.tiles[slot].letter;
                int earlier;
                for (earlier = 0; earlier < slot; earlier++) {
                    byte other = state.tiles[earlier].letter;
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
                // slot itself. For the hand A, B, A the counts are 2, 1, 0.
                if (earlier >= slot) {
                    for (int later = slot; later < 7; later++) {
                        byte other = state.tiles[later].letter;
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

    public static int selectedTile(GameState state) {
        // Returns the first selected slot, or -1 when no tile is selected.
        int index = -1;
        for (int slot = 0; slot < 7; slot++) {
            if (state.tiles[slot].selected) {
                index = slot;
                break;
            }
        }
        return index;
    }

    public static void releaseMarkedTiles(GameState state) {
        for (int slot = 0; slot < 7; slot++) {
            if (isMarked(state.tiles[slot])) {
                Engine.release(state.tiles[slot]);
            }
        }
    }

    // walks the dictionary along a line, following board letters and trying hand tiles,
    // and keeps the best scoring play
    private static void search(byte[] word, int node, int position, int line, boolean placed, int placedCount, boolean usedBlank, GameState dictionary, GameState state) {
        GameState board = state.parent.board;
        // An occupied cell must be taken as it stands, so the search follows its letter or gives
        // up. A play is never checked as complete while a board letter follows it, because that
        // letter would extend the word.
        if (position != 15 && !isEmpty(position, line, board)) {
            byte letter = letterAt(position, line, board);
            int childCount = Engine.readBits(dictionary.bits, node + 1, 5);
            int child = firstChild(node, childCount, dictionary);
            int index = 0;
            // Children sit in a row, each 5 bits of letter and then count bits of pointer, so the
            // stride is 5 + count.
            for (; index < childCount && child != -1; child += 5 + dictionary.count, index++) {
                int matches;
                // Only the low six bits are compared, so a board letter carrying the 0x40 blank
                // bit still matches its plain dictionary letter.
                if ((byte) ((byte) Engine.readBits(dictionary.bits, child, 5) & 0x3f) == (byte) (letter & 0x3f)) {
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
                int end = length(word);
                word[end] = letter;
                word[end + 1] = 32;
                search(word, Engine.nodeOffset(childPointer(child, dictionary), dictionary), position + 1, line, placed, placedCount, usedBlank, dictionary, state);
                // Only this one letter is cut back, and the space written over it ends the word
                // again for the caller.
                word[end] = 32;
            }
            return;
        }
        int end = length(word);
        if (placed) {
            int terminal;
            if (Engine.readBits(dictionary.bits, node, 1) < 1) {
                terminal = 0;
            } else {
                terminal = 1;
            }
            if (terminal != 0) {
                // The word ends just before position, so with position 9 and a four-letter word
                // the play starts at 5.
                int start = position - end;
                GameState scoredBoard = state.parent.board;
                Engine.placeWord(word, end, start, line, 0, false, state);
                int score = scorePlay(scoredBoard);
                int[] counts = new int[7];
                countDuplicates(counts, state);
                int bonusSum = 0;
                for (int slot = 0; slot < 7; slot++) {
                    if (counts[slot] != 0) {
                        bonusSum += letterBonus(slot, counts[slot], state);
                    }
                }
                // Only the first tile of each letter has a count, and the summed letter bonuses
                // are halved with integer division, so a sum of 7 gives 3.
                int bonus = bonusSum / 2;
                // Ties keep the earlier play. The cap and the word limit test the score alone,
                // while the bonus only helps rank plays.
                if (score + bonus > state.bestScore + state.bestBonus && score <= state.scoreCap && wordCount(scoredBoard) <= state.wordLimit) {
                    byte[] best = state.bestWord;
                    int i;
                    // At most 16 letters are copied and then a space, so bestWord needs room for
                    // 17 bytes.
                    for (i = 0; i < 16 && 32 != word[i]; i++) {
                        best[i] = word[i];
                    }
                    best[i] = 32;
                    state.bestScore = score;
                    state.bestBonus = bonus;
                    // mode records the direction. bestPosition uses the same order as
                    // Engine.position in scorePlay: start first for direction 0, line first
                    // otherwise.
                    if (state.parent.board.direction == 0) {
                        state.mode = 0;
                        state.bestPosition[0] = (short) start;
                        state.bestPosition[1] = (short) line;
                    } else {
                        state.mode = 1;
                        state.bestPosition[0] = (short) line;
                        state.bestPosition[1] = (short) start;
                    }
                }
            }
        }
        if (position < 15) {
            int childCount = Engine.readBits(dictionary.bits, node + 1, 5);
            int child = firstChild(node, childCount, dictionary);
            int index = 0;
            for (; index < childCount && child != -1; child += 5 + dictionary.count, index++) {
                byte letter = (byte) Engine.readBits(dictionary.bits, child, 5);
                byte played = letter;
                int slot = Engine.findTile(letter, true, state);
                // A letter is tried only when the cell accepts it and findTile finds a hand slot
                // for it; -1 means the hand has none.
                if (fits(letter, position, line, board) && -1 != slot && random((short) 1, (short) 100) >= 0) {
                    int blank;
                    if ((rackLetter(slot, state) & 0x40) != 0) {
                        blank = 1;
                    } else {
                        blank = 0;
                    }
                    if (blank != 0) {
                        played = withBlank(letter, true);
                    }
                    // At most one blank per play, because a blank tile is tried only while
                    // usedBlank is false.
                    if (blank == 0 || !usedBlank && placedCount >= 0) {
                        Engine.useTile(slot, state);
                        word[end] = played;
                        word[end + 1] = 32;
                        int next = Engine.nodeOffset(childPointer(child, dictionary), dictionary);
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
                        search(word, next, nextPosition, line, true, nextCount, blankUsed, dictionary, state);
                        word[end] = 32;
                        // After the branch the slot gets the played letter back, so the next
                        // sibling letter sees a full hand.
                        setRackLetter(slot, played, state);
                    }
                }
                if (index >= childCount - 1) {
                    // The last child ends the walk, so the loop never reads past this node's list.
                    return;
                }
            }
        }
    }

    // moves the tiles of the hand to the front, empty slots to the back
    private static void compactRack(GameState state) {
        // tileLetterAt and scorePlay stop at the first empty slot, so tiles must come first. Order
        // is kept: _ A _ B becomes A B _ _.
        for (int slot = 0; slot < 7; slot++) {
            int filled;
            if (state.tiles[slot].letter != 32) {
                filled = 1;
            } else {
                filled = 0;
            }
            if (filled == 0) {
                for (int later = slot + 1; later < 7; later++) {
                    if (state.tiles[later].letter != 32) {
                        Actor tile = state.tiles[slot];
                        state.tiles[slot] = state.tiles[later];
                        state.tiles[later] = tile;
                        break;
                    }
                }
            }
        }
    }

    private static void resetSearch(GameState state) {
        state.bestWord[0] = 32;
        state.bestScore = 0;
        state.bestBonus = 0;
        state.moveCount = 0;
        state.step = 0;
        state.count = 0;
        state.gameType = 0;
        state.cursor = 0;
        // Each search draws a fresh score cap between this player's low and high bounds.
        state.scoreCap = random((short) state.capLow, (short) state.capHigh);
        short pick = random((short) 0, (short) 7);
        // pick comes from random(0, 7), and newGame fills eight limits, indexes 0 to 7.
        state.wordLimit = state.limits[pick];
    }

    public static boolean isFirstPlayerTurn(GameState state) {
        int turn = state.turn;
        int playerCount;
        if (2 == state.gameType) {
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
    private static int scorePlay(GameState state) {
        clearWords(state);
        state.tilesPlaced = 0;
        int vertical;
        if (selectionDirection(state) != 0) {
            vertical = 1;
        } else {
            vertical = 0;
        }
        // The flag is kept so the board is transposed back before returning. The two calls must
        // stay paired, or the board is left turned.
        int transposed = vertical;
        if (vertical != 0) {
            transpose(state);
        }
        int start = 15;
        int column = state.tiles[0].column;
        // This scan stops at the first empty slot and relies on a compacted hand. start becomes
        // the smallest row of any placed tile.
        for (int slot = 0; slot < 7 && state.tiles[slot].letter != 32; slot++) {
            if (start > state.tiles[slot].row) {
                start = state.tiles[slot].row;
            }
        }
        // The start then backs up over board letters touching the first tile, so the main word
        // begins at its true start.
        for (; start > 0 && !isEmpty(start - 1, column, state); start--) {}
        int position = start;
        int line = state.tiles[0].column;
        int wordIndex = 1;
        int wordMultiplier = 1;
        int tile = 0;
        int cellMultiplier = 1;
        int crossTotal = 0;
        if (state.direction == 0) {
            short[] target = state.wordStarts[0];
            copy(Engine.position((short) start, (short) line), target);
        } else {
            short[] target = state.wordStarts[0];
            copy(Engine.position((short) line, (short) start), target);
        }
        int letterIndex = 0;
        for (; position < 15; position++) {
            int occupied;
            if (!isEmpty(position, line, state)) {
                occupied = 1;
            } else {
                occupied = 0;
            }
            int fromBoard = occupied;
            if (occupied == 0) {
                // An empty cell needs a new tile, and the main word ends once the hand has none
                // left.
                if (tile >= 7) {
                    break;
                }
                int hasTile;
                if (state.tiles[tile].letter != 32) {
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
                state.words[0][letterIndex] = letterAt(position, line, state);
                state.wordScores[0] = (short) (state.wordScores[0] + Engine.letterValue(state.words[0][letterIndex], state.parent.bag));
            } else {
                int bonus = bonusAt(position, line, state);
                state.words[0][letterIndex] = state.tiles[tile].letter;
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
                state.wordScores[0] = (short) (state.wordScores[0] + Engine.letterValue(state.tiles[tile].letter, state.parent.bag) * letterMultiplier);
                // A cross word exists only when the new tile touches a letter on either side
                // across the line.
                if (line + 1 < 15 && !isEmpty(position, line + 1, state) || line - 1 >= 0 && !isEmpty(position, line - 1, state)) {
                    int crossRow = position;
                    int crossWord = wordIndex;
                    int crossMultiplier = cellMultiplier;
                    int crossTile = tile;
                    int scanRow = position;
                    int crossStart = line;
                    int steps = 0;
                    // The backward scan is capped at 15 steps and stops at the board edge.
                    for (; steps < 15 && crossStart - 1 >= 0 && !isEmpty(scanRow, crossStart - 1, state); crossStart--, steps++) {}
                    int crossPosition = crossStart;
                    if (state.direction == 0) {
                        short[] target = state.wordStarts[crossWord];
                        copy(Engine.position((short) crossRow, (short) crossStart), target);
                    } else {
                        short[] target = state.wordStarts[crossWord];
                        copy(Engine.position((short) crossStart, (short) crossRow), target);
                    }
                    int crossLetter;
                    for (crossLetter = 0; crossLetter < 15 && crossPosition < 15; crossLetter++, crossPosition++) {
                        int crossOccupied;
                        if (!isEmpty(crossRow, crossPosition, state)) {
                            crossOccupied = 1;
                        } else {
                            crossOccupied = 0;
                        }
                        if (crossOccupied == 0) {
                            // In a cross word the only empty cell allowed is the one that gets the
                            // new tile. Any other gap ends the word.
                            if (state.tiles[crossTile].letter == 32 || line != crossPosition) {
                                break;
                            }
                            state.words[crossWord][crossLetter] = state.tiles[crossTile].letter;
                            // The new tile's letter bonus applies to the cross word too, and so
                            // does its word bonus below. One premium cell therefore counts in both
                            // words.
                            state.wordScores[crossWord] = (short) (state.wordScores[crossWord] + Engine.letterValue(state.tiles[crossTile].letter, state.parent.bag) * letterMultiplier);
                        } else {
                            state.words[crossWord][crossLetter] = letterAt(crossRow, crossPosition, state);
                            state.wordScores[crossWord] = (short) (state.wordScores[crossWord] + Engine.letterValue(state.words[crossWord][crossLetter], state.parent.bag));
                        }
                    }
                    if (state.direction == 0) {
                        short[] target = state.wordEnds[crossWord];
                        copy(Engine.position((short) crossRow, (short) (crossPosition - 1)), target);
                    } else {
                        short[] target = state.wordEnds[crossWord];
                        copy(Engine.position((short) (crossPosition - 1), (short) crossRow), target);
                    }
                    state.wordScores[crossWord] = (short) (state.wordScores[crossWord] * crossMultiplier);
                    state.words[crossWord][crossLetter] = 32;
                    // wordIndex still equals crossWord here, so this adds the cross score just
                    // multiplied.
                    crossTotal += state.wordScores[wordIndex];
                    wordIndex++;
                }
                tile++;
            }
            // Word multipliers compound: a double and a triple word cell in one play give ×6.
            wordMultiplier *= cellMultiplier;
            cellMultiplier = 1;
            letterIndex++;
        }
        if (state.direction == 0) {
            short[] target = state.wordEnds[0];
            copy(Engine.position((short) (position - 1), (short) line), target);
        } else {
            short[] target = state.wordEnds[0];
            copy(Engine.position((short) line, (short) (position - 1)), target);
        }
        // The 50 for using all seven tiles is added after the multiplier, so a 12-point word on a
        // double cell gives 24 + 50 = 74.
        state.wordScores[0] = (short) (state.wordScores[0] * wordMultiplier);
        // all seven tiles used
        if (tile == 7) {
            state.wordScores[0] += 50;
        }
        state.tilesPlaced = tile;
        int total = crossTotal + state.wordScores[0];
        state.words[0][letterIndex] = 32;
        if (transposed != 0) {
            transpose(state);
        }
        return total;
    }

    private static void setFlag(int bit, boolean value, int row, int column, GameState state) {
        int mask = 1 << bit;
        // Only this bit changes, in the plane for the current direction. bit must lie between 0
        // and 31 for the shift.
        int cell = ~mask & state.flags[state.direction][row][column];
        if (value) {
            cell |= mask;
        }
        state.flags[state.direction][row][column] = cell;
    }

    private static boolean isGameOver(GameState state) {
        boolean over = false;
        if (Engine.isStuck(state)) {
            over = true;
        }
        int single;
        if (2 == state.gameType) {
            single = 1;
        } else {
            single = 0;
        }
        GameState first = state.players[0];
        if (single != 0 && first.tilesPlaced == 2) {
            over = true;
        }
        if (state.count >= 6) {
            over = true;
        }
        if (anyPlayerFinished(state)) {
            over = true;
        }
        if (((Settings) Engine.app.screen).options[2]) {
            over = true;
        }
        if (!((Settings) Engine.app.screen).endless) {
            int turn = state.turn;
            int playerCount;
            if (2 == state.gameType) {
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

    public static byte tileLetterAt(int row, int column, GameState state) {
        byte letter = 32;
        // Returns a space when no placed tile sits at the cell. The scan stops at the first empty
        // slot.
        for (int slot = 0; slot < 7 && state.tiles[slot].letter != 32; slot++) {
            if (state.tiles[slot].row == row && state.tiles[slot].column == column) {
                letter = state.tiles[slot].letter;
                break;
            }
        }
        return letter;
    }

    private static int childPointer(int child, GameState dictionary) {
        // The pointer follows the 5 letter bits and is count bits wide.
        return Engine.readBits(dictionary.bits, child + 5, dictionary.count);
    }

    private static void setRackLetter(int slot, byte letter, GameState state) {
        state.tiles[slot].letter = letter;
    }

    private static boolean hasNeighbour(int row, int column, GameState state) {
        if (row + 1 < 15 && !isEmpty(row + 1, column, state) || row - 1 >= 0 && !isEmpty(row - 1, column, state) || column + 1 < 15 && !isEmpty(row, column + 1, state)
                || column - 1 >= 0 && !isEmpty(row, column - 1, state)) {
            return true;
        }
        return false;
    }

    private static boolean anyPlayerFinished(GameState state) {
        int player = 0;
        while (true) {
            int playerCount;
            if (2 == state.gameType) {
                playerCount = 1;
            } else {
                playerCount = 2;
            }
            if (player >= playerCount) {
                return false;
            }
            if (Engine.hasEmptyRack(state.players[player])) {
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

    public static int wordCount(GameState state) {
        int total = 0;
        // There are at most eight words: the main word plus one cross word for each of seven
        // tiles. Counting stops at the first empty word.
        for (int word = 0; word < 8 && state.words[word][0] != 32; word++) {
            total++;
        }
        return total;
    }

    public static int bonusAt(int row, int column, GameState state) {
        // The bonus kind sits from bit 7 up; for example a cell of 389 gives 389 >>> 7 = 3, a
        // double word cell in scorePlay.
        return (short) (state.cells[row][column] >>> 7);
    }

    public static boolean isLimited(GameState state) {
        // True only for capHigh from 1 to 8. newGame sets capHigh to 0 before any computer level
        // is loaded.
        if (state.capHigh != 0 && state.capHigh < 9 && 15 != state.capHigh) {
            return true;
        }
        return false;
    }

    private static void addTile(byte letter, GameState state) {
        setRackLetter(Engine.freeSlot(state), letter, state);
    }

    public static boolean isBagEmpty(GameState state) {
        if (remaining(state) <= 0) {
            return true;
        }
        return false;
    }

    private static int rackValue(GameState state) {
        int total = 0;
        for (int slot = 0; slot < 7; slot++) {
            if (32 != rackLetter(slot, state)) {
                GameState bag = state.parent.bag;
                total += Engine.letterValue(rackLetter(slot, state), bag);
            }
        }
        return total;
    }

    private static void moveCursor(GameState state) {
        int length = selectionLength(state);
        int direction = selectionDirection(state);
        short[] position = Engine.orient(state.bestPosition);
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
            if (canStep(row, column, stepRow, stepColumn, state)) {
                targetRow = row + stepRow;
                targetColumn = column + stepColumn;
            } else if (length == 1 && canStep(row, column, 0, 1, state)) {
                targetColumn = column + 1;
            } else if (canStep(row, column, -stepRow, -stepColumn, state)) {
                targetRow = row - stepRow;
                targetColumn = column - stepColumn;
            } else if (length == 1 && canStep(row, column, 0, -1, state)) {
                targetColumn = column - 1;
            }
        }
        Engine.setCursor(targetRow, targetColumn, state);
    }

    public static int selectionLength(GameState state) {
        int length = 0;
        if (!Engine.hasNoSelection(state)) {
            // lastSelectedIndex + 1 gives the length, and it is 0 when nothing is selected.
            length = lastSelectedIndex(state) + 1;
        }
        return length;
    }

    public static void resetPlacement(boolean value, GameState state) {
        applyTiles(value, state);
        clearWords(state);
        state.tilesPlaced = 0;
    }

    public static void refillRack(GameState state) {
        GameState bag = state.parent.bag;
        int free = 7 - Engine.tileCount(state);
        int left = remaining(bag);
        // Draws the smaller of the free slots and the tiles left. With 3 tiles in hand and 2 in
        // the bag, it draws 2.
        for (int i = 0; i < free && i < left; i++) {
            addTile(Engine.drawTile(bag), state);
        }
    }

    // looks at the cells just before and just after the run of letters through (row, column)
    private static void scanCrossWords(int row, int column, byte[] letters, byte[] pattern, GameState state) {
        int start = column;
        short[] before = new short[2];
        before[0] = 32;
        before[1] = 32;
        for (; inBounds(row, start - 1) && start > 0 && letterAt(row, start - 1, state) != 32; start--) {}
        // When the run starts at column 0 there is no cell before it, so before keeps 32, 32.
        if (start != 0) {
            before[0] = (short) row;
            before[1] = (short) (start - 1);
        }
        short[] beforeCell = Engine.orient(before);
        short beforeRow = beforeCell[0];
        short beforeColumn = beforeCell[1];
        if (inBounds(beforeRow, beforeColumn)) {
            fillPattern(beforeRow, beforeColumn, pattern, state);
            fillLetters(beforeRow, beforeColumn, letters, state);
            updateCross(letters, pattern, beforeRow, beforeColumn, state);
        }
        short[] after = new short[2];
        after[0] = 32;
        after[1] = 32;
        // This scan moves column itself to the last letter of the run.
        for (; inBounds(row, column + 1) && letterAt(row, column + 1, state) != 32; column++) {}
        // Column 14 is the edge, so there is no cell after the run there.
        if (column < 14) {
            after[0] = (short) row;
            after[1] = (short) (column + 1);
        }
        short[] afterCell = Engine.orient(after);
        short afterRow = afterCell[0];
        short afterColumn = afterCell[1];
        if (inBounds(afterRow, afterColumn)) {
            fillPattern(afterRow, afterColumn, pattern, state);
            fillLetters(afterRow, afterColumn, letters, state);
            updateCross(letters, pattern, afterRow, afterColumn, state);
        }
    }

    private static void newGame(GameState state) {
        Settings settings = (Settings) Engine.app.screen;
        for (int i = 0; i < 3; i++) {
            settings.options[i] = false;
        }
        clearState(state);
        resetBoard(state.board);
        state.ready = false;
        state.done = false;
        state.step = 0;
        state.locked = false;
        state.capHigh = 0;
        state.players[0] = new GameState(state, 5);
        // The second player exists only when gameType is not 2, the one-player game.
        if (2 != state.gameType) {
            GameState[] players = state.players;
            GameState second;
            if (1 == state.gameType) {
                second = new GameState(state, 5);
            } else {
                second = new GameState(state, 2);
            }
            players[1] = second;
        }
        state.turn = 0;
        state.count = 0;
        int player = 0;
        while (true) {
            int playerCount;
            if (2 == state.gameType) {
                playerCount = 1;
            } else {
                playerCount = 2;
            }
            if (player >= playerCount) {
                return;
            }
            state.limits[player] = 0;
            if (Engine.isComputer(state.players[player])) {
                // load the computer player's settings for its level
                GameState computer = state.players[player];
                GameState owner = computer.parent;
                Archive archive = openArchive(3, false, (Settings) Engine.app.screen);
                byte[] levels = (byte[]) Engine.load(3, archive);
                int level = owner.mode;
                // The level table holds a low and high cap pair at level * 2. The eight word
                // limits for each level start at byte 6, so level 1 uses bytes 2 and 3 and then 14
                // to 21.
                computer.capLow = levels[level * 2];
                computer.capHigh = levels[level * 2 + 1];
                int offset = 6 + level * 8;
                for (int i = 0; i < 8; i++) {
                    computer.limits[i] = levels[offset + i];
                }
                byte[] profile = (byte[]) Engine.load(2, archive);
                // Exactly 54 profile bytes are copied, so both arrays need at least that many.
                for (int i = 0; i < 54; i++) {
                    computer.profile[i] = profile[i];
                }
            }
            player++;
        }
    }
}
/*============================================================================*/
