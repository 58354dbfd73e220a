import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The in-game menu opens with the right soft key, its rows work, back returns to the game. */
public class GameMenuTest
{
    static final String GAME = "GameScreen2.context.scene.board.game";

    @Test
    public void menuOpensSortsAndGoesBack() throws Exception
    {
        RackTest.toRack();
        // rack -> board (right soft), board -> menu (right soft)
        Phone.press(Phone.SOFT2, Phone.SOFT2);
        assertEquals(4, Phone.await(GAME + ".mode2", 4, 3));
        assertEquals(Boolean.TRUE, Phone.read("GameScreen2.context.scene.board.menuList.visible"));
        // the cursor marks the row selected, inside the menu
        Object menu = Phone.read("GameScreen2.context.scene.board.menuList");
        Object cursor = Phone.read("GameScreen2.context.scene.board.optionCursor");
        Phone.press(Phone.DOWN);
        int left = ComputerMoveTest.left(menu), top = ComputerMoveTest.top(menu);
        assertTrue(ComputerMoveTest.inside(cursor, left, top + 13, left + ComputerMoveTest.size(menu, "width"), top + 26));
        // row 1 sorts the rack and hands it back to the player
        Phone.press(Phone.SOFT1);
        assertEquals(2, Phone.await(GAME + ".mode2", 2, 3));
        assertEquals(Boolean.FALSE, Phone.read("GameScreen2.context.scene.board.menuList.visible"));
        for (int slot = 1; slot < 7; slot++)
        {
            byte before = (Byte) Phone.read(GAME + ".players[0].tiles[" + (slot - 1) + "].letter");
            byte here = (Byte) Phone.read(GAME + ".players[0].tiles[" + slot + "].letter");
            assertEquals(true, RackTest.inOrder(before, here));
        }
        // back closes the menu and returns to the mode it was opened from
        Phone.press(Phone.SOFT2, Phone.SOFT2);
        assertEquals(4, Phone.await(GAME + ".mode2", 4, 3));
        Phone.press(Phone.SOFT2);
        assertEquals(3, Phone.await(GAME + ".mode2", 3, 3));
        assertEquals(Boolean.FALSE, cursor.getClass().getField("visible").get(cursor));
    }
}
