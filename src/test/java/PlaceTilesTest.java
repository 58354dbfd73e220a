import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 7: lay tiles on the board, take one back, recall all, choose a laid blank's letter. */
public class PlaceTilesTest
{
    static final String GAME = "GameScreen2.context.scene.board.game";

    static Object laid(int n, String field) throws Exception
    {
        return Phone.read(GAME + ".root.tiles[" + n + "]." + field);
    }

    static int rackCount() throws Exception
    {
        return ((Integer) Phone.call("GameScreen2", "tileCount", Phone.read(GAME + ".children[0]"))).intValue();
    }

    /** Rack tiles holding a letter that are shown in the rack row. */
    static int shown() throws Exception
    {
        int count = 0;
        for (int slot = 0; slot < 7; slot++)
        {
            String tile = GAME + ".children[0].tiles[" + slot + "]";
            if (((Byte) Phone.read(tile + ".action")) != 32 && Phone.read(tile + ".host") != null && (Boolean) Phone.read(tile + ".visible"))
                count++;
        }
        return count;
    }

    @Test
    public void placeTakeBackAndRecall() throws Exception
    {
        RackTest.toRack();
        byte first = (Byte) Phone.read(GAME + ".children[0].tiles[0].action");
        // board mode (right soft), pick (left soft: the rack), place (left soft) at the centre
        Phone.press(Phone.SOFT2, Phone.SOFT1, Phone.SOFT1);
        Phone.idle(500);
        assertEquals(first, laid(0, "action"));
        assertEquals(7, laid(0, "speedY"));
        assertEquals(7, laid(0, "frame"));
        // a second tile goes where the cursor moved on to
        Phone.press(Phone.SOFT1, Phone.SOFT1);
        Phone.idle(500);
        assertEquals(2, Phone.call("GameScreen2", "tileCount", Phone.read(GAME + ".root")));
        assertEquals(5, shown());
        // back on the first tile, the left soft key takes it back into the rack
        Phone.press(Phone.UP, Phone.UP, Phone.SOFT1);
        assertEquals(1, Phone.call("GameScreen2", "tileCount", Phone.read(GAME + ".root")));
        assertEquals(8, laid(0, "speedY"));
        assertEquals(6, shown());
        // in the rack, * takes every laid tile back
        Phone.press(Phone.SOFT1, '*');
        Phone.idle(500);
        assertEquals(32, ((Byte) laid(0, "action")).intValue());
        assertEquals(7, rackCount());
        assertEquals(7, shown());
    }

    @Test
    public void blankLetterSteps() throws Exception
    {
        RackTest.toRack();
        Object root = Phone.read(GAME + ".root");
        Object board = Phone.read("GameScreen2.context.scene.board");
        // a blank (0x40 | 26) laid at the cursor: down/right step to A, up/left from A to Z
        Phone.call("GameScreen2", "setCursor", 3, 3, root);
        Phone.call("GameScreen2", "placeTile", (byte) 0x5a, (short) 3, (short) 3, root);
        Phone.call("GameScreen2", "handleMenuKey", 4, board);
        assertEquals(0x40, ((Byte) laid(0, "action")).intValue());
        Phone.call("GameScreen2", "handleMenuKey", 1, board);
        assertEquals(0x40 | 25, ((Byte) laid(0, "action")).intValue());
        Phone.call("GameScreen2", "handleMenuKey", 2, board);
        assertEquals(0x40, ((Byte) laid(0, "action")).intValue());
        Phone.call("GameScreen2", "resetActor", Phone.read(GAME + ".root.tiles[0]"));
        Phone.call("GameScreen2", "setCursor", 7, 7, root);
        assertNull(Phone.call("GameScreen2", "findPendingTile", root));
    }
}
