import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Moving in the main menu, opening screens and going back. */
public class MenuNavigationTest
{
    static final String SCREEN = "GameScreen2.context.scene.board.";

    @Test
    public void menuMovesOpensAndGoesBack() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        assertEquals(Integer.valueOf(4), Phone.read(SCREEN + "screenId"));
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.UP);
        assertEquals(Integer.valueOf(2), Phone.read(SCREEN + "scrollList.selectedIndex"));
        // Options (command 8), then back to the main menu
        choose(8);
        assertEquals(Integer.valueOf(23), Phone.read(SCREEN + "screenId"));
        back();
        assertEquals(Integer.valueOf(4), Phone.read(SCREEN + "screenId"));
        // Help (10, a menu), its first page, back twice
        choose(10);
        assertEquals(Integer.valueOf(7), Phone.read(SCREEN + "screenId"));
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        assertEquals(Integer.valueOf(10), Phone.read(SCREEN + "screenId"));
        back();
        back();
        assertEquals(Integer.valueOf(4), Phone.read(SCREEN + "screenId"));
        // the main menu is the first screen of the history: back stays there
        back();
        assertEquals(Integer.valueOf(4), Phone.read(SCREEN + "screenId"));
    }

    static void back() throws Exception
    {
        Phone.press(Phone.SOFT2);
        Phone.idle(1000);
    }

    /** Moves the selection to the first row, then down to the row that runs the command, and selects it. */
    static void choose(int command) throws Exception
    {
        for (int i = 0; i < 12 && !Integer.valueOf(0).equals(Phone.read(SCREEN + "scrollList.selectedIndex")); i++)
            Phone.press(Phone.UP);
        for (int i = 0; i < 12; i++)
        {
            Object index = Phone.read(SCREEN + "scrollList.selectedIndex");
            if (Integer.valueOf(command).equals(Phone.read(SCREEN + "scrollList.items[" + index + "].role")))
                break;
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
    }
}
