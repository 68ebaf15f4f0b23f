/*
 * Calls the Firebase messaging service directly with hand-built remote messages and checks three
 * things: what it posts itself, what it hands to Batch, and what it does with a new token. Each
 * test starts from the same state: the chat manager is reset, Batch's displayed list is emptied,
 * Firebase is initialised, a chat user is stored in preferences, and a service is freshly created.
 * Notifications are read back from Robolectric's notification manager only after the main looper
 * has been drained, so anything queued on it has run.
 */
package com.orange.myorange.obw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat2.ChatManager2;

import chatbackend.ChatBackend;

import com.batch.android.Batch;
import com.mitanix.dimelosdk.main.ThreadsListActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push service as Firebase calls it. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    SAMEAFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        ChatBackend.start();
        // These statics survive from one test to the next in the same JVM. Without this reset,
        // counts such as the four Batch hand-offs would include pushes sent by earlier tests.
        ChatManager2.instance = null;
        ChatManager2.threadEnabled = false;
        Batch.Push.displayed.clear();
        // Firebase is initialised only when no app exists yet, so the setUp of a later test does
        // not initialise it a second time.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
        // The chat user is stored in this preferences file, and the first test expects its id
        // "u-42" to end up on the chat manager.
        app.getSharedPreferences(app.getPackageName() + ".FLUTTER_MITANIX", 0).edit()
                .putString("MITANIX_USER_NAME", "Alice").putString("MITANIX_USER_ID", "u-42").commit();
        // The service is built through its lifecycle, so create() runs before any
        // onMessageReceived call.
        service = Robolectric.buildService(SAMEAFirebaseMessagingService.class).create().get();
    }

    /**
     * Puts the arguments into the message data as alternating keys and values, e.g.
     * push("mitanix", "2") gives {mitanix=2}. The arguments must come in pairs, since an odd count
     * throws ArrayIndexOutOfBoundsException at keyValues[i + 1].
     */
    static RemoteMessage push(String... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(data);
    }

    /**
     * Drains the main looper, then looks up the untagged notification with this id. The result is
     * null when nothing was posted under that id.
     */
    Notification notification(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    // a version-2 chat push is posted as notification 5347 on channel 5350, with inline reply when interactive
    @Test
    public void chatPushIsNotified() {
        service.onMessageReceived(push("mitanix", "2", "t", "m", "uuid", "m-1", "s", "a", "alert", "Hello from agent", "category", "interactive"));
        Notification posted = notification(5347);
        assertNotNull(posted);
        assertEquals("5350", posted.getChannelId());
        assertEquals("Hello from agent", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(ChatManager2.getInstance().replyEnabled);
        assertEquals("u-42", ChatManager2.getInstance().userId);
        // A chat push is handled by the service alone and is not also passed to Batch.
        assertTrue(Batch.Push.displayed.isEmpty());
    }

    // version 1 needs its appdata; other pushes (none, no appdata, version 3, not a number) go to Batch, once each
    @Test
    public void otherPushesGoToBatch() {
        // In version 1 the chat fields travel as JSON inside "appdata" rather than as top-level
        // data keys.
        service.onMessageReceived(push("mitanix", "1", "appdata", "{\"t\":\"m\",\"uuid\":\"m-2\",\"s\":\"a\",\"mitanix\":\"1\"}", "alert", "Hi"));
        assertEquals("Hi", notification(5347).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        service.onMessageReceived(push());
        service.onMessageReceived(push("mitanix", "1"));
        service.onMessageReceived(push("mitanix", "3", "title", "Offers", "msg", "Your weekly bonus"));
        service.onMessageReceived(push("mitanix", "yes"));
        // Four hand-offs: the empty push, version 1 without appdata, version 3, and the
        // non-numeric "yes". The version-1 push that carried appdata went to the chat instead.
        assertEquals(4, Batch.Push.displayed.size());
        // the chat's and Batch's with text: the three with no text show nothing
        assertEquals(2, shadowOf(app.getSystemService(NotificationManager.class)).size());
        // Batch's notification is found by tag "batch" and id 3, apart from the chat's untagged
        // 5347.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("batch", 3);
        assertEquals("Your weekly bonus", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // a new token becomes the session's device token and is broadcast for the messaging plugin
    @Test
    public void newTokenIsStoredAndBroadcast() {
        // The chat manager is set up first because the stored token is then read back from its
        // instance.
        ChatManager2.setup(app);
        // This one-element array lets the anonymous receiver pass the token back to the test.
        String[] broadcast = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { broadcast[0] = intent.getStringExtra("token"); }
        }, new IntentFilter("io.flutter.plugins.firebase.messaging.TOKEN"));
        service.onNewToken("tok-123");
        // Local broadcasts are delivered through the main looper, so the looper is drained before
        // the receiver's value is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tok-123", ChatManager2.getInstance().deviceToken);
        assertEquals("tok-123", broadcast[0]);
        assertThrows(NullPointerException.class, () -> service.onNewToken(null));
    }

    // the notification's tap opens the launcher screen when the chat declares no parent,
    // else the parent stack topped by the thread list with the session extras
    @Test
    public void notificationTapTarget() throws Exception {
        service.onMessageReceived(push("mitanix", "2", "t", "m", "uuid", "m-1", "alert", "Hi"));
        // These are the intents packed into the tap's PendingIntent. A single intent means a plain
        // launch with no back stack.
        Intent[] tap = shadowOf(notification(5347).contentIntent).getSavedIntents();
        assertEquals(1, tap.length);
        assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
        // Both flags must be set, so the masked value is compared whole rather than testing either
        // bit alone.
        int top = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(top, tap[0].getFlags() & top);

        android.content.pm.PackageManager pm = app.getPackageManager();
        android.content.pm.ActivityInfo info = pm.getActivityInfo(new android.content.ComponentName(app, ThreadsListActivity.class), 0);
        info.parentActivityName = MainActivity.class.getName();
        // Making MainActivity the thread list's parent in the shadow package manager is what turns
        // the tap target into a two-intent stack.
        shadowOf(pm).addOrUpdateActivity(info);
        // Once this flag is saved, the thread list intent is expected to carry rc_threadEnabled
        // set to true.
        app.getSharedPreferences(app.getPackageName() + ".FLUTTER_MITANIX", 0).edit().putBoolean("MITANIX_THREAD_ENABLED", true).commit();
        service.onMessageReceived(push("mitanix", "2", "t", "m", "uuid", "m-2", "alert", "Hi"));
        tap = shadowOf(notification(5347).contentIntent).getSavedIntents();
        assertEquals(2, tap.length);
        assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
        // The parent at the bottom of the stack carries FLAG_ACTIVITY_CLEAR_TASK, so the tap
        // replaces the current task.
        assertTrue((tap[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(ThreadsListActivity.class.getName(), tap[1].getComponent().getClassName());
        assertTrue(tap[1].getBooleanExtra("rc_threadEnabled", false));
        // Switches the shared static flag back off so it does not outlive this test.
        ChatManager2.threadEnabled = false;
    }
}
