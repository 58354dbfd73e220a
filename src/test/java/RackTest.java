import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rack: select a tile, move it along the rack, shuffle and sort. */
public class RackTest
{
    static final String GAME = "GameScreen2.context.scene.board.game";

    static boolean started;

    /** Once per run: the phone starts and a game vs the computer opens, the person beginning. */
    static void toGame() throws Exception
    {
        if (!started)
        {
            started = true;
            PlayWordTest.toTurn(0, null);
        }
    }

    /** To the game, then the person's rack (the board is empty). */
    static void toRack() throws Exception
    {
        toGame();
        assertEquals(2, Phone.await(GAME + ".mode2", 2, 60));
    }

    static byte letter(int slot) throws Exception
    {
        return ((Byte) Phone.read(GAME + ".players[0].tiles[" + slot + "].letter")).byteValue();
    }

    /** The sorted rack: letters ascending, then blanks (0x40), then empty slots (32). */
    static boolean inOrder(byte before, byte here)
    {
        if (before == 32)
            return here == 32;
        if ((before & 0x40) != 0)
            return here == 32 || (here & 0x40) != 0;
        return here == 32 || (here & 0x40) != 0 || here >= before;
    }

    @Test
    public void selectMoveShuffleAndSort() throws Exception
    {
        toRack();
        assertEquals(0, PlayWordTest.selected());
        Phone.press(Phone.RIGHT);
        assertEquals(1, PlayWordTest.selected());
        byte held = letter(1);
        // up raises the selected tile; left and right then carry it along the rack; down sets it down
        Phone.press(Phone.UP, Phone.RIGHT);
        assertEquals(held, letter(2));
        assertEquals(2, PlayWordTest.selected());
        assertEquals(Boolean.TRUE, Phone.read(GAME + ".players[0].tiles[2].flipped"));
        Phone.press(Phone.DOWN, Phone.LEFT);
        assertEquals(1, PlayWordTest.selected());
        assertEquals(Boolean.FALSE, Phone.read(GAME + ".players[0].tiles[2].flipped"));
        int sum = 0;
        for (int slot = 0; slot < 7; slot++)
            sum += letter(slot);
        Phone.press('3');
        Phone.press('9');
        int after = 0;
        for (int slot = 0; slot < 7; slot++)
        {
            after += letter(slot);
            if (slot > 0)
                assertTrue(inOrder(letter(slot - 1), letter(slot)));
        }
        assertEquals(sum, after);
        // a tile laid from the first slot leaves it empty: 3 still shuffles the others, and the
        // game goes on (the right soft key goes to the board)
        Phone.press(Phone.SOFT2);
        Phone.hold(Phone.UP, 1500);
        Phone.hold(Phone.LEFT, 1500);
        Phone.press(Phone.SOFT1, Phone.SOFT1, Phone.SOFT1);
        assertEquals(32, letter(0));
        Phone.press('3', Phone.SOFT2);
        assertEquals(3, Phone.read(GAME + ".mode2"));
    }
}
