import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: a game saved on exit is continued from its record: board, racks, scores and turn. */
public class ContinueTest
{
    static final String STAGE = "GameScreen2.context.scene";
    static final String GAME = STAGE + ".dispatcher";

    @Test
    public void savedGameIsContinued() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        twoPlayers();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        Phone.idle(3000);
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Object game = Phone.read(GAME);
        Object player = Phone.read(GAME + ".children[1]");
        player.getClass().getField("mode").setInt(player, 37);
        int turn = (Integer) Phone.read(GAME + ".activeIndex");
        String racks = racks();
        int bag = (Integer) Phone.call("GameState", "countSlots", Phone.read(GAME + ".opponent"));
        // the exit saves the game (record "p" of two-player games); the game is left for the menu
        Phone.call("GameScreen2", "flushScreen", Phone.read(STAGE));
        Phone.call("GameState", "decodeInstruction", 4, Phone.read(STAGE));
        Phone.idle(1500);
        // New game, Two players: the saved game is offered (screen 29), Continue game
        twoPlayers();
        assertEquals(29, Phone.read(STAGE + ".board.screenId"));
        Phone.press(Phone.SOFT1);
        Phone.idle(2000);
        assertEquals(7, Phone.screenKind());
        assertTrue(game == Phone.read(GAME));
        assertEquals(37, Phone.read(GAME + ".children[1].mode"));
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
