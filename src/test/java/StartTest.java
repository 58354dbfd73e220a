import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MIDlet starts, shows the purchase dialog, and goes on to the main menu. */
public class StartTest
{
    @Test
    public void startReachesTheBoard() throws Exception
    {
        Phone.start();
        Phone.toBoard();
        assertEquals(7, Phone.screenKind());
    }
}
