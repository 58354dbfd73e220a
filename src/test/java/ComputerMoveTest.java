import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: the computer, at the level chosen in the set-up, moves first and hands the turn over. */
public class ComputerMoveTest
{
    static final String GAME = PlayWordTest.GAME;

    @Test
    public void computerAtTheChosenLevelMovesAndHandsTheTurnOver() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.DOWN, Phone.SOFT1, Phone.SOFT1, Phone.DOWN, Phone.SOFT1); // Level: two steps on; Start
        Phone.await(GAME + ".count", 1, 10);
        // the level's score caps of a move (pack entry 3 item 3: level 2 scores 20 to 127)
        assertEquals(2, Phone.read(GAME + ".offset"));
        assertEquals(20, Phone.read(GAME + ".children[1].counter"));
        assertEquals(127, Phone.read(GAME + ".children[1].count"));
        Object game = Phone.read(GAME);
        game.getClass().getField("activeIndex").setInt(game, 1);
        Phone.press(Phone.SOFT1);
        assertEquals(0, Phone.await(GAME + ".activeIndex", 0, 20));
        Phone.idle(500);
        // played (1), passed (2) or exchanged (3); a word is scored and stays on the board
        int done = ((Integer) Phone.read(GAME + ".children[1].limit")).intValue();
        assertTrue(done >= 1 && done <= 3);
        if (done == 1)
        {
            assertTrue(((Integer) Phone.read(GAME + ".children[1].mode")).intValue() > 0);
            assertTrue((((short[]) Phone.read(GAME + ".root.board[7]"))[7] & 0x7f) != 32);
        }
        assertEquals(7, Phone.call("GameScreen2", "tileCount", Phone.read(GAME + ".children[1]")));
        assertEquals(1, Phone.read(GAME + ".children[0].count2"));
    }
}
