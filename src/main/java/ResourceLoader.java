import javax.microedition.lcdui.Image;

/**
 * The reader of the hidden resource pack font/sys.dat. The pack hides its entries (the integrity
 * entry and the splash image) under a key, and by the project owner's rule this project neither
 * ships the pack nor decodes it. So this class decodes nothing: getString and getImage return
 * null, and MenuCanvas.run() ends at the integrity entry after it has read settings.txt.
 */
public final class ResourceLoader {

    public static void open(final String path, final int mode) {
    }

    public static void setKey(final String key, final int mode) {
    }

    /**
     * Always null, so callers must handle a null string.
     */
    public static String getString(final int entry, final int mode) {
        return null;
    }

    /**
     * Always null.
     */
    public static Image getImage(final int entry) {
        return null;
    }
}
