// Stand-in for the Flutter engine's BinaryMessenger (the engine is not served): it keeps one method
// handler per channel name and hands the Dart side's calls to it, without byte encoding.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    /** What a Dart-side `invokeMethod` reaches: an unknown channel answers notImplemented, as the engine does. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented(); else handler.onMethodCall(call, result);
    }
}
