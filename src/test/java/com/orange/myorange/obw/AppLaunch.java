package com.orange.myorange.obw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import core.BaseActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start (DevMain): the launcher activity as Android starts it, then the host events given
 * in the system property app.events, separated by ";", and what comes back:
 * call:METHOD[=JSON] (the Dart side calls the plugin's channel), view:TYPE[=JSON] (it builds a
 * platform view), push=JSON (a push with this data reaches the push service), token:TOKEN (a new
 * token).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    static final String CHANNEL = "com.ml.dim.mitanix.android";

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // as Android does before the first activity: the manifest's content providers (FirebaseApp's start)
        for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity activity = controller.get();
            System.out.println("launched " + cls.getName() + " (" + context.getPackageName() + ")");
            show(activity);
            int viewId = 0;
            for (String event : System.getProperty("app.events", "").split(";")) {
                if (!event.isBlank()) play(event.trim(), (BaseActivity) activity, viewId++);
            }
        }
    }

    static void play(String event, BaseActivity activity, int viewId) throws Exception {
        System.out.println("event " + event);
        String head = event.contains("=") ? event.substring(0, event.indexOf('=')) : event;
        String json = event.contains("=") ? event.substring(event.indexOf('=') + 1) : null;
        Set<Integer> shown = notificationIds(activity);
        if (head.startsWith("call:")) {
            activity.engine.messenger.send(CHANNEL, new MethodCall(head.substring(5), json == null ? null : fromJson(json)), new MethodChannel.Result() {
                public void success(Object result) { System.out.println("  result success " + result); }
                public void error(String code, String message, Object details) { System.out.println("  result error " + code + ": " + message); }
                public void notImplemented() { System.out.println("  result notImplemented"); }
            });
        } else if (head.startsWith("view:")) {
            activity.createPlatformView(head.substring(5), viewId, json == null ? null : fromJson(json));
            shadowOf(Looper.getMainLooper()).idle();
            show(activity);
        } else if (head.equals("push") || head.startsWith("token:")) {
            FirebaseMessagingService service = pushService();
            if (head.equals("push")) {
                Bundle data = new Bundle();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) fromJson(json)).entrySet()) data.putString(e.getKey(), String.valueOf(e.getValue()));
                service.onMessageReceived(new RemoteMessage(data));
            } else {
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    public void onReceive(Context c, Intent i) { System.out.println("  broadcast " + i.getAction() + " token=" + i.getStringExtra("token")); }
                };
                LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("io.flutter.plugins.firebase.messaging.TOKEN"));
                service.onNewToken(head.substring(6));
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            }
        } else {
            System.out.println("  unknown event (call:METHOD[=JSON], view:TYPE[=JSON], push=JSON, token:TOKEN)");
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (shown.contains(System.identityHashCode(n))) continue;
            System.out.println("  notification on channel " + n.getChannelId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("  started " + started.getComponent().getClassName() + " " + started.getExtras());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(cls, started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(screen);
        }
    }

    static Set<Integer> notificationIds(Context context) {
        Set<Integer> ids = new HashSet<>();
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) ids.add(System.identityHashCode(n));
        return ids;
    }

    @SuppressWarnings("unchecked")
    static FirebaseMessagingService pushService() throws ClassNotFoundException {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName("com.orange.myorange.obw.SAMEAFirebaseMessagingService");
        return (FirebaseMessagingService) Robolectric.buildService(cls).create().get();
    }

    /** The Dart side's arguments as the standard codec gives them: maps, lists, strings, Integer/Long/Double, booleans. */
    static Object fromJson(String json) throws JSONException {
        return unwrap(new JSONArray("[" + json + "]").get(0));
    }

    static Object unwrap(Object value) throws JSONException {
        if (value instanceof JSONObject o) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, unwrap(o.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray a) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(unwrap(a.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    static void show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("screen " + activity.getClass().getName());
        dump(activity.findViewById(android.R.id.content), "  ");
    }

    static void dump(View v, String indent) {
        String text = v instanceof TextView t ? " \"" + t.getText() + "\"" : "";
        String id = v.getId() == View.NO_ID ? "" : " #" + (v.getId() >= 0x01000000
                ? v.getResources().getResourceEntryName(v.getId()) : Integer.toString(v.getId()));
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
}
