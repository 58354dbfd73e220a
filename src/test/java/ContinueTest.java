import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: a game left for the main menu is kept and continued from its record: racks, bag and turn. */
public class ContinueTest
{
    static final String STAGE = "GameScreen2.context.scene";
    static final String GAME = STAGE + ".dispatcher";

    @Test
    public void gameLeftForTheMainMenuIsContinuedFromNewGame() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        twoPlayers();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        Phone.idle(3000);
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Object game = Phone.read(GAME);
        int turn = (Integer) Phone.read(GAME + ".activeIndex");
        String racks = racks();
        int bag = (Integer) Phone.call("GameState", "countSlots", Phone.read(GAME + ".opponent"));
        // rack -> board -> in-game menu (right soft key), its last row: the game is kept and
        // the main menu comes
        Phone.press(Phone.SOFT2, Phone.SOFT2, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        Phone.idle(1500);
        assertEquals(4, Phone.read(STAGE + ".board.screenId"));
        // New game, Two players: the kept game is offered (screen 29), Continue game
        twoPlayers();
        assertEquals(29, Phone.read(STAGE + ".board.screenId"));
        Phone.press(Phone.SOFT1);
        Phone.idle(2000);
        assertEquals(7, Phone.screenKind());
        assertTrue(game == Phone.read(GAME));
        assertEquals(turn, Phone.read(GAME + ".activeIndex"));
        assertEquals(racks, racks());
        assertEquals(bag, Phone.call("GameState", "countSlots", Phone.read(GAME + ".opponent")));
    }

    static void twoPlayers() throws Exception
    {
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.DOWN, Phone.SOFT1);
        Phone.idle(1500);
    }

    static String racks() throws Exception
    {
        StringBuilder text = new StringBuilder();
        for (int p = 0; p < 2; p++)
        {
            for (int i = 0; i < 7; i++)
                text.append((char) ('A' + (Byte) Phone.read(GAME + ".children[" + p + "].tiles[" + i + "].action"))).append(p == 1 && i == 6 ? "" : ",");
        }
        return text.toString();
    }
}
