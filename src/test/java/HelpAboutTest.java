import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The help menu and its pages, the about page, and back. */
public class HelpAboutTest
{
    static final String SCREEN = "GameScreen2.context.scene.board.";

    /** The text of the page shown: the first item of its list holds it. */
    static String pageText() throws Exception
    {
        byte[] text = (byte[]) Phone.read(SCREEN + "scrollList.items[0].firstChild.data.data");
        return new String(text, 0, (Integer) Phone.read(SCREEN + "scrollList.items[0].firstChild.size"), "ISO-8859-1");
    }

    @Test
    public void helpPagesAndAboutOpenAndGoBack() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        HiddenCodesTest.choose(10);
        assertEquals(Integer.valueOf(7), Phone.read(SCREEN + "screenId"));
        // each help row opens its own page (screens 10..14 of one layout)
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        assertEquals(Integer.valueOf(10), Phone.read(SCREEN + "screenId"));
        assertTrue(pageText().startsWith("How to play"));
        Phone.press(Phone.SOFT2);
        Phone.idle(1000);
        Phone.press(Phone.DOWN, Phone.SOFT1);
        Phone.idle(1000);
        assertEquals(Integer.valueOf(11), Phone.read(SCREEN + "screenId"));
        assertTrue(pageText().startsWith("Keys"));
        Phone.press(Phone.SOFT2);
        Phone.idle(1000);
        Phone.press(Phone.SOFT2);
        Phone.idle(1000);
        assertEquals(Integer.valueOf(4), Phone.read(SCREEN + "screenId"));
        // about
        HiddenCodesTest.choose(11);
        assertEquals(Integer.valueOf(6), Phone.read(SCREEN + "screenId"));
        assertTrue(pageText().startsWith("A word game"));
        Phone.press(Phone.SOFT2);
        Phone.idle(1000);
        assertEquals(Integer.valueOf(4), Phone.read(SCREEN + "screenId"));
    }
}
