import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game ends as the code decides; then a new game or the main menu; the records page and its reset. */
public class EndGameTest
{
    static final String STAGE = "GameScreen2.context.scene";
    static final String GAME = STAGE + ".game";

    /** Rack -> board -> in-game menu, "Pass", yes (a practice game asks with message 26). */
    static void pass() throws Exception
    {
        assertEquals(2, Phone.await(GAME + ".mode2", 2, 10));
        Phone.press(Phone.SOFT2, Phone.SOFT2, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        assertEquals(26, Phone.read(GAME + ".frame"));
        Phone.press(Phone.SOFT1);
        Phone.idle(1500);
    }

    /**
     * The end message (the demo's practice game ends after two turns, or when nobody plays on), the closing
     * (message 17: the racks' values come off the scores; message 20 tells the final score), then the end.
     */
    static void toTheEnd() throws Exception
    {
        assertEquals(1, Phone.await(GAME + ".mode2", 1, 10));
        assertEquals(9, Phone.read(GAME + ".count"));
        Phone.press(Phone.SOFT1);
        assertEquals(17, Phone.await(GAME + ".frame", 17, 5));
        Phone.press(Phone.SOFT1);
        assertEquals(20, Phone.await(GAME + ".frame", 20, 5));
        assertEquals("Your final score: " + Phone.read(GAME + ".players[0].mode") + ".", Phone.text(STAGE + ".board.messageScreen.overlaySprite"));
        Phone.press(Phone.SOFT1);
        assertEquals(14, Phone.await(GAME + ".count", 14, 5));
        assertEquals("New game", Phone.softKey(false));
        assertEquals("Menu", Phone.softKey(true));
    }

    static String records(int item) throws Exception
    {
        return Phone.text(STAGE + ".board.layout.items[" + item + "]");
    }

    @Test
    public void gameEndsThenNewGameOrMainMenuAndTheRecordsPage() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        // New game, Practice, Start: the rack
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        Phone.idle(1500);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        assertEquals(2, Phone.await(GAME + ".mode2", 2, 10));
        // a word (CAT: 10 points) and a pass: the demo's two turns
        PlayWordTest.deal(0, "CATQQQQ");
        PlayWordTest.layAndPlay("CAT");
        Phone.idle(1500);
        assertEquals(10, Phone.read(GAME + ".players[0].mode"));
        pass();
        toTheEnd();
        // the four Qs left on the rack took the score below zero: message 20 told it with its sign
        assertTrue((Integer) Phone.read(GAME + ".players[0].mode") < 0);
        // "New game": a new practice game begins
        Phone.press(Phone.SOFT1);
        assertEquals(2, Phone.await(GAME + ".mode2", 2, 15));
        assertEquals(0, Phone.read(GAME + ".players[0].mode"));
        assertEquals(32, ((short[]) Phone.read(GAME + ".board.cells[7]"))[7] & 0x7f);
        // a pass: nobody plays on, the practice game is over
        pass();
        toTheEnd();
        // "Menu": the main menu; its Records page shows the practice game's best turn and word
        Phone.press(Phone.SOFT2);
        Phone.idle(1500);
        assertEquals(4, Phone.read(STAGE + ".board.screenId"));
        HiddenCodesTest.choose(25);
        assertEquals(24, Phone.read(STAGE + ".board.screenId"));
        assertEquals("", records(4));
        assertTrue(records(17), records(17).startsWith("Practice: game ") && records(17).endsWith(", turn 10, word 10 CAT"));
        // Reset records: the main menu; the records page is empty
        Phone.press(Phone.SOFT1);
        Phone.idle(1500);
        assertEquals(4, Phone.read(STAGE + ".board.screenId"));
        HiddenCodesTest.choose(25);
        assertEquals("", records(17));
    }
}
