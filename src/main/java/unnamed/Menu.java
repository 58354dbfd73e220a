/*
 * Container sprite with a sibling-linked child list plus a children array, whose behaviour depends
 * on menuType. Type 0 reports its active child, type 2 reports an optional focus target and reacts
 * to action 17, and type 3 uses the base key handling. The other types step a selection or match
 * child key codes. paint shifts the drawing offset by the origin and can clip children to the
 * menu's box.
 */
package unnamed;

public class Menu extends Sprite {

    public Sprite firstChild;
    public Sprite lastChild;
    public int scrollOffset;
    public int activeIndex;
    public int hoverIndex;
    public Sprite focusTarget;

    public byte menuType;

    public boolean horizontalMode;
    public boolean noWrap;
    public boolean isActive;

    public byte selectedIndex;
    public Sprite[] children;
    public int childCount;
    public short originX;
    public short originY;

    public Menu nextMenu;
    public Menu prevMenu;
    public Menu otherMenu;

    public byte kind;

    public boolean hasTarget;

    public byte keyCode;

    public boolean clipEnabled;

    /**
     * Every type starts with selectedIndex -1. Type 0 sets horizontalMode to true and then to
     * false, so it ends vertical, with noWrap on and both indexes at -1. Type 1 ends horizontal.
     */
    public Menu(int type) {
        menuType = (byte)type;
        switch (type) {
            case 2: {
                selectedIndex = -1;
                break;
            }
            case 0: {
                selectedIndex = -1;
                children = null;
                horizontalMode = true;
                activeIndex = -1;
                hoverIndex = -1;
                noWrap = true;
                horizontalMode = false;
                break;
            }
            case 1: {
                selectedIndex = -1;
                children = null;
                horizontalMode = true;
                break;
            }
            default: {
                selectedIndex = -1;
            }
        }
    }

    /**
     * Runs Sprite.setActive on this menu, which drops stage focus when the focused sprite is
     * deactivated. It then calls setActive on each child along the nextSibling chain and finally
     * sends message -123 with 1 or 0. A child that is itself a Menu repeats this for its own
     * children.
     */
    public final void updateFocus(boolean active) {
        super.setActive(active);
        for (Sprite child = this.firstChild; child != null; child = child.nextSibling) {
            child.setActive(active);
        }
        Engine.sendMessage(this, -123, active ? 1 : 0, this);
    }

    /**
     * Fields must be read in this stream order: base sprite data, origin x and y, the clip flag,
     * the selected index, then a count followed by that many objects read with tag -57, each
     * attached through Engine.addChild. A count of zero or less reads no children.
     */
    public final void readState(Record ds) {
        Engine.readSprite(ds, this);
        short x = Engine.readShort(ds);
        short y = Engine.readShort(ds);
        this.originX = (short) x;
        this.originY = (short) y;
        this.clipEnabled = Engine.readBoolean(ds);
        this.selectedIndex = (byte) Engine.readByte(ds);
        short count = Engine.readShort(ds);
        for (int i = 0; i < count; i++) {
            Sprite child = (Sprite) Engine.readObject((short) -57, true, false, ds);
            Engine.addChild(this, child);
        }
    }

