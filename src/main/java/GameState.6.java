import java.util.Vector;

public final class GameState extends Handler {
    public int[] data;
    public GameState[] children;
    public int count2;
    public int delay;
    public byte[] bytes;
    public int frame;
    public Actor[] tiles;
    public short[] cells;
    public int delay2;
    public int limit;
    public short[][] crossCells;
    public byte flags;
    public int[] values;
    public GameState parent2;
    public short[][] grid;
    public short[] bounds;
    public int mode2;
    public GameState owner;
    public byte[] buffer;
    public int activeIndex;
    public int count;
    public GameState root;
    public short[][] board;
    public int phase;

    public static void updatePose(GameScreen2 screen) {
        int lower = 13;
        int upper = 13;

        GameState active = screen.state.children[screen.state.activeIndex];
        switch (screen.state.mode2) {
            case 0:
                lower = 11;
                if (14 == screen.state.count) {
                    upper = 4;
                    lower = 10;
                }
                break;
            case 1: {
                upper = 1;
                lower = 11;
                int frame = screen.state.frame;
                if (26 == frame) {
                    upper = 6;
                    lower = 9;
                } else if (24 == frame || 25 == frame) {
                    upper = 17;
                    lower = 18;
                } else if (22 == frame || 21 == frame || (frame >= 4 && frame <= 10)) {
                    if (10 == frame) {
                        upper = 17;
                        lower = 18;
                    } else {
                        upper = 13;
                        lower = 9;
                    }
                } else if (1 == frame) {
                    upper = 7;
                } else if (23 == frame) {
                    lower = 9;
                } else if (12 == frame || 14 == frame || 13 == frame || 15 == frame || 16 == frame || 33 == frame || 34 == frame || 17 == frame) {
                    upper = 2;
                } else if (30 == frame) {
                    upper = 2;
                } else if (18 == frame || 19 == frame || 20 == frame) {
                    upper = 3;
                    lower = 10;
                }
                break;
            }
            case 2:
                if (3 == active.count2) {
                    upper = 8;
                    lower = 12;
                } else {
                    upper = 16;
                    lower = 9;
                }
                break;
            case 3: {
                GameState target = screen.state.root;
                lower = 11;
                short[] point = GameScreen2.copyPoint(target.bounds);
                boolean pending = hasPending(target);

                if (!pending && isBlockedAt(point[0], point[1], target) && !GameScreen2.isLocked(active)) {
                    upper = 14;
                } else if (pending) {
                    upper = 15;
                } else {
                    upper = 13;
                }
                break;
            }
            case 4:
                upper = 5;
                lower = 9;
                break;
            case 5:
                upper = 5;
                lower = 12;
                break;
            default:
                break;
        }

        if (screen.upperPose != upper) {
            screen.upperPose = upper;
            GameScreen2.setPoseFrame(false, screen.poseFrames[upper], screen.mainScreen);
            GameScreen2.setPoseVisible(false, 13 != upper, screen.mainScreen);
        }
        if (screen.lowerPose != lower) {
            screen.lowerPose = lower;
            GameScreen2.setPoseFrame(true, screen.poseFrames[lower], screen.mainScreen);
            GameScreen2.setPoseVisible(true, 13 != lower, screen.mainScreen);
        }

        GameScreen2 main = screen.mainScreen;
        int mode = main.state.mode2;
        GameState mainActive = main.state.children[main.state.activeIndex];
        boolean showPrimary = mode == 3 || mode == 4 || (mode == 2 && 3 != mainActive.count2);
        boolean showSecondary = mode == 2 || mode == 3 || mode == 5;
        GameScreen2.setVisible(showPrimary, main.primaryPanel);
        GameScreen2.setVisible(!showPrimary, main.primaryHint);
        GameScreen2.setVisible(showSecondary, main.secondaryPanel);
        GameScreen2.setVisible(!showSecondary, main.secondaryHint);
    }

