/**
 * Base for widgets kept in a sibling list under a host Widget, with short position and size and a
 * visibility flag. apply moves values between the widget and an Interpolator by channel: 1
 * position, 2 size, 3 size kept centred, 4 full bounds, 5 visibility; other channels go to
 * Handler. Input and event hooks return false and show and hide hooks do nothing unless
 * overridden.
 */
public abstract class Widget2 extends Handler
{
    // Next sibling in the owner's child list
    public Widget2 nextSibling;

    public Widget host;

    // Position and size
    public short x, y;
    public short width, height;

    // Visibility flag
    public boolean visible = true;

    public void onShow()
    {
    }

    public void onHide()
    {
    }

    // write == true applies the interpolator's values to the widget, otherwise the widget's values are stored into it
    public void apply(int channel, boolean write, Interpolator interpolator)
    {
        if (write)
        {
            short cx = 0;
            short cy = 0;
            if (channel == 1 || channel == 2 || channel == 3)
            {
                // With additive nonzero, values[4] and values[5] are added to values[0] and
                // values[1]; values[0] of 10 with values[4] of 30 gives 40.
                cx = (short)(interpolator.values[0] + (interpolator.additive != 0 ? interpolator.values[4] : 0));
                cy = (short)(interpolator.values[1] + (interpolator.additive != 0 ? interpolator.values[5] : 0));
            }
            switch (channel)
            {
            case 1:
                GameState.setCoords(cx, cy, this);
                return;
            case 2:
                GameState.setSize(cx, cy, this);
                return;
            case 3:
                // The new size keeps the old centre: x 100, width 40 and new width 20 give x 110,
                // so the centre stays at 120.
                GameScreen2.setBounds((short)(this.x + (this.width >> 1) - (cx >> 1)), (short)(this.y + (this.height >> 1) - (cy >> 1)), cx, cy, this);
                return;
            case 4:
            {
                short[] bounds = GameState.getBounds(interpolator);
                GameScreen2.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], this);
                return;
            }
            case 5:
            {
                int visibleValue = interpolator.values[0] + (interpolator.additive != 0 ? interpolator.values[4] : 0);
                // Only the lowest bit decides visibility, so 2 hides and 3 shows.
                boolean shown = (visibleValue & 1) != 0;
                GameScreen2.setVisible(shown, this);
                return;
            }
            default:
                break;
            }
        }
        else
        {
            switch (channel)
            {
            case 1:
                interpolator.values[4] = this.x;
                interpolator.values[5] = this.y;
                return;
            case 2:
            // Channel 3 stores width and height like channel 2, since its write side reads them
            // back as a size.
            case 3:
                interpolator.values[4] = this.width;
                interpolator.values[5] = this.height;
                return;
            case 4:
                GameState.setTargetValues(this.x, this.y, this.width, this.height, interpolator);
                return;
            case 5:
                interpolator.values[4] = (this.visible ? 1 : 0);
                return;
            default:
                break;
            }
        }
        // Reached only for channels outside 1 to 5, in either direction.
        super.apply(channel, write, interpolator);
    }

    public boolean onInteract(Widget2 source, int event, int param)
    {
        return false;
    }

    public boolean onEvent(Widget2 source, int event, int param)
    {
        return false;
    }

    public abstract void render(Shape shape);

    public Widget2 getFocusTarget()
    {
        return this;
    }

    public void onVisibilityChanged(boolean shown)
    {
        // Hiding the focused widget swaps the scene's pending list; showing, or hiding an
        // unfocused widget, does nothing here.
        if (!shown)
        {
            GameScreen stage = GameScreen2.context.scene;
            if (stage.focusedWidget == this)
            {
                GameState.swapPendingList(stage, GameScreen2.context.scene);
            }
        }
    }
}
