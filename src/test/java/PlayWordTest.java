import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 8: a word is checked, scored and committed, and the rack refilled; the dictionary and the scorer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayWordTest
{
    static final String GAME = "GameScreen2.context.scene.dispatcher";

    /** From the start to a new game against the computer where player `first` begins (after message 1). */
    static Object toTurn(int first) throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        Phone.await(GAME + ".count", 1, 10);
        Object game = Phone.read(GAME);
        game.getClass().getField("activeIndex").setInt(game, first);
        Phone.press(Phone.SOFT1);
        return game;
    }

    static void set(Object target, String field, Object value) throws Exception
    {
        target.getClass().getField(field).set(target, value);
    }

    static int bag() throws Exception
    {
        return ((Integer) Phone.call("GameState", "countSlots", Phone.read(GAME + ".opponent"))).intValue();
    }

    /** The letters of a player's rack, in order (the board mode sorts the rack). */
    static String rack(int player) throws Exception
    {
        char[] letters = new char[7];
        for (int i = 0; i < 7; i++)
            letters[i] = (char) (((Byte) Phone.read(GAME + ".children[" + player + "].tiles[" + i + "].action")).intValue() + 'A');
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
        Phone.call("GameScreen2", "placeWord", word(text), text.length(), row, col, direction, false, Phone.read(GAME + ".children[0]"));
        return ((Integer) Phone.call("GameState", "validatePlacement", null, Phone.read(GAME + ".root"))).intValue();
    }

    static int score(String text, int row, int col, int direction) throws Exception
    {
        check(text, row, col, direction);
        int total = 0;
        for (short cell : (short[]) Phone.read(GAME + ".root.cells"))
            total += cell;
        return total;
    }

    @BeforeClass
    public static void humanBegins() throws Exception
    {
        toTurn(0);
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
        short[] row = (short[]) Phone.read(GAME + ".root.board[6]");
        short kept = row[8];
        row[8] = (short) ((kept & ~0x7f) | 1);
        assertEquals(36, score("BEACH", 7, 7, 1));
        row[8] = kept;
        score("", 7, 7, 1);
    }

    @Test
    public void wordPlayedIsScoredAndTheRackRefilled() throws Exception
    {
        for (int i = 0; i < 7; i++)
            set(Phone.read(GAME + ".children[0].tiles[" + i + "]"), "action", Byte.valueOf((byte) ("ACTYYYY".charAt(i) - 'A')));
        int before = bag();
        Phone.press(Phone.SOFT1); // A from the rack at the cursor (7,7); the cursor moves on
        // C and T at the cursor as the rack's left soft key lays them (player action 13)
        for (int letter = 2; letter <= 19; letter += 17)
            for (int i = 0; i < 7; i++)
                if (((Byte) Phone.read(GAME + ".children[0].tiles[" + i + "].action")).intValue() == letter)
                {
                    Phone.call("GameState", "handleEvent", 13, i, Phone.read(GAME + ".children[0]"));
                    break;
                }
        Phone.call("GameState", "showMessage", 10, Phone.read("GameScreen2.context.scene.board.other"));
        Phone.press(Phone.SOFT1); // yes: play
        Phone.idle(1500);
        assertEquals(10, Phone.read(GAME + ".children[0].mode"));
        assertEquals(0, ((short[]) Phone.read(GAME + ".root.board[7]"))[7] & 0x7f);
        assertEquals(before - 3, bag());
        assertEquals(7, Phone.call("GameScreen2", "tileCount", Phone.read(GAME + ".children[0]")));
        assertEquals(1, Phone.read(GAME + ".activeIndex"));
    }
}
