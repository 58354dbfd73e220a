import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14: the game ends as the code decides, the final scores are shown and kept as records. */
public class EndGameTest
{
    static final String STAGE = "GameScreen2.context.scene";
    static final String GAME = STAGE + ".dispatcher";

    @Test
    public void demoGameEndsAfterTwoRounds() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.DOWN, Phone.SOFT1);
        Phone.idle(1500);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        Phone.idle(3000);
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        // player 2 has scored; the demo ends the game after two rounds: four passes
        Object second = Phone.read(GAME + ".children[1]");
        second.getClass().getField("mode").setInt(second, 100);
        for (int turn = 0; turn < 4; turn++)
        {
            Phone.call("GameState", "showMessage", 24, Phone.read(STAGE + ".board.other"));
            Phone.idle(300);
            Phone.press(Phone.SOFT1);
            Phone.idle(1500);
            if (turn < 3)
            {
                Phone.press(Phone.SOFT1);
                Phone.idle(1000);
            }
        }
        // the end: the rack values are taken off the scores and the best game score is kept
        int left = 0;
        for (int i = 0; i < 7; i++)
            left += (Integer) Phone.call("GameScreen2", "letterValue", Phone.read(GAME + ".children[1].tiles[" + i + "].action"),
                    Phone.read(GAME + ".opponent"));
        assertEquals(100 - left, Phone.read(GAME + ".children[1].mode"));
        assertEquals(100 - left, Phone.read(STAGE + ".scores[1]"));
        // the end message: 12..16 as GameState.gotoMode picks it, 0 for the demo's two rounds
        assertEquals(0, Phone.read(GAME + ".frame"));
        assertEquals(1, Phone.read(GAME + ".mode2"));
        // the records go to the record store "o" on exit and come back from it
        Object stage = Phone.read(STAGE);
        Phone.call("GameScreen2", "flushScreen", stage);
        ((int[]) Phone.read(STAGE + ".scores"))[1] = 0;
        Phone.call("GameState", "loadState", 0, stage);
        assertEquals(100 - left, Phone.read(STAGE + ".scores[1]"));
        // Records, Reset records: the records are cleared and the main menu is back
        Phone.call("GameState", "decodeInstruction", 4, stage);
        Phone.idle(1500);
        HiddenCodesTest.choose(25);
        assertEquals(24, Phone.read(STAGE + ".board.screenId"));
        Phone.press(Phone.SOFT1);
        Phone.idle(1500);
        assertEquals(0, Phone.read(STAGE + ".scores[1]"));
        assertEquals(4, Phone.read(STAGE + ".board.screenId"));
    }
}
