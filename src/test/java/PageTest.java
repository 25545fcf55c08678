/*
 * Opens the first page and checks that DOWN scrolls by a multiple of 10 pixels and RIGHT by at
 * least 180 more. It also checks that key 9 reaches a position DOWN cannot pass and key 3 returns
 * to the top. Pound goes back to the menu, where DOWN reaches the second label.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PageTest {

    @Test
    public void scrollsThePageAndGoesBack() throws Exception {
        Phone.begin(0);
        Phone.action(Canvas.FIRE);
        assertTrue(Phone.running("MenuCanvas.openText"));
        Phone.action(Canvas.DOWN);
        final int step = TextRenderer.getScrollY();
        assertTrue(step > 0 && step % 10 == 0);
        Phone.action(Canvas.RIGHT);
        assertTrue(TextRenderer.getScrollY() >= step + 180);
        Phone.press(Canvas.KEY_NUM9);
        final int end = TextRenderer.getScrollY();
        Phone.action(Canvas.DOWN);
        assertEquals(end, TextRenderer.getScrollY());
        Phone.press(Canvas.KEY_NUM3);
        assertEquals(0, TextRenderer.getScrollY());
        Phone.press(Canvas.KEY_POUND);
        Phone.action(Canvas.DOWN);
        assertEquals("Часть вторая", ListView.getSelectedText());
    }
}
