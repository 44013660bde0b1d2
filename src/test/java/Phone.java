import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the game's MIDlet in MicroEmulator with no window, from App.jad, and works it as a
 * player does: key codes and commands go through the emulator's display. Once started, the
 * game's own frame loop is stopped and the tests step its frames, so that game time is exact.
 */
public class Phone {
    private static Common emulator;
    /** The device's key codes: the select key is FIRE, then the arrows and the soft keys. */
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT1 = -6;
    public static GameCanvas canvas;

    /**
     * Starts the MIDlet as the phone does; with wipe, the phone's record stores are emptied
     * first and the statics of the game are those of a first start.
     */
    public static GameCanvas start(boolean wipe) throws Exception {
        if (emulator == null) {
            System.setProperty("java.awt.headless", "true");
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            emulator = (Common) f.get(new Headless());
            emulator.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory",
                    "--resizableDevice", "128", "128", "--propertiesjad", "App.jad",
                    "--appclassloader", "system", "App" })), new DeviceEntry("Default device",
                    null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        }
        if (wipe) {
            MIDletBridge.getRecordStoreManager().deleteStores();
            OptionsMenu.optionFlags = new boolean[] { true, true, true, true };
            OptionsMenu.maxLevel = 0;
        }
        App.instance = null;
        emulator.initMIDlet(true);
        canvas = (GameCanvas) Screen.canvas;
        long end = System.currentTimeMillis() + 10000;
        while (!(shown() == canvas && screen() instanceof GameScreen
                && ((GameScreen) screen()).currentTime >= 200)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the title did not start");
            Thread.sleep(20);
        }
        canvas.stop();
        Thread.sleep(200);
        return canvas;
    }

    /** A first start, on to the main menu with the select key once the splash is up. */
    public static List menu() throws Exception {
        start(true);
        until("splash", new Condition() {
            public boolean holds() throws Exception {
                return ((GameScreen) screen()).blink;
            }
        }, 100);
        press(FIRE);
        return (List) shown();
    }

    /**
     * A first start with auto fire off, then the given level for character 0 as the loading
     * screen builds it, stepped past the player's first 3 s of safety.
     */
    public static GameScreen level(int level) throws Exception {
        return level(level, false);
    }

    /** With quiet, the level's events never come and only what a test makes is in play. */
    public static GameScreen level(int level, boolean quiet) throws Exception {
        start(true);
        OptionsMenu.optionFlags[3] = false;
        GameScreen.resetProgress();
        GameScreen.level = (byte) level;
        GameScreen.character = 0;
        GameScreen game = new GameScreen((byte) 0);
        if (quiet)
            game.eventTimes = new int[] { Integer.MAX_VALUE };
        canvas.setScreen(game);
        frames(61);
        return game;
    }

    /** Steps frames until the level's tally panel is up. */
    public static void untilTally() throws Exception {
        until("tally", new Condition() {
            public boolean holds() throws Exception {
                return ((GameScreen) screen()).phase == 2;
            }
        }, 200);
    }

    /**
     * Ends a quiet level 0 with this score by losing the last life, waits for the game-over
     * text, and returns what a key then shows.
     */
    public static Displayable gameOver(int score) throws Exception {
        GameScreen game = level(0, true);
        GameScreen.totalScore = score;
        GameScreen.lives = 1;
        new Bullet((byte) 6, game.player.posX, game.player.posY, 0);
        until("game over", new Condition() {
            public boolean holds() throws Exception {
                return ((GameScreen) screen()).fadeDone;
            }
        }, 100);
        press(FIRE);
        return shown();
    }

    /** Steps frames until the current screen is of the class. */
    public static Screen until(final Class type) throws Exception {
        until(type.getName(), new Condition() {
            public boolean holds() throws Exception {
                return type.isInstance(screen());
            }
        }, 200);
        return screen();
    }

    public static Screen screen() throws Exception {
        Field f = GameCanvas.class.getDeclaredField("currentScreen");
        f.setAccessible(true);
        return (Screen) f.get(canvas);
    }

    public static Displayable shown() {
        return display().getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** One frame of the game loop. */
    public static void frame() throws Exception {
        screen().update();
    }

    public static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++)
            frame();
    }

    /** Steps frames until the condition holds, failing after max frames. */
    public static void until(String what, Condition c, int max) throws Exception {
        for (int i = 0; !c.holds(); i++) {
            if (i >= max)
                throw new AssertionError("not reached: " + what);
            frame();
            Thread.sleep(2);
        }
    }

    /** Waits in real time (no frames) for what another thread does, such as a server reply. */
    public static void await(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("not reached: " + what);
            Thread.sleep(20);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits for the display's events posted so far to be handled. */
    public static void sync() throws Exception {
        final Object done = new Object();
        final boolean[] flag = { false };
        synchronized (done) {
            display().getDisplay().callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        flag[0] = true;
                        done.notifyAll();
                    }
                }
            });
            while (!flag[0])
                done.wait(5000);
        }
    }

    /** Holds a key for the given number of frames. */
    public static void press(int keyCode, int frames) throws Exception {
        display().keyPressed(keyCode);
        sync();
        frames(frames);
        display().keyReleased(keyCode);
        sync();
    }

    public static void press(int keyCode) throws Exception {
        press(keyCode, 1);
    }

    /** Works the command with this label on the shown screen, as its soft key does. */
    public static void command(String label) throws Exception {
        Displayable d = shown();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                sync();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Picks an entry of the shown list, as the select key does. */
    public static void select(int index) throws Exception {
        List list = (List) shown();
        list.setSelectedIndex(index, true);
        display().commandAction(List.SELECT_COMMAND, list);
        sync();
    }

    /** The text of the shown form. */
    public static String text() {
        Form form = (Form) shown();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof StringItem)
                b.append(((StringItem) form.get(i)).getText());
        return b.toString();
    }

    /** Draws the current screen and returns its pixels. */
    public static int[] pixels() throws Exception {
        Image image = Image.createImage(128, 128);
        screen().paint(image.getGraphics());
        int[] argb = new int[128 * 128];
        image.getRGB(argb, 0, 128, 0, 0, 128, 128);
        return argb;
    }

    public static int pixel(int x, int y) throws Exception {
        return pixels()[y * 128 + x] & 0xFFFFFF;
    }
}
