package app.mitanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import app.chat2.ChatFragment;
import app.chat2.ChatManager2;
import app.chat2.ThemeConfig;
import app.chat2.ThreadListFragment;

import chatbackend.ChatBackend;

import com.google.firebase.FirebaseApp;
import com.mitanix.dimelosdk.main.ChatActivity;
import com.mitanix.dimelosdk.main.ThreadsListActivity;
import com.orange.myorange.obw.MainActivity;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;
import java.time.Duration;

import mitanix.core.MitanixSetupHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The Flutter plugin as the engine stand-in attaches it to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HostPluginTest {
    final Application app = RuntimeEnvironment.getApplication();
    ChatBackend backend;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = ChatBackend.start();
        // The session singleton and the thread flag are static, so they are cleared here to stop
        // one test's setup from leaking into the next.
        ChatManager2.instance = null;
        ChatManager2.threadEnabled = false;
        // FirebaseApp keeps its default app for the whole process, so it is initialised only when
        // none exists yet.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
        // Building MainActivity attaches the plugin to its engine, which every test relies on.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** What the Dart side gets back from invokeMethod on the plugin's channel. */
    Object call(String method, Object arguments) {
        Object[] answer = new Object[1];
        // answer is read straight after send, so only a reply given during send is returned, and a
        // handler that replies later leaves null. Errors come back as a string starting with
        // "error: ".
        activity.engine.messenger.send("com.ml.dim.mitanix.android", new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) { answer[0] = result; }
            public void error(String code, String message, Object details) { answer[0] = "error: " + message; }
            public void notImplemented() { answer[0] = "notImplemented"; }
        });
        return answer[0];
    }

    /**
     * Returns true once any recorded request contains part. It makes up to 100 rounds; each one
     * reads the list while holding the backend's monitor, then sleeps 50 ms and advances the main
     * looper by 100 ms, so a delay such as the 500 ms registration fires within a few rounds.
     */
    boolean requested(String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (backend) {
                if (backend.requests.stream().anyMatch(r -> r.contains(part))) return true;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return false;
    }

    // the engine attaches the plugin: its channel and the "odimelo" factory, which follows the activity
    @Test
    public void pluginRegistersAndFollowsActivity() {
        // The plugin is the first one the engine registered, and its channelHandler is also the
        // object registered as the "odimelo" view factory.
        MitanixPlugin plugin = (MitanixPlugin) activity.engine.plugins.get(0);
        assertSame(plugin.channelHandler, activity.engine.platformViewRegistry.factories.get("odimelo"));
        assertTrue(activity.engine.messenger.handlers.containsKey("com.ml.dim.mitanix.android"));
        assertSame(activity, plugin.channelHandler.activity);
        // Detaching for a configuration change clears the handler's activity, and reattaching with
        // a new binding restores it.
        plugin.onDetachedFromActivityForConfigChanges();
        assertNull(plugin.channelHandler.activity);
        plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding(activity));
        assertSame(activity, plugin.channelHandler.activity);
    }

    // setup configures the session from the customer, persists it, and registers 500 ms later
    @Test
    public void setupConfiguresSession() throws Exception {
        // The customer map supplies the name, id and device token; threadEnabled false keeps the
        // session in chat mode.
        Object answer = call("setup", Map.of("customer", Map.of("userName", "Alice", "userId", "u-42", "token", "fcm-1"), "threadEnabled", false));
        assertEquals(Map.of("status", "Success"), answer);
        // Name and id are persisted in the shared preferences named after the package plus
        // .FLUTTER_MITANIX.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + ".FLUTTER_MITANIX", 0);
        assertEquals("Alice", prefs.getString("MITANIX_USER_NAME", null));
        assertEquals("u-42", prefs.getString("MITANIX_USER_ID", null));
        ChatManager2 sdk = ChatManager2.getInstance();
        assertEquals("Alice", sdk.userName);
        assertEquals("u-42", sdk.userId);
        assertEquals("fcm-1", sdk.deviceToken);
        // The id is also placed in the session's authentication info.
        assertEquals("u-42", sdk.authenticationInfo.getString("userId"));
        // Setting hostName after setup still reaches the backend because registration happens
        // later; requested then waits for the /register call.
        sdk.hostName = ChatBackend.HOST;
        assertTrue(requested("/register"));
        // Polls up to 100 times, 50 ms apart, until the chat client's state is 2, which the
        // assertion below requires.
        for (int i = 0; i < 100 && sdk.chatConfig.client.state != 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, sdk.chatConfig.client.state);
    }

    // the name falls back to the id, threads are switched on; other methods are not implemented
    @Test
    public void setupRulesAndUnknownMethod() {
        // No userName is given, so the session takes the userId u-7 as its name; threadEnabled
        // true sets both the static flag and the stored preference.
        call("setup", Map.of("customer", Map.of("userId", "u-7"), "threadEnabled", true));
        assertEquals("u-7", ChatManager2.getInstance().userName);
        assertTrue(ChatManager2.threadEnabled);
        assertTrue(app.getSharedPreferences(app.getPackageName() + ".FLUTTER_MITANIX", 0).getBoolean("MITANIX_THREAD_ENABLED", false));
        // An unknown method name yields notImplemented, and setup with an empty map replies
        // through error.
        assertEquals("notImplemented", call("foo", null));
        assertTrue(String.valueOf(call("setup", Map.of())).startsWith("error"));
    }

    // open hands the colours to the session and starts the chat, or the thread list in thread mode
    @Test
    public void openStartsChatOrThreads() {
        // Before any setup, open replies with an error whose message mentions before.
        assertTrue(String.valueOf(call("open", null)).contains("before"));
        call("setup", Map.of("customer", Map.of("userId", "u-42"), "threadEnabled", false));
        // After setup, open hands its argument map to the session listener's config and starts
        // ChatActivity with addActionBar set.
        assertEquals(Map.of("status", "Success"), call("open", Map.of("bg", "#FFFFFF")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("addActionBar", false));
        assertEquals("#FFFFFF", ChatManager2.getInstance().listener.config.get("bg"));
        // With thread mode on and no arguments, open starts ThreadsListActivity instead and leaves
        // the listener config empty.
        ChatManager2.threadEnabled = true;
        call("open", null);
        assertEquals(ThreadsListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ChatManager2.getInstance().listener.config.isEmpty());
    }

    // the "odimelo" view sets the session up and shows the styled chat in its container, placed in dp
    @Test
    public void platformViewShowsChat() {
        // Creating the view runs setup from the creation arguments; x, y and width in decoration
        // are given in dp.
        PlatformView view = activity.createPlatformView("odimelo", 1, Map.of("threadEnabled", false,
                "customer", Map.of("userName", "Alice", "userId", "u-42"),
                "decoration", Map.of("x", 16, "y", 8, "width", 300, "bg", "#112233")));
        ChatManager2.getInstance().hostName = ChatBackend.HOST;
        // Idling the main looper runs the pending main-thread work, after which the container is
        // in the activity and holds the chat fragment's view.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout container = (FrameLayout) view.getView();
        float density = app.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertSame(container, activity.findViewById(container.getId()));
        // dp values are multiplied by the display density and truncated to int: at density 2,
        // width 300 becomes 600 px and x 16 becomes a left margin of 32.
        assertEquals((int) (300 * density), params.width);
        assertEquals((int) (16 * density), params.leftMargin);
        assertEquals((int) (8 * density), params.topMargin);
        ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentById(container.getId());
        assertSame(container, chat.getView().getParent());
        // The decoration's bg colour #112233 becomes the chat style's divider colour.
        assertEquals(Color.parseColor("#112233"), chat.getStyleParams().colorDivider);
    }

    // thread mode shows the thread list 600 px wide; a bad colour is reported and the view still built
    @Test
    public void platformViewThreadsAndBadColour() {
        // Decoration has no width and a bg value that cannot be parsed, yet creating the view must
        // still succeed.
        PlatformView view = activity.createPlatformView("odimelo", 1, Map.of("threadEnabled", true,
                "customer", Map.of("userId", "u-7"), "decoration", Map.of("bg", "not-a-colour")));
        ChatManager2.getInstance().hostName = ChatBackend.HOST;
        shadowOf(Looper.getMainLooper()).idle();
        // Without a width the container is 600 px wide, and in thread mode it holds a
        // ThreadListFragment.
        assertEquals(600, view.getView().getLayoutParams().width);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(view.getView().getId()) instanceof ThreadListFragment);
        // dispose drops the view's flutterFragment reference.
        view.dispose();
        assertNull(((MitanixPlatformView) view).flutterFragment);
    }

    // two "odimelo" views shown at once each show their own chat
    @Test
    public void twoPlatformViewsShowTheirOwnChat() {
        // Both views share the same arguments and differ only in ids 1 and 2; each container must
        // end up with exactly one child, so neither chat lands in the other's container.
        Map<String, Object> args = Map.of("threadEnabled", false, "customer", Map.of("userId", "u-42"));
        FrameLayout first = (FrameLayout) activity.createPlatformView("odimelo", 1, args).getView();
        FrameLayout second = (FrameLayout) activity.createPlatformView("odimelo", 2, args).getView();
        ChatManager2.getInstance().hostName = ChatBackend.HOST;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, first.getChildCount());
        assertEquals(1, second.getChildCount());
    }

    // the colour map with its defaults, applied to a theme, whose callback then runs; a bad colour throws
    @Test
    public void customisationColours() {
        // Only bg is given, and it becomes backgroundColor; other fields such as
        // inputbarBackground keep their defaults, here #FEFEFE.
        CustomisationConfig config = MitanixSetupHelper.buildCustomisation(Map.of("bg", "#112233"));
        assertEquals("#112233", config.backgroundColor);
        assertEquals("#FEFEFE", config.inputbarBackground);
        boolean[] ran = {false};
        // The theme's callback sets ran, showing that applyColors invokes it.
        ThemeConfig theme = new ThemeConfig(() -> ran[0] = true);
        MitanixSetupHelper.applyColors(theme, config);
        // backgroundColor maps to colorDivider, while checkedIconTint gets its default #E8EE88.
        assertEquals(Color.parseColor("#112233"), theme.colorDivider);
        assertEquals(Color.parseColor("#E8EE88"), theme.checkedIconTint);
        assertTrue(ran[0]);
        // Color.parseColor rejects blue-ish with IllegalArgumentException, and applyColors lets
        // that exception through.
        assertThrows(IllegalArgumentException.class,
                () -> MitanixSetupHelper.applyColors(theme, MitanixSetupHelper.buildCustomisation(Map.of("bg", "blue-ish"))));
    }

    // log tags are cut to 23 characters below API 26; nothing is logged when the level is off
    @Test
    public void logTags() {
        // A tag is the prefix TRuntime. plus the name, and it is not cut from API 26 on.
        assertEquals("TRuntime.Uploader", MitanixSetupHelper.getLogTag("Uploader"));
        // At API 25 the tag is cut to 23 characters: the 9-character prefix leaves room for 14, so
        // ABCDEFGHIJKLMNO loses its final O.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            assertEquals("TRuntime.ABCDEFGHIJKLMN", MitanixSetupHelper.getLogTag("ABCDEFGHIJKLMNO"));
        } finally {
            // SDK_INT is set back to 35 so later tests do not run as API 25.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // With the tag loggable only at ERROR, logDebug writes nothing; at DEBUG the formatted
        // message "sent x" appears.
        ShadowLog.setLoggable("TRuntime.Uploader", Log.ERROR);
        MitanixSetupHelper.logDebug("Uploader", "sent %s", "x");
        assertFalse(ShadowLog.getLogsForTag("TRuntime.Uploader").stream().anyMatch(l -> l.msg.equals("sent x")));
        ShadowLog.setLoggable("TRuntime.Uploader", Log.DEBUG);
        MitanixSetupHelper.logDebug("Uploader", "sent %s", "x");
        assertTrue(ShadowLog.getLogsForTag("TRuntime.Uploader").stream().anyMatch(l -> l.msg.equals("sent x")));
    }
}
