/*
 * Sets the platform property to names starting with SIE, with MOT and with neither, and checks the
 * soft key pair detect() chooses for each.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigTest {

    private static void assertKeys(final String platform, final int left, final int right) {
        System.setProperty("microedition.platform", platform);
        Config.detect();
        assertEquals(left, Config.getLeftSoftKey());
        assertEquals(right, Config.getRightSoftKey());
    }

    @Test
    public void picksSoftKeysFromThePlatform() {
        assertKeys("SIE-S65", -1, -4);
        assertKeys("MOT-V3", -21, -22);
        assertKeys("MicroEmulator", -6, -7);
    }
}
