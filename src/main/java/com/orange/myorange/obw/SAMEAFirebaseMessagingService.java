/*
 * Receives Firebase Cloud Messaging pushes and new tokens. Each message first configures Mitanix
 * from preferences, then its data payload is copied into a Bundle and routed by its numeric
 * "mitanix" field: version 2 goes to ChatManager2, and version 1 only when its "appdata" JSON
 * parses and gives a version below 2. A message the chat code does not report as handled falls
 * back to Batch's display, and so does any message without data. New tokens go to an existing chat
 * manager and out as a local broadcast.
 */
package com.orange.myorange.obw;

import media.queue.ContentHolder;

import kotlin.Pair;

import app.chat2.ChatManager2;

import kotlin.collections.MapsKt;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.batch.android.Batch;
import com.mitanix.dimelosdk.main.ChatActivity;
import com.mitanix.dimelosdk.main.ThreadsListActivity;
import com.google.android.gms.internal.measurement.B1_2;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import mitanix.core.MitanixSetupHelper;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.messaging.RemoteMessage;

import kotlin.jvm.internal.Intrinsics;

public final class SAMEAFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        Log.i("SAMEAFCM", "onMessageReceived:: "+message);


        // Stays false unless ChatManager2.handleNotification returns true, and that decides
        // between the chat code and Batch at the end.
        boolean didHandleNotification = false;
        Map map = message.getData();

        // The file name is the package name plus ".FLUTTER_MITANIX". Missing keys give a null name
        // and id, and threads stay disabled.
        String prefFile = getPackageName() + ".FLUTTER_MITANIX";
        Log.i("SAMEAFCM", "Pref name: " + prefFile);
        SharedPreferences prefs = getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        String userNameKey = "MITANIX_USER_NAME";
        String userIdKey = "MITANIX_USER_ID";
        String enableThreadKey = "MITANIX_THREAD_ENABLED";
        String userName = prefs.getString(userNameKey, null);
        String userId = prefs.getString(userIdKey, null);
        boolean enableThread = prefs.getBoolean(enableThreadKey, false);
        Map userInfoMap = MapsKt.mapOf(new Pair("userName", userName), new Pair("userId", userId));
        
        // Runs for every message, before the empty-payload check, so Mitanix is configured even for
        // pushes it won't handle.
        MitanixSetupHelper.setupMitanix(this, userInfoMap, enableThread);

        // A push with no data payload never reaches the chat code and is shown by Batch as it is.
        if (map == null || map.isEmpty()) {
            Batch.Push.displayNotification(this, message);
            return;
        }
        // Copies each data entry into a Bundle by key, casting keys and values to String, because
        // the chat code below reads the payload from a Bundle.
        Bundle bundle = new Bundle();
        Set keySet = map.keySet();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            bundle.putString((String) next, (String) map.get(next));
        }
        // "mitanix" is compared as a number, so "2" and "2.0" both match. Only versions 1 and 2
        // reach the chat code.
        if (bundle.containsKey("mitanix") && (
                parseMitanix(bundle.getString("mitanix")) == 1 || parseMitanix(
                        bundle.getString("mitanix")
                ) == 2)) {
            // Parsing cannot throw here because parseMitanix already returned 1 or 2. Version 2
            // always passes; version 1 also needs an "appdata" entry, so a payload of only
            // "mitanix"="1" goes on to Batch.
            if (Double.valueOf(bundle.getString("mitanix")) != 1 || bundle.containsKey("appdata")) {
                // setup is called only when no static instance exists yet, so an existing chat
                // manager is reused.
                if (ChatManager2.instance == null) {
                    ChatManager2.setup(this);
                }
                ContentHolder notificationTarget = new ContentHolder(7, false);
                // The opening target is the thread list when threads are enabled, and the single
                // chat screen otherwise.
                notificationTarget.value = ChatManager2.threadEnabled ? ThreadsListActivity.class : ChatActivity.class;
                ChatManager2 chatManager2 = ChatManager2.instance;
                B1_2.b("Mitanix.consumeNotification entry point");

                if (bundle.containsKey("mitanix") && bundle.getString("mitanix") != null) {
                    if (Double.valueOf(bundle.getString("mitanix")) == 2) {
                        // Replies are enabled only for category "interactive"; a missing category
                        // gives false.
                        chatManager2.replyEnabled = bundle.containsKey("category")
                                ? bundle.getString("category").equals("interactive") : false;
                        String mitanixValue = bundle.getString("mitanix");
                        if (mitanixValue != null && Double.valueOf(mitanixValue) <= 2.999999) {
                            didHandleNotification = chatManager2.handleNotification(null, bundle, this, notificationTarget);
                        }
                    } else {
                        // Version 1 path: the raw appdata string is parsed here and also passed on
                        // to handleNotification.
                        String apptree = bundle.getString("appdata");
                        boolean supportedVersion = false;
                        try {
                            // Bad JSON or a non-numeric "mitanix" is logged and leaves
                            // supportedVersion false, so Batch shows the message instead.
                            JSONObject appData = new JSONObject(apptree);
                            chatManager2.replyEnabled = bundle.getString("category", "").equals("interactive");

                            if (bundle.containsKey("mitanix") || appData.has("mitanix")) {
                                String mitanixValue;
                                // A top-level value wins over one inside appdata. For example
                                // "1.0" gives 1.0 <= 1.999999, so supportedVersion becomes true.
                                if (bundle.containsKey("mitanix")) {
                                    mitanixValue = bundle.getString("mitanix");
                                } else {
                                    mitanixValue = appData.getString("mitanix");
                                }
                                if (mitanixValue != null && Double.valueOf(mitanixValue) <= 1.999999) {
                                    supportedVersion = true;
                                }
                            }
                        } catch (JSONException | NumberFormatException e) {
                            B1_2.b(e.getLocalizedMessage());
                        }
                        if (supportedVersion) {
                            didHandleNotification = chatManager2.handleNotification(apptree, bundle, this, notificationTarget);
                        }
                    }
                }
            }
        }
        // The chat code handled the push, so Batch must not show it again.
        if (didHandleNotification) {
            return;
        }

        Batch.Push.displayNotification(this, message);
    }

    /**
     * Maps a non-numeric value to NaN, which equals no number, so "abc" fails both the == 1 and ==
     * 2 tests instead of throwing.
     */
    private static double parseMitanix(String value) {
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    public final void onNewToken(String token) {
        // Throws NullPointerException on a null token, as Kotlin expects for a non-null parameter.
        Intrinsics.checkNotNullParameter(token, "token");
        Log.i("SAMEAFCM", "onNewToken " + token);

        // The token goes only to a chat manager that already exists; none is created here.
        if(ChatManager2.instance != null) {
            ChatManager2.getInstance().setApiKey(token);
        }


        // Sends the token by local broadcast to in-process receivers registered for this action
        // string.
        Intent intent = new Intent("io.flutter.plugins.firebase.messaging.TOKEN");
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

    }
}
