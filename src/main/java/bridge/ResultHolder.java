package bridge;

import org.json.JSONObject;

/**
 * The reader plugin's way back to Dart: the result of one method call, and the event sink.
 */
public final class ResultHolder {
    public interface Callback {
        void onResult(Object result);
    }

    public interface Sink {
        void send(JSONObject event);
    }

    public Callback callback;
    public Sink sink;

    public ResultHolder(Callback callback, Sink sink) {
        this.callback = callback;
        this.sink = sink;
    }
}
