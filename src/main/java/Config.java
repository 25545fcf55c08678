/**
 * Soft key codes differ between phone makers. detect() picks them from the platform name.
 */
public final class Config {

    /**
     * -6 and -7 apply before detect() runs, and again afterwards for any platform name that starts
     * with neither SIE nor MOT.
     */
    private static int leftSoftKey = -6;
    private static int rightSoftKey = -7;

    public static void detect() {
        String platform = System.getProperty("microedition.platform");
        // Without the property, the empty name matches no prefix, so the default pair is set.
        if (platform == null) {
            platform = "";
        }
        if (platform.startsWith("SIE")) {
            leftSoftKey = -1;
            rightSoftKey = -4;
        }
        else if (platform.startsWith("MOT")) {
            leftSoftKey = -21;
            rightSoftKey = -22;
        }
        else {
            leftSoftKey = -6;
            rightSoftKey = -7;
        }
    }

    public static int getLeftSoftKey() {
        return leftSoftKey;
    }

    public static int getRightSoftKey() {
        return rightSoftKey;
    }
}
