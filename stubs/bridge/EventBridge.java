// Stand-in for a Flutter plugin's event bridge (the plugin is not served): it holds the plugin whose
// event sink a listener sets and clears.
package bridge;

import channel.EventReceiver;

public final class EventBridge {
    public final Plugin plugin = new Plugin();

    public static final class Plugin {
        public EventReceiver eventSink;
    }
}
