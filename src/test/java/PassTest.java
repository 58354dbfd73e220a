import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The player passes from the in-game menu; the turn goes to the computer as a scoreless turn. */
public class PassTest
{
    static final String GAME = PlayWordTest.GAME;

    @Test
    public void passFromTheMenuHandsTheTurnOver() throws Exception
    {
        PlayWordTest.toTurn(0, null);
        Phone.idle(500);
        String rack = PlayWordTest.rack(0);
        Phone.press(Phone.SOFT2, Phone.SOFT2); // rack mode -> board mode -> in-game menu
        assertEquals(4, Phone.read(GAME + ".mode2"));
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT1); // "Pass": message 24
        assertEquals(24, Phone.read(GAME + ".frame"));
        // the soft keys answer the question
        assertEquals("Yes", Phone.softKey(false));
        assertEquals("No", Phone.softKey(true));
        Phone.press(Phone.SOFT1); // yes
        Phone.idle(500);
        assertEquals(2, Phone.read(GAME + ".players[0].limit"));
        assertEquals(1, Phone.read(GAME + ".count3"));
        assertEquals(0, Phone.read(GAME + ".players[0].mode"));
        assertEquals(rack, PlayWordTest.rack(0));
        assertEquals(1, Phone.read(GAME + ".activeIndex"));
    }
}
