/**
 * The same type serves as the game, each entry of players, the board and the three child models;
 * the static methods lay out text boxes, route dialog results and keys, and build the game screen.
 */
public final class GameModel extends ModelBase {
    public int[] values;
    public GameModel[] players;
    public int count;
    public int size;
    public byte[] bytes;
    public int state;
    public Item[] items;
    public int[] indices;
    public short[] shortValues;
    public int phase;
    public int gameType;
    public int offset;
    public byte flags;
    public int[] counters;
    public GameModel secondChild;
    public boolean started;
    public short[] shortBuffer;
    public int subState;
    public GameModel thirdChild;
    public int currentPlayer;
    public int tick;
    public int turn;
    public GameModel board;
    public GameModel firstChild;
    public short[][] shortGrid;
    public int marker;
    public int level;

    /**
     * Text is read as zero-terminated bytes, so data must hold a 0 after the last character.
     * Single-line boxes get one width entry. Multi-line boxes are wrapped to maxWidth and do
     * nothing when maxWidth is 0 or font is null. Positions are held in shorts, so text must stay
     * under 32768 bytes.
     */
    public static void layoutText(TextBox textBox) {
        if (!textBox.multiLine) {
            textBox.lineCount = 1;
            ByteText text = textBox.text;
            int length = textBox.length;
            if (text != null && textBox.font != null) {
                if (!textBox.keepTrailingSpaces) {
                    // drop trailing spaces
                    for (; length > 0 && text.data[length - 1] == 32; length--) {}
                    textBox.length = length;
                }
                textBox.lineWidths = new short[]{(short) measureText(text, 0, length, true, textBox.font)};
            } else if (text == null) {
                textBox.length = 0;
                return;
            }
            return;
        }
        short maxWidth = textBox.maxWidth;
        Font font = textBox.font;
        if (maxWidth != 0 && font != null) {
            // three ints per line: start, end and width
            IntList lines = new IntList(192, 192);
            ByteText text = textBox.text;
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
            ensureCapacity(lines, 2);
            Screen.setLineStart(lines, 0, 0);
            short pos = 0;
            byte first = text.data[0];
            byte next = first;
            int nextFlags = charFlags(first);
            // Empty text closes line 0 at once and opens line 1, so the result still has exactly
            // one line.
            if (first == 0) {
                setLineEnd(lines, 0, 0);
                Screen.setLineStart(lines, 1, 1);
                lineCount = 2;
            }
            while (next != 0) {
                byte current = next;
                int currentFlags = nextFlags;
                byte following = text.data[pos + 1];
                next = following;
                nextFlags = charFlags(following);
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
                        if (breakPos > Screen.getLineStart(lines, lineCount - 1)) {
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
                        ensureCapacity(lines, lineCount + 1);
                        lines.items[(lineCount - 1) * 3 + 2] = breakWidth;
                        setLineEnd(lines, lineCount - 1, breakPos);
                        Screen.setLineStart(lines, lineCount, pos + 1);
                        lineCount++;
                        // next and nextFlags must be read again because pos moved back; everything
                        // else restarts as for a fresh line.
                        nextFlags = charFlags(next = text.data[pos + 1]);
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
            ensureCapacity(lines, lineCount + 1);
            Screen.setLineStart(lines, lineCount, pos);
            setLineEnd(lines, lineCount, -1);
            int lastLine = lineCount - 1;
            // Each entry packs the start in the low 16 bits and the end in the high 16. For
            // example, start 5 and end 12 give 12 << 16 | 5 = 786437. ranges has one entry more
            // than widths and the stored lineCount.
            int[] ranges = new int[lastLine + 1];
            for (int line = 0; line <= lastLine; line++) {
                ranges[line] = ranges[line] & ~0xffff | (short) Screen.getLineStart(lines, line);
                int packed = ranges[line] & 0xffff | lines.items[line * 3 + 1] << 16;
                ranges[line] = packed;
                ranges[line] = packed;
            }
            short[] widths = new short[lastLine];
            for (int line = 0; line < lastLine; line++) {
                widths[line] = (short) lines.items[line * 3 + 2];
            }
            textBox.lineRanges = ranges;
            textBox.lineWidths = widths;
            textBox.layoutWidth = maxWidth;
            textBox.lineCount = (short) lastLine;
            // Height is lines times lineHeight, less entry 2 of the glyph metrics. For example, 3
            // lines of 14 with metric 2 give 40.
            setSize(maxWidth, (short) (lastLine * lineHeight(textBox) - ((GlyphTable) textBox.font.glyphs).metrics[2]), textBox);
        }
    }

    /**
     * The previous game state decides the follow-up. It is read before the owner's state and
     * subState are cleared, because that game may be this one. Returns false only when a declined
     * choice falls through to showPrompt(25).
     */
    public static boolean onDialogClosed(boolean confirmed, Screen screen) {
        GameModel game = screen.game;
        GameModel player = game.players[game.currentPlayer];
        boolean result = true;
        int state = game.state;
        Screen owner = screen.owner;
        owner.game.state = 0;
        owner.game.subState = 0;
        Screen.setVisible(false, (View) owner.dialog);
        invalidate(owner.gameScreen.statusScreen);
        refreshLayout(owner.gameScreen);
        // Any state from 4 to 8 leads to action and dialog 21, confirmed or not.
        if (state >= 4 && state <= 8) {
            Screen.setPlayerAction(21, player);
            Screen.openDialog(21, screen);
        } else if (state == 21) {
            Screen.closeDialog(screen);
        } else if (state != 12 && state != 14 && state != 13 && state != 16 && state != 15 && state != 33 && state != 34) {
            if (state == 17) {
                if (confirmed) {
                    // The current player moves to state 13; the turn passes only if findNextPlayer
                    // picks a different player.
                    changeState(13, game.currentPlayer, game);
                    screen.counter = 800;
                    invalidate(screen.statusScreen);
                    int nextPlayer = findNextPlayer(game);
                    if (game.currentPlayer != nextPlayer) {
                        resetInput(screen);
                        Screen.selectPlayer(nextPlayer, screen);
                        Screen.showPlayer(nextPlayer, screen);
                        activatePlayer(game.players[nextPlayer]);
                    }
                } else {
                    result = showPrompt(25, screen);
                }
            } else if (state != 18 && state != 19 && state != 20) {
                if (state != 2 && state != 3) {
                    if (22 == state) {
                        Screen.openDialog(20, screen);
                    } else if (23 == state) {
                        if (confirmed) {
                            Screen.openDialog(20, screen);
                            Screen.setPlayerAction(8, player);
                            Screen.openDialog(8, screen);
                        } else {
                            Screen.closeDialog(screen);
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
                                result = showPrompt(25, screen);
                            }
                        } else if (state == 9) {
                            // Confirming leaves state 9 with no further action.
                            if (!confirmed) {
                                quitGame(screen);
                            }
                        } else if (state == 10) {
                            if (confirmed) {
                                Screen.setPlayerAction(24, player);
                                Screen.openDialog(24, screen);
                            } else {
                                Screen.setPlayerAction(21, player);
                                Screen.openDialog(21, screen);
                            }
                        } else if (31 == state) {
                            if (confirmed) {
                                Screen.showPlayerMenu(0, screen);
                            } else {
                                result = showPrompt(25, screen);
                            }
                        } else if (32 == state) {
                            if (confirmed) {
                                restartGame(screen);
                            } else {
                                result = showPrompt(25, screen);
                            }
                        } else if (confirmed) {
                            game.subState = 0;
                        } else {
                            result = showPrompt(25, screen);
                        }
                    } else if (confirmed) {
                        if (25 == state) {
                            Screen.setPlayerAction(25, player);
                            Screen.openDialog(25, screen);
                        } else {
                            resetPlayer(player);
                            refreshLayout(screen);
                            Screen.setPlayerAction(26, player);
                            Screen.openDialog(26, screen);
                        }
                    } else if (25 == state) {
                        Screen.setPlayerAction(20, player);
                        Screen.openDialog(20, screen);
                        Screen.setPlayerAction(8, player);
                        Screen.openDialog(8, screen);
                    } else {
                        restorePlayer(player);
                        Screen.closeDialog(screen);
                    }
                } else if (confirmed) {
                    if (3 == state) {
                        Screen.showPlayerMenu(game.currentPlayer, screen);
                    } else {
                        changeState(8, -666, game);
                    }
                } else {
                    result = showPrompt(25, screen);
                }
            } else if (confirmed) {
                changeState(15, -666, game);
                invalidate(screen.statusScreen);
            } else {
                result = showPrompt(25, screen);
            }
        } else if (confirmed) {
            // Game type 2 has one player and the others two. Activating them all ends in state 12
            // and returns early; otherwise input is reset and state 14 follows.
            if (game.phase == 0 && (2 != game.gameType || !hasPendingMove(game))) {
                int index = 0;
                while (true) {
                    int playerCount;
                    if (2 == game.gameType) {
                        playerCount = 1;
                    } else {
                        playerCount = 2;
                    }
                    if (index >= playerCount) {
                        changeState(12, -666, game);
                        return result;
                    }
                    setActive(true, game.players[index]);
                    index++;
                }
            }
            resetInput(screen);
            changeState(14, -666, game);
        } else {
            result = showPrompt(25, screen);
        }
        return result;
    }

    /**
     * Handles both press and release. It always returns true, and does nothing when the screen is
     * inactive. Keys 5 and 6 always reach the soft keys at the end, whatever the mode.
     */
    public static boolean handleKey(int key, boolean pressed, Screen screen) {
        if (!screen.active) {
            return true;
        }
        if (pressed) {
            byte mode = screen.mode;
            if (mode != 16) {
                if (mode != 7) {
                    if (mode != 14 && screen.menuId == 24) {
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
                                        Container panel = screen.optionsPanel;
                                        int optionIndex = option;
                                        boolean enabled;
                                        // Each matching code flips its option, so entering it
                                        // twice restores it.
                                        if (!screen.optionsPanel.options[option]) {
                                            enabled = true;
                                        } else {
                                            enabled = false;
                                        }
                                        panel.options[optionIndex] = enabled;
                                        findChild(1, true, screen.optionsPanel.content);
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
                                screen.inputPos = 0;
                            }
                            screen.waiting = false;
                        }
                    }
                } else if (screen.activeDialog == -1) {
                    switch (screen.game.subState) {
                        case 2:
                            // A fresh press cancels any held-key repeat. In subState 3, key 5
                            // keeps its repeat so a held key 5 is not reset by its own press.
                            screen.repeatTimer = 0;
                            screen.heldKey = 0;
                            moveCursor(key, screen);
                            break;
                        case 3:
                            if (key != 5) {
                                screen.repeatTimer = 0;
                                screen.heldKey = 0;
                            }
                            Screen.handleBoardKey(key, screen);
                            break;
                        case 4:
                            {
                                GameModel game = screen.game;
                                GameModel player = game.players[game.currentPlayer];
                                switch (key) {
                                    case 1:
                                        Screen.scroll(true, screen);
                                        break;
                                    case 2:
                                        Screen.scroll(false, screen);
                                        break;
                                    case 10:
                                        Screen.setPlayerAction(20, player);
                                        assignValue(7, 0, player);
                                        Screen.confirmMove(true, screen);
                                        break;
                                    case 16:
                                        Screen.setPlayerAction(20, player);
                                        assignValue(7, 1, player);
                                        Screen.confirmMove(true, screen);
                                        break;
                                    case 17:
                                        Screen.confirmMove(true, screen);
                                        break;
                                    default:
                                        break;
                                }
                                updateButtons(screen);
                                break;
                            }
                        case 5:
                            screen.repeatTimer = 0;
                            screen.heldKey = 0;
                            Screen.handleMenuKey(key, screen);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                screen.dismissed = true;
            }
        } else {
            byte mode = screen.mode;
            if (mode != 7) {
                // Releasing key 7 outside code entry sets waiting, which a later press of key 7
                // clears.
                if (mode != 14 && mode != 16 && screen.menuId == 24 && !screen.codeEntry && key == 7) {
                    screen.waiting = true;
                }
            } else if (screen.activeDialog == -1) {
                GameModel game = screen.game;
                int subState = game.subState;
                // Key 5 is held only while subState 3 has tiles placed on the board.
                if (key == 5 && subState == 3 && hasPlacedTiles(game.board)) {
                    screen.heldKey = key;
                    screen.repeatTimer = 0;
                }
                // Direction keys 1 to 4 start a held repeat in subStates 2, 3 and 5.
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
        }
        switch (key) {
            case 5:
                if (screen.leftSoftKey.enabled) {
                    Widget leftSoftKey = screen.leftSoftKey;
                    boolean released;
                    // The soft key receives true on release and false on press.
                    if (!pressed) {
                        released = true;
                    } else {
                        released = false;
                    }
                    Screen.setReleased(released, leftSoftKey);
                }
                break;
            case 6:
                if (screen.rightSoftKey.enabled) {
                    Widget rightSoftKey = screen.rightSoftKey;
                    boolean released;
                    if (!pressed) {
                        released = true;
                    } else {
                        released = false;
                    }
                    Screen.setReleased(released, rightSoftKey);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Binds the three child models to root nodes 0 to 2, settles the board, deals hands on turn 0
     * and then begins, waits or shows message 1.
     */
    public static void startGame(Screen screen) {
        GameModel game = screen.game;
        Node firstNode = findChild(0, true, (Container) Screen.shared.root);
        Node secondNode = findChild(1, true, (Container) Screen.shared.root);
        Node thirdNode = findChild(2, true, (Container) Screen.shared.root);
        Screen.bindModel(firstNode, game.firstChild);
        Screen.bindModel(secondNode, game.secondChild);
        Screen.bindModel(thirdNode, game.thirdChild);
        GameModel board = game.board;
        byte[] firstBuffer = new byte[16];
        byte[] secondBuffer = new byte[16];
        // Two passes over the 15x15 board visit columns outer and rows inner. They settle each
        // empty cell in row 0 or directly below an occupied cell, and finishPass runs after each
        // pass. Both 16-byte buffers are shared across all cells.
        for (int pass = 0; pass < 2; pass++) {
            for (int x = 0; x < 15; x++) {
                for (int y = 0; y < 15; y++) {
                    if (!isOccupied(x, y, board) && (inBounds(x, y - 1) && isOccupied(x, y - 1, board) || y == 0)) {
                        settleCell(x, y, firstBuffer, secondBuffer, board);
                    }
                }
            }
            finishPass(board);
        }
        if (game.turn == 0) {
            changeState(1, -666, game);
            int player = 0;
            while (true) {
                int playerCount;
                if (2 == game.gameType) {
                    playerCount = 1;
                } else {
                    playerCount = 2;
                }
                if (player >= playerCount) {
                    break;
                }
                Screen.dealHand(player, screen);
                player++;
            }
        }
        for (int i = 0; i < 2; i++) {
            Screen.setVisible(false, (View) screen.playerPanels[i]);
        }
        Screen.setVisible(false, (View) screen.hud.hintPanel);
        int singleFlag;
        if (2 == game.gameType) {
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
        setText((ByteText) Screen.childAt(titleIndex, screen.layout), (TextBox) Screen.childAt(0, Screen.resolve(3, screen.labels)));
        Widget modeLabel = screen.modeLabel;
        boolean showLabel;
        if (singlePlayer == 0) {
            showLabel = true;
        } else {
            showLabel = false;
        }
        Screen.setVisible(showLabel, (View) modeLabel);
        refreshLayout(screen);
        // A two-player game on turn 1 shows message 1 first. Otherwise the start follows the same
        // rule as confirming state 1 in onDialogClosed.
        if (2 != game.gameType && 1 == game.turn) {
            showMessage(1, screen.owner);
        } else if (!game.started) {
            screen.waiting = true;
        } else {
            beginTurn(screen);
        }
        updateButtons(screen);
        invalidate(screen.statusScreen);
    }

    /**
     * Builds slide tracks for the top panel and the bar, then attaches tracks 18 to 21 to the
     * primary and secondary targets.
     */
    public static void setupAnimations(Screen screen) {
        Screen.setVisible(false, screen.optionsPanel);
        Screen.attach((Widget) screen, (View) screen.footer);
        Node node = findChild(17, true, screen.optionsPanel);
        short[] upperFrames = (short[]) Screen.childAt(10, node);
        short[] lowerFrames = (short[]) Screen.childAt(11, node);
        Track upperTrack = (Track) Screen.childAt(14, node);
        Track lowerTrack = (Track) Screen.childAt(15, node);
        int upperFrameCount = upperTrack.frameCount;
        bindTrack(screen.topPanel, upperFrameCount, upperTrack);
        bindTrack(screen.topPanel, lowerTrack.frameCount, lowerTrack);
        // The panel is first moved down by its own height, so the upper track's final offset of
        // minus the height returns it to its place.
        moveTo(screen.topPanel.posX, (short) (screen.topPanel.posY + screen.topPanel.height), screen.topPanel);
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
        setKeyframe(0, (short) 0, upStart, upperFrames);
        setKeyframe(1, (short) 175, upHalf, upperFrames);
        setKeyframe(2, (short) 262, upThreeQuarters, upperFrames);
        setKeyframe(3, (short) 350, upFull, upperFrames);
        setKeyframe(0, (short) 0, downStart, lowerFrames);
        setKeyframe(1, (short) 175, downHalf, lowerFrames);
        setKeyframe(2, (short) 262, downThreeQuarters, lowerFrames);
        setKeyframe(3, (short) 350, downFull, lowerFrames);
        short[] riseFrames = (short[]) Screen.childAt(12, node);
        short[] fallFrames = (short[]) Screen.childAt(13, node);
        Track riseTrack = (Track) Screen.childAt(16, node);
        Track fallTrack = (Track) Screen.childAt(17, node);
        View bar = (Widget) Screen.childAt(4, screen.layout);
        bindTrack(bar, riseTrack.frameCount, riseTrack);
        bindTrack(bar, fallTrack.frameCount, fallTrack);
        // The bar is moved up by its height, so the rise track's final offset of barHeight brings
        // it back down.
        moveTo(bar.posX, (short) (bar.posY - bar.height), bar);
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
        setKeyframe(0, (short) 0, riseStart, riseFrames);
        setKeyframe(1, (short) 175, riseHalf, riseFrames);
        setKeyframe(2, (short) 350, riseFull, riseFrames);
        setKeyframe(0, (short) 0, fallStart, fallFrames);
        setKeyframe(1, (short) 175, fallHalf, fallFrames);
        setKeyframe(2, (short) 350, fallFull, fallFrames);
        Track leftTrack = (Track) Screen.childAt(18, node);
        Track rightTrack = (Track) Screen.childAt(19, node);
        attachTrack(leftTrack, screen.primaryTarget);
        attachTrack(rightTrack, screen.secondaryTarget);
        Track secondLeftTrack = (Track) Screen.childAt(20, node);
        Track secondRightTrack = (Track) Screen.childAt(21, node);
        attachTrack(secondLeftTrack, screen.primaryTarget);
        attachTrack(secondRightTrack, screen.secondaryTarget);
    }
}
