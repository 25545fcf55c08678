/*
 * Checks that pound asks for confirmation, that -7 declines and leaves the four-row menu under the
 * same MIDlet, and that choosing the fourth row asks again. It then checks that -6 makes the
 * emulator's current MIDlet change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void asksBeforeEnding() throws Exception {
        Phone.begin(0);
        Phone.press(Canvas.KEY_POUND);
        Phone.waitFor(() -> Phone.running("MenuCanvas.askConfirm"));
        Phone.press(-7);
        Phone.waitFor(() -> !Phone.running("MenuCanvas.askConfirm"));
        assertEquals(4, ListView.getItemCount());
        assertSame(NDGE.midlet, MIDletBridge.getCurrentMIDlet());
        for (int i = 0; i < 3; ++i) {
            Phone.action(Canvas.DOWN);
        }
        Phone.action(Canvas.FIRE);
        Phone.waitFor(() -> Phone.running("MenuCanvas.askConfirm"));
        Phone.canvas.keyPressed(-6);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != NDGE.midlet);
    }
}
