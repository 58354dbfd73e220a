import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.Test;

/** The computer, at the level chosen in the set-up, moves first and hands the turn over. */
public class ComputerMoveTest
{
    static final String GAME = PlayWordTest.GAME;

    @Test
    public void computerAtTheChosenLevelMovesAndHandsTheTurnOver() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.DOWN, Phone.SOFT1, Phone.SOFT1, Phone.DOWN, Phone.SOFT1); // Level: two steps on; Start
        Phone.await(GAME + ".count", 1, 10);
        // the level's score caps of a move (pack entry 3 item 3: level 2 scores 20 to 127)
        assertEquals(2, Phone.read(GAME + ".offset"));
        assertEquals(20, Phone.read(GAME + ".players[1].lowestScoreCap"));
        assertEquals(127, Phone.read(GAME + ".players[1].count"));
        Object game = Phone.read(GAME);
        game.getClass().getField("activeIndex").setInt(game, 1);
        Phone.press(Phone.SOFT1);
        assertEquals(0, Phone.await(GAME + ".activeIndex", 0, 20));
        Phone.idle(500);
        // played (1), passed (2) or exchanged (3); a word is scored and stays on the board
        int done = ((Integer) Phone.read(GAME + ".players[1].limit")).intValue();
        assertTrue(done >= 1 && done <= 3);
        if (done == 1)
        {
            assertTrue(((Integer) Phone.read(GAME + ".players[1].mode")).intValue() > 0);
            assertTrue((((short[]) Phone.read(GAME + ".board.cells[7]"))[7] & 0x7f) != 32);
        }
        assertEquals(7, Phone.call("GameScreen2", "tileCount", Phone.read(GAME + ".players[1]")));
        // the person's turn: the board where the word covers the cursor's centre (2), else the rack (1)
        assertEquals(done == 1 ? 2 : 1, Phone.read(GAME + ".players[0].count2"));
        // the board's cells of 6 x 8 and a line: a plain square, a premium square and the
        // line differ; a laid letter is inked in its own cell
        BufferedImage screen = Phone.screen();
        int plain = screen.getRGB(1 * 6 + 2, 3), premium = screen.getRGB(3 * 6 + 2, 3), line = screen.getRGB(11, 3);
        assertTrue(plain != premium && plain != line && premium != line);
        if (done == 1)
            assertTrue(inked(screen, 7 * 6, 7 * 8));
        // both scores and the bag count lie whole on the 128 x 160 screen; the seventh tile in the rack row
        for (String label : new String[] { ".scoreLabels[0]", ".scoreLabels[1]", ".bagWidget.firstChild" })
            assertTrue(inside(Phone.read(BOARD + label), 0, 0, 128, 160));
        Object rack = Phone.read(BOARD + ".rackWidget");
        assertTrue(inside(rack, 0, 0, 128, 160));
        assertTrue(inside(Phone.read(GAME + ".players[0].tiles[6]"), left(rack), top(rack), left(rack) + size(rack, "width"),
                top(rack) + size(rack, "height")));
        // the zoomed board (key 7, cells of 11 x 12) shows the cells around the cursor
        Phone.press('7');
        Object board = Phone.read(BOARD + ".boardWidget");
        short[] cursor = (short[]) Phone.read(GAME + ".board.position");
        int x = cursor[1] * 11 - size(board, "originX"), y = cursor[0] * 12 - size(board, "originY");
        assertTrue(x >= (cursor[1] > 0 ? 11 : 0) && x + 22 <= size(board, "width") + (cursor[1] < 14 ? 0 : 11));
        assertTrue(y >= (cursor[0] > 0 ? 12 : 0) && y + 24 <= size(board, "height") + (cursor[0] < 14 ? 0 : 12));
    }

    static final String BOARD = "GameScreen2.context.scene.board";

    static boolean inked(BufferedImage screen, int x, int y)
    {
        for (int i = 0; i < 5 * 7; i++)
            if ((screen.getRGB(x + i % 5, y + i / 5) & 0xffffff) == 0)
                return true;
        return false;
    }

    static boolean inside(Object widget, int x, int y, int right, int bottom) throws Exception
    {
        return left(widget) >= x && top(widget) >= y && left(widget) + size(widget, "width") <= right
                && top(widget) + size(widget, "height") <= bottom;
    }

    static int left(Object widget) throws Exception
    {
        return (Short) Phone.call("GameState", "absoluteX", widget);
    }

    static int top(Object widget) throws Exception
    {
        return (Short) Phone.call("GameScreen2", "absoluteY", widget);
    }

    static int size(Object widget, String name) throws Exception
    {
        return widget.getClass().getField(name).getShort(widget);
    }
}
