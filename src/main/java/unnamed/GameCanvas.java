/*
 * Full-screen canvas that reports a fixed 240 by 320 size. It turns raw key codes into game codes
 * and posts them to Engine.postKeyEvent, with 0 for a press and 1 for a release. Hide and show
 * notifications pause and restart the MIDlet. Painting runs under Game.paintLock, copies the
 * viewport once, and has the session stage paint into the shared graphics context.
 */
package unnamed;

import ca.lanredex.flight.J2MEApp;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas {
    public GraphicsContext game;
    public long lastTime;
    public short frame;
    public short scale;
    public boolean ready;
    public short screenX;
    public short screenY;
    public int[] keyMap = new int[2];

    public GameCanvas() {
        // These two codes are checked in getGameAction before the platform lookup and map to -9996
        // and -9997.
        keyMap[0] = -6;
        keyMap[1] = -7;
        game = (GraphicsContext) Game.renderContext;
    }

    public final void hideNotify() {
        Game.midlet.pauseApp();
    }

    public final void showNotify() {
        Game.midlet.startApp();
    }

    public final int getWidth() {
        return 240;
    }

    public final int getHeight() {
        return 320;
    }

    public final int getGameAction(int key) {
        // These codes pass through unchanged, ahead of the keyMap check and the platform lookup.
        if (key >= 48 && key <= 57 || key == 35 || key == 42 || key == 1 || key == 6 || key == 5 || key == 2 || key == 9998) {
            return key;
        }
        if (key == keyMap[0]) {
            return -9996;
        }
        if (key == keyMap[1]) {
            return -9997;
        }
        int gameAction = Integer.MAX_VALUE;
        try {
            gameAction = super.getGameAction(key);
        } catch (Exception ex) {}
        // Platform action 8 (FIRE) yields -9996 for key -5, the same code as keyMap[0], and 99999
        // for any other key. Key -10 gives Integer.MAX_VALUE, and MAX_VALUE also stays if the
        // lookup threw.
        return gameAction == 8 ? (key == -5 ? -9996 : 99999) : (key == -10 ? Integer.MAX_VALUE : gameAction);
    }

    public final void keyPressed(int key) {
        J2MEApp midlet = Game.midlet;
        Engine.postKeyEvent(getGameAction(key), 0, midlet);
    }

    public final void keyReleased(int key) {
        J2MEApp midlet = Game.midlet;
        Engine.postKeyEvent(getGameAction(key), 1, midlet);
    }

    public final void paint(Graphics graphics) {
        synchronized (Game.paintLock) {
            // The viewport is copied only on the first paint; later paints reuse these four
            // values.
            if (!ready) {
                short[] config = Game.renderContext.viewport;
                screenY = config[0];
                frame = config[1];
                screenX = config[2];
                scale = config[3];
                ready = true;
            }

            Engine.setClip(screenY, frame, screenX, scale, game);
            game.graphics = graphics;
            Game.session.stage.paint(Game.renderContext);
            Game.session.stage.dirty = false;
        }
        // The pending flag is cleared only after painting is done and the lock is released.
        Game.repaintPending = false;
    }


}
