import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A word played with option 39 (Hints) off: an unknown word is not explained; the turn is lost and the game goes on. */
public class HintsOffTest
{
    static final String GAME = PlayWordTest.GAME;

    @Test
    public void unknownWordLosesTheTurn() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        HiddenCodesTest.choose(8);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        assertEquals(false, Phone.read("GameScreen2.context.scene.hintsOn"));
        Phone.press(Phone.SOFT2);
        Phone.idle(1500);
        PlayWordTest.newGame(0, null);
        assertEquals(2, Phone.await(GAME + ".mode2", 2, 10));
        PlayWordTest.deal(0, "QQQQQQQ");
        // QQ from the centre, played: no message; the tiles go back to the rack, the computer's turn
        PlayWordTest.layAndPlay("QQ");
        Phone.idle(500);
        assertEquals(0, Phone.read(GAME + ".frame"));
        assertEquals(1, Phone.read(GAME + ".activeIndex"));
        assertEquals("QQQQQQQ", PlayWordTest.rack(0));
        assertEquals(0, Phone.call("GameScreen2", "tileCount", Phone.read(GAME + ".board")));
        // the computer plays, and the person's turn comes again: the rack, or the board where the
        // computer's word covers the cursor's cell
        assertEquals(0, Phone.await(GAME + ".activeIndex", 0, 60));
        short[] cursor = (short[]) Phone.read(GAME + ".board.position");
        int mode = (((short[]) Phone.read(GAME + ".board.cells[" + cursor[0] + "]"))[cursor[1]] & 0x7f) == 32 ? 2 : 3;
        assertEquals(mode, Phone.await(GAME + ".mode2", mode, 10));
    }
}
