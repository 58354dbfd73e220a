public final class GameState extends Handler {
    public int[] values;
    public GameState[] children;
    public int count2;
    public int base;
    public byte[] buffer;
    public int delay;
    public Actor[] tiles;
    public int[] counters;
    public short[] cells;
    public int mode;
    public int delay2;
    public int limit;
    public short[][] grid;
    public int count3;
    public int offset;
    public GameState parent;
    public byte flags;
    public int quantity;
    public GameState parent2;
    public boolean dirty2;
    public short[][] crossCells;
    public GameState opponent;
    public short[] bounds2;
    public int column;
    public GameState owner;
    public byte[] bytes;
    public int activeIndex;
    public int frame;
    public int count;
    public int[][][] horizontal;
    public byte[] costs;
    public GameState root;
    public byte[][] codes;
    public boolean dirty;
    public boolean locked;
    public boolean bonus;
    public GameState dictionary;
    public int heights;
    public short[][] board;
    public int phase;
    public boolean reversed;

    public static Actor getActiveSlot(GameState state) {
      return state.tiles[firstEmptyIndex(state)];
    }

    // Tests the letter's bit in the candidate mask of a cell for the current direction.
    private static boolean hasBit(byte bits, int row, int col, GameState state) {
      // Only the low six bits pick the letter, so the blank flag 0x40 does not change which bit is
      // tested.
      return ((1 << (byte) (bits & 0x3F)) & state.horizontal[state.phase][row][col]) >= 1;
    }

    /**
     * Slot 0 is never tested. This returns the slot before the first empty one among slots 1 to 6,
     * or 6 when all are filled. With slots 0 to 2 occupied and slot 3 empty it returns 2, the last
     * occupied slot of a packed rack.
     */
    private static int firstEmptyIndex(GameState state) {
      int startIndex = 0;
      while (startIndex < 6 && state.tiles[(startIndex + 1)].action != 32) {
        startIndex++;
      }
      return startIndex;
    }

    private static int sumCounts(GameState state) {
      int count = 0;
      for (int i = 0; i < 8; i++) {
        count += state.cells[i];
      }
      return count;
    }

    public static void applyToSlot(int index, boolean value, GameState state) {
        GameScreen2.setActorFlag(value, state.tiles[index]);
    }

    // Collects the letters standing before the given cell in its row.
    private static void readRow(int row, int col, byte[] bytes, GameState state) {
      for (int i = 0; i < 16; i++) {
        bytes[i] = 32;
      }
      int length = 0;
      // Walk left to the start of the run of letters, counting them. The given cell itself is
      // neither counted nor copied.
      for (; isValidCell(row, col - 1) && byteForRange(row, col - 1, state) != 32; col--) {
        length++;
      }
      int i = 0;
      // Copy the run from its leftmost cell: letters at columns 3 and 4 with col 5 fill bytes[0]
      // and bytes[1].
      for (; i < length && isValidCell(row, col); col++, i++) {
        bytes[i] = byteForRange(row, col, state);
      }
      bytes[i + 1] = 32;
    }

    public static byte byteForRange(int paramInt1, int paramInt2, GameState paramGameState) {
      // Board cells keep the letter code in the low seven bits. Higher bits are masked off, so an
      // empty cell still reads as 32.
      return (byte)(paramGameState.board[paramInt1][paramInt2] & 0x7F);
    }

    // Tries every letter between the prefix and the suffix and records which ones form words.
    private static void matchWords(byte[] bytes1, byte[] bytes2, int j, int i, GameState state) {
      final byte[] bytes = new byte[16];
      final byte[] bytes3 = new byte[16];
      for (int k = 0; k < 16; k++) {
        bytes[k] = 32;
      }
      for (int k = 0; k < 16; k++) {
        bytes3[k] = 32;
      }
      // Only letters 0 to 25 are tried; blank index 26 is never tested here.
      for (int k = 0; k < 26; k++) {
        byte b4 = (byte)k;
        final byte[] bytes5 = new byte[16];
        bytes5[0] = 32;
        for (int m = 15; m > 0; m--) {
          bytes5[m] = bytes5[(m - 1)];
        }
        // bytes5 holds the letter at index 0, a space at index 1 and zeros after.
        bytes5[0] = b4;
        GameScreen2.mixRows(bytes1, bytes5, bytes3);
        GameScreen2.mixRows(bytes3, bytes2, bytes);
        canPlace(k, GameScreen2.rankWord(bytes, state.parent.dictionary), j, i, state);
        // When parent.offset is 2 a second check also runs. Only a hit sets the bit; a miss leaves
        // whatever canPlace recorded.
        if (state.parent.offset == 2) {
          boolean bool = GameScreen2.checkWord(bytes, state.parent.parent2);
          if (bool) {
            setBit(k, bool, j, i, state);
          }
        }
      }
    }

    public static void updateSlots(GameState state) {
      GameState state1 = state.parent.root;
      for (int i0 = 0, num = countAhead(state1); i0 < num; i0++) {
        clipRegion((Widget2)state1.tiles[i0]);
      }
      // The start index is read before and after commitTurn, so only slots between the two values
      // get clipped.
      int u0 = GameScreen2.getStartIndex(state);
      commitTurn(state);
      for (int j0 = u0, num2 = GameScreen2.getStartIndex(state); j0 < num2; j0++)  {
          clipRegion((Widget2)state.tiles[j0]);
      }
    }

    private static Bytes decodeSlot(int index, GameState state) {
      byte[] bytes = new byte[16];
      int j = 0;
      while (j < 16) {
        // Letter codes are read up to the first 32 and mapped through parent.bytes by their low
        // six bits. The result ends with a 0 byte.
        if (32 != state.codes[index][j]) {
          byte b = state.parent.bytes[(byte)(state.codes[index][j] & 0x3F)];
          bytes[j] = b;
          j++;
        } else {
          break;
        }
      }
      bytes[j] = 0;
      return new Bytes(bytes);
    }

    private static void loadChunk(StreamReader state, GameState type) {
      // The write order is the record layout, so moving a line shifts every field after it. Flags
      // 3 writes its own fields, then root, opponent and each child through this same method.
      switch (type.flags) {
        default:
          GameScreen2.writeInt(type.mode, state);
          GameScreen2.writeByte((byte)type.count2, state);
          for (int i = 0; i < 7; i++) {
            Actor actor1 = type.tiles[i];
            GameScreen2.writeByte(actor1.action, state);
            GameScreen2.writeByte((byte)actor1.speedY, state);
            GameScreen2.writeByte(type.bytes[i], state);
          }
          GameScreen2.writeByte((byte)type.limit, state);
          GameScreen2.writeByte((byte)type.phase, state);
          break;
        case 4:
          compact(type);
          if (type.phase == 1) {
            transpose(type);
          }
          for (int i = 0; i < 7; i++) {
            GameScreen2.writeByte(type.tiles[i].action, state);
            GameScreen2.writeByte((byte)type.tiles[i].speedY, state);
            GameScreen2.writeByte((byte)type.tiles[i].frame, state);
          }
          for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 15; j++) {
              GameScreen2.writeByte(byteForRange(i, j, type), state);
            }
          }
          break;
        case 3:
          GameScreen2.writeByte((byte)type.mode, state);
          GameScreen2.writeByte((byte)type.offset, state);
          GameScreen2.writeByte((byte)(type.reversed ? 1 : 0), state);
          GameScreen2.writeByte((byte)(type.dirty ? 1 : 0), state);
          GameScreen2.writeByte((byte)(type.bonus ? 1 : 0), state);
          GameScreen2.writeByte((byte)type.count, state);
          GameScreen2.writeByte((byte)type.activeIndex, state);
          GameScreen2.writeByte((byte)type.count2, state);
          GameScreen2.writeByte((byte)type.count3, state);
          loadChunk(state, type.root);
          loadChunk(state, type.opponent);
          for (int i = 0; i < (2 == type.delay2 ? 1 : 2); i++) {
            loadChunk(state, type.children[i]);
          }
          break;
        case 0:
          // buffer holds 27 counts: letters 0 to 25, and blanks at index 26.
          for (int i = 0; i < 27; i++) {
            GameScreen2.writeByte(type.buffer[i], state);
          }
          break;
      }
    }

    public static void markRange(int i, int j, GameState state) {
      switch (i) {
        case 0:
          for (int k = 0; k < 2; k++) {
            state.children[k] = null;
          }
          state.count = 15;
          initialize(state);
          state.dirty2 = (j == 0);
          return;
        case 1:
          state.count = 1;
          // The child count is 1 when delay2 is 2 and 2 otherwise; the same expression bounds
          // every loop over children.
          state.activeIndex = randomRange((short) 0, (short) ((2 == state.delay2 ? 1 : 2) - 1));
          return;
        case 2: {
          GameState h = state.children[j];
          if (GameScreen2.isTurnOver(h)) {
            fillFromParent(h);
            return;
          }
          indexOfChild(GameScreen2.getLeadingIndex(state.opponent), h);
          return;
        }
        case 3:
          state.bonus = true;
          state.count = 8;
          for (int n1 = 0; n1 < (2 == state.delay2 ? 1 : 2); n1++) {
            GameScreen2.sendCommand(18, state.children[n1]);
          }
          return;
        case 4: {
          state.phase = -1;
          state.limit = 0;
          GameScreen2.sendCommand(18, state.children[state.activeIndex]);
          state.count2++;
          int k2 = state.children[state.activeIndex].limit;
          // count3 counts consecutive turns whose child limit is 2 or 3 or whose root cells sum to
          // zero. Any other turn resets it to 0.
          if (k2 != 2 && k2 != 3 && sumCounts(state.root) != 0) {
            state.count3 = 0;
            return;
          }
          state.count3++;
          return;
        }
        case 5:
          if (needsRecheck(state)) {
            // -666 is passed because state 11 does not use its second argument.
            markRange(11, -666, state);
            return;
          }
          state.activeIndex = indexOfChild(state.activeIndex, state);
          state.count = 8;
          return;
        case 6:
          state.count = 4;
          resetCells(state.root);
          GameScreen2.sendCommand(19, state.children[state.activeIndex]);
          return;
        case 7: {
          // count encodes the child: 2 plus its index here, 11 plus its index in state 13.
          state.count = 2 + (j - 0);
          GameState child = state.children[j];
          pairTiles(child);
          releaseTiles(child);
          flushMarked(child);
          return;
        }
        case 8:
          state.count = 5;
          return;
        case 9:
          return;
        case 10:
          return;
        case 11: {
          state.count = 9;
          for (int m2 = 0; m2 < (2 == state.delay2 ? 1 : 2); m2++) {
            int m3 = m2;
            GameState child = state.children[m2];
            int m4 = 0;
            if (state.mode == 0) {
              // With mode 0 each child loses the sum of its own values. With two children, one
              // whose start index is 0 also gains the other's sum, so sums 0 and 5 give +5 and -5.
              m4 = 0 - sumValues(child);
              if (GameScreen2.getStartIndex(child) == 0) {
                final int m8 = (2 == state.delay2) ? 1 : 2;
                if (m8 > 1) {
                  // The player who went out also gets the others' remaining values.
                  int k1 = 0;
                  for (int i1 = 0; i1 < (2 == state.delay2 ? 1 : 2); i1++) {
                    if (m3 != i1) {
                      k1 += sumValues(state.children[i1]);
                    }
                  }
                  m4 += k1;
                }
              }
            }
            // values keeps each child's mode from before this adjustment.
            state.values[m3] = child.mode;
            child.mode += m4;
          }
          for (int i1 = 0; i1 < (2 == state.delay2 ? 1 : 2); i1++) {
            GameState child = state.children[i1];
            if (!GameScreen2.isTurnOver(child)) {
              // Only children whose turn is not over offer their final mode to storeIfGreater.
              storeIfGreater(0, state.delay2, child.mode, (GameScreen)GameScreen2.appContext.scene);
            }
          }
          return;
        }
        case 12:
          state.count = 10;
          return;
        case 13:
          state.count = 11 + (j - 0);
          if (GameScreen2.isFinished(state.children[j])) {
            int i2 = indexOfChild(j, state);
            if (state.activeIndex == i2) {
              markRange(14, -666, state);
              return;
            }
            markRange(13, i2, state);
          }
          return;
        case 14:
          state.count = 13;
          // No interpolation starts when delay2 is 2 or the game has ended. Otherwise 9 is passed
          // when the active child's turn is over, and 0 when it is not.
          if (state.delay2 != 2 && !GameScreen2.isEndOfGame(state)) {
            int k2 = 0;
            int b1 = GameScreen2.findActiveChild(state);
            if (GameScreen2.isTurnOver(state.children[b1])) {
              k2 = 9;
            }
            interpolate(k2, ((GameScreen)GameScreen2.appContext.scene).phase);
          }
          return;
        case 15:
          state.count = 14;
          break;
        default:
          break;
      }
    }

    // Moves the cursor by the given offset, keeping it on the 15x15 board.
    public static void moveCursor(int dx, int dy, GameState state) {
      int col = state.bounds2[0] + dx;
      int row = state.bounds2[1] + dy;
      // bounds2[0] is the column and bounds2[1] the row.
      if (col > 14) {
        col = 14;
      }
      if (col < 0) {
        col = 0;
      }
      if (row > 14) {
        row = 14;
      }
      if (row < 0) {
        row = 0;
      }
      GameScreen2.setCursor(col, row, state);
    }

    private static boolean hasSevenOrMore(GameState state) {
      return countTiles(state.opponent) >= 7;
    }

    // Returns 0 or 1 for the line the placed tiles lie on, or -1 if they form no line.
    private static int placementDirection(GameState state) {
      int direction = -1;
      // speedY is the row and frame the column; -1 in either means the first tile is not on the
      // board. Direction 1 means a shared row and 0 a shared column. The check stops at the first
      // empty slot.
      int row = state.tiles[0].speedY;
      int col = state.tiles[0].frame;
      if (-1 != row && -1 != col) {
        if (state.tiles[1].action != 32) {
          if (row == state.tiles[1].speedY) {
            direction = 1;
          } else if (col == state.tiles[1].frame) {
            direction = 0;
          }
          // Two tiles that share neither row nor column give -1.
          if (direction != -1) {
            for (int k = 2; k < 7 && state.tiles[k].action != 32; k++) {
              if (direction == 0) {
                if (col != state.tiles[k].frame) {
                  return -1;
                }
              } else if (direction == 1 && row != state.tiles[k].speedY) {
                return -1;
              }
            }
          }
        } else if (row > 0 && !isBlockedAt(row - 1, col, state) || row < 14 && !isBlockedAt(row + 1, col, state)) {
          direction = 0;
        } else if (col > 0 && !isBlockedAt(row, col - 1, state) || col < 14 && !isBlockedAt(row, col + 1, state)) {
          direction = 1;
        } else {
          direction = 0;
        }
      }
      return direction;
    }

    private static void swapTiles(int first, int second, GameState state) {
      Actor actor = state.tiles[first];
      state.tiles[first] = state.tiles[second];
      state.tiles[second] = actor;
      GameScreen2.refreshTile(first, state.tiles[first]);
      GameScreen2.refreshTile(second, state.tiles[second]);
    }

    // Collects the letters standing after the given cell in its row.
    private static void readWord(int row, int col, byte[] bytes, GameState state) {
      for (int i = 0; i < 16; i++) {
        bytes[i] = 32;
      }
      int i = 0;
      // Stops at column 14 or at the first empty cell. Letters at columns 6 and 7 with col 5 fill
      // bytes[0] and bytes[1].
      while (col + 1 < 15) {
        byte b = byteForRange(row, col + 1, state);
        if (b == 32) {
          break;
        }
        bytes[i] = b;
        col++;
        i++;
      }
      bytes[i + 1] = 32;
    }

    public static boolean isRackFull(GameState state) {
      return GameScreen2.getStartIndex(state) == 7;
    }

    private static void handleAction(int action, int arg, GameState state) {
      GameState root = state.parent.root;
      switch (action) {
        case 0:
        case 1:
          applyToSlot(arg, action == 0, state);
          return;
        case 2:
        case 3: {
          int selected = selectedIndex(state);
          int step = action == 2 ? -1 : 1;
          if (1 == state.count2 && state.tiles[selected].selected) {
            // Adding 7 keeps the index non-negative when stepping left, so slot 0 with step -1
            // gives 6.
            int neighbour = (7 + selected + step) % 7;
            // A held tile is swapped only when wrapping between slots 0 and 6 onto an empty slot.
            // Every other move goes through shiftTile.
            if (byteAt(neighbour, state) == 32 && (selected == 0 && neighbour == 6 || selected == 6 && neighbour == 0)) {
              swapTiles(selected, neighbour, state);
              return;
            }
            GameScreen2.shiftTile(selected, neighbour, state);
            return;
          }
          int current = selectedIndex(state);
          int direction = action == 2 ? -1 : 1;
          int target = (7 + current + direction) % 7;
          // Skip empty slots until an occupied one is found.
          for (int tries = 1; tries <= 7; tries++) {
            if (state.tiles[target].action != 32) {
              break;
            }
            target = (7 + target + direction) % 7;
          }
          // If all seven slots are empty, the loop comes back round and the selection lands on the
          // direct neighbour of the current slot.
          GameScreen2.selectSlot(target, state);
          return;
        }
        case 4:
          GameScreen2.selectSlot(arg, state);
          return;
        case 5:
          swapTiles(selectedIndex(state), arg, state);
          return;
        case 6:
          GameScreen2.shiftTile(selectedIndex(state), arg, state);
          return;
        case 7: {
          // arg 1 sorts the rack, arg 0 shuffles it.
          int tileCount = GameScreen2.getStartIndex(state);
          boolean[] used = new boolean[7];
          boolean swapped = true;
          for (int pass = 0; pass < 7 && swapped; pass++) {
            swapped = false;
            for (int k = 0; k < 6; k++) {
              boolean swap = true;
              int other = k + 1;
              byte current = byteAt(k, state);
              byte next = byteAt(other, state);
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
                swapTiles(k, other, state);
                swapped = true;
              }
            }
          }
          return;
        }
        case 8:
          state.count2 = 3;
          return;
        case 9:
        case 10:
        case 11:
        case 12:
          GameScreen2.sendCommand(action, root);
          return;
        case 13: {
          byte symbol = state.tiles[arg].action;
          short[] cell = GameScreen2.cursorPosition(root.bounds2);
          GameScreen2.placeTile(symbol, cell[0], cell[1], root);
          // A blank (bit 0x40) leaves the cursor in place; any other tile moves it on.
          if ((symbol & 0x40) == 0) {
            advanceCursor(root);
            return;
          }
          break;
        }
        case 14: {
          // The symbol is taken before the tile is detached and cleared. It goes back into rack
          // slot arg after root is compacted.
          byte symbol = GameScreen2.currentTile(root).action;
          Actor actor = GameScreen2.currentTile(root);
          if (isVisible(actor)) {
            GameScreen2.detachTile(actor);
          }
          GameScreen2.clearTile(actor);
          compact(root);
          setSymbol(arg, symbol, state);
          return;
        }
        case 15:
        case 16:
          return;
        case 17:
          advanceCursor(root);
          return;
        case 18:
          if (3 == state.limit) {
            // Return the exchanged letters to the bag; blanks are counted at index 26.
            int usedCount = nextFreeSlot(state);
            for (int k = 0; k < usedCount; k++) {
              GameState bag = state.parent.opponent;
              byte held = state.bytes[k];
              byte letter = (byte) (held & 0x3F);
              if ((held & 0x40) != 0) {
                letter = 26;
              }
              bag.buffer[letter]++;
              state.bytes[k] = 32;
            }
          }
          state.count2 = 0;
          return;
        case 19:
          state.count2 = 2;
          break;
        case 20:
          state.count2 = 1;
          return;
        case 21:
          state.count2 = 2;
          return;
        case 22:
          if (!GameScreen2.hasPlacedTiles(root)) {
            state.count2 = 5;
            return;
          }
          break;
        case 23:
          if (!GameScreen2.hasPlacedTiles(root)) {
            state.count2 = 6;
            return;
          }
          break;
        case 24: {
          GameState parent = state.parent;
          GameState rootState = parent.root;
          // Only results 0 and 6 let the move go ahead. Any other result sets count2 to 7 and
          // returns, with nothing else changed but phase.
          state.phase = compareDepth((GameState) null, rootState);
          if (state.phase != 0 && 6 != state.phase) {
            state.count2 = 7;
            return;
          }
          if (GameScreen2.isTurnOver(state)) {
            GameState placed = state.parent.root;
            int placedCount = countAhead(placed);
            for (int k = 0; k < placedCount; k++) {
              byte symbol = placed.tiles[k].action;
              int slot = 0;
              while (slot < 7) {
                byte held = byteAt(slot, state);
                // A blank on the board matches any blank in the rack, whatever its low bits hold.
                // Other tiles must match exactly, and each placed tile removes at most one rack
                // tile.
                boolean bothBlank = held != 32 && (held & 0x40) != 0 && (symbol & 0x40) != 0;
                if (!bothBlank && held != symbol) {
                  slot++;
                  continue;
                }
                GameScreen2.removeTile(slot, state);
                break;
              }
            }
          }
          if (6 == state.phase) {
            parent.dirty = true;
          }
          GameState words = state.parent.root;
          GameScreen scene = (GameScreen) GameScreen2.appContext.scene;
          int total = 0;
          if (!GameScreen2.isTurnOver(state)) {
            for (int k = 0; k < wordCount(words); k++) {
              short score = words.cells[k];
              Bytes word = new Bytes(decodeSlot(k, words));
              int player = state.parent.delay2;
              if (score > GameScreen2.readScore(1, player, scene)) {
                storeIfGreater(1, player, score, scene);
                decodeBuffer(word, scene.bestWords[player]);
              }
              total += score;
            }
            storeIfGreater(2, state.parent.delay2, total, scene);
          }
          int placedCount = countAhead(rootState);
          for (int k = 0; k < placedCount; k++) {
            short[][] cells = rootState.board;
            short row = (short) rootState.tiles[k].speedY;
            short[] line = cells[row];
            byte symbol = rootState.tiles[k].action;
            short col = (short) rootState.tiles[k].frame;
            line[col] = encodeCell(symbol, row, col, rootState);
          }
          // Each placed tile is extended in one orientation. The board is then flipped once and
          // only the first tile is extended in the other. The flip for phase 1 afterwards decides
          // which orientation the board is left in.
          if (placementDirection(rootState) == 1) {
            transpose(rootState);
          }
          byte[] prefix = new byte[16];
          byte[] suffix = new byte[16];
          for (int k = 0; k < 7 && rootState.tiles[k].action != 32; k++) {
            extendWord(rootState.tiles[k].speedY, rootState.tiles[k].frame, prefix, suffix, rootState);
          }
          transpose(rootState);
          extendWord(rootState.tiles[0].speedY, rootState.tiles[0].frame, prefix, suffix, rootState);
          if (rootState.phase == 1) {
            transpose(rootState);
          }
          setDirtyFlag(true, rootState);
          state.limit = 1;
          // The old mode is kept in parent.values before the cell sum is added. Mode 40 with cells
          // 12 and 8, the rest zero, becomes 60.
          parent.values[parent.activeIndex] = state.mode;
          state.mode = sumCounts(parent.root) + state.mode;
          parent.limit = -1;
          state.count2 = 8;
          return;
        }
        case 25: {
          state.count2 = 4;
          // limit 3 marks an exchange. Action 18 returns the letters in bytes to the bag only
          // while limit is 3.
          state.limit = 3;
          int tileCount = GameScreen2.getStartIndex(state);
          for (int k = 0; k < tileCount; k++) {
            if (state.tiles[k].selected) {
              int slot = nextFreeSlot(state);
              state.bytes[slot] = byteAt(k, state);
              GameScreen2.removeTile(k, state);
            }
          }
          pairTiles(state);
          return;
        }
        case 26:
          state.count2 = 9;
          // Together with 3, limit 2 is one of the values that markRange state 4 counts in count3.
          state.limit = 2;
          return;
        default:
          break;
      }
    }

    // Looks up the cost for a rack tile; blanks use the entry of letter 26.
    private static int costAt(int slot, int count, GameState state) {
      byte symbol = state.tiles[slot].action;
      byte letter = (symbol & 0x40) != 0 ? 26 : symbol;
      // Each letter has two entries: count 1 takes the first, 2 or more the second. Letter 3 with
      // count 5 reads index 7. Blanks read 52 or 53, so costs needs 54 entries.
      int base = letter * 2;
      int offset = count < 2 ? count : 2;
      return state.costs[base + offset - 1];
    }
}
