import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scroll thumb drawn just left of the x given to setBounds.
 */
public final class ScrollBar {

    private static int right;
    private static int top;
    private static int height;
    private static int width;
    private static Image thumb;

    public static void setBounds(final int x, final int y, final int barHeight) {
        right = x;
        top = y;
        height = barHeight;
    }

    public static void setWidth(final int barWidth) {
        width = barWidth;
    }

    public static int getWidth() {
        return width;
    }

    public static void setImage(final Image image) {
        thumb = image;
    }

    /**
     * Puts the thumb as far down the bar as value stands between min and max less visible.
     */
    public static void draw(final int min, final int max, final int value, final int visible) {
        // The distance the value can travel. For min 0, max 10 and 4 visible, the range is 6.
        final int range = max - min - visible;
        int offset = 0;
        // When everything fits, the thumb stays at the top, and there is no division by zero.
        if (range > 0) {
            // Example: bar 100, thumb 20, value 3 of range 6 puts the thumb 80*3/6 = 40 pixels
            // down.
            offset = (height - thumb.getHeight()) * (value - min) / range;
        }
        // setImage must come before the first draw.
        MenuCanvas.graphics.drawImage(thumb, right - width, top + offset, Graphics.TOP | Graphics.LEFT);
    }
}
