import org.junit.Test;

public class JobdProbe
{
    static String st() throws Exception
    {
        try { return st0(); } catch (Exception e) { return "ERR " + e + " kind=" + Phone.screenKind(); }
    }

    static String st0() throws Exception
    {
        String g = "GameScreen2.context.scene.dispatcher";
        int active = (Integer) Phone.read(g + ".activeIndex");
        return "count=" + Phone.read(g + ".count") + " active=" + active + " mode2=" + Phone.read(g + ".mode2")
            + " frame=" + Phone.read(g + ".frame") + " p0.count2=" + Phone.read(g + ".children[0].count2")
            + " p0.flags=" + Phone.read(g + ".children[0].flags") + " p1.count2=" + Phone.read(g + ".children[1].count2")
            + " p1.flags=" + Phone.read(g + ".children[1].flags") + " p0.score=" + Phone.read(g + ".children[0].mode")
            + " p1.score=" + Phone.read(g + ".children[1].mode") + " pending=" + Phone.read(g + ".root.tiles[0].action")
            + " rack1=" + rack(g + ".children[1]") + " rack0=" + rack(g + ".children[0]") + " bag=" + bag(g) + " p1.limit=" + Phone.read(g + ".children[1].limit") + " best=" + rack(g + ".children[1].buffer") + " sc=" + Phone.read(g + ".children[1].score") + "/" + Phone.read(g + ".children[1].frame") + "/" + Phone.read(g + ".children[1].index") + " ai=" + Phone.read(g + ".children[1].activeIndex") + " base=" + Phone.read(g + ".children[1].base");
    }

    static int bag(String g) throws Exception
    {
        byte[] b = (byte[]) Phone.read(g + ".opponent.buffer");
        int n = 0;
        for (int i = 0; i < 27; i++)
            n += b[i];
        return n;
    }

    static String rack(String p) throws Exception
    {
        String r = "";
        for (int i = 0; i < 7; i++)
        {
            int a = p.endsWith("buffer") ? ((byte[]) Phone.read(p))[i] : ((Byte) Phone.read(p + ".tiles[" + i + "].action")).intValue();
            r += a == 32 ? "." : a >= 64 ? "?" : String.valueOf((char) ('A' + a));
        }
        return r;
    }

    @Test
    public void probe() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.SOFT1);
        Phone.idle(1000);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        for (int i = 0; i < 6; i++)
        {
            Phone.idle(500);
            System.out.println("S" + i + " " + st());
        }
        Object game = Phone.read("GameScreen2.context.scene.dispatcher");
        game.getClass().getField("activeIndex").setInt(game, 0);
        Phone.press(Phone.SOFT1);
        Phone.idle(800);
        String g = "GameScreen2.context.scene.dispatcher";
        System.out.println("A " + st());
        int[][] seqs = { { Phone.SOFT2 }, { Phone.SOFT2 }, { Phone.DOWN }, { Phone.DOWN }, { Phone.SOFT1 }, { Phone.SOFT1 }, { Phone.UP }, {Phone.RIGHT}, {Phone.UP}, { Phone.SOFT1 }, { Phone.SOFT1 } };
        for (int[] k : seqs)
        {
            Phone.press(k);
            Phone.idle(600);
            System.out.println("K" + k[0] + " " + st() + " menu=" + Phone.read("GameScreen2.context.scene.board.rowSelect.selectedIndex") + " marked=" + Phone.read(g + ".children[0].tiles[0].flipped") + Phone.read(g + ".children[0].tiles[1].flipped") + " limit0=" + Phone.read(g + ".children[0].limit"));
        }
        for (int i = 0; i < 3; i++)
        {
            Phone.idle(1000);
            System.out.println("E" + i + " " + st());
        }
        javax.imageio.ImageIO.write(Phone.screen(), "png", new java.io.File("/tmp/jobd/p1.png"));
    }
}
