import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Lay tiles on the board, take one back, recall all, choose a laid blank's letter. */
public class PlaceTilesTest
{
    static final String GAME = PlayWordTest.GAME;
    static final String POSES = "GameScreen2.context.scene.board.softKeyScreen";

    static Object laid(int n, String field) throws Exception
    {
        return Phone.read(GAME + ".board.tiles[" + n + "]." + field);
    }

    static int laidCount() throws Exception
    {
        return ((Integer) Phone.call("GameScreen2", "tileCount", Phone.read(GAME + ".board"))).intValue();
    }

    /** Rack tiles holding a letter that are shown in the rack row. */
    static int shown() throws Exception
    {
        int count = 0;
        for (int slot = 0; slot < 7; slot++)
        {
            String tile = PlayWordTest.PLAYER + ".tiles[" + slot + "]";
            if (((Byte) Phone.read(tile + ".letter")) != 32 && Phone.read(tile + ".host") != null && (Boolean) Phone.read(tile + ".visible"))
                count++;
        }
        return count;
    }

    /** The letter of font5x7.txt whose ink the screen shows at the first laid tile's cell (the
     *  overview board lies at the screen's top left), or "" */
    static String letterShown() throws Exception
    {
        java.util.List<String> font = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("src/main/pack/font5x7.txt"));
        java.awt.image.BufferedImage screen = Phone.screen();
        int x = ((Short) laid(0, "x")).intValue(), y = ((Short) laid(0, "y")).intValue();
        StringBuilder shown = new StringBuilder();
        for (int r = 0; r < 7; r++)
            for (int c = 0; c < 5; c++)
                shown.append((screen.getRGB(x + c, y + r) & 0xe0e0e0) == 0 ? '#' : '.');
        for (char letter = 'A'; letter <= 'Z'; letter++)
        {
            int at = font.indexOf(String.valueOf(letter));
            if (String.join("", font.subList(at + 1, at + 8)).equals(shown.toString()))
                return String.valueOf(letter);
        }
        return "";
    }

    @Test
    public void placeTakeBackRecallAndABlanksLetterAfterTheComputersWord() throws Exception
    {
        // the computer begins with letters of short words: its word covers the centre, so the
        // person's turn opens on the board
        PlayWordTest.toTurn(1, "AEIORST");
        assertEquals(3, Phone.await(GAME + ".mode2", 3, 60));
        assertTrue((((short[]) Phone.read(GAME + ".board.cells[7]"))[7] & 0x7f) != 32);
        assertEquals(0, Phone.read(GAME + ".activeIndex"));
        // the letters drawn: six E and a blank
        for (int i = 0; i < 7; i++)
            PlayWordTest.set(Phone.read(PlayWordTest.PLAYER + ".tiles[" + i + "]"), "letter", Byte.valueOf((byte) (i < 6 ? 'E' - 'A' : 0x40 | 26)));
        // board mode: the cursor starts on the computer's letter (no left soft key); on a free
        // cell the left soft key picks from the rack
        assertEquals(13, Phone.read(POSES + ".leftKeyTextId"));
        for (int n = 0; n < 6; n++)
            Phone.press(Phone.UP, Phone.LEFT, Phone.LEFT);
        Phone.press(Phone.UP, Phone.DOWN, Phone.RIGHT, Phone.RIGHT);
        assertEquals(14, Phone.read(POSES + ".leftKeyTextId"));
        Phone.press(Phone.SOFT1);
        assertEquals(2, Phone.read(GAME + ".mode2"));
        byte first = (Byte) Phone.read(PlayWordTest.PLAYER + ".tiles[" + PlayWordTest.selected() + "].letter");
        // the rack's left soft key lays it at (1,2): it is shown at once and comes to rest on its cell
        Phone.press(Phone.SOFT1);
        assertEquals(first, laid(0, "letter"));
        assertEquals(1, laid(0, "row"));
        assertEquals(2, laid(0, "column"));
        assertEquals(Boolean.TRUE, laid(0, "visible"));
        Phone.idle(500);
        short[] cell = (short[]) Phone.call("GameState", "cellSize", Phone.read("GameScreen2.context.scene.board.boardView"));
        assertEquals(2 * cell[0], ((Short) laid(0, "x")).intValue());
        assertEquals(cell[1], ((Short) laid(0, "y")).intValue());
        // a second tile goes where the cursor moved on to (down)
        Phone.press(Phone.SOFT1, Phone.SOFT1);
        assertEquals(2, laidCount());
        // both are drawn: after the board, before what lies over them (messages, menu, soft keys)
        String board = "GameScreen2.context.scene.board";
        assertTrue(Phone.read(board + ".firstChild.nextSibling") == Phone.read(GAME + ".board.tiles[0]"));
        assertTrue(Phone.read(board + ".firstChild.nextSibling.nextSibling") == Phone.read(GAME + ".board.tiles[1]"));
        assertTrue(Phone.read(board + ".firstChild.nextSibling.nextSibling.nextSibling") == Phone.read(board + ".upperLayer"));
        // back on the first tile, the left soft key takes it back into the rack
        Phone.press(Phone.UP, Phone.UP);
        assertEquals(15, Phone.read(POSES + ".leftKeyTextId"));
        Phone.press(Phone.SOFT1);
        assertEquals(1, laidCount());
        // in the rack, * takes every laid tile back
        Phone.press(Phone.SOFT1, '*');
        Phone.idle(500);
        assertEquals(32, ((Byte) laid(0, "letter")).intValue());
        assertEquals(7, shown());
        // a blank laid takes a letter: right steps on from A, up steps back (before A comes Z)
        int blank = 0;
        while (((Byte) Phone.read(PlayWordTest.PLAYER + ".tiles[" + blank + "].letter")) != (0x40 | 26))
            blank++;
        for (int n = 0; n < 7 && PlayWordTest.selected() != blank; n++)
            Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT1);
        assertEquals(5, Phone.read(GAME + ".mode2"));
        assertEquals(0x40, ((Byte) laid(0, "letter")).intValue());
        Phone.idle(300);
        assertEquals("A", letterShown());
        Phone.press(Phone.RIGHT);
        assertEquals(0x40 | 1, ((Byte) laid(0, "letter")).intValue());
        assertEquals("B", letterShown());
        Phone.press(Phone.UP, Phone.UP);
        assertEquals(0x40 | 25, ((Byte) laid(0, "letter")).intValue());
        assertEquals("Z", letterShown());
        // the left soft key keeps the letter and the board mode comes back
        Phone.press(Phone.SOFT1);
        assertEquals(3, Phone.read(GAME + ".mode2"));
        assertEquals(0x40 | 25, ((Byte) laid(0, "letter")).intValue());
        assertTrue(laidCount() == 1);
    }
}
