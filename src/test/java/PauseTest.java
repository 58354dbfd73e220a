import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The phone pauses the MIDlet (pauseApp) and starts it again (startApp); the game stops and goes on. */
public class PauseTest
{
    static final String APP = "GameScreen2.context.app.";
    static final String LIST = "GameScreen2.context.scene.board.scrollList.selectedIndex";

    @Test
    public void pauseStopsAndResumeGoesOn() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.current().pauseApp();
        Phone.idle(500);
        assertEquals(Boolean.TRUE, Phone.read(APP + "isPaused"));
        assertEquals(Boolean.FALSE, Phone.read(APP + "running"));
        // keys are dropped while paused
        Phone.press(Phone.DOWN);
        assertEquals(Integer.valueOf(0), Phone.read(LIST));
        Phone.current().startApp();
        Phone.idle(500);
        assertEquals(Boolean.FALSE, Phone.read(APP + "isPaused"));
        assertEquals(Boolean.TRUE, Phone.read(APP + "running"));
        Phone.press(Phone.DOWN);
        assertEquals(Integer.valueOf(1), Phone.read(LIST));
    }
}
