package mitanix.core;

/**
 * How many times in a row the usage-access settings were opened for NFC dispatch.
 */
public final class UsageCounter {
    public static int count;

    private UsageCounter() {
    }
}
