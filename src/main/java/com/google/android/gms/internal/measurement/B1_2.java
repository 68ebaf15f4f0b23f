package com.google.android.gms.internal.measurement;

import android.util.Log;

import app.chat2.ChatManager2;

/**
 * The chat SDK's log (R8 moved it into this package): debug lines only when the session is in debug
 * mode, errors always. The reader's request builder of the same name (its c(..) and fields b, c, d)
 * is the same class, written in the reader's branch: the two join when the branches merge.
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
