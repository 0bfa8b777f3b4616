package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import com.ralsano.midlet.GameMIDlet;

/**
 * Starts GameMIDlet in MicroEmulator's headless host, in this JVM (once: each test class
 * runs in a JVM of its own), and plays it as a player does, with keys and taps, while its
 * frames run.
 */
final class Emulator {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static GameCanvas canvas;
    /** How often the game asked the device to vibrate. */
    static volatile int vibrations;

    private Emulator() {
    }

    static GameCanvas start() throws Exception {
        // The emulator starts only once per JVM; later calls return the same canvas.
        if (canvas == null) {
            // The 240 by 320 device matches the image that render draws into.
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                "com.ralsano.midlet.GameMIDlet",
                "--propertiesjad", new File("target/classes/META-INF/MANIFEST.MF").getAbsolutePath()});
            waitFor("the canvas", 10000, () -> GameMIDlet.display != null && GameMIDlet.display.getCurrent() instanceof GameCanvas);
            canvas = (GameCanvas) GameMIDlet.display.getCurrent();
            final Device device = DeviceFactory.getDevice();
            // Every call goes on to the real device, and each vibrate call is also counted.
            DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("vibrate")) {
                            vibrations++;
                        }
                        return method.invoke(device, args);
                    }
                }));
            // This gives the first frames time to run before a test sends keys.
            pause(300);
        }
        return canvas;
    }

    /** Scrolls the main menu until the item is in its middle row, and opens it with FIRE. */
    static void openMenuItem(int item) {
        // item must be 0 to 6, or this never ends; DOWN wraps around the seven items.
        while (getInt(canvas.controller, "nextIndex") != item) {
            key(DOWN);
        }
        key(FIRE);
    }

    static void key(int keyCode) {
        canvas.keyPressed(keyCode);
        // 100 ms spans more than two 40 ms frames, so a frame sees the key while it is held.
        pause(100);
        canvas.keyReleased(keyCode);
        pause(100);
    }

    static void keys(int... keyCodes) {
        for (int keyCode : keyCodes) {
            key(keyCode);
        }
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        pause(60);
        canvas.pointerReleased(x, y);
        pause(100);
    }

    static void drag(int x, int fromY, int toY) {
        canvas.pointerPressed(x, fromY);
        for (int step = 1; step <= 5; step++) {
            // The drag moves in five even steps. From 220 to 120 it goes 200, 180, 160, 140, 120.
            canvas.pointerDragged(x, fromY + (toY - fromY) * step / 5);
            pause(40);
        }
        canvas.pointerReleased(x, toY);
        pause(100);
    }

    /** Draws the canvas as the device would, so that a screen that cannot draw fails. */
    static Image render() {
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());
        return image;
    }

    static void waitFor(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is not an Exception, so the catch below
                    // lets it through.
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads, between two frames, a field that the player sees on the screen but the class keeps to itself. */
    static Object get(Object target, String name) {
        try {
            // getDeclaredField finds only fields declared by the target's own class.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            // This takes the canvas's lock, so the read never falls in the middle of a frame.
            synchronized (canvas) {
                return field.get(target);
            }
        } catch (Exception e) {
            throw new AssertionError(name, e);
        }
    }

    static int getInt(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    static int indexOf(int[] values, int value) {
        int index = 0;
        // The value must be in the array; otherwise the loop runs off its end and throws.
        while (values[index] != value) {
            index++;
        }
        return index;
    }

    interface Condition {
        boolean holds() throws Exception;
    }
}
