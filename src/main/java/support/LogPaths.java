package support;

/**
 * The log folder the native core gave for the current session.
 */
public final class LogPaths {
    public static String sessionFolder;

    private LogPaths() {
    }
}
