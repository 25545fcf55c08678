/*
 * Drives ListView directly, with eight 10-pixel rows in a 100 by 50 box.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ListViewTest {

    @Test
    public void aTapSelectsThenOpensUntilTheListChangesAndMovesStayInIt() {
        ListView.setBounds(0, 0, 100, 50);
        ListView.setLineHeight(10);
        for (int i = 0; i < 8; ++i) {
            ListView.addItem("row " + i);
        }
        // y 25 gives row 0 + 25/10 = 2, which is newly selected, so the tap state stays 0.
        ListView.handlePointer(5, 25);
        assertEquals(2, ListView.getSelectedIndex());
        assertEquals(0, ListView.getTapState());
        ListView.handlePointer(5, 25);
        assertEquals(1, ListView.getTapState());
        ListView.update();
        assertEquals(0, ListView.getTapState());
        ListView.moveUp();
        ListView.moveUp();
        ListView.moveUp();
        assertEquals(0, ListView.getSelectedIndex());
        // Nine moves stop at row 7, and with five rows visible the scroll becomes 7 - 5 + 1 = 3.
        for (int i = 0; i < 9; ++i) {
            ListView.moveDown();
        }
        assertEquals("row 7", ListView.getSelectedText());
        assertEquals(3, ListView.scrollPosition);
        // y 45 gives row 3 + 45/10 = 7, the selected row.
        ListView.handlePointer(5, 45);
        assertEquals(1, ListView.getTapState());
        ListView.clear();
        assertEquals(0, ListView.getTapState());
    }
}
