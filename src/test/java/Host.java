/*
 * Test helper that starts the MIDlet once in a headless emulator and keeps it in the static midlet
 * field, which every other helper reads. press() injects a key and blocks until the display thread
 * has handled it. waitFor() polls a condition with a timeout. The navigation helpers build on
 * these: choose, toMenu, newGame and playing. They reach private PlayCanvas and MenuCanvas members
 * through reflection. hit() scans the game's 3×3 grid arrays for a matching cell and presses that
 * cell's number key.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Test helper: runs SexyClubbers in MicroEmulator's Headless host and presses its keys as a player would. */
final class Host {

    /**
     * RestartTest reassigns this after the host starts a second instance, so that all helpers
     * address the new one.
     */
    static SexyClubbers midlet;

    private Host() {
    }

    static SexyClubbers start() {
        // The 240×320 size matches the image that PlayTest paints into when checking pixels.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "SexyClubbers"});
        midlet = (SexyClubbers) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases a key, and returns once the MIDlet has handled it (or has ended). */
    static void press(final int pKey) throws InterruptedException {
        final DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        access.keyPressed(pKey);
        access.keyReleased(pKey);
        final Object[] done = new Object[1];
        // callSerially runs after the key events already queued, so when it fires the key has been
        // handled. The done[0] check covers the case where it ran before this thread waited.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = done;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            if (done[0] == null) {
                // The wait is bounded because an ended MIDlet never runs the callback.
                done.wait(5000);
            }
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(final String pWhat, final Condition pCondition) throws Exception {
        // The helper polls every 20 ms and fails the test after 30 s.
        final long end = System.currentTimeMillis() + 30000;
        while (!pCondition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + pWhat);
            }
            Thread.sleep(20);
        }
    }

    static String[] menuItems() throws Exception {
        // items() is private, so it is invoked reflectively to read the labels exactly as the menu
        // builds them.
        final Method items = MenuCanvas.class.getDeclaredMethod("items");
        items.setAccessible(true);
        return (String[]) items.invoke(midlet.menu);
    }

    /** Picks the menu item of that label with UP/DOWN and FIRE. */
    static void choose(final String pLabel) throws Exception {
        waitFor("the menu", () -> current() == midlet.menu && midlet.menu.menuReady);
        final String[] labels = menuItems();
        int row = -1;
        for (int i = 0; i < labels.length; i++) {
            // A prefix match lets "Music" find "Music: on" or "Music: off". If several rows match,
            // the last one wins.
            if (labels[i].startsWith(pLabel)) {
                row = i;
            }
        }
        if (row < 0) {
            fail("no menu item " + pLabel);
        }
        while (midlet.menu.selectedItem != row) {
            // The helper steps one row at a time toward the target and never relies on
            // wrap-around.
            press(midlet.menu.getKeyCode(midlet.menu.selectedItem < row ? Canvas.DOWN : Canvas.UP));
        }
        press(midlet.menu.getKeyCode(Canvas.FIRE));
    }

    /** From any screen back to the menu, then New game, and waits for the end of the level intro. */
    static PlayCanvas newGame() throws Exception {
        toMenu();
        choose("New game");
        return playing();
    }

    static void toMenu() throws Exception {
        // The star key leaves play for the menu. On the end screen any key works, and NUM0 is
        // used.
        if (current() == midlet.game) {
            press(Canvas.KEY_STAR);
        } else if (current() == midlet.endScreen) {
            press(Canvas.KEY_NUM0);
        }
        waitFor("the menu", () -> current() == midlet.menu);
        // Back is chosen repeatedly until the main page shows, so the labels that callers expect
        // are present.
        while (midlet.menu.page != 0) {
            choose("Back");
        }
    }

    static PlayCanvas playing() throws Exception {
        // Waiting for acceptingInput ensures the level intro is over before keys are pressed.
        waitFor("play after the level intro", () -> current() == midlet.game && (Boolean) field("acceptingInput"));
        return midlet.game;
    }

    static Object field(final String pName) throws Exception {
        final Field f = PlayCanvas.class.getDeclaredField(pName);
        f.setAccessible(true);
        return f.get(midlet.game);
    }

    /** Whether the music's clip runs in MicroEmulator's WAV player (its getState() is not implemented). */
    static boolean musicPlaying() throws Exception {
        // The player's private clip field is read reflectively and asked whether it is running.
        final Field clip = midlet.music.getClass().getDeclaredField("clip");
        clip.setAccessible(true);
        return ((javax.sound.sampled.Clip) clip.get(midlet.music)).isRunning();
    }

    /** Waits for someone of that kind (variant -1: either) to stand well in view and presses the key of the cell. */
    static void hit(final int pType, final int pVariant) throws Exception {
        final int[] key = new int[1];
        waitFor("someone of kind " + pType + "/" + pVariant, () -> {
            final int[][] active = (int[][]) field("cellActive");
            final int[][] type = (int[][]) field("cellType");
            final int[][] variant = (int[][]) field("cellVariant");
            final int[][] phase = (int[][]) field("cellPhase");
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    // The phase must be strictly between 1 and 8, and input must be accepted, for
                    // the press to land on that person.
                    if (active[r][c] == 1 && type[r][c] == pType && (pVariant < 0 || variant[r][c] == pVariant)
                            && phase[r][c] > 1 && phase[r][c] < 8 && (Boolean) field("acceptingInput")) {
                        // Cells map row-major to keys 1–9. For example, row 1, column 2 gives
                        // KEY_NUM1 + 5, which is KEY_NUM6.
                        key[0] = Canvas.KEY_NUM1 + (r * 3) + c;
                        return true;
                    }
                }
            }
            return false;
        });
        press(key[0]);
    }
}
