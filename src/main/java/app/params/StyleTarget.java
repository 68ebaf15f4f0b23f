package app.params;

/**
 * The RFID screen's style as the plugin fills it from JSON: target is the ViewStyle being set
 * (this role was merged into passport.export.CallbackAdapter, which enters with the chat group).
 */
public final class StyleTarget {
    public Object target;

    public StyleTarget(Object target) {
        this.target = target;
    }
}
