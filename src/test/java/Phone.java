import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode in this JVM, once, and drives it as a
 * user would. The start ends at the integrity entry; begin() then does what run() does after it.
 */
final class Phone {

    static MenuCanvas canvas;

    /**
     * Starts NDGE and waits until run() has ended at the integrity entry.
     */
    static void start() {
        // The system class loader is used so the test and the MIDlet share the same static fields.
        Headless.main(new String[] {"--appclassloader", "system", "NDGE"});
        // A nonzero scrollSpeed means settings.txt has been read; when run() is gone, the start
        // has stopped at the integrity entry.
        waitFor(() -> MenuCanvas.instance != null && (Integer) get("scrollSpeed") != 0 && !running("MenuCanvas.run"));
        canvas = MenuCanvas.instance;
    }

    /**
     * Does what run() does after the integrity check, then opens the root menu and each menu after
     * it on its own thread.
     */
    static void begin(final int sound) throws Exception {
        start();
        final int width = MenuCanvas.screenWidth;
        // The soft key bars are scaled to the screen width and 20 pixels high, so both bar heights
        // are 20.
        final Image top = ImageLoader.resize(ImageLoader.loadImage("/img/soft_1.png"), width, 20);
        set("softKeyTop", top);
        set("softKeyBottom", ImageLoader.resize(ImageLoader.loadImage("/img/soft_2.png"), width, 20));
        set("topBarHeight", top.getHeight());
        set("bottomBarHeight", top.getHeight());
        ScrollBar.setImage(ImageLoader.loadImage("/img/scroll.png"));
        TextRenderer.setCharSpacing(1);
        TextRenderer.loadFont("/font/font");
        TextRenderer.setFontColor(255, 255, 255, 255);
        for (String color : new String[] {"textRed", "textGreen", "textBlue", "accentRed", "accentGreen", "accentBlue"}) {
            set(color, 255);
        }
        set("lineHeight", TextRenderer.getFontHeight());
        set("lineStep", TextRenderer.getFontHeight() * 2);
        ListView.setColors(40, 60, 120, 0, 0, 0);
        ListView.setLineHeight(TextRenderer.getFontHeight() * 2);
        Config.detect();
        set("keyBack", Config.getRightSoftKey());
        set("keyOk", Config.getLeftSoftKey());
        if (sound != 0) {
            set("soundEnabled", 1);
            ImageLoader.loadMusic("music.mid");
            ImageLoader.playMusic();
        }
        final Method openMenu = MenuCanvas.class.getDeclaredMethod("openMenu", String.class, String.class);
        openMenu.setAccessible(true);
        // openMenu blocks while its menu is shown, so it runs on its own thread. Each time it
        // returns, the menu for the current depth opens again.
        new Thread(() -> {
            try {
                openMenu.invoke(canvas, "Меню", "main.mnu");
                while (true) {
                    final int depth = (Integer) get("depth");
                    openMenu.invoke(canvas, ((String[]) get("pageTitles"))[depth], ((String[]) get("pageUrls"))[depth]);
                }
            }
            catch (Exception ex) {
                // The error is only printed; the test then times out in waitFor.
                ex.printStackTrace();
            }
        }).start();
        // keyCode 0 means no key is waiting.
        waitFor(() -> ListView.getItemCount() > 0 && (Integer) get("keyCode") == 0 && running("MenuCanvas.openMenu"));
    }

    /**
     * Holds the key until a loop has taken it, then lets it go.
     */
    static void press(final int key) {
        canvas.keyPressed(key);
        // lastKey back at 0 means a loop has taken the key, and idle() means the loop is waiting
        // again.
        waitFor(() -> (Integer) get("lastKey") == 0 && idle());
        canvas.keyReleased(key);
    }

    static void action(final int gameAction) {
        // Uses the code the canvas maps to the action, so tests do not depend on the platform's
        // key codes.
        press(canvas.getKeyCode(gameAction));
    }

    static void waitFor(final BooleanSupplier condition) {
        // A 10-second limit, so a stuck loop fails the test instead of hanging it.
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(2);
            }
            catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    /**
     * True while the screen's thread waits in one of MenuCanvas's loops.
     */
    static boolean idle() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            int i = 0;
            // Skips java.lang.Thread frames, such as sleep, at the top of the stack.
            while (i < stack.length && stack[i].getClassName().equals("java.lang.Thread")) {
                ++i;
            }
            // i > 0 requires a Thread frame on top, so a MenuCanvas frame just under it means a
            // loop that is waiting, not drawing or working.
            if (i > 0 && i < stack.length && stack[i].getClassName().equals("MenuCanvas")) {
                return true;
            }
        }
        return false;
    }

    static boolean running(final String method) {
        return calls(method) > 0;
    }

    /**
     * The most calls of the method that one thread has open.
     */
    static int calls(final String method) {
        int most = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            int count = 0;
            for (StackTraceElement frame : stack) {
                // Nested calls count once per frame, so two menus open inside each other count 2.
                if (method.equals(frame.getClassName() + "." + frame.getMethodName())) {
                    ++count;
                }
            }
            most = Math.max(most, count);
        }
        return most;
    }

    static Object get(final String name) {
        try {
            return field(name).get(null);
        }
        catch (IllegalAccessException ex) {
            throw new AssertionError(ex);
        }
    }

    static void set(final String name, final Object value) throws IllegalAccessException {
        field(name).set(null, value);
    }

    private static Field field(final String name) {
        try {
            // Only fields declared on MenuCanvas, and static ones, since get and set pass null.
            final Field field = MenuCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        }
        catch (NoSuchFieldException ex) {
            throw new AssertionError(ex);
        }
    }
}
