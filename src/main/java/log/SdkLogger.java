package log;

import logging.LogController;

/**
 * Static access to the log controller that writes the log file, for code without the reader at
 * hand.
 */
public final class SdkLogger {
    public static final SdkLogger instance = new SdkLogger();
    public LogController controller;

    public static void logError(Throwable throwable) {
        LogController logController = instance.controller;
        if (logController != null) {
            logController.error(throwable);
        } else {
            android.util.Log.e(LogController.TAG, String.valueOf(throwable), throwable);
        }
    }

    public static void debug(String message) {
        LogController logController = instance.controller;
        if (logController != null) {
            logController.debug(message);
        }
    }
}
