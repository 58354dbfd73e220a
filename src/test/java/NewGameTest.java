import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game's type and set-up reach the board with the right players. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest
{
    static final String GAME = "GameScreen2.context.scene.game";

    /** New game, Two players, set-up Level twice (Hard), Start: the board holds two human players. */
    @Test
    public void a_twoPlayersReachTheBoard() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.DOWN, Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.DOWN, Phone.SOFT1, Phone.SOFT1, Phone.DOWN, Phone.SOFT1);
        Phone.idle(3000);
        assertEquals(7, Phone.screenKind());
        assertEquals(1, Phone.read(GAME + ".delay2"));
        assertEquals(2, Phone.read(GAME + ".offset"));
        assertEquals((byte) 5, Phone.read(GAME + ".players[0].kind"));
        assertEquals((byte) 5, Phone.read(GAME + ".players[1].kind"));
    }

    /** The game type decides the players: 0 = human and computer, 2 = one human alone. */
    @Test
    public void b_typeDecidesThePlayers() throws Exception
    {
        Object game = Phone.read(GAME);
        set(game, "delay2", 0);
        Phone.call("GameState", "runGameAction", 0, 1, game);
        assertEquals((byte) 5, Phone.read(GAME + ".players[0].kind"));
        assertEquals((byte) 2, Phone.read(GAME + ".players[1].kind"));
        set(game, "delay2", 2);
        Phone.call("GameState", "runGameAction", 0, 1, game);
        assertEquals((byte) 5, Phone.read(GAME + ".players[0].kind"));
        assertEquals(null, Phone.read(GAME + ".players[1]"));
    }

    /** The level chosen at set-up sets the computer's score range (entry 3 item 3). */
    @Test
    public void c_levelSetsTheComputersRange() throws Exception
    {
        Object game = Phone.read(GAME);
        set(game, "delay2", 0);
        set(game, "offset", 0);
        Phone.call("GameState", "runGameAction", 0, 1, game);
        assertEquals(14, Phone.read(GAME + ".players[1].count"));
        set(game, "offset", 2);
        Phone.call("GameState", "runGameAction", 0, 1, game);
        assertEquals(20, Phone.read(GAME + ".players[1].lowestScoreCap"));
        assertEquals(127, Phone.read(GAME + ".players[1].count"));
    }

    static void set(Object target, String field, int value) throws Exception
    {
        target.getClass().getField(field).setInt(target, value);
    }
}
