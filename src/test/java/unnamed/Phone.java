package unnamed;

import static org.junit.Assert.assertTrue;

import com.asiainfo.main.PEMidlet;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;

/**
 * Runs PEMidlet in MicroEmulator's headless start on the large device, with the phone's files in
 * a new temporary folder, and works it as a user would: keys, taps, commands, and what the screen
 * shows.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;

    private static J2SEMutableImage screen;
    private static final Map<String, Integer> lefts = new HashMap<>();

    private Phone() {
    }

    /** Starts the MIDlet with these files in phone/PushMail/: names, each followed by its bytes. */
    static void start(Object... namesAndBytes) throws Exception {
        File home = File.createTempFile("phone", "");
        home.delete();
        File folder = new File(home, ".microemulator/filesystem/phone/PushMail");
        assertTrue(folder.mkdirs());
        for (int i = 0; i < namesAndBytes.length; i += 2) {
            write(new File(folder, (String) namesAndBytes[i]), (byte[]) namesAndBytes[i + 1]);
        }
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", home.getPath());
        PEMidlet previous = PEMidlet.instance;
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system", "--quiet",
                "com.asiainfo.main.PEMidlet"});
        waitFor(() -> PEMidlet.instance != previous && current() != null);
    }

    static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return access().getCurrent();
    }

    /** Waits until the events sent so far, and those they sent in turn, have been handled. */
    static void settle() throws InterruptedException {
        for (int round = 0; round < 3; round++) {
            handled();
        }
    }

    private static void handled() throws InterruptedException {
        final boolean[] done = {false};
        Display.getDisplay(PEMidlet.instance).callSerially(() -> {
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (!done[0]) {
                assertTrue("the phone stopped handling events", System.currentTimeMillis() < end);
                done.wait(100);
            }
        }
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void key(int keyCode) throws InterruptedException {
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        settle();
    }

    /** Taps the row of the list that shows name. */
    static void open(String name) throws InterruptedException {
        int row = texts().indexOf(name) - 1;
        assertTrue(name + " is not listed", row >= 0);
        tap(50, ScrollListCanvas.getTitleHeight() + row * 24 + 12);
    }

    static void tap(int x, int y) throws InterruptedException {
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        settle();
    }

    static void drag(int fromX, int fromY, int toX, int toY) throws InterruptedException {
        // The emulator merges drag events that wait in its queue, so each is handled on its own.
        access().pointerPressed(fromX, fromY);
        settle();
        access().pointerDragged((fromX + toX) / 2, (fromY + toY) / 2);
        settle();
        access().pointerDragged(toX, toY);
        settle();
        access().pointerReleased(toX, toY);
        settle();
    }

    /** Chooses the command of the current screen that has this label. */
    static void command(String label) throws InterruptedException {
        Displayable shown = current();
        for (Object ui : access().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                access().commandAction(command, shown);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + shown);
    }

    /** Paints the current screen and returns the strings it drew, in order, each once. */
    static List<String> texts() throws InterruptedException {
        final List<String> drawn = new ArrayList<>();
        final J2SEDisplayGraphics graphics = recorder(drawn);
        Display.getDisplay(PEMidlet.instance).callSerially(() -> access().paint(graphics));
        settle();
        return drawn;
    }

    /** A graphics on a new screen image that adds the strings drawn on it to drawn. */
    static J2SEDisplayGraphics recorder(List<String> drawn) {
        screen = new J2SEMutableImage(UiConstants.screenWidth, UiConstants.screenHeight);
        Graphics2D awt = (Graphics2D) screen.getImage().getGraphics();
        awt.setClip(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
        return new J2SEDisplayGraphics(awt, screen) {
            public void drawString(String text, int x, int y, int anchor) {
                super.drawString(text, x, y, anchor);
                lefts.put(text, x);
                if (drawn.isEmpty() || !drawn.get(drawn.size() - 1).equals(text)) {
                    drawn.add(text);
                }
            }
        };
    }

    /** Where texts() last drew text: its left edge. */
    static int left(String text) {
        return lefts.get(text);
    }

    /** Paints the current screen until it shows text. */
    static void waitForText(String text) throws InterruptedException {
        waitFor(() -> {
            try {
                return texts().contains(text);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The colour at x, y of the screen that texts() painted last. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
