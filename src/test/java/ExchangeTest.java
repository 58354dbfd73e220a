import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** From the in-game menu the player marks two tiles and swaps them with the bag; the turn passes. */
public class ExchangeTest
{
    static final String GAME = PlayWordTest.GAME;

    @Test
    public void markedTilesGoBackToTheBag() throws Exception
    {
        PlayWordTest.toTurn(0, null);
        Phone.idle(500);
        PlayWordTest.deal(0, "ZZZZZZZ");
        byte[] bag = (byte[]) Phone.read(GAME + ".bag.buffer");
        int zs = bag[25];
        int total = PlayWordTest.bag();
        Phone.press(Phone.SOFT2, Phone.SOFT2); // rack mode -> board mode -> in-game menu
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1); // "Exchange": message 23 (mark the tiles)
        assertEquals(23, Phone.read(GAME + ".frame"));
        Phone.press(Phone.SOFT1, Phone.UP, Phone.RIGHT, Phone.UP); // mark two tiles
        assertEquals(3, Phone.read(GAME + ".players[0].count2"));
        Phone.press(Phone.SOFT1); // message 25: exchange the marked tiles?
        assertEquals(25, Phone.read(GAME + ".frame"));
        Phone.press(Phone.SOFT1); // yes
        // the side panel shows the bag with the marked tiles back in it
        assertEquals(1, Phone.await(GAME + ".activeIndex", 1, 5));
        assertEquals(String.valueOf(total), Phone.text("GameScreen2.context.scene.board.bagWidget.firstChild"));
        Phone.idle(1000);
        assertEquals(3, Phone.read(GAME + ".players[0].limit"));
        assertEquals(zs + 2, bag[25]);
        assertEquals(total, PlayWordTest.bag());
        assertEquals(7, Phone.call("GameScreen2", "tileCount", Phone.read(GAME + ".players[0]")));
        assertEquals(1, Phone.read(GAME + ".activeIndex"));
    }
}
