/*
 * Moves to the third menu row, opens its submenu twice and backs out once with each of two keys,
 * checking depth, item count and selected text every round.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SubmenuTest {

    @Test
    public void opensASubmenuAndGoesBack() throws Exception {
        Phone.begin(0);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        // Each back key must return to depth 0 with the parent row still selected.
        for (int back : new int[] {-7, 35}) {
            Phone.action(Canvas.FIRE);
            assertEquals(10, ListView.getItemCount());
            assertEquals(1, Phone.get("depth"));
            Phone.action(Canvas.DOWN);
            assertEquals("Глава 2", ListView.getSelectedText());
            Phone.press(back);
            assertEquals(0, Phone.get("depth"));
            assertEquals("Оглавление", ListView.getSelectedText());
        }
        // Two openings still leave exactly one recorded openMenu call.
        assertEquals(1, Phone.calls("MenuCanvas.openMenu"));
    }
}
