/*
 * Base for drawable tree items, holding bounds, visibility, a sibling link and a parent Menu. Its
 * hooks default to doing nothing, handling no keys or commands, and returning itself as the active
 * item. updateAnim carries Animator values into bounds and visibility.
 */
package unnamed;

public abstract class Sprite extends Component {

    public boolean visible = true;

    public short x;
    public short y;
    public short width;
    public short height;

    public Sprite nextSibling;
    public Menu parent;

    public abstract void paint(DrawContext g);

    /**
     * Called with isBlocking false to save the current values as a base: type 4 writes
     * scratch[4..7] in 16.16, type 5 writes scratch[4], and types 1 to 3 pass x, y or width,
     * height to Game.storeValues. Called with true, it applies the scratch values, adding the base
     * when anim.mode is nonzero. Type 1 sets position, 2 size, 3 size kept centred, 4 full bounds,
     * and 5 visibility from the low bit of the whole part. Only other types reach the empty
     * inherited hook.
     */
    public void updateAnim(int type, boolean isBlocking, Animator anim) {
        if (isBlocking) {
            short x = 0;
            short y = 0;
            if (type == 1 || type == 2 || type == 3) {
                int[] data = anim.scratch;
                // For example, data[0] 0x30000 and data[4] 10 << 16 give x 13 with a nonzero mode
                // and 3 with mode 0.
                x = anim.mode != 0 ? (short) (data[0] + data[4] >> 16) : (short) (data[0] >> 16);
                y = anim.mode != 0 ? (short) (data[1] + data[5] >> 16) : (short) (data[1] >> 16);
            }
            switch (type) {
                case 1: {
                    Engine.setPosition(x, y, this);
                    return;
                }
                case 2: {
                    Game.setSize(x, y, this);
                    return;
                }
                case 3: {
                    // Keeps the centre fixed: x 10, width 40 and a new width of 20 give a left of
                    // 10 + 20 - 10 = 20.
                    Game.setBounds((short) (this.x + (this.width >> 1) - (x >> 1)), (short) (this.y + (this.height >> 1) - (y >> 1)), x, y, this);
                    return;
                }
                case 4: {
                    int[] data = anim.scratch;
                    short[] args;
                    args = anim.mode != 0 ? Engine.makeRect((short) (data[0] + data[4] >> 16), (short) (data[1] + data[5] >> 16), (short) (data[2] + data[6] >> 16), (short) (data[3] + data[7] >> 16)) : Engine.makeRect((short) (data[0] >> 16), (short) (data[1] >> 16), (short) (data[2] >> 16), (short) (data[3] >> 16));
                    Game.setBounds(args[0], args[1], args[2], args[3], this);
                    return;
                }
                case 5: {
                    int[] data = anim.scratch;
                    int visibility = anim.mode != 0 ? data[0] + data[4] >> 16 : data[0] >> 16;
                    Game.setVisible((visibility & 1) != 0, this);
                    return;
                }
            }
        } else {
            switch (type) {
                case 4: {
                    short sX = this.x;
                    int[] data = anim.scratch;
                    data[4] = sX << 16;
                    data[5] = y << 16;
                    data[6] = width << 16;
                    data[7] = height << 16;
                    return;
                }
                case 1: {
                    Game.storeValues(this.x, y, anim);
                    return;
                }
                case 2:
                case 3: {
                    Game.storeValues(width, height, anim);
                    return;
                }
                case 5: {
                    int[] data = anim.scratch;
                    data[4] = this.visible ? 65536 : 0;
                    return;
                }
            }
        }
        super.updateAnim(type, isBlocking, anim);
    }

    /**
     * Deactivating the stage's focused sprite clears that focus; activating does nothing here.
     */
    public void setActive(boolean active) {
        if (!active) {
            Stage manager = Game.session.stage;
            if (manager.focused == this) {
                Game.clearFocus(manager, Game.session.stage);
            }
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public boolean onCommand(Sprite sender, int cmd, int arg) {
        return false;
    }

    public Sprite getActiveItem() {
        return this;
    }

    public boolean handleKey(Sprite sender, int cmd, int arg) {
        return false;
    }
}
