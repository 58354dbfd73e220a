import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A game left for the main menu is kept and continued from its record: racks, bag and turn;
 *  a game played to its end is not, and the next game starts afresh. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest
{
    static final String STAGE = "GameScreen2.context.scene";
    static final String GAME = STAGE + ".game";
    static final String BOARD = STAGE + ".board";

    @Test
    public void a_gameLeftForTheMainMenuIsContinuedFromNewGame() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        twoPlayers();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        Phone.idle(3000);
        // the rack, a tile laid (left soft key)
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.SOFT1);
        Object game = Phone.read(GAME);
        int turn = (Integer) Phone.read(GAME + ".activeIndex");
        String racks = racks();
        int bag = (Integer) Phone.call("GameState", "tilesInBag", Phone.read(GAME + ".bag"));
        // the in-game menu (right soft key), its last row: the game is kept and the main menu comes
        Phone.press(Phone.SOFT2, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT1);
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
        assertEquals(bag, Phone.call("GameState", "tilesInBag", Phone.read(GAME + ".bag")));
        // the tile laid is on the board again
        assertTrue(Phone.read(GAME + ".board.tiles[0].host") == Phone.read(BOARD));
        assertEquals(Boolean.TRUE, Phone.read(GAME + ".board.tiles[0].visible"));
    }

    @Test
    public void b_endedGameIsNotOfferedAndTheNextStartsAfresh() throws Exception
    {
        // the continued game: four passes end the demo's two rounds; OK, the closing messages, Menu
        for (int turn = 0; turn < 4; turn++)
        {
            if (Integer.valueOf(1).equals(Phone.read(GAME + ".frame")))
                Phone.press(Phone.SOFT1);
            assertEquals(2, Phone.await(GAME + ".mode2", 2, 10));
            Phone.press(Phone.SOFT2, Phone.SOFT2, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT1, Phone.SOFT1);
            Phone.idle(1500);
        }
        assertEquals(9, Phone.read(GAME + ".count"));
        Phone.press(Phone.SOFT1);
        assertEquals(17, Phone.await(GAME + ".frame", 17, 5));
        Phone.press(Phone.SOFT1);
        assertEquals(18, Phone.await(GAME + ".frame", 18, 5));
        Phone.press(Phone.SOFT1);
        assertEquals(14, Phone.await(GAME + ".count", 14, 5));
        Phone.press(Phone.SOFT2);
        Phone.idle(1500);
        // New game, Two players: no game is offered, the set-up opens; Start
        twoPlayers();
        assertEquals(27, Phone.read(BOARD + ".screenId"));
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        Phone.idle(3000);
        // the phone goes to the first player: the new game's scores and bag, no rack at all
        assertEquals(1, Phone.read(GAME + ".frame"));
        assertEquals("0", Phone.text(BOARD + ".scoreLabels[0]"));
        assertEquals("0", Phone.text(BOARD + ".scoreLabels[1]"));
        assertEquals("86", Phone.text(BOARD + ".bagWidget.firstChild"));
        assertEquals(0, strangers(null));
        // MENU there: the in-game menu alone is up (no board of an earlier game shows the message
        // again); BACK brings the message back
        Phone.press(Phone.SOFT2);
        assertEquals(4, Phone.await(GAME + ".mode2", 4, 3));
        assertEquals(Boolean.FALSE, Phone.read(BOARD + ".messageScreen.header.visible"));
        Phone.press(Phone.SOFT2);
        assertEquals(1, Phone.await(GAME + ".frame", 1, 5));
        // the rack: the player's own tiles, and no other tile in a slot a tile leaves
        Phone.press(Phone.SOFT1, Phone.SOFT1);
        Phone.idle(1000);
        assertEquals(0, strangers(Phone.read(GAME + ".players[" + Phone.read(GAME + ".activeIndex") + "]")));
    }

    /** The tiles shown in the rack row that are not the player's (the tile cursor aside). */
    static int strangers(Object player) throws Exception
    {
        java.util.List<Object> own = new java.util.ArrayList<Object>();
        own.add(Phone.read(BOARD + ".tileCursor"));
        for (int i = 0; player != null && i < 7; i++)
            own.add(Phone.read(GAME + ".players[" + Phone.read(GAME + ".activeIndex") + "].tiles[" + i + "]"));
        int count = 0;
        for (Object child = Phone.read(BOARD + ".rackWidget.firstChild"); child != null; child = child.getClass().getField("nextSibling").get(child))
            if (child.getClass().getName().equals("Actor") && child.getClass().getField("visible").getBoolean(child) && !own.contains(child))
                count++;
        return count;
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
                text.append((char) ('A' + (Byte) Phone.read(GAME + ".players[" + p + "].tiles[" + i + "].letter"))).append(p == 1 && i == 6 ? "" : ",");
        }
        return text.toString();
    }
}
