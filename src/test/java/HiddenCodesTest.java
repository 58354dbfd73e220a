import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** On the records screen (24), 0 held for 2 s then 3333, 1379 or 9999 switch a hidden option. */
public class HiddenCodesTest
{
    static final String SCREEN = "GameScreen2.context.scene.board.";
    static final String OPTIONS = "GameScreen2.context.scene.cheats";

    /** From the main menu: moves down to the row that runs the command and selects it. */
    static void choose(int command) throws Exception
    {
        for (int i = 0; i < 12 && !Integer.valueOf(command).equals(Phone.read(SCREEN + "scrollList.items["
                + Phone.read(SCREEN + "scrollList.selectedIndex") + "].role")); i++)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
    }

    /** Holds 0 for 2.5 s, then types the digits (key codes). */
    static void code(int... digits) throws Exception
    {
        Phone.display.keyPressed(48);
        Phone.idle(2500);
        Phone.display.keyReleased(48);
        Phone.idle(300);
        Phone.press(digits);
    }

    static boolean option(int i) throws Exception
    {
        return ((boolean[]) Phone.read(OPTIONS))[i];
    }

    @Test
    public void codesSwitchTheirOptions() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        choose(25);
        assertEquals(Integer.valueOf(24), Phone.read(SCREEN + "screenId"));
        // digits without the held 0 do nothing
        Phone.press(51, 51, 51, 51);
        assertEquals(false, option(0));
        code(51, 51, 51, 51);
        assertEquals(true, option(0));
        code(49, 51, 55, 57);
        assertEquals(true, option(1));
        code(57, 57, 57, 57);
        assertEquals(true, option(2));
        // a code entered again switches its option back; # cancels an entry
        code(51, 51, 51, 51);
        assertEquals(false, option(0));
        code(49, 35, 51, 55, 57);
        assertEquals(true, option(1));
        assertEquals(Integer.valueOf(24), Phone.read(SCREEN + "screenId"));
    }
}
