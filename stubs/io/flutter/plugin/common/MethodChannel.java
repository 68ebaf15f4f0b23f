// Stand-in for the Flutter engine's MethodChannel (the engine is not served): the handler gets the
// calls sent on the channel's name; an exception it throws is answered as an error, as in the engine.
package io.flutter.plugin.common;

import android.util.Log;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (call, result) -> {
            try {
                handler.onMethodCall(call, result);
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                result.error("error", e.getMessage(), Log.getStackTraceString(e));
            }
        });
    }
}
