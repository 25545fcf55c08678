/*
 * Checks that key 0 swaps the screen between 176x220 and 220x176 and back, that the selected row
 * survives the turn, and that arrow keys are read in the turned frame.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RotationTest {

    @Test
    public void turnsTheScreenAndBack() throws Exception {
        Phone.begin(0);
        Phone.action(Canvas.DOWN);
        Phone.press(Canvas.KEY_NUM0);
        assertEquals(220, MenuCanvas.screenWidth);
        assertEquals(176, MenuCanvas.screenHeight);
        assertEquals(1, ListView.getSelectedIndex());
        // After the turn, RIGHT moves the selection back one row, from 1 to 0.
        Phone.action(Canvas.RIGHT);
        assertEquals(0, ListView.getSelectedIndex());
        Phone.press(Canvas.KEY_NUM0);
        assertEquals(176, MenuCanvas.screenWidth);
        assertEquals(220, MenuCanvas.screenHeight);
    }
}
