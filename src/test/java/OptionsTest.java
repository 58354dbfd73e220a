/*
 * Checks the options screen end to end by pressing keys on the emulated phone and reading the
 * stage's flags. The emulator's device is wrapped so that every vibration request is recorded. The
 * flags are saved, switched again and read back from record 0 to show they are kept. Key codes are
 * then fed straight to the key handler to step the sound pool's volume.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** The options switch music, vibration and the tiles' values, keep them in record 0; the volume keys. */
public class OptionsTest
{
    static final String SCREEN = "GameScreen2.context.scene.board.";
    static final String STAGE = "GameScreen2.context.scene";
    /**
     * Filled by the proxy device below with the first argument of each vibrate call, so the test
     * can look for the buzz length after vibration is switched on.
     */
    static final Vector vibrations = new Vector();

    /** Calls a static method of a program class whose parameters take these arguments. */
    static Object invoke(String className, String name, Object... args) throws Exception
    {
        // Needs at least one argument, and only the last one's type is checked; isInstance is
        // false for primitive classes, so the last parameter must be a reference type, as the
        // stage is in every call here.
        for (Method m : MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className).getMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length
                    && m.getParameterTypes()[args.length - 1].isInstance(args[args.length - 1]))
                return m.invoke(null, args);
        throw new NoSuchMethodException(name);
    }

    static boolean flag(String name) throws Exception
    {
        // Unboxing throws if the field holds null.
        return ((Boolean) Phone.read(STAGE + "." + name)).booleanValue();
    }

    @Test
    public void optionsSwitchAreKeptAndUsed() throws Exception
    {
        Phone.start();
        final Device phone = DeviceFactory.getDevice();
        // Must run after Phone.start, once the emulator's device exists, and before vibration is
        // switched back on, or the buzz goes unrecorded.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class },
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable
                    {
                        if (m.getName().equals("vibrate"))
                            vibrations.add(a[0]);
                        // Every call, vibrate included, still reaches the real device, so the
                        // emulator behaves as before.
                        return m.invoke(phone, a);
                    }
                }));
        Phone.toMainMenu();
        HiddenCodesTest.choose(8);
        assertEquals(Integer.valueOf(23), Phone.read(SCREEN + "screenId"));
        // music off; vibration off, then on again with a 250 ms buzz; values off
        Phone.press(Phone.SOFT1);
        assertEquals(false, flag("musicOn"));
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        assertEquals(false, flag("vibrationOn"));
        assertEquals(Integer.valueOf(1), Phone.read(SCREEN + "slotPanel.firstChild.nextSibling.nextSibling.firstChild.nextSibling.selectedIndex"));
        Phone.press(Phone.SOFT1);
        assertEquals(true, flag("vibrationOn"));
        assertTrue(vibrations.contains(Integer.valueOf(250)));
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        assertEquals(false, flag("valuesOn"));
        // kept: saved (as on exit) to record 0, switched, read back
        Object stage = Phone.read(STAGE);
        invoke("GameScreen2", "saveRecords", stage);
        // Switches values back on, moves up two rows to vibration and switches it off, so both
        // flags now differ from what was saved.
        Phone.press(Phone.SOFT1, Phone.UP, Phone.UP, Phone.SOFT1);
        assertEquals(true, flag("valuesOn"));
        assertEquals(false, flag("vibrationOn"));
        // Reading record 0 back restores the saved pair, values off and vibration on, undoing the
        // two switches made after the save.
        invoke("GameState", "loadState", 0, stage);
        assertEquals(false, flag("valuesOn"));
        assertEquals(true, flag("vibrationOn"));
        // the volume keys (24 up, 25 down) step the master volume the sounds play at by 51, 0..255
        invoke("GameState", "handleKey", 25, false, stage);
        assertEquals(Short.valueOf((short) 204), Phone.read("GameScreen2.context.soundPool.volume"));
        invoke("GameState", "handleKey", 24, false, stage);
        // From 204 the first step up gives 255 and the second would give 306, so reading 255 shows
        // the volume is held at its top.
        invoke("GameState", "handleKey", 24, false, stage);
        assertEquals(Short.valueOf((short) 255), Phone.read("GameScreen2.context.soundPool.volume"));
    }
}
