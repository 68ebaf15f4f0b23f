package com.ralnevio.documentreader.api;

import android.content.Context;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.core.NativeEngine;

import org.json.JSONException;

/**
 * The Java side of the native engine: loads it once and passes it initialisation and commands.
 */
public final class CoreWrapper {
    /** The loaded engine; null until prepare(), and again after deinit. */
    public static Object instance;

    public interface DataTransceiver {
        RequestResponseData send(RequestResponseData request) throws JSONException;
    }

    public interface DataTransceiverWrapper {
        Object send(Object request) throws JSONException;
    }

    private CoreWrapper() {
    }

    public static void prepare() throws Exception {
        if (instance == null) {
            instance = new NativeEngine();
        }
    }

    public static Object getCore() {
        return instance;
    }

    public static String initialize(Context context, int command, byte[] resource, String lockdata) {
        return ((NativeEngine) instance).init(command, resource, lockdata);
    }

    public static String process(int command, Object data, String params) {
        NativeEngine engine = (NativeEngine) instance;
        return engine == null ? null : engine.process(command, data, params);
    }
}
