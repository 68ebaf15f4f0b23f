package errors;

/**
 * The reader's error: a numeric code with a message. Exceptions keep their own message.
 */
public class ErrorInfo extends Exception {
    public final int code;

    public ErrorInfo(int code, String message) {
        super(message);
        this.code = code;
    }

    public ErrorInfo(int code) {
        this(code, null);
    }

    public ErrorInfo(String message) {
        this(0, message);
    }

    public ErrorInfo(Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = 0;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + code + ", message=" + getMessage() + "}";
    }
}
