import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the reader. MenuCanvas reads both static fields from its own thread, so
 * they are set before the canvas is created.
 */
public final class NDGE extends MIDlet {

    public static NDGE midlet;
    public static Display display;

    /**
     * A paused MIDlet is started again with the canvas it already has.
     */
    public void startApp() {
        if (MenuCanvas.instance == null) {
            midlet = this;
            display = Display.getDisplay(this);
            MenuCanvas.instance = new MenuCanvas();
            display.setCurrent(MenuCanvas.instance);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(final boolean unconditional) {
        // Reports the end to the application manager, whether or not unconditional is set.
        this.notifyDestroyed();
    }
}
