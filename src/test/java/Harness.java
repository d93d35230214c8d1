import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, in this class loader, and drives GameCanvas
 * frame by frame through its key methods, as the emulator's window would.
 */
final class Harness {
    /**
     * Negative codes are the device keys. Digit keys are passed as their char codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, BACKSPACE = -8;
    static final String MIDLET = "The3Mosquiteers_NK_240x320";

    static GameCanvas canvas;
    static Graphics screen;
    static File jad;
    static boolean fileRms;

    /** Starts the game with the JAD's Score-Server pointed at the given address. */
    static void start(String scoreServer, boolean keepRecordsOnDisk) throws Exception {
        String props = new String(Files.readAllBytes(new File("game.jad").toPath()), "UTF-8");
        jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        // The game reads a temporary copy of the JAD, so game.jad is left unchanged.
        Files.write(jad.toPath(), props.replaceAll("Score-Server: .*", "Score-Server: " + scoreServer).getBytes("UTF-8"));
        fileRms = keepRecordsOnDisk;
        if (fileRms) {
            // A fresh temporary home keeps this run's file-backed records apart from any earlier
            // run's.
            System.setProperty("user.home", Files.createTempDirectory("home").toString());
        }
        Headless.main(args(true));
        canvas = GameCanvas.midlet.canvas;
        // The test paints the frames itself: the canvas's own repaint loop ends.
        Thread loop = canvas.thread;
        // Clearing the thread ends the canvas's loop. The join waits for it, so only the test
        // paints from here on.
        canvas.thread = null;
        loop.join();
        Thread.sleep(100);
        // Matches the 240 x 320 device size given to the emulator.
        screen = Image.createImage(240, 320).getGraphics();
    }

    private static String[] args(boolean inThisLoader) {
        String[] args = { "--rms", fileRms ? "file" : "memory", "--propertiesjad", jad.getPath(), "--resizableDevice", "240", "320", MIDLET };
        if (!inThisLoader) return args;
        String[] more = new String[args.length + 1];
        // With the system class loader the game's statics are the ones the tests read directly.
        // restart leaves this out to get a fresh copy.
        more[0] = "--usesystemclassloader";
        System.arraycopy(args, 0, more, 1, args.length);
        return more;
    }

    /**
     * Starts the game again as a new run of the program: MicroEmulator's own class loader gives it
     * fresh statics. Returns its MenuScreen class once the intro page has read the saved game.
     */
    static Class<?> restart() throws Exception {
        Headless.main(args(false));
        Class<?> menu = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("MenuScreen");
        long end = System.currentTimeMillis() + 30000;
        // A nonzero tick count means the intro page runs, and it comes after the saved game is
        // read. The wait gives up after 30 s.
        while (menu.getField("introSceneTicks").getInt(null) == 0) {
            if (System.currentTimeMillis() > end) fail("the restarted game did not reach the intro page");
            Thread.sleep(50);
        }
        return menu;
    }

    static Object field(Class<?> type, String name) throws Exception {
        // getDeclaredField with setAccessible reaches private fields. The null target reads
        // statics only.
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void frame() {
        canvas.paint(screen);
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    static void press(int key) {
        // The game sees the key held for exactly one painted frame.
        canvas.keyPressed(key);
        frame();
        canvas.keyReleased(key);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) press(key);
    }

    /** Paints frames until the condition holds; fails after max frames. */
    static void until(String what, BooleanSupplier condition, int max) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // Checks at i == max, so at most max frames are painted.
            if (i == max) fail(what + " did not happen within " + max + " frames");
            frame();
        }
    }

    /** Paints frames, giving other threads time, until the condition holds; fails after millis. */
    static void waitFor(String what, BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail(what + " did not happen within " + millis + " ms");
            frame();
            // The sleep gives the game's other threads time between frames.
            Thread.sleep(5);
        }
    }

    /** From the start of the MIDlet to the main menu. */
    static void toMenu() {
        // Page 1 is the intro. Fire is only taken there after 60 ticks.
        until("the intro's loading sweep to end", () -> MenuScreen.currentPage == 1 && MenuScreen.introSceneTicks >= 60, 300);
        press(FIRE);
        assertEquals(2, MenuScreen.currentPage);
    }

    /** From the menu's START, a first game, to play at level 1, skipping the hint. */
    static void startFirstGame() {
        openMenuItem(0);
        until("loading", () -> GameCanvas.gameStarted, 100);
        // Waits out the story. The right soft key skips the hint, and the last 5 leaves the level
        // intro for play, state 3.
        press('5');
        frame();
        press(SOFT_RIGHT);
        press('5');
        assertEquals(3, GameScreen.screenState);
    }

    /** Selects a main-menu item with the keys and opens it. */
    static void openMenuItem(int index) {
        // Nine UP presses reach item 0 from any of the 9 items, since the selection stops at the
        // top.
        press(UP, 9);
        press(DOWN, index);
        press(FIRE);
    }

    /** An address on this machine where nothing listens. */
    static String noServer() throws Exception {
        // Port 0 picks a free port. The socket closes on return, so connections there are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort();
        }
    }
}
