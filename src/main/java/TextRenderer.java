import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font drawn on MenuCanvas.graphics, and the laid-out text page. The font image is one
 * row of equal-width glyph cells; its text file lists the cells' characters in order.
 */
public final class TextRenderer {

    private static Image fontImage;
    private static Image tintedFont;
    /**
     * Tinted copies of the font by colour: the clock alone switches colours three times a frame.
     */
    private static Hashtable tintedFonts = new Hashtable();
    private static String characters = "";
    private static int cellWidth;
    private static int cellHeight;
    private static int charSpacing;
    private static int lineSpacing;
    private static int fontAlpha = 255;
    /**
     * The page: each line is a String or, for an "[IMG n]" line, the Image that stands there.
     */
    private static Vector lines = new Vector();
    private static Vector images = new Vector();
    private static int boundsX;
    private static int boundsY;
    private static int boundsWidth;
    private static int boundsHeight;
    private static int textHeight;
    private static int scrollY;

    public static void loadFont(final String path) throws IOException {
        fontImage = Image.createImage(path + ".png");
        tintedFont = fontImage;
        // Tints made from the previous font image go with it.
        tintedFonts.clear();
        TextReader.open(path + ".txt");
        characters = TextReader.readLine();
        TextReader.close();
        // Example: a 300-pixel image with 100 characters gives 3-pixel cells. An empty character
        // line divides by zero.
        cellWidth = fontImage.getWidth() / characters.length();
        cellHeight = fontImage.getHeight();
    }

    public static int getFontHeight() {
        return cellHeight;
    }

    public static int stringWidth(final String text) {
        // Every character takes a cell plus spacing, the last one included: 5 characters, cell 6,
        // spacing 1 give 35.
        return text.length() * (cellWidth + charSpacing);
    }

    public static void setCharSpacing(final int spacing) {
        charSpacing = spacing;
    }

    public static void setLineSpacing(final int spacing) {
        lineSpacing = spacing;
    }

