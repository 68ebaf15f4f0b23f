package com.google.android.gms.internal.measurement;

import android.util.Log;

import app.chat2.ChatManager2;

/**
 * The chat SDK's log, which R8 moved into this package: debug lines only when the session is in
 * debug mode, errors always. (With the document reader in the build, R8's class here also holds the
 * reader's request builder: see README, "Not yet in the build".)
 */
public final class B1_2 {
    private B1_2() {
    }

    public static void b(String message) {
        if (ChatManager2.instance != null && ChatManager2.instance.debug) {
            Log.d("Mitanix", String.valueOf(message));
        }
    }

    public static void a(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
