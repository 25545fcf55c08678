import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The list of a menu or of a page's links: rows of text inside the bounds, the selected one on a
 * bar. The loops call update() once every pass, which ends a tap.
 */
public final class ListView {

    /**
     * The first row shown.
     */
    public static int scrollPosition;
    private static Vector items = new Vector();
    private static int selected;
    private static int lineHeight;
    private static int boundsX;
    private static int boundsY;
    private static int boundsWidth;
    private static int boundsHeight;
    private static int barRed;
    private static int barGreen;
    private static int barBlue;
    private static int outlineRed;
    private static int outlineGreen;
    private static int outlineBlue;
    /**
     * 1 after a tap on the row that was already selected, until the next update().
     */
    private static int tapState;

    /**
     * Empties the list; a tap on the old rows ends with them.
     */
    public static void clear() {
        items.removeAllElements();
        selected = 0;
        scrollPosition = 0;
        tapState = 0;
    }

    public static void addItem(final String item) {
        items.addElement(item);
    }

    public static int getItemCount() {
        return items.size();
    }

    public static int getTotalHeight() {
        return items.size() * lineHeight;
    }

    public static void setLineHeight(final int height) {
        lineHeight = height;
    }

    public static void setBounds(final int x, final int y, final int width, final int height) {
        boundsX = x;
        boundsY = y;
        boundsWidth = width;
        boundsHeight = height;
    }

    /**
     * Sets the fill of the selection bar, then its outline.
     */
    public static void setColors(final int red, final int green, final int blue, final int red2, final int green2, final int blue2) {
        barRed = red;
        barGreen = green;
        barBlue = blue;
        outlineRed = red2;
        outlineGreen = green2;
        outlineBlue = blue2;
    }

    public static void setSelected(final int index) {
        // Clamps into the list. On an empty list, min gives -1 and max raises it to 0.
        selected = Math.max(0, Math.min(index, items.size() - 1));
        showSelected();
    }

    public static int getSelectedIndex() {
        return selected;
    }

    public static String getSelectedText() {
        // The list must not be empty: index 0 of an empty Vector throws.
        return (String) items.elementAt(selected);
    }

    public static void moveUp() {
        setSelected(selected - 1);
    }

    public static void moveDown() {
        setSelected(selected + 1);
    }

    // Scrolls just far enough that the selected row is shown whole
    private static void showSelected() {
        // Rows that fit, at least 1 so bounds shorter than a row still scroll. setLineHeight must
        // come first, since a zero height throws.
        final int visible = Math.max(1, boundsHeight / lineHeight);
        if (selected < scrollPosition) {
            scrollPosition = selected;
        }
        if (selected >= scrollPosition + visible) {
            // Example: 5 rows fit and row 7 is selected, so the scroll becomes 7-5+1 = 3.
            scrollPosition = selected - visible + 1;
        }
    }

    public static void draw() {
        final Graphics g = MenuCanvas.graphics;
        g.setClip(boundsX, boundsY, boundsWidth, boundsHeight);
        // Centres the text in its row; negative when the font is taller than a row.
        final int textOffset = (lineHeight - TextRenderer.getFontHeight()) / 2;
        for (int i = scrollPosition; i < items.size(); ++i) {
            final int y = boundsY + (i - scrollPosition) * lineHeight;
            // Stops at the first row that starts below the bounds; the clip cuts a partly shown
            // last row.
            if (y >= boundsY + boundsHeight) {
                break;
            }
            if (i == selected) {
                g.setColor(barRed, barGreen, barBlue);
                // One less than the row, because drawRect covers one pixel more than its width and
                // height.
                g.fillRect(boundsX, y, boundsWidth - 1, lineHeight - 1);
                g.setColor(outlineRed, outlineGreen, outlineBlue);
                g.drawRect(boundsX, y, boundsWidth - 1, lineHeight - 1);
            }
            TextRenderer.drawString((String) items.elementAt(i), boundsX + 3, y + textOffset);
        }
        // Restores a full-screen clip for whatever draws next.
        g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
    }

    /**
     * A tap on a row selects it; a tap on the row already selected sets the tap state to 1.
     */
    public static void handlePointer(final int x, final int y) {
        if (x < boundsX || x >= boundsX + boundsWidth || y < boundsY || y >= boundsY + boundsHeight) {
            return;
        }
        // Example: bounds at y 0, rows 10 high, scroll 0: a tap at y 25 is row 2.
        final int row = scrollPosition + (y - boundsY) / lineHeight;
        // A tap below the last row does nothing.
        if (row >= items.size()) {
            return;
        }
        if (row == selected) {
            tapState = 1;
        }
        else {
            setSelected(row);
        }
    }

    public static int getTapState() {
        return tapState;
    }

    public static void update() {
        // Called once a pass, so only one pass sees a tap.
        tapState = 0;
    }
}
