import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** With the computer's word on the board: the person's turn opens where no tile is laid on a letter;
 *  the game left and continued keeps its cross checks and the computer moves on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ComputerBeganTest
{
    static final String GAME = PlayWordTest.GAME;

    @Test
    public void a_firstKeysOfTheTurnLayNoTileOnALetter() throws Exception
    {
        // the computer begins: its word covers the centre, where the board cursor is
        PlayWordTest.toTurn(1, "AEIORST");
        assertEquals(0, Phone.await(GAME + ".activeIndex", 0, 60));
        Phone.idle(1000);
        assertTrue((((short[]) Phone.read(GAME + ".board.cells[7]"))[7] & 0x7f) != 32);
        Phone.press(Phone.SOFT1, Phone.SOFT1, Phone.FIRE, Phone.SOFT1);
        // the in-game menu's Shuffle gives the rack back, still over the letter
        Phone.press(Phone.SOFT2, Phone.SOFT1, Phone.SOFT1);
        for (int n = 0; n < 7 && (Byte) Phone.read(GAME + ".board.tiles[" + n + "].letter") != 32; n++)
        {
            int row = (Integer) Phone.read(GAME + ".board.tiles[" + n + "].row");
            int col = (Integer) Phone.read(GAME + ".board.tiles[" + n + "].column");
            assertEquals(32, ((short[]) Phone.read(GAME + ".board.cells[" + row + "]"))[col] & 0x7f);
        }
        // back to the board
        Phone.press(Phone.SOFT2);
        assertEquals(3, Phone.read(GAME + ".mode2"));
    }

    @Test
    public void b_continuedGameKeepsItsCrossChecksAndTheComputerMoves() throws Exception
    {
        String checks = Arrays.deepToString((int[][][]) Phone.read(GAME + ".board.crossChecks"));
        // the in-game menu's last row, the main menu; New game, One player, Continue game
        Phone.press(Phone.SOFT2, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        Phone.idle(1500);
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.SOFT1);
        Phone.idle(2000);
        assertEquals(checks, Arrays.deepToString((int[][][]) Phone.read(GAME + ".board.crossChecks")));
        // the person passes; the computer moves and the turn comes back
        Phone.press(Phone.SOFT2, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT1, Phone.SOFT1);
        assertEquals(1, Phone.read(GAME + ".activeIndex"));
        assertEquals(0, Phone.await(GAME + ".activeIndex", 0, 60));
    }
}
