import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless mode with app.jad and the licence stand-in,
 * presses keys like a user and reads the program's state through the MIDlet's own class loader.
 * One MIDlet per JVM: surefire forks once per test class.
 */
public final class Phone
{
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static DisplayAccess display;
    static Process licence;

    public static void start() throws Exception
    {
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // the app properties of app.jad, with the check URL pointed at this run's licence stand-in
        File jad = File.createTempFile("app", ".jad");
        jad.deleteOnExit();
        String text = new String(java.nio.file.Files.readAllBytes(new File("app.jad").toPath()), "UTF-8");
        java.nio.file.Files.write(jad.toPath(), text.replace(":18765/", ":" + port + "/").getBytes("UTF-8"));
        licence = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/LicenceServer.java", String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(new File(jad.getPath() + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread() { public void run() { licence.destroy(); } });
        for (int i = 0; i < 100 && !answers(port); i++)
            Thread.sleep(100);
        Headless.main(new String[] { "--logCallLocation", "false", "ScrabbleApp", "--propertiesjad", jad.getPath() });
        for (int i = 0; i < 200 && current() == null; i++)
            Thread.sleep(50);
        if (current() == null)
            throw new IllegalStateException("the MIDlet did not start");
        display = current().getDisplayAccess();
    }

    static boolean answers(int port)
    {
        try { new java.net.Socket("127.0.0.1", port).close(); return true; } catch (Exception e) { return false; }
    }

    static MIDletAccess current()
    {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access != null && access.getDisplayAccess() != null && access.getDisplayAccess().getCurrent() != null ? access : null;
    }

    public static void press(int... keys) throws Exception
    {
        for (int key : keys)
        {
            display.keyPressed(key);
            idle(100);
            display.keyReleased(key);
            idle(300);
        }
    }

    /** Holds a key down for the given time, as a person does. */
    public static void hold(int key, int ms) throws Exception
    {
        display.keyPressed(key);
        idle(ms);
        display.keyReleased(key);
        idle(300);
    }

    public static void idle(int ms) throws Exception
    {
        Thread.sleep(ms);
    }

    /** Waits until read(path) equals the value, up to the given seconds; returns the last value read. */
    public static Object await(String path, Object value, int seconds) throws Exception
    {
        Object last = null;
        for (int i = 0; i < seconds * 10; i++)
        {
            last = read(path);
            if (value.equals(last))
                break;
            Thread.sleep(100);
        }
        return last;
    }

    /** Reads "Class.field.field[index]..." from the running program (public fields only). */
    public static Object read(String path) throws Exception
    {
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        String[] parts = path.split("\\.");
        Object value = null;
        Class type = loader.loadClass(parts[0]);
        for (int i = 1; i < parts.length; i++)
        {
            String name = parts[i];
            int index = -1;
            if (name.endsWith("]"))
            {
                index = Integer.parseInt(name.substring(name.indexOf('[') + 1, name.length() - 1));
                name = name.substring(0, name.indexOf('['));
            }
            Field field = (value == null ? type : value.getClass()).getField(name);
            value = field.get(value);
            if (index >= 0)
                value = Array.get(value, index);
            if (value == null)
                return null;
        }
        return value;
    }

    /** Calls a public static method of a program class with the given arguments (matched by count). */
    public static Object call(String className, String name, Object... args) throws Exception
    {
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        for (Method method : loader.loadClass(className).getMethods())
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length)
                return method.invoke(null, args);
        throw new NoSuchMethodException(className + "." + name);
    }

    /** The kind of the screen on top (7 = the game board), or -1. */
    public static int screenKind() throws Exception
    {
        Object kind = read("GameScreen2.context.scene.board.kind");
        return kind == null ? -1 : ((Integer) kind).intValue();
    }

    /** From the start: answers the purchase dialog with its demo key and waits for the main menu. */
    public static void toMainMenu() throws Exception
    {
        idle(1500);
        press(SOFT1);
        idle(1500);
    }

    /** From the start: New game, One player, set-up Start, then the board's opening and PLAY. */
    public static void toBoard() throws Exception
    {
        toMainMenu();
        press(SOFT1);
        idle(1000);
        press(SOFT1);
        idle(1000);
        press(DOWN, DOWN, SOFT1);
        idle(2500);
        press(SOFT1);
        idle(1500);
    }

    /** The text a label (a text sprite: "Class.field...") shows. */
    public static String text(String sprite) throws Exception
    {
        byte[] text = (byte[]) read(sprite + ".data.data");
        int length = 0;
        while (text[length] != 0)
            length++;
        return new String(text, 0, length, "ISO-8859-1");
    }

    /** The text on the board's left or right soft key now. */
    public static String softKey(boolean right) throws Exception
    {
        return text("GameScreen2.context.scene.board." + (right ? "rightSoftKey" : "leftSoftKey") + ".firstChild");
    }

    /** What the phone's screen shows now. */
    public static BufferedImage screen() throws Exception
    {
        final BufferedImage[] out = new BufferedImage[1];
        final CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(new Runnable() {
            public void run()
            {
                J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
                BufferedImage source = (BufferedImage) image.getImage();
                out[0] = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
                out[0].getGraphics().drawImage(source, 0, 0, null);
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
        return out[0];
    }
}
