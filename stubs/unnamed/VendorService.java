package unnamed;

/**
 * Stand-in for the SDK vendor's online service (app key check, session and server queries),
 * which cannot be had here. It contacts nobody and verifies no key; every query answers
 * unpaid: its first field is "1", not "0".
 */
final class VendorService {

    static void checkKey(int appId, String appName, String key) {
    }

    static boolean isOpen() {
        return false;
    }

    static String[] query(int group) {
        return new String[] { "1" };
    }

    static String[] queryWith(int group, String arg) {
        return new String[] { "1" };
    }

    static void close() {
    }
}