    /**
     * Gives every opaque glyph pixel this colour and alpha.
     */
    public static void setFontColor(final int alpha, final int red, final int green, final int blue) {
        fontAlpha = alpha;
        // Channels are 0..255; a larger value would spill into the next channel. Alpha is part of
        // the key, so one colour at two alphas is cached twice.
        final int color = (alpha << 24) | (red << 16) | (green << 8) | blue;
        tintedFont = (Image) tintedFonts.get(new Integer(color));
        if (tintedFont != null) {
            return;
        }
        final int width = fontImage.getWidth();
        final int height = fontImage.getHeight();
        final int[] pixels = new int[width * height];
        fontImage.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; ++i) {
            // Every pixel with any alpha takes the full colour and alpha; fully transparent pixels
            // stay transparent.
            if ((pixels[i] >>> 24) != 0) {
                pixels[i] = color;
            }
        }
        tintedFont = Image.createRGBImage(pixels, width, height, true);
        tintedFonts.put(new Integer(color), tintedFont);
    }

    public static void setTextColor(final int red, final int green, final int blue) {
        // Keeps the alpha that setFontColor last set.
        setFontColor(fontAlpha, red, green, blue);
    }

    /**
     * Draws with x, y as the top-left corner. A character the font lacks leaves a blank cell.
     */
    public static void drawString(final String text, int x, final int y) {
        final Graphics g = MenuCanvas.graphics;
        for (int i = 0; i < text.length(); ++i) {
            // The index in the character line is the cell; if a character appears twice, the first
            // one wins.
            final int cell = characters.indexOf(text.charAt(i));
            if (cell >= 0) {
                g.drawRegion(tintedFont, cell * cellWidth, 0, cellWidth, cellHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
            // Advances even over a missing character, so the width always agrees with stringWidth.
            x += cellWidth + charSpacing;
        }
    }

    public static void reset() {
        lines.removeAllElements();
        images.removeAllElements();
        textHeight = 0;
        scrollY = 0;
    }

    /**
     * The nth image added is the one an "[IMG n]" line shows.
     */
    public static void addImage(final Image image) {
        images.addElement(image);
    }

    public static void setBounds(final int x, final int y, final int width, final int height) {
        boundsX = x;
        boundsY = y;
        boundsWidth = width;
        boundsHeight = height;
    }

    /**
     * Splits the text at '\r' and wraps each part's words to the width; a word wider than the width
     * stands alone on its line. Returns the height of all lines.
     */
    public static int layoutText(final String text, final int scroll) {
        lines.removeAllElements();
        textHeight = 0;
        int start = 0;
        while (start < text.length()) {
            // A paragraph ends at '\r' here, not at '\n'.
            int end = text.indexOf('\r', start);
            if (end < 0) {
                end = text.length();
            }
            // Trimmed, so spaces at the ends of a paragraph make no empty words.
            final String part = text.substring(start, end).trim();
            start = end + 1;
            if (part.startsWith("[IMG ") && part.endsWith("]")) {
                // Example: "[IMG 2]" shows the third image added. A number that does not parse, or
                // an index past the images, throws.
                final Image image = (Image) images.elementAt(Integer.parseInt(part.substring(5, part.length() - 1)));
                lines.addElement(image);
                textHeight += image.getHeight();
                continue;
            }
            String line = "";
            int wordStart = 0;
            // The loop runs to <= length so the word after the last space is still taken. An empty
            // paragraph makes one empty line.
            while (wordStart <= part.length()) {
                int wordEnd = part.indexOf(' ', wordStart);
                if (wordEnd < 0) {
                    wordEnd = part.length();
                }
                final String word = part.substring(wordStart, wordEnd);
                wordStart = wordEnd + 1;
                final String joined = line.length() == 0 ? word : line + " " + word;
                // An empty line accepts any word, so a word wider than the bounds takes a line
                // alone and the loop still moves on.
                if (line.length() == 0 || stringWidth(joined) <= boundsWidth) {
                    line = joined;
                }
                else {
                    addTextLine(line);
                    line = word;
                }
            }
            addTextLine(line);
        }
        // The scroll is reset and then clamped, so the requested offset cannot pass the end of the
        // new text.
        scrollY = 0;
        scrollDown(scroll);
        return textHeight;
    }

    private static void addTextLine(final String line) {
        lines.addElement(line);
        // drawPage steps by this same height for each text line.
        textHeight += cellHeight + lineSpacing;
    }

    /**
     * Draws the lines the scroll position shows, clipped to the bounds.
     */
    public static void drawPage() {
        final Graphics g = MenuCanvas.graphics;
        g.setClip(boundsX, boundsY, boundsWidth, boundsHeight);
        int y = boundsY - scrollY;
        // Stops at the first line that starts below the bounds.
        for (int i = 0; i < lines.size() && y < boundsY + boundsHeight; ++i) {
            final Object line = lines.elementAt(i);
            int height = cellHeight + lineSpacing;
            if (line instanceof Image) {
                final Image image = (Image) line;
                height = image.getHeight();
                // Lines wholly above the top are skipped; a line partly shown is drawn and
                // clipped.
                if (y + height > boundsY) {
                    // Centred across the bounds.
                    g.drawImage(image, boundsX + (boundsWidth - image.getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            else if (y + height > boundsY) {
                drawString((String) line, boundsX, y);
            }
            y += height;
        }
        g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
    }

    public static void scrollDown(final int pixels) {
        // max is applied last, so text shorter than the bounds keeps scroll 0. Example: text 300,
        // bounds 200 allow at most 100.
        scrollY = Math.max(0, Math.min(scrollY + pixels, textHeight - boundsHeight));
    }

    public static void scrollUp(final int pixels) {
        // Scrolling up only lowers the value, so only 0 bounds it.
        scrollY = Math.max(0, scrollY - pixels);
    }

    public static int getScrollY() {
        return scrollY;
    }
}
