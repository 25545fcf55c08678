/*
 * Opens the root menu and checks its four labels and that DOWN and UP move the selection. It also
 * checks that an upward drag from y 150 to y 140 brings the selection back to row 0.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {

    @Test
    public void listsTheLabelsAndMovesTheSelection() throws Exception {
        Phone.begin(0);
        assertEquals(4, ListView.getItemCount());
        assertEquals("Часть первая", ListView.getSelectedText());
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        assertEquals("Оглавление", ListView.getSelectedText());
        Phone.action(Canvas.UP);
        assertEquals(1, ListView.getSelectedIndex());
        Phone.canvas.pointerPressed(2, 150);
        Phone.canvas.pointerDragged(2, 140);
        Phone.waitFor(() -> ListView.getSelectedIndex() == 0);
        Phone.canvas.pointerReleased(2, 140);
    }
}
