// Stand-in for a Flutter plugin's event sink (the plugin is not served).
package channel;

public interface EventReceiver {
}
