import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** "More games" as MoreGames_Impl / MoreGames_WAP_URI decide (none, static page, link). */
public class MoreGamesTest
{
    static final String SCREEN = "GameScreen2.context.scene.board.";
    static final Hashtable properties = new Hashtable();
    static final Vector links = new Vector();

    /** Selects "More games" (command 12) on the main menu and returns the screen it leads to. */
    static Object moreGames() throws Exception
    {
        HiddenCodesTest.choose(12);
        return Phone.read(SCREEN + "screenId");
    }

    @Test
    public void moreGamesFollowsTheProperties() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        // app.jad sets neither key: no link, no page
        assertEquals(Integer.valueOf(4), moreGames());
        assertEquals(0, links.size());
        // the properties as another jad would set them; the browser request is recorded
        Field field = MIDletBridge.class.getDeclaredField("emulator");
        field.setAccessible(true);
        final MicroEmulator emulator = (MicroEmulator) field.get(null);
        field.set(null, Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(), new Class[] { MicroEmulator.class },
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable
                    {
                        if (m.getName().equals("getAppProperty") && properties.containsKey(a[0]))
                            return properties.get(a[0]);
                        if (m.getName().equals("platformRequest"))
                            return Boolean.valueOf(links.add(a[0]) && false);
                        return m.invoke(emulator, a);
                    }
                }));
        properties.put("MoreGames_Impl", " Static ");
        assertEquals(Integer.valueOf(9), moreGames());
        assertEquals("More games", HelpAboutTest.pageText().substring(0, 10));
        Phone.press(Phone.SOFT2);
        Phone.idle(1000);
        properties.put("MoreGames_Impl", "wap");
        properties.put("MoreGames_WAP_URI", "http://127.0.0.1/games");
        assertEquals(Integer.valueOf(4), moreGames());
        assertEquals("http://127.0.0.1/games", links.lastElement());
        // a link with the static page as its fallback: no link set gives the page
        properties.put("MoreGames_Impl", "wapstatic");
        properties.put("MoreGames_WAP_URI", "NULL");
        assertEquals(Integer.valueOf(9), moreGames());
        assertEquals(1, links.size());
    }
}
