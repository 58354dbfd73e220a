import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The board cursor moves over the 15x15 board; 7 zooms the board in and out. */
public class BoardCursorTest
{
    static final String GAME = "GameScreen2.context.scene.board.game";

    static String cursor() throws Exception
    {
        return Phone.read(GAME + ".board.position[0]") + "," + Phone.read(GAME + ".board.position[1]");
    }

    static boolean started;

    /** Once per run: a game where the computer begins with JAZZ as its only word, above the easy level's scores. */
    static void toGame() throws Exception
    {
        if (!started)
        {
            started = true;
            PlayWordTest.toTurn(1, "JAZZQQX");
        }
    }

    @Test
    public void cursorMovesAndBoardZooms() throws Exception
    {
        toGame();
        // the computer tried its word and did not play it: the board is empty when the rack comes
        assertEquals(2, Phone.await(GAME + ".mode2", 2, 60));
        assertEquals(32, ((short[]) Phone.read(GAME + ".board.cells[7]"))[7] & 0x7f);
        // the right soft key leaves the rack for the board
        Phone.press(Phone.SOFT2);
        assertEquals(3, Phone.read(GAME + ".mode2"));
        assertEquals("7,7", cursor());
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.DOWN);
        assertEquals("8,9", cursor());
        Phone.press(Phone.UP, Phone.LEFT);
        assertEquals("7,8", cursor());
        // an arrow held down goes on moving the cursor
        Phone.hold(Phone.LEFT, 1000);
        assertEquals(true, ((Short) Phone.read(GAME + ".board.position[1]")).intValue() <= 5);
        // 7 shows the zoomed board (larger cells) and then the overview again
        Phone.press('7');
        assertEquals(Boolean.TRUE, Phone.read("GameScreen2.context.scene.game.zoomed"));
        short[] zoomed = (short[]) Phone.call("GameState", "cellSize", Phone.read("GameScreen2.context.scene.board.boardView"));
        Phone.press('7');
        assertEquals(Boolean.FALSE, Phone.read("GameScreen2.context.scene.game.zoomed"));
        short[] overview = (short[]) Phone.call("GameState", "cellSize", Phone.read("GameScreen2.context.scene.board.boardView"));
        assertEquals(6, overview[0]);
        assertEquals(true, zoomed[0] > overview[0]);
    }

    @Test
    public void cursorStaysOnTheBoard() throws Exception
    {
        toGame();
        Object root = Phone.read(GAME + ".board");
        Phone.call("GameScreen2", "setCursor", 14, 0, root);
        Phone.call("GameState", "moveCursor", 1, -1, root);
        assertEquals("14,0", cursor());
        Phone.call("GameState", "moveCursor", -20, 20, root);
        assertEquals("0,14", cursor());
        Phone.call("GameScreen2", "setCursor", 7, 7, root);
    }
}
