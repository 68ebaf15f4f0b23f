/*
 * Holds one Settings value in a final field set by the constructor.
 */
package passport.export;

import config.Settings;

public final class ValueHolder {
    public final Settings key;

    public ValueHolder(Settings key) {
        this.key = key;
    }
}
