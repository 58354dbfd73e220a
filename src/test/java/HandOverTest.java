import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** After a turn of a two-player game the phone is handed over, then the next rack shows. */
public class HandOverTest
{
    static final String BOARD = "GameScreen2.context.scene.board";
    static final String GAME = "GameScreen2.context.scene.game";

    @Test
    public void passHandsThePhoneOver() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.DOWN, Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        Phone.idle(3000);
        // the first player is asked to take the phone (message 1): no rack is shown; then the rack
        assertEquals(1, Phone.read(GAME + ".frame"));
        assertFalse(shown(0));
        assertFalse(shown(1));
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        int first = (Integer) Phone.read(GAME + ".activeIndex");
        assertTrue(shown(first));
        // the player passes: the in-game menu's "Pass" asks (message 24), the player confirms
        Phone.press(Phone.SOFT2, Phone.SOFT2, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        assertEquals(24, Phone.read(GAME + ".frame"));
        Phone.press(Phone.SOFT1);
        Phone.idle(1500);
        int next = (Integer) Phone.read(GAME + ".activeIndex");
        assertEquals(1 - first, next);
        assertEquals(1, Phone.read(GAME + ".frame"));
        assertFalse(shown(first));
        assertFalse(shown(next));
        assertFalse((Boolean) Phone.read(BOARD + ".tileCursor.visible"));
        // the next player takes the phone: that rack is shown
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        assertTrue(shown(next));
        assertFalse(shown(first));
    }

    /** Whether the player's first tile sits in the board's rack row and is visible. */
    static boolean shown(int player) throws Exception
    {
        String tile = GAME + ".players[" + player + "].tiles[0]";
        return Phone.read(tile + ".host") == Phone.read(BOARD + ".rackWidget") && (Boolean) Phone.read(tile + ".visible");
    }
}