    /**
     * Command -115 resets the menu and is consumed. Command -128 shows or hides prevMenu and
     * otherMenu and is not consumed. For -122 to -120 the low byte of direction is an action:
     * horizontal menus map 15 and 16 to steps -1 and +1, and vertical menus use 13 and 14.
     */
    public final boolean handleKeyEvent(Sprite target, int cmd, int direction) {
        if (cmd == -115) {
            Engine.resetMenu(this);
            return true;
        }
        if (cmd == -128) {
            if (this.prevMenu != null) {
                Game.setVisible(direction != 0, this.prevMenu);

                Game.setVisible((direction != 0), this.otherMenu);
            }
            return false;
        }
        if (cmd >= -122 && cmd <= -120) {
            byte action = (byte)direction;
            boolean isModeMatch = horizontalMode;
            int dir = 0;
            if (isModeMatch) {
                if (action == 15) {
                    dir = -1;
                } else if (action == 16) {
                    dir = 1;
                }
            } else if (action == 13) {
                dir = -1;
            } else if (action == 14) {
                dir = 1;
            }

            // A step is consumed even when there are no children. With a prevMenu link, +1
            // activates prevMenu and -1 activates otherMenu. Only command -120 also moves the
            // selection.
            if (dir != 0) {
                if (this.childCount <= 0) {
                    return true;
                }
                if (this.prevMenu != null) {
                    Menu targetMenu = dir == 1 ? this.prevMenu : this.otherMenu;
                    boolean stop = cmd != -122;
                    Engine.activate(stop, targetMenu);
                }
                if (cmd == -120) {
                    if (this.menuType != 1) {
                        Engine.moveSelection(dir, true, this);
                    } else {
                        Engine.moveSelection(dir, true, this);
                    }
                }
                return true;
            }

            // The action is matched against each child's keyCode, so every child here must be a
            // Menu for the cast to succeed. With noWrap set, children without a target are
            // skipped. The first match is selected and activated, and no match falls back to
            // Sprite.handleKey, which returns false.
            boolean found = false;
            if (this.menuType != 1) {
                for (int i = 0; i < childCount; i++) {
                    Menu candidate = (Menu)children[i];
                    if ((!candidate.hasTarget && noWrap) || action != candidate.keyCode) {
                        continue;
                    }
                    Game.select(i, true, this);

                    boolean stop = cmd != -122;
                    Engine.activate(stop, candidate);
                    found = true;
                    break;
                }
            }
            if (found) {
                return true;
            }
            return super.handleKey(target, cmd, direction);
        }
        return super.handleKey(target, cmd, direction);
    }

    /**
     * Action 17 on commands -122 to -120 activates this menu itself, with stop false only for
     * -122.
     */
    public final boolean handleMenuKey(Sprite target, int msg, int direction) {
        if (msg >= -122 && msg <= -120 && (byte)direction == 17) {
            boolean stop = msg != -122;
            Engine.activate(stop, this);
            return true;
        }
        return super.handleKey(target, msg, direction);
    }

    /**
     * Routed through updateFocus so that children follow. updateFocus calls the Sprite version
     * directly, so this does not recurse.
     */
    public final void setActive(boolean active) {
        updateFocus(active);
    }

    /**
     * Type 0 asks the active child recursively, or returns itself while activeIndex is -1. Type 2
     * returns focusTarget only when it is set and hasTarget is true.
     */
    public final Sprite getActiveItem() {
        Sprite result = (Sprite)this;
        switch (menuType) {
            case 0: {
                if (activeIndex != -1) {
                    return children[activeIndex].getActiveItem();
                }
                return result;
            }
            case 2: {
                return focusTarget != null && hasTarget ? focusTarget : result;
            }
            default: {
                return super.getActiveItem();
            }
        }
    }

    /**
     * Children are drawn with the offset moved by x - originX and y - originY, and the offset is
     * restored afterwards. A local clip of 0,0,100,100 cut to a box of 10,20,50,200 gives
     * 10,20,50,80. An empty result skips the children; otherwise the old clip is set back after
     * them.
     */
    public void paint(DrawContext g) {
        short dx = (short) (x - originX);
        short dy = (short) (y - originY);
        g.offsetX += dx;
        g.offsetY += dy;
        if (clipEnabled) {
            // Intersect the menu's area with the current clip before painting the children
            short clipX = (short) (g.clipX - g.offsetX);
            short clipY = (short) (g.clipY - g.offsetY);
            short clipWidth = g.clipWidth;
            short clipHeight = g.clipHeight;
            short left = originX;
            short top = originY;
            short menuWidth = width;
            int clipRight = clipX + clipWidth;
            int right = left + menuWidth;
            int clipBottom = clipY + clipHeight;
            int bottom = top + height;
            if (clipX > left) {
                left = clipX;
            }
            if (clipY > top) {
                top = clipY;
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
                Engine.setClip(left, top, visibleWidth, visibleHeight, g);
                Engine.paintChildren(g, this);
                Engine.setClip(clipX, clipY, clipWidth, clipHeight, g);
            }
        } else {
            Engine.paintChildren(g, this);
        }
        g.offsetX = (short) ((short) -dx + g.offsetX);
        g.offsetY += (short) -dy;
    }

    public boolean handleKey(Sprite target, int msg, int direction) {
        switch (menuType) {
            case 2: {
                return handleMenuKey(target, msg, direction);
            }
            case 3: {
                return super.handleKey(target, msg, direction);
            }
            default: {
                return handleKeyEvent(target, msg, direction);
            }
        }
    }
}
