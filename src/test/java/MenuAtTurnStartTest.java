import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu where the turn has no rack to go back to: opened at a game's first message,
 *  and Shuffle with every tile laid; the game goes on after both. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuAtTurnStartTest
{
    static final String GAME = PlayWordTest.GAME;

    @Test
    public void a_backFromTheMenuAtTheFirstMessageLeadsToItsPlay() throws Exception
    {
        // the computer begins; at its first message MENU, then BACK
        Phone.start();
        Phone.toMainMenu();
        PlayWordTest.toFirstMessage(0, 1, "AEIORST");
        Phone.press(Phone.SOFT2, Phone.SOFT2);
        assertEquals(1, Phone.await(GAME + ".mode2", 1, 3));
        // PLAY: the computer moves and the turn comes to the person, on the board (its word covers the centre)
        Phone.press(Phone.SOFT1);
        assertEquals(0, Phone.await(GAME + ".activeIndex", 0, 60));
        assertEquals(3, Phone.await(GAME + ".mode2", 3, 5));
    }

    @Test
    public void b_shuffleWithEveryTileLaidLeavesThemToPlay() throws Exception
    {
        // held arrows take the cursor to the top left corner, clear of the computer's word; PICK,
        // PLACE; then MENU, Shuffle gives the rack back while it holds tiles, and PLACE (the cursor
        // steps down)
        // the letters drawn hold no blank (a blank laid asks for its letter first)
        PlayWordTest.deal(0, "WVFATDE");
        Phone.hold(Phone.UP, 2000);
        Phone.hold(Phone.LEFT, 2000);
        assertEquals("[0, 0]", java.util.Arrays.toString((short[]) Phone.read(GAME + ".board.position")));
        Phone.press(Phone.SOFT1, Phone.SOFT1);
        for (int n = 1; n < 7; n++)
            Phone.press(Phone.SOFT2, Phone.SOFT1, Phone.SOFT1);
        assertEquals(7, PlaceTilesTest.laidCount());
        // with all seven laid, MENU, Shuffle: the board, where holding 5 asks to play them (message 10)
        Phone.press(Phone.SOFT2, Phone.SOFT1);
        assertEquals(3, Phone.await(GAME + ".mode2", 3, 3));
        Phone.hold(Phone.FIRE, 1000);
        assertEquals(10, Phone.await(GAME + ".frame", 10, 3));
    }
}
