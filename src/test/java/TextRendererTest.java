/*
 * Lays out text with an inline picture in a 70x50 box, then checks the total height and both
 * scroll limits.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextRendererTest {

    @Test
    public void wrapsWordsGivesPicturesTheirHeightAndKeepsTheScrollInBounds() throws Exception {
        Phone.start();
        TextRenderer.setCharSpacing(1);
        TextRenderer.loadFont("/font/font");
        final int line = TextRenderer.getFontHeight();
        TextRenderer.reset();
        TextRenderer.addImage(Image.createImage(10, 30));
        TextRenderer.setBounds(0, 0, 70, 50);
        // 7 pixels a character: "aaaa bbbb" fits the 70 pixels, "cccc" wraps, the long word stands alone
        final int height = TextRenderer.layoutText("aaaa bbbb cccc \r[IMG 0] \rxxxxxxxxxxxxxxx \r", 0);
        // Two lines for the first paragraph and one for the long word, plus the picture's own 30
        // pixels instead of a text line.
        assertEquals(3 * line + 30, height);
        TextRenderer.scrollDown(1000);
        // Scrolling down stops at the height minus the 50-pixel view, and scrolling up stops at 0.
        assertEquals(height - 50, TextRenderer.getScrollY());
        TextRenderer.scrollUp(1000);
        assertEquals(0, TextRenderer.getScrollY());
    }
}
