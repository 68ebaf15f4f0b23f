package mitanix.core;

import android.util.Log;

import app.chat2.ChatManager2;

/**
 * The chat SDK's log: debug lines only when the session is in debug mode, errors always.
 */
public final class B1_2 {
    private B1_2() {}

    public static void b(String message) {
        if (ChatManager2.instance != null && ChatManager2.instance.debug) {
            Log.d("Mitanix", String.valueOf(message));
        }
    }

    public static void a(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
