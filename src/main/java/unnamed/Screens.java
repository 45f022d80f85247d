package unnamed;

/**
 * The SDK's screen stack and switches: screens[0] is the base screen, screens[1] the pop-up
 * menu; itemFlags enables the grid entries; settings.mode is the page chosen in the grid. The
 * vendor's service calls go to VendorService.
 */
public final class Screens {
    /**
     * A non-null screens[1] means the pop-up menu is open and takes the keys and taps.
     */
    public static Object[] screens = new Object[2];
    /**
     * One flag per grid entry; false disables that entry.
     */
    public static boolean[] itemFlags = new boolean[8];
    public static Settings settings = new Settings();

    public static final class Settings {
        public int mode;
    }

    public static void checkKey(int appId, String appName, String key) {
        VendorService.checkKey(appId, appName, key);
    }

    /**
     * Sets the raw key codes of the left and right soft keys.
     */
    public static void setSoftKeys(int left, int right) {
        // These are device key codes as passed to keyPressed, not game actions.
        Navigator.leftSoftKey = left;
        Navigator.rightSoftKey = right;
    }

    public static boolean isOpen() {
        return VendorService.isOpen();
    }

    public static String[] query(int group) {
        return VendorService.query(group);
    }

    public static String[] queryWith(int group, String arg) {
        return VendorService.queryWith(group, arg);
    }

    public static void close() {
        VendorService.close();
    }
}
