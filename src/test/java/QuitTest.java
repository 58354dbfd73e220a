/*
 * Checks that choosing entry 23 on the main menu creates the "o" record store and ends the MIDlet.
 * A logger appender watches for the "notifyDestroyed" message and sets a flag that the test checks
 * after idling.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/** Exit on the main menu saves the settings and ends the MIDlet (notifyDestroyed). */
public class QuitTest
{
    /**
     * Set only by the appender below and never reset.
     */
    static volatile boolean destroyed;

    @Test
    public void exitSavesAndQuits() throws Exception
    {
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event)
            {
                if ("notifyDestroyed".equals(event.getMessage()))
                    destroyed = true;
            }
        });
        Phone.start();
        Phone.toMainMenu();
        // The store must be absent first, so finding it afterwards shows the exit wrote it.
        assertTrue(!stored("o"));
        MenuNavigationTest.choose(23);
        Phone.idle(500);
        assertTrue(destroyed);
        assertTrue(stored("o"));
    }

    static boolean stored(String name)
    {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null when no store exists, hence the guard.
        for (int i = 0; names != null && i < names.length; i++)
            if (names[i].equals(name))
                return true;
        return false;
    }
}
