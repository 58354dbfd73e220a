import static org.junit.Assert.assertEquals;

import java.util.Vector;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** In the demo, "Full game" opens the demo page, whose "Buy the game" asks the phone to open a link. */
public class BuyLinkTest
{
    static final String SCREEN = "GameScreen2.context.scene.board.";

    @Test
    public void buyAsksThePhoneAndTheDemoPageStays() throws Exception
    {
        final Vector requests = new Vector();
        // the emulator's platformRequest only reports the URL (no network)
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable error)
            {
                if (text != null && text.indexOf("handle the following URL") >= 0)
                    requests.addElement(text);
            }
        });
        Phone.start();
        Phone.toMainMenu();
        MenuNavigationTest.choose(9);
        assertEquals(Integer.valueOf(25), Phone.read(SCREEN + "screenId"));
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        assertEquals(1, requests.size());
        // the page stays and takes keys again: Back (command 27) in the demo shows demo page 18
        assertEquals(Integer.valueOf(25), Phone.read(SCREEN + "screenId"));
        Phone.press(Phone.DOWN, Phone.SOFT1);
        Phone.idle(1000);
        assertEquals(Integer.valueOf(18), Phone.read(SCREEN + "screenId"));
    }
}
