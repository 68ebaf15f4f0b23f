package app.enums;

/**
 * Log level of the core; toString gives the value the core reads.
 */
public enum LogLevel {
    FATAL_ERROR("FatalError"),
    ERROR("Error"),
    WARNING("Warning"),
    INFO("Info"),
    DEBUG("Debug");

    private final String value;

    LogLevel(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
