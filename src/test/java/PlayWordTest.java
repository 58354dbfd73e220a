import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A word is checked, scored and committed, and the rack refilled; the dictionary and the scorer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayWordTest
{
    static final String GAME = "GameScreen2.context.scene.game";

    /** From the start to a new game against the computer where player `first` begins (after message 1)
     *  and, if given, the computer holds these seven letters (as drawn). */
    static Object toTurn(int first, String computer) throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        return newGame(first, computer);
    }

    /** From the main menu: New game, One player, Start, then as toTurn. */
    static Object newGame(int first, String computer) throws Exception
    {
        Object game = toFirstMessage(0, first, computer);
        Phone.press(Phone.SOFT1);
        return game;
    }

    /** As newGame, up to the game's first message (NEXT TURN, PLAY / MENU), for the game type of
     *  that row of the New game menu (0 One player, 1 Two players). */
    static Object toFirstMessage(int type, int first, String computer) throws Exception
    {
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        for (int row = 0; row < type; row++)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        Phone.await(GAME + ".count", 1, 10);
        Object game = Phone.read(GAME);
        game.getClass().getField("activeIndex").setInt(game, first);
        if (computer != null)
            deal(1, computer);
        return game;
    }

    /** The seven letters a player drew (chance, which a test may set). */
    static void deal(int player, String letters) throws Exception
    {
        for (int i = 0; i < 7; i++)
            set(Phone.read(GAME + ".players[" + player + "].tiles[" + i + "]"), "letter", Byte.valueOf((byte) (letters.charAt(i) - 'A')));
    }

    static void set(Object target, String field, Object value) throws Exception
    {
        target.getClass().getField(field).set(target, value);
    }

    static int bag() throws Exception
    {
        return ((Integer) Phone.call("GameState", "tilesInBag", Phone.read(GAME + ".bag"))).intValue();
    }

    /** The letters of a player's rack, sorted to compare racks. */
    static String rack(int player) throws Exception
    {
        char[] letters = new char[7];
        for (int i = 0; i < 7; i++)
            letters[i] = (char) (((Byte) Phone.read(GAME + ".players[" + player + "].tiles[" + i + "].letter")).intValue() + 'A');
        java.util.Arrays.sort(letters);
        return new String(letters);
    }

    /** Letter codes (A = 0) ended by 32, as the game keeps words. */
    static byte[] word(String text)
    {
        byte[] word = new byte[16];
        java.util.Arrays.fill(word, (byte) 32);
        for (int i = 0; i < text.length(); i++)
            word[i] = (byte) (text.charAt(i) - 'A');
        return word;
    }

    /** Lays the word as this turn's tiles and checks them: 0 valid, 1 first word off the centre, 5 unknown word... */
    static int check(String text, int row, int col, int direction) throws Exception
    {
        Phone.call("GameScreen2", "placeWord", word(text), text.length(), row, col, direction, false, Phone.read(GAME + ".players[0]"));
        return ((Integer) Phone.call("GameState", "validatePlacement", null, Phone.read(GAME + ".board"))).intValue();
    }

    static int score(String text, int row, int col, int direction) throws Exception
    {
        check(text, row, col, direction);
        int total = 0;
        for (short cell : (short[]) Phone.read(GAME + ".board.wordScores"))
            total += cell;
        return total;
    }

    @BeforeClass
    public static void humanBegins() throws Exception
    {
        toTurn(0, null);
    }

    @Test
    public void checksRefuseWordsOffTheCentreAndUnknownWords() throws Exception
    {
        assertEquals(1, check("CAT", 3, 3, 1));
        assertEquals(5, check("TCA", 7, 7, 0));
        assertEquals(0, check("CAT", 7, 6, 1));
        check("", 7, 7, 1);
    }

    @Test
    public void dictionaryHoldsWholeWordsOnly() throws Exception
    {
        Object list = Phone.read(GAME + ".dictionary");
        assertTrue((Boolean) Phone.call("GameScreen2", "isInDictionary", word("CAT"), list));
        assertFalse((Boolean) Phone.call("GameScreen2", "isInDictionary", word("CA"), list));
        assertFalse((Boolean) Phone.call("GameScreen2", "isInDictionary", word("CATX"), list));
    }

    @Test
    public void scorerCountsPremiumsCrossWordsAndTheSevenTileBonus() throws Exception
    {
        // BEACH from the centre: word x2 at 7,7, letter x2 under the H at 7,11: (3+1+1+3+8) x 2
        assertEquals(32, score("BEACH", 7, 7, 1));
        // seven tiles: (1+3+3+2+1+4+2x2) x 2 + 50
        assertEquals(86, score("ABCDEFG", 7, 5, 1));
        // a B on the board above the E makes BE (3+1; the letter x2 at 6,8 is not new): 32 + 4
        short[] row = (short[]) Phone.read(GAME + ".board.cells[6]");
        short kept = row[8];
        row[8] = (short) ((kept & ~0x7f) | 1);
        assertEquals(36, score("BEACH", 7, 7, 1));
        row[8] = kept;
        score("", 7, 7, 1);
    }

    static final String PLAYER = GAME + ".players[0]";

    /** The rack slot selected (the tile that the left soft key lays), or -1. */
    static int selected() throws Exception
    {
        for (int slot = 0; slot < 7; slot++)
            if ((Boolean) Phone.read(PLAYER + ".tiles[" + slot + "].selected"))
                return slot;
        return -1;
    }

    /** Rack mode: moves the selection to the letter with left and right and lays it at the board cursor. */
    static void lay(char letter) throws Exception
    {
        int slot = 0;
        while (((Byte) Phone.read(PLAYER + ".tiles[" + slot + "].letter")).intValue() != letter - 'A')
            slot++;
        for (int n = 0; n < 7 && selected() != slot; n++)
            Phone.press(selected() < slot ? Phone.RIGHT : Phone.LEFT);
        Phone.press(Phone.SOFT1);
    }

    /** Board mode: the left soft key picks from the rack for the free cell under the cursor. */
    static void pickAndLay(char letter) throws Exception
    {
        Phone.press(Phone.SOFT1);
        lay(letter);
    }

    /** Holds the select key on the board with tiles laid: the question whether to play them (message 10). */
    static void askToPlay() throws Exception
    {
        Phone.hold(Phone.FIRE, 1000);
        assertEquals(1, Phone.read(GAME + ".mode2"));
        assertEquals(10, Phone.read(GAME + ".frame"));
    }

    /** Rack mode: lays the word down from the board cursor, asks to play it and answers yes. */
    static void layAndPlay(String word) throws Exception
    {
        lay(word.charAt(0));
        for (int i = 1; i < word.length(); i++)
            pickAndLay(word.charAt(i));
        askToPlay();
        Phone.press(Phone.SOFT1);
    }

    @Test
    public void wordLaidAndPlayedByKeysIsCheckedScoredAndTheRackRefilled() throws Exception
    {
        deal(0, "TACQQQQ");
        int before = bag();
        // T, A, C down from the centre (the cursor steps down after each tile): TAC is no word
        lay('T');
        pickAndLay('A');
        pickAndLay('C');
        assertEquals(3, Phone.call("GameScreen2", "tileCount", Phone.read(GAME + ".board")));
        askToPlay();
        Phone.press(Phone.SOFT1); // yes: refused, message 9 says so; nothing is committed
        assertEquals(9, Phone.read(GAME + ".frame"));
        assertEquals(32, ((short[]) Phone.read(GAME + ".board.cells[7]"))[7] & 0x7f);
        Phone.press(Phone.SOFT2); // back to the board, the tiles still laid
        assertEquals(3, Phone.read(GAME + ".mode2"));
        // lay it again: pick, * takes every tile back, the right soft key returns to the board;
        // up to the centre and C, A, T down: CAT (3 + 1 + 1, word x2 on the centre)
        Phone.press(Phone.SOFT1, '*', Phone.SOFT2, Phone.UP, Phone.UP, Phone.UP);
        pickAndLay('C');
        pickAndLay('A');
        pickAndLay('T');
        askToPlay();
        Phone.press(Phone.SOFT1);
        Phone.idle(1500);
        assertEquals(10, Phone.read(PLAYER + ".mode"));
        assertEquals("10", Phone.text("GameScreen2.context.scene.board.scoreLabels[0]"));
        assertEquals(2, ((short[]) Phone.read(GAME + ".board.cells[7]"))[7] & 0x7f);
        assertEquals(before - 3, bag());
        assertEquals(7, Phone.call("GameScreen2", "tileCount", Phone.read(PLAYER)));
        assertEquals(1, Phone.read(GAME + ".activeIndex"));
    }

    /** A game left zoomed for the main menu, then a new game (Two players) where CAT is played: the
     *  board is shown where the new game's view puts it, so its words are drawn at their cells. */
    @Test
    public void zoomedGameLeftThenANewGamesWordIsDrawnAtItsCells() throws Exception
    {
        assertEquals(2, Phone.await(GAME + ".mode2", 2, 60));
        Phone.press('7', Phone.SOFT2, Phone.SOFT2, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        Phone.idle(1500);
        toFirstMessage(1, 0, null);
        deal(0, "CATQQQQ");
        Phone.press(Phone.SOFT1);
        layAndPlay("CAT");
        Phone.idle(1500);
        assertEquals(2, ((short[]) Phone.read(GAME + ".board.cells[7]"))[7] & 0x7f);
        short[] offset = (short[]) Phone.call("GameScreen2", "getOffset", Phone.read("GameScreen2.context.scene.board.boardView"));
        assertEquals(offset[0], Phone.read("GameScreen2.context.scene.board.boardWidget.originX"));
        assertEquals(offset[1], Phone.read("GameScreen2.context.scene.board.boardWidget.originY"));
    }
}
