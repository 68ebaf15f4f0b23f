package log;

/**
 * Writes an uncaught exception to the reader's log, then hands it to the handler it replaced.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public Thread.UncaughtExceptionHandler previous;

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        SdkLogger.logError(throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
