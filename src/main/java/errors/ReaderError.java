package errors;

/**
 * An ErrorInfo as the database and manual-crop code name it.
 */
public class ReaderError extends ErrorInfo {
    public ReaderError(int code, String message) {
        super(code, message);
    }

    public ReaderError(Exception cause) {
        super(cause);
    }
}
