/*
 * Opens the first page with FIRE, lets a second FIRE start it scrolling with no key held, and
 * checks that DOWN lifts scrollSpeed above 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class AutoScrollTest {

    @Test
    public void movesByItselfFasterAndStops() throws Exception {
        Phone.begin(0);
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.FIRE);
        Phone.waitFor(() -> TextRenderer.getScrollY() > 0);
        Phone.action(Canvas.DOWN);
        assertTrue((Integer) Phone.get("scrollSpeed") > 2);
        Phone.action(Canvas.FIRE);
        // After FIRE again, keys 3 and 1 must leave the page at its top.
        Phone.press(Canvas.KEY_NUM3);
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(0, TextRenderer.getScrollY());
    }
}
