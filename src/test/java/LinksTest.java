/*
 * Opens a page, brings up its two-link list with -6, and moves the selection by drag and by keys.
 * Choosing a link must send its address to the emulator's message listener, and -7 must lead back
 * to a page that scrolls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class LinksTest {

    private static String message = "";

    @Test
    public void opensTheLinkListAndAsksForTheUrl() throws Exception {
        // Keeps the text of the latest emulator message.
        Message.addListener((level, title, text, error) -> message = text);
        Phone.begin(0);
        Phone.action(Canvas.FIRE);
        Phone.press(-6);
        assertEquals(2, ListView.getItemCount());
        Phone.canvas.pointerPressed(50, 150);
        Phone.canvas.pointerDragged(50, 140);
        // The upward drag selects row 1, and the screen thread must be back in a loop before UP is
        // sent.
        Phone.waitFor(() -> ListView.getSelectedIndex() == 1 && Phone.idle());
        Phone.action(Canvas.UP);
        Thread.sleep(100);
        // UP still moves the selection while the pointer is held down.
        assertEquals(0, ListView.getSelectedIndex());
        Phone.canvas.pointerReleased(50, 140);
        Phone.action(Canvas.DOWN);
        assertEquals("Об авторе", ListView.getSelectedText());
        Phone.action(Canvas.FIRE);
        Phone.waitFor(() -> message.endsWith("http://example.org/author"));
        Phone.press(-7);
        Phone.action(Canvas.DOWN);
        // DOWN now scrolls the page, and the link list still has two rows.
        assertTrue(TextRenderer.getScrollY() > 0);
        assertEquals(2, ListView.getItemCount());
    }
}
