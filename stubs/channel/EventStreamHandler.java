// Stand-in for a Flutter plugin's event-stream handler (the plugin is not served): a listener
// starts receiving events through the sink it is given (its cancel is ContentHolder's onDismiss).
package channel;

public interface EventStreamHandler {
    void onListen(Object arguments, EventReceiver sink);
}
