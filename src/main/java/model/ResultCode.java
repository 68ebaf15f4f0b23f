package model;

/**
 * A notification of the core during a chip read: its code and value.
 */
public final class ResultCode {
    public int code;
    public int value;

    public ResultCode(int code, int value) {
        this.code = code;
        this.value = value;
    }
}
