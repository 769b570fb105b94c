package com.ea.game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Starts the game in MicroEmulator in this class loader, once a test class, and drives it as a
 * player would: keys, and checks run on the phone's UI thread between two frames.
 */
public abstract class Phone
{
    interface Check
    {
        boolean ok() throws Exception;
    }

    @BeforeClass
    public static void startPhone() throws Exception {
        // The system class loader shares the game's static fields with these tests. Records live
        // in memory, and the 352 × 416 screen matches the court buffer.
        final Thread phone = new Thread(() -> Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "--resizableDevice", "352", "416", "com.ea.game.NBAMIDlet" }));
        // Daemon, so the test JVM can exit while the emulator still runs.
        phone.setDaemon(true);
        phone.start();
        // GameScreen is not touched before the phone's device exists
        for (int i = 0; DeviceFactory.getDevice() == null || GameScreen.instance == null; ++i) {
            // At most 400 × 25 ms, about 10 s.
            assertTrue(i < 400);
            Thread.sleep(25);
        }
        // Menu 1 is the first menu, the sound question.
        awaitMenu(1);
    }

    static boolean ui(final Check check) throws Exception {
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The check runs on the UI thread between frames, so it never reads the game mid-update.
        Display.getDisplay(GameScreen.midlet).callSerially(() -> {
            try {
                result[0] = check.ok();
            }
            catch (Throwable t) {
                // Any throwable is kept so that the latch still counts down and the failure
                // reaches the test thread.
                result[0] = t;
            }
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        if (result[0] instanceof Error) {
            throw (Error) result[0];
        }
        if (result[0] instanceof Exception) {
            throw (Exception) result[0];
        }
        return (Boolean) result[0];
    }

    static void await(final Check check) throws Exception {
        for (int i = 0; !ui(check); ++i) {
            // About 200 tries 25 ms apart, plus the time each check takes.
            assertTrue("timed out", i < 200);
            Thread.sleep(25);
        }
    }

    static Object get(final Class<?> owner, final String name) throws Exception {
        final Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static int menu() throws Exception {
        return x.isActive() ? (Integer) get(x.class, "menu") : -1;
    }

    static void awaitMenu(final int menu) throws Exception {
        // Waiting for the items too means the menu is filled, not only opened.
        await(() -> menu() == menu && get(x.class, "items") != null);
    }

    /**
     * A press and a release, and the frame that takes them; a game action is given as one.
     */
    static void key(final int key) throws Exception {
        // Positive values are game actions mapped to this canvas's key codes; others, such as soft
        // keys, pass as codes.
        final int code = key > 0 ? GameScreen.instance.getKeyCode(key) : key;
        GameScreen.instance.keyPressed(code);
        GameScreen.instance.keyReleased(code);
        // Two round trips through the UI thread let a whole frame take the keys.
        ui(() -> true);
        ui(() -> true);
    }

    /**
     * Yes to sound, English, and the main menu.
     */
    static void toMainMenu() throws Exception {
        key(v.SOFT_LEFT);
        awaitMenu(15);
        key(Canvas.FIRE);
        awaitMenu(0);
    }

    static int pixel(final int x, final int y) throws Exception {
        final Field field = GameCanvas.class.getDeclaredField("offscreenBuffer");
        field.setAccessible(true);
        final int[] pixel = new int[1];
        ((Image) field.get(GameScreen.instance)).getRGB(pixel, 0, 1, x, y, 1, 1);
        // Alpha is dropped, so compare with 0xRRGGBB.
        return pixel[0] & 0xFFFFFF;
    }
}
