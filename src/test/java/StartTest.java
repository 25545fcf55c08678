/*
 * Checks that starting the phone loads scrollStep 10 and scrollSpeed 2, leaves the first page
 * title null and shows an empty list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void readsSettingsAndStopsAtTheIntegrityEntry() {
        Phone.start();
        assertEquals(10, Phone.get("scrollStep"));
        assertEquals(2, Phone.get("scrollSpeed"));
        assertNull(((String[]) Phone.get("pageTitles"))[0]);
        assertEquals(0, ListView.getItemCount());
    }
}