    public static Frame getFrame(int index, boolean queued, GameScreen resources) {
        Frame frame = resources.frames[index];
        if (frame == null) {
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
                    frame = buildCompactWidget(index, 0, -1, -1, resources);
                    break;
                case 3:
                    frame = buildCompactWidget(index, 0, -1, -1, resources);
                    break;
                case 7:
                    frame = buildCompactWidget(index, 0, -1, -1, resources);
                    break;
                case 8:
                    frame = buildCompactWidget(index, 2, 7, 5, resources);
                    break;
                case 14:
                    frame = buildCompactWidget(index, 1, 4, -1, resources);
                    break;
                case 15:
                case 16: {
                    int id = -1;
                    if (15 == index) {
                        id = 15;
                    } else if (16 == index) {
                        id = 16;
                    }
                    frame = buildCompactWidget(id, 0, -1, -1, resources);
                    break;
                }
                case 17:
                    frame = buildCompactWidget(index, 1, 8, -1, resources);
                    break;
                case 18:
                case 20:
                case 22:
                case 23:
                case 24:
                case 26:
                case 27:
                case 28:
                    frame = buildWidget(index, 3, 8, 17, 15, -1, resources);
                    break;
                case 19:
                case 25:
                    frame = buildWidget(index, 4, 8, 17, 15, 3, resources);
                    break;
                case 21:
                    frame = buildWidget(index, 4, 8, 17, 15, 10, resources);
                    break;
                case 29:
                    frame = createNode(index, 6, 8, 16, 0, 1, 2, 6, resources);
                    break;
                default:
                    break;
            }
        }
        Frame[] frames = resources.frames;
        Frame loaded = frame;
        boolean busy = frame.loadState != 6 && frame.loadState != 0;
        if (!busy && !GameScreen2.isLoaded(loaded)) {
            if (GameScreen2.lowMemory) {
                Runtime.getRuntime().gc();
            }
            if (queued) {
                Vector pending = GameScreen2.loader.pendingFrames;
                loaded.loadState = 1;
                pending.addElement(loaded);
            } else {
                loaded.loadState = 1;
                loadFrame(loaded);
            }
        }
        loaded.age = 0;
        frames[index] = loaded;
        return resources.frames[index];
    }

    private static void layoutMoveArrow(GameScreen2 screen) {
        GameState target = screen.state.root;
        short[][] fromCells = target.crossCells;
        int phase = screen.state.phase;
        short[] from = GameScreen2.copyPoint(fromCells[phase]);
        short[] to = GameScreen2.copyPoint(target.grid[phase]);
        GameScreen2 board = screen.boardScreen;
        short fromX = from[0];
        short fromY = from[1];
        short toX = to[0];
        short toY = to[1];
        Actor arrow = (Actor) GameScreen2.childAt(0, board.arrowWidget);
        GameScreen2.setActorFrame(board.arrowFrame, arrow);
        short[] start = GameScreen2.copyPoint(computeOffset(fromX, fromY, true, board.mainScreen));
        short[] end = GameScreen2.copyPoint(computeOffset(toX, toY, true, board.mainScreen));
        short[] origin = GameScreen2.copyPoint(GameScreen2.screenOrigin(board.mainScreen.infoScreen));
        short[] shifted = GameScreen2.makePoint((short) (end[0] + origin[0]), (short) (end[1] + origin[1]));
        short width = (short) (shifted[0] - start[0]);
        short height = (short) (shifted[1] - start[1]);
        short arrowWidth = width;
        short arrowHeight = height;
        short[] position = GameScreen2.makePoint(start[0], start[1]);
        short[] arrowOffset = GameScreen2.makePoint((short) 0, (short) 0);

        // the arrow is a thin bar along the axis of the move
        if (fromX == toX) {
            arrowWidth = 3;
            arrowOffset[0] = 1;
        } else {
            arrowHeight = 3;
            arrowOffset[1] = 1;
        }

        Widget path = board.pathWidget;
        short[] pathSize = GameScreen2.makePoint(width, height);
        setSize(pathSize[0], pathSize[1], (Widget2) path);
        Widget arrowWidget = board.arrowWidget;
        short[] arrowSize = GameScreen2.makePoint(arrowWidth, arrowHeight);
        setSize(arrowSize[0], arrowSize[1], (Widget2) arrowWidget);
        setPosition(position, board.pathWidget);
        setPosition(arrowOffset, board.arrowWidget);
        GameScreen2.setVisible(false, board.infoWidget);
        GameScreen2.setVisible(false, board.cursorWidget);
        GameScreen2.setVisible(false, board.highlightWidget);
        GameScreen2.setVisible(true, (Widget2) board.pathWidget);
        GameScreen2.setVisible(false, (Widget2) screen.arrowWidget);
        screen.inputState.enabled = false;
    }

    private static void layoutModePanels(GameScreen2 screen) {
        GameState state = screen.state;
        GameState active = state.children[state.activeIndex];
        GameState target = state.root;
        int mode = screen.state.mode2;
        switch (mode) {
            case 0:
            case 1:
                GameScreen2.refreshTiles(active);
                break;
            case 2: {
                int tileIndex = selectedTileIndex(active);
                GameScreen2.showTile(active.tiles[tileIndex], screen);
                alignTo(screen.tileWidget, screen.tileSprite);
                if (3 == active.count2) {
                    setMarkerMode(0, screen);
                } else {
                    setMarkerMode(1, screen);
                }
                break;
            }
            case 3:
                setMarkerMode(0, screen);
                break;
            case 4: {
                Widget option = GameScreen2.itemAt(screen.optionMenu.selectedIndex, screen.optionMenu);
                short[] corner = GameScreen2.copyPoint(GameScreen2.makePoint(leftOf((Widget2) option), GameScreen2.topOf((Widget2) option)));
                moveTo((short) (corner[0] - 11), (short) (corner[1] + 3), screen.optionCursor);
                alignTo(screen.optionMenu, screen.optionCursor);
                break;
            }
            case 5: {
                short[] labelSize = GameScreen2.copyPoint(measureLabel(screen.infoScreen));
                short[] cell = GameScreen2.copyPoint(target.bounds);
                short[] anchor = GameScreen2.copyPoint(computeOffset(cell[0], cell[1], true, screen));
                int border = 1;
                if (GameScreen2.isExpanded(screen.infoScreen)) {
                    border = 2;
                }
                int padding = border + border;
                setSize((short) (labelSize[0] + 6 + padding), (short) 6, screen.infoPanel);
                int x = anchor[0] - 3 - border;
                int y = anchor[1] + (6 + labelSize[1]) / 2 - 6;
                Sprite label = (Sprite) GameScreen2.childAt(1, screen.infoPanel);
                moveTo((short) (labelSize[0] + 3 + padding), (short) 0, label);
                Widget panel = screen.infoPanel;
                setPosition(GameScreen2.makePoint((short) x, (short) y), panel);
                break;
            }
            default:
                break;
        }
        GameScreen2.setVisible(mode == 3 || (mode == 2 && 3 != active.count2), screen.modeIcon);
        GameScreen2.setVisible(mode == 2, screen.tileSprite);
        GameScreen2.setVisible(mode == 4, screen.optionCursor);
        GameScreen2.setVisible(mode == 5, (Widget2) screen.infoPanel);
    }

    public static void initSprites(GameScreen2 screen) {
        Widget list = (Widget) screen.scrollList;
        Widget2 first = (Widget) GameScreen2.childAt(0, list);
        // snap the first row to the 13 pixel row grid
        short rowTop = (short) ((GameScreen2.topOf(first) - GameScreen2.topOf((Widget2) list)) / 13 * 13);
        moveTo(first.posX, rowTop, first);
        GameScreen2.resetScroll(0, false, list);
        advancePlayer(screen);
        if (screen.screenId == 7 || screen.screenId == 25 || screen.screenId == 29) {
            initPlayback((Widget) GameScreen2.childAt(0, GameScreen2.itemAt(0, list)));
        }

        GameScreen2.setVisible(false, (Widget2) screen.pathWidget);
        Frame frame = getFrame(17, true, screen.resources);
        Interpolator intro = (Interpolator) GameScreen2.frameItem(18, frame);
        Interpolator outro = (Interpolator) GameScreen2.frameItem(19, frame);

        bindAnimation(screen.pathWidget, intro.targetId, intro);
        bindAnimation(screen.pathWidget, outro.targetId, outro);
        scheduleAnimation(intro, 0, 32767, screen.startTrack);
        scheduleAnimation(outro, 150, 32767, screen.endTrack);

        screen.enterAnimation = (Interpolator) GameScreen2.frameItem(20, frame);
        screen.exitAnimation = (Interpolator) GameScreen2.frameItem(21, frame);

        bindAnimation(screen.pathWidget, screen.enterAnimation.targetId, screen.enterAnimation);
        bindAnimation(screen.pathWidget, screen.exitAnimation.targetId, screen.exitAnimation);
        scheduleAnimation(screen.enterAnimation, 350, 32767, screen.startTrack);
        scheduleAnimation(screen.exitAnimation, 0, 32767, screen.endTrack);

        Interpolator highlight = (Interpolator) GameScreen2.frameItem(23, getFrame(17, true, screen.resources));
        bindAnimation(screen.pathWidget, highlight.targetId, highlight);
    }

    // Builds the node's data: kind 3 is assembled from the source stream, kind 1 is derived from a base node.
    private static void assembleData(Frame source, DataNode node) {
        byte kind = node.kind;
        if (kind != 3) {
            if (kind != 1) {
                node.indices = (short[]) readField((byte) 52, false, false, source);
                node.parent = (DataNode) readField((byte) -21, true, false, source);
                return;
            }
            DataNode base = (DataNode) readField((byte) -21, true, false, source);
            node.header = base.header;
            node.format = base.format;
            byte[] extra = (byte[]) readField((byte) 33, false, false, source);
            combineData(base.data, extra, node);
            node.data = null;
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
        byte[] result = new byte[headerSize + (4 + bodyLength - 21 + 10 + 4)];
        int offset = GameScreen2.readBytes(source, 17, result, GameScreen2.writeString("", result, 0)) + paletteBytes;
        if (tableLength > 0) {
            result[offset++] = 0;
            result[offset++] = 0;
            result[offset++] = (byte) (tableLength >>> 8);
            result[offset++] = (byte) (tableLength & 0xff);
            offset = GameScreen2.readBytes(source, tableLength + 4, result, GameScreen2.writeString("", result, offset));
        }
        GameScreen2.writeString("", result, GameScreen2.readBytes(source, bodyLength - 21, result, GameScreen2.writeString("", result, GameScreen2.readBytes(source, 4, result, offset))));
        combineData(result, (byte[]) readField((byte) 33, false, false, source), node);
        if (!keep) {
            result = null;
        }
        node.data = result;
    }

    public static void scrollSelection(int direction, boolean commit, Widget list) {
        if (list.layoutMode != 2) {
            int found = -1;
            short[] overflow = new short[2];
            Widget2[] items = list.items;
            if (direction == 1) {
                for (int index = 0; index < list.itemCount; index++) {
                    measureOverflow(overflow, items[index], true, list.viewport);
                    if (list.vertical && overflow[1] > 0 || !list.vertical && overflow[0] > 0) {
                        found = index;
                        break;
                    }
                }
            } else {
                for (int index = list.itemCount - 1; index >= 0; index--) {
                    measureOverflow(overflow, items[index], false, list.viewport);
                    if (list.vertical && overflow[1] < 0 || !list.vertical && overflow[0] < 0) {
                        found = index;
                        break;
                    }
                }
            }
            if (found >= 0) {
                Widget2 item = items[found];
                if (item instanceof Sprite && hasFlag(((Sprite) item).style, (byte) 0)) {
                    moveTo((short) 0, (short) (direction * heightOf((Sprite) items[found])), list.viewport);
                } else {
                    scrollIntoView(items[found], direction == 1, list.viewport);
                }
                if (list.layoutMode != 2) {
                    GameScreen2.layoutList(list);
                } else {
                    GameScreen2.layoutPages(list);
                }
                postEvent(list, -111, 0, list);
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
            selectBranch(index, true, true, false, list);
            return;
        }
        list.selectedIndex = index;
    }

    public static void stepMotion(int time, int elapsed, Actor actor) {
        if (elapsed == 0) {
            elapsed = 1;
        }
        if (isMoving(actor)) {
            actor.timeLeft -= elapsed;
            int oldX = actor.fixedX;
            int oldY = actor.fixedY;
            int dx = (actor.velocityX * elapsed + actor.accelX / 2 * (elapsed * elapsed)) / 1000;
            int dy = (actor.velocityY * elapsed + actor.accelY / 2 * (elapsed * elapsed)) / 1000;
            actor.velocityX += actor.accelX * elapsed;
            actor.velocityY += actor.accelY * elapsed;
            actor.fixedX = dx + actor.fixedX;
            actor.fixedY += dy;
            int goalX = targetX(actor) * 1000;
            int goalY = actor.target[1] * 1000;
            // stop on an axis once the goal is passed or the time is up
            if (oldX <= goalX && goalX <= actor.fixedX || oldX >= goalX && goalX >= actor.fixedX || actor.timeLeft <= 0) {
                actor.fixedX = targetX(actor) * 1000;
                actor.velocityX = 0;
                actor.accelX = 0;
            }
            if (oldY <= goalY && goalY <= actor.fixedY || oldY >= goalY && goalY >= actor.fixedY || actor.timeLeft <= 0) {
                actor.fixedY = actor.target[1] * 1000;
                actor.velocityY = 0;
                actor.accelY = 0;
            }
            moveTo((short) (actor.fixedX / 1000), (short) (actor.fixedY / 1000), (Widget2) actor);
        }
    }

    // Adds a rectangle to at most three dirty regions, merging where the union wastes little area.
    public static void addDirtyRect(short x, short y, short width, short height, DirtyRects rects) {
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
            int[] areas = rects.areas;
            int count = rects.count;
            for (int index = 0; index < count; index++) {
                short rectX = rects.xs[index];
                short rectY = rects.ys[index];
                short rectWidth = rects.widths[index];
                short rectHeight = rects.heights[index];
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
                if (unionArea - (rects.areas[index] + area) <= rects.slack) {
                    rects.xs[index] = left;
                    rects.ys[index] = top;
                    rects.widths[index] = unionWidth;
                    rects.heights[index] = unionHeight;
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
                rects.xs[count] = x;
                rects.ys[count] = y;
                rects.widths[count] = width;
                rects.heights[count] = height;
                areas[count] = width * height;
                rects.count++;
                return;
            }
            for (int first = 0; first < 2; first++) {
                for (int second = first + 1; second < 3; second++) {
                    short firstX = rects.xs[first];
                    short firstY = rects.ys[first];
                    short firstWidth = rects.widths[first];
                    short firstHeight = rects.heights[first];
                    short secondX = rects.xs[second];
                    short secondY = rects.ys[second];
                    short secondWidth = rects.widths[second];
                    short secondHeight = rects.heights[second];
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
            rects.xs[bestIndex] = bestX;
            rects.ys[bestIndex] = bestY;
            rects.widths[bestIndex] = bestWidth;
            rects.heights[bestIndex] = bestHeight;
            areas[bestIndex] = bestArea;
            if (mergedPair) {
                rects.xs[otherIndex] = x;
                rects.ys[otherIndex] = y;
                rects.widths[otherIndex] = width;
                rects.heights[otherIndex] = height;
                areas[otherIndex] = width * height;
            }
            return;
        }
    }
}
