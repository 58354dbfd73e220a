import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.Test;

/** The licence stand-in refuses; the program offers the demo and goes on in demo. */
public class PurchaseTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
        Phone.idle(1500);
    }

    @Test
    public void refusedCheckOffersTheDemo() throws Exception
    {
        // the answer "0" (not bought, no '|'): mode 0, one offline grace, status 4 = refused, demo offered
        assertEquals(Short.valueOf((short) 4), Phone.read("GameScreen2.context.scene.purchase.record.status"));
        assertEquals(Byte.valueOf((byte) 0), Phone.read("GameScreen2.context.scene.purchase.record.mode"));
        assertEquals(Boolean.TRUE, Phone.read("GameScreen2.context.scene.purchaseEnabled"));
        Phone.press(Phone.SOFT1);
        Phone.idle(1500);
        assertEquals(Boolean.FALSE, Phone.read("GameScreen2.context.scene.purchaseEnabled"));
        assertEquals(Boolean.FALSE, Phone.read("GameScreen2.context.scene.visible2"));
        assertEquals(8, Phone.screenKind());
    }

    @Test
    public void failureUsesTheGraceThenTheDemo() throws Exception
    {
        Object record = Phone.read("GameScreen2.context.scene.purchase.record");
        // a grace left and a granted mode: granted offline, the grace is used up
        set(record, "retries", (byte) 1);
        set(record, "mode", (byte) 2);
        assertEquals(Short.valueOf((short) 0), Phone.call("GameState", "handleFailure", record));
        assertEquals(Byte.valueOf((byte) 0), record.getClass().getField("retries").get(record));
        // a grace left, never granted: the demo (PurchaseAct_DemoEnabled is 1)
        set(record, "retries", (byte) 1);
        set(record, "mode", (byte) 0);
        assertEquals(Short.valueOf((short) 2), Phone.call("GameState", "handleFailure", record));
        // no grace: the demo as well
        set(record, "retries", (byte) 0);
        assertEquals(Short.valueOf((short) 2), Phone.call("GameState", "handleFailure", record));
    }

    static void set(Object target, String name, Object value) throws Exception
    {
        Field field = target.getClass().getField(name);
        field.set(target, value);
    }
}
