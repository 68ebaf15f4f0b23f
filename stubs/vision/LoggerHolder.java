// Stand-in for ML Kit face's holder of its event logger (ML Kit is not served).
package vision;

public final class LoggerHolder {
    public final Object logger;
    public final int kind;

    public LoggerHolder(Object logger, int kind) {
        this.logger = logger;
        this.kind = kind;
    }
}
