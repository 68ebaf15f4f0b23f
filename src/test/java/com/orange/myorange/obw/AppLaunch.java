package com.orange.myorange.obw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.RemoteInput;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.WindowManagerGlobal;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;

import chatbackend.ChatBackend;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.UUID;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import core.BaseActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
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
 * token); what a user does on the top screen, its dialogs and popups included: type:VIEW=TEXT,
 * tap:VIEW[#N], longtap:VIEW[#N], back, notification:tap, notification:reply=TEXT; the system:
 * pick:FILE (the picker or camera the app started answers with that file), gallery:FILE (the
 * media store gets that picture), network:down, network:up (the device's network, and the system's
 * connectivity broadcast); the server: agent:TEXT[@THREAD] or agent=JSON[@THREAD] (the chat
 * backend stores an agent's message, its text or the message as /messages gives it, and pushes
 * it), server:settings=JSON (what it answers at registration from then on), server:fail=STATUS (it
 * answers its next request with that HTTP status). Each permission request that the app makes is
 * printed.
 * The chat backend stand-in runs beside the app, and the chat host that the app builds from its
 * manifest's domain is routed to it, as a hosts entry would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    static final String CHANNEL = "com.ml.dim.mitanix.android";
    static ChatBackend backend;
    /** the app's screens, the top one last */
    static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** the screen that started each screen for a result */
    static final Map<Activity, Activity> starters = new HashMap<>();
    /** the picker, camera or permission request the app started last, and who started it */
    static Intent systemRequest;
    static Activity systemStarter;
    /** the permission requests printed */
    static final Set<ShadowActivity.PermissionsRequest> permissionRequests = Collections.newSetFromMap(new IdentityHashMap<>());
    /** the device's network (Robolectric's default: connected) */
    static NetworkInfo network;
    /** the notifications in the order they were posted, as tag/id keys */
    static final List<String> posted = new ArrayList<>();

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        backend = ChatBackend.start();
        // the host that the chat client builds from the manifest's domain, routed to the backend
        Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        ChatBackend.route(meta.getString("flutter.mitanix.domain") + ".chat.example");
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        // the device has a camera and its app
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera2";
        camera.activityInfo.name = "com.android.camera.CaptureActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // the system's MIME types (Robolectric's table starts empty)
        for (String[] type : new String[][]{{"pdf", "application/pdf"}, {"txt", "text/plain"}, {"png", "image/png"}, {"jpg", "image/jpeg"},
                {"jpeg", "image/jpeg"}, {"gif", "image/gif"}, {"mp4", "video/mp4"}, {"doc", "application/msword"}}) {
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(type[0], type[1]);
        }
        // as Android does before the first activity: the manifest's content providers (FirebaseApp's start)
        for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        System.out.println("launched " + cls.getName() + " (" + context.getPackageName() + ")");
        show(activity);
        int viewId = 0;
        for (String event : System.getProperty("app.events", "").split(";")) {
            if (event.isBlank()) continue;
            try {
                play(event.trim(), (BaseActivity) activity, viewId++);
            } catch (Exception e) {
                // what the code throws for this event
                System.out.println("  failed: " + e);
            }
        }
    }

    static void play(String event, BaseActivity activity, int viewId) throws Exception {
        System.out.println("event " + event);
        String head = event.contains("=") ? event.substring(0, event.indexOf('=')) : event;
        String json = event.contains("=") ? event.substring(event.indexOf('=') + 1) : null;
        Set<Integer> shown = notificationIds(activity);
        int seen = backend.requests.size();
        int seenBodies = backend.bodies.size();
        if (head.startsWith("call:")) {
            activity.engine.messenger.send(CHANNEL, new MethodCall(head.substring(5), json == null ? null : fromJson(json)), new MethodChannel.Result() {
                public void success(Object result) { System.out.println("  result success " + result); }
                public void error(String code, String message, Object details) { System.out.println("  result error " + code + ": " + message); }
                public void notImplemented() { System.out.println("  result notImplemented"); }
            });
        } else if (head.startsWith("view:")) {
            activity.createPlatformView(head.substring(5), viewId, json == null ? null : fromJson(json));
        } else if (head.equals("push") || head.startsWith("token:")) {
            FirebaseMessagingService service = pushService();
            if (head.equals("push")) {
                service.onMessageReceived(push((Map<String, Object>) fromJson(json)));
            } else {
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    public void onReceive(Context c, Intent i) { System.out.println("  broadcast " + i.getAction() + " token=" + i.getStringExtra("token")); }
                };
                LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("io.flutter.plugins.firebase.messaging.TOKEN"));
                service.onNewToken(head.substring(6));
                shadowOf(Looper.getMainLooper()).idle();
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            }
        } else if (head.startsWith("type:")) {
            ((TextView) find(head.substring(5))).setText(json == null ? "" : json);
        } else if (head.startsWith("tap:permission_")) {
            answerPermissions(head.equals("tap:permission_allow_button"));
        } else if (head.startsWith("tap:")) {
            click(find(head.substring(4)));
        } else if (head.startsWith("longtap:")) {
            View view = find(head.substring(8));
            while (!view.isLongClickable() && view.getParent() instanceof View parent) view = parent;
            view.performLongClick();
        } else if (head.equals("back")) {
            back();
        } else if (head.equals("notification:tap") || head.equals("notification:reply")) {
            tapNotification(activity, head.equals("notification:reply") ? (json == null ? "" : json) : null);
        } else if (head.startsWith("pick:")) {
            pick(new File(event.substring(5).trim()));
        } else if (head.startsWith("gallery:")) {
            File file = new File(event.substring(8).trim());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            System.out.println("  media store: " + activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) + " " + file.getName());
        } else if (head.equals("network:down") || head.equals("network:up")) {
            network(activity, head.equals("network:up"));
        } else if (head.equals("agent")) {
            int end = json.lastIndexOf('}') + 1;
            String thread = json.startsWith("@", end) ? json.substring(end + 1) : null;
            JSONObject message = backend.addAgentMessage(new JSONObject(json.substring(0, end)), thread);
            pushService().onMessageReceived(push(backend.push(message)));
        } else if (head.startsWith("agent:")) {
            String text = event.substring(6);
            String thread = text.contains("@") ? text.substring(text.lastIndexOf('@') + 1) : null;
            JSONObject message = backend.addAgentMessage(UUID.randomUUID().toString(), thread == null ? text : text.substring(0, text.lastIndexOf('@')), thread);
            pushService().onMessageReceived(push(backend.push(message)));
        } else if (head.equals("server:fail")) {
            backend.failNext = Integer.parseInt(json);
        } else if (head.equals("server:settings")) {
            backend.settings(new JSONObject(json));
        } else {
            System.out.println("  unknown event (call:METHOD[=JSON], view:TYPE[=JSON], push=JSON, token:TOKEN, type:VIEW=TEXT, tap:VIEW[#N],"
                    + " longtap:VIEW[#N], back, notification:tap, notification:reply=TEXT, pick:FILE, gallery:FILE, network:down, network:up,"
                    + " agent:TEXT[@THREAD], agent=JSON[@THREAD], server:settings=JSON, server:fail=STATUS)");
        }
        settle();
        printRequests(seen, seenBodies);
        if (head.equals("push") && notificationIds(activity).equals(shown)) System.out.println("  no notification posted");
        for (StatusBarNotification s : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = s.getNotification();
            if (shown.contains(System.identityHashCode(n))) continue;
            posted.remove(s.getTag() + "/" + s.getId());
            posted.add(s.getTag() + "/" + s.getId());
            System.out.println("  notification on channel " + n.getChannelId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        showTop();
    }

    /** Lets the app's network calls and main-thread work finish, with a second of the app's clock, and runs the screens it starts or finishes. */
    static void settle() throws Exception {
        do {
            waitForWork();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitForWork();
        } while (screensChanged());
    }

    /** Runs the main thread until it is idle and the backend has received nothing new for a quarter of a second. */
    static void waitForWork() throws InterruptedException {
        for (int i = 0, quiet = 0; i < 400 && quiet < 5; i++) {
            int before = backend.requests.size();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && backend.requests.size() == before ? quiet + 1 : 0;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests the backend received since the event: method, path, a sent message's text and file names, an answer's rating. */
    static void printRequests(int from, int bodyFrom) {
        synchronized (backend) {
            for (int i = from, b = bodyFrom; i < backend.requests.size(); i++) {
                String request = backend.requests.get(i);
                String detail = "";
                if (request.startsWith("POST /api/1.0/register") || request.startsWith("POST /api/1.0/mark_messages")) {
                    b++;
                } else if (request.endsWith("/submit_answer_feedback")) {
                    detail = " rating=" + backend.feedback.get(request.substring(request.indexOf("/messages/") + 10, request.lastIndexOf('/')));
                } else if (request.startsWith("POST /api/1.0/messages") && b < backend.bodies.size()) {
                    JSONObject message = backend.bodies.get(b++);
                    detail = message.optString("text").isEmpty() ? "" : " text=\"" + message.optString("text") + "\"";
                    JSONArray files = null;
                    for (JSONObject stored : backend.messages) if (stored.optString("uuid").equals(message.optString("uuid"))) files = stored.optJSONArray("attachments");
                    for (int f = 0; files != null && f < files.length(); f++) detail += " file=" + files.optJSONObject(f).optString("filename");
                }
                System.out.println("  request " + request.replaceAll("jwt=[^&]+", "jwt=...") + detail);
            }
        }
    }

    static Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** Starts the screens that the app asked for (the system's pickers wait for pick:) and closes the finished ones, handing their result back. */
    @SuppressWarnings("unchecked")
    static boolean screensChanged() throws Exception {
        boolean changed = false;
        Set<Intent.FilterComparison> forResult = new HashSet<>();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) forResult.add(new Intent.FilterComparison(r.intent));
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            changed = true;
            if (started.getComponent() == null || !started.getComponent().getPackageName().equals(top().getPackageName())) {
                // a system screen: a picker, the camera, a permission request, a viewer
                String[] asked = started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                System.out.println("  started " + started + (asked == null ? "" : " " + Arrays.toString(asked)));
                if (asked != null) permissionRequests.add(shadowOf(top()).getLastRequestedPermission());
                systemRequest = started;
                systemStarter = top();
                continue;
            }
            System.out.println("  started " + started.getComponent().getClassName() + " " + started.getExtras());
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            int at = screens.size() - 1;
            while (at >= 0 && screens.get(at).get().getClass() != cls) at--;
            if (at >= 0 && (started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // the screen is on the stack: the ones above it close and it gets the intent
                while (screens.size() > at + 1) close(screens.size() - 1);
                screens.get(at).newIntent(started);
                continue;
            }
            Activity below = top();
            screens.get(screens.size() - 1).pause();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, started).setup();
            screens.get(screens.size() - 1).stop();
            screens.add(screen);
            if (forResult.contains(new Intent.FilterComparison(started))) starters.put(screen.get(), below);
        }
        for (ActivityController<? extends Activity> screen : screens) {
            // a request that opened no dialog: Android cancels it while an earlier one of the screen is unanswered
            ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
            if (asked == null || !permissionRequests.add(asked)) continue;
            System.out.println("  permission request " + Arrays.toString(asked.requestedPermissions) + " cancelled (an earlier request of this screen is unanswered)");
        }
        for (int i = screens.size() - 1; i > 0; i--) {
            if (!screens.get(i).get().isFinishing()) continue;
            changed = true;
            close(i);
        }
        return changed;
    }

    /** Closes screen i as Android does; the screen below comes back if it was on top; a result goes to the screen that asked for it. */
    static void close(int i) {
        ActivityController<? extends Activity> screen = screens.remove(i);
        Activity activity = screen.get();
        System.out.println("  finished " + activity.getClass().getName());
        if (i == screens.size()) {
            screen.pause();
            screens.get(i - 1).restart().resume();
            screen.stop();
        }
        screen.destroy();
        Activity starter = starters.remove(activity);
        if (starter != null) {
            shadowOf(starter).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
    }

    /** The user answers the system's permission dialog (its buttons permission_allow_button, permission_deny_button). */
    static void answerPermissions(boolean allow) {
        if (systemRequest == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(systemRequest.getAction())) {
            System.out.println("  no permission dialog is open");
            return;
        }
        String[] names = systemRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        Intent request = systemRequest;
        systemRequest = null;
        shadowOf(systemStarter).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** The system's picker or camera answers the app with this file. */
    static void pick(File file) throws Exception {
        if (systemRequest == null) {
            System.out.println("  no picker or camera is open");
            return;
        }
        Intent request = systemRequest;
        systemRequest = null;
        Intent result = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            // the camera writes its picture where the app asked
            try (OutputStream out = systemStarter.getContentResolver().openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
                Files.copy(file.toPath(), out);
            }
        } else {
            result.setData(PickedFiles.uri(file));
        }
        shadowOf(systemStarter).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** The device's network goes down or comes back, and the system broadcasts the change (a sticky broadcast, as Android's). */
    static void network(Context context, boolean up) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        if (network == null) network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(up ? network : null);
        ChatBackend.offline = !up;
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, network.getType());
        if (!up) change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        context.sendStickyBroadcast(change);
    }

    /** The user taps the last notification, or answers from its reply action. */
    static void tapNotification(Context context, String reply) throws Exception {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        StatusBarNotification last = null;
        for (StatusBarNotification s : manager.getActiveNotifications()) {
            if (posted.indexOf(s.getTag() + "/" + s.getId()) >= (last == null ? 0 : posted.indexOf(last.getTag() + "/" + last.getId()))) last = s;
        }
        if (last == null) {
            System.out.println("  no notification");
            return;
        }
        Notification n = last.getNotification();
        if (reply == null) {
            n.contentIntent.send();
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(last.getTag(), last.getId());
            return;
        }
        for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
            if (action.getRemoteInputs() == null) continue;
            Bundle results = new Bundle();
            for (RemoteInput input : action.getRemoteInputs()) results.putCharSequence(input.getResultKey(), reply);
            Intent answer = new Intent();
            RemoteInput.addResultsToIntent(action.getRemoteInputs(), answer, results);
            action.actionIntent.send(context, 0, answer);
            return;
        }
        System.out.println("  the notification has no reply action");
    }

    /** Back: on a dialog or popup on top it goes to that window, else to the top screen. */
    static void back() {
        List<View> windows = windows();
        View root = windows.get(windows.size() - 1);
        if (root == top().getWindow().getDecorView()) {
            top().onBackPressed();
            return;
        }
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A click as the user's tap gives it: on the view or the nearest one that takes clicks, or on its row in a list. */
    static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View parent ? parent : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView<?> list) {
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** The windows shown, the bottom one first: the top screen and the dialogs and popups above it. */
    static List<View> windows() {
        List<View> windows = new ArrayList<>();
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            boolean covered = false;
            for (ActivityController<? extends Activity> s : screens) covered |= s.get() != top() && s.get().getWindow().peekDecorView() == root;
            if (!covered && root.getVisibility() == View.VISIBLE && (root.getContext() instanceof Activity a ? !a.isDestroyed() : true)) windows.add(root);
        }
        if (windows.isEmpty() || !windows.contains(top().getWindow().getDecorView())) windows.add(0, top().getWindow().getDecorView());
        return windows;
    }

    /**
     * VIEW or VIEW#N: the N-th shown view (from 1) with that resource id name, in the top-most window that has one;
     * "TEXT" or "TEXT"#N: one that shows that text (a button the app builds without an id).
     */
    static View find(String spec) {
        int hash = spec.indexOf('#', spec.startsWith("\"") ? spec.lastIndexOf('"') + 1 : 0);
        String name = hash >= 0 ? spec.substring(0, hash) : spec;
        int n = hash >= 0 ? Integer.parseInt(spec.substring(hash + 1)) : 1;
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            List<View> found = new ArrayList<>();
            collect(windows.get(w), name, found);
            if (found.size() >= n) return found.get(n - 1);
            if (!found.isEmpty()) throw new IllegalArgumentException("only " + found.size() + " views " + name + " on the screen");
        }
        throw new IllegalArgumentException("no view " + name + " on the screen");
    }

    static void collect(View v, String name, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (name.equals(idName(v)) || v instanceof TextView t && name.equals("\"" + t.getText() + "\"")) found.add(v);
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), name, found);
    }

    static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getId() >= 0x01000000 ? v.getResources().getResourceEntryName(v.getId()) : Integer.toString(v.getId());
        } catch (RuntimeException e) {
            return Integer.toString(v.getId());
        }
    }

    /** The top screen and the dialogs and popups above it. */
    static void showTop() {
        Activity top = top();
        show(top);
        for (View root : windows()) {
            if (root == top.getWindow().getDecorView()) continue;
            System.out.println("window " + root.getClass().getSimpleName());
            dump(root, "  ");
        }
    }

    /** The system's document provider: a picked file of this machine, by its path. */
    public static final class PickedFiles extends ContentProvider {
        static final String AUTHORITY = "com.android.externalstorage.documents";

        static Uri uri(File file) {
            return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) {
            String type = URLConnection.guessContentTypeFromName(uri.getPath());
            return type != null ? type : "application/octet-stream";
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = new File(uri.getPath());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The device's media store of pictures (content://media/external/images/media): what gallery: adds, and the app inserts. */
    public static final class MediaImages extends ContentProvider {
        static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE};
        /** the rows, the oldest first */
        final List<ContentValues> rows = new ArrayList<>();

        ContentValues row(Uri uri) {
            for (ContentValues row : rows) if (String.valueOf(row.get(MediaStore.Images.Media._ID)).equals(uri.getLastPathSegment())) return row;
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) {
            ContentValues row = row(uri);
            return row == null ? null : row.getAsString(MediaStore.Images.Media.MIME_TYPE);
        }
        /** one picture by its uri, or all of them, the newest first */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
            ContentValues one = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? null : row(uri);
            for (int i = rows.size() - 1; i >= 0; i--) {
                ContentValues row = rows.get(i);
                if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && row != one) continue;
                MatrixCursor.RowBuilder values = cursor.newRow();
                for (String column : cursor.getColumnNames()) values.add(row.get(column));
            }
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            ContentValues row = row(uri);
            if (row == null) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.Images.Media.DATA)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            row.put(MediaStore.Images.Media._ID, rows.size() + 1);
            row.put(MediaStore.Images.Media.SIZE, new File(values.getAsString(MediaStore.Images.Media.DATA)).length());
            rows.add(row);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
        }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static Set<Integer> notificationIds(Context context) {
        Set<Integer> ids = new HashSet<>();
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) ids.add(System.identityHashCode(n));
        return ids;
    }

    static FirebaseMessagingService pushService() {
        return Robolectric.buildService(SAMEAFirebaseMessagingService.class).create().get();
    }

    /** A push with this data, as Firebase hands it to the push service. */
    static RemoteMessage push(Map<String, ?> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> e : data.entrySet()) bundle.putString(e.getKey(), String.valueOf(e.getValue()));
        return new RemoteMessage(bundle);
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
        String id = v.getId() == View.NO_ID ? "" : " #" + idName(v);
        String hidden = v.getVisibility() == View.GONE ? " (gone)" : v.getVisibility() == View.INVISIBLE ? " (invisible)" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + hidden);
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
}
