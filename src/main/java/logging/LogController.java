/*
 * Each call logs to logcat under one tag and, through write, to fileLogger whenever that field is
 * non-null. The file logger can be set or cleared at any time by assigning the field. Debug output
 * and trace both check the debug flag on every call. Trace reports at warning level through warn.
 */
package logging;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The reader's log: logcat always, and the file logger while one is configured. Debug lines only
 * in debug mode.
 */
public final class LogController {
    public static final String TAG = "DocumentReader";
    public final int id;
    public boolean debug;
    /**
     * A null value means no file output; write copies the field into a local, so a reassignment
     * cannot slip in between its null check and its use.
     */
    public Logger fileLogger;

    public LogController(int id) {
        this.id = id;
    }

    public void log(String message) {
        Log.i(TAG, message);
        write(Level.INFO, message, null);
    }

    /**
     * Same as log: logcat at info level and the file at INFO.
     */
    public void info(String message) {
        log(message);
    }

    public void debug(String message) {
        if (debug) {
            Log.d(TAG, message);
            write(Level.FINE, message, null);
        }
    }

    public void error(String message) {
        Log.e(TAG, message);
        write(Level.SEVERE, message, null);
    }

    public void error(Throwable throwable) {
        // String.valueOf gives the class name and message, e.g. "java.io.IOException: disk full".
        // The throwable is also passed, so both outputs keep its stack trace.
        Log.e(TAG, String.valueOf(throwable), throwable);
        write(Level.SEVERE, String.valueOf(throwable), throwable);
    }

    public void warn(Throwable throwable) {
        Log.w(TAG, String.valueOf(throwable), throwable);
        write(Level.WARNING, String.valueOf(throwable), throwable);
    }

    /**
     * A throwable sent here is dropped unless debug is on; when on, it is logged as a warning.
     */
    public void trace(Throwable throwable) {
        if (debug) {
            warn(throwable);
        }
    }

    private void write(Level level, String message, Throwable throwable) {
        Logger logger = fileLogger;
        if (logger != null) {
            logger.log(level, message, throwable);
        }
    }
}
