/*
 * Starts the SDK's activities and broadcast receivers under Robolectric against a ChatBackend
 * started fresh for each test, then checks what they show, store and send. Each test first calls
 * session to configure a new ChatManager2 singleton pointed at the backend, because the screens
 * and receivers read that instance. waitFor waits for work done on the client's own threads and
 * also advances the main looper's clock. requested searches the backend's recorded request lines
 * for a fragment. reply builds an inline-reply intent, and texts reads back the stored message
 * texts of the latest page.
 */
package com.mitanix.dimelosdk.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.RemoteInput;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import app.chat.ChatMessage;
import app.chat.MessageBuffer;
import app.chat2.ChatSession;
import app.chat2.ChatFragment;
import app.chat2.ChatManager2;
import app.chat2.ThreadListFragment;

import chatbackend.ChatBackend;

import com.mitanix.dimelosdk.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/** The SDK's screens and receivers as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class HostScreensTest {
    /**
     * The Robolectric application, used as the context for the SDK, the intents and the package
     * manager shadow.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recreated in setUp; tests read its requests list and put the files it serves in its files
     * map.
     */
    ChatBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = ChatBackend.start();
        // Drops the previous test's singleton, so getOrInit in session builds a new manager with
        // this test's configuration.
        ChatManager2.instance = null;
        // the file provider keeps its roots per authority, and each test has its own data folder
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Configures the shared manager with the backend's host, user "u-42" and name "Alice"; the
     * threads flag, the last argument, is true only in the thread list test.
     */
    ChatManager2 session(boolean threads) {
        ChatManager2 sdk = ChatManager2.getOrInit(app);
        sdk.configure("key", "", false, "00112233", "", ChatBackend.HOST, null, null, "u-42", "Alice", null, null, threads);
        return sdk;
    }

    /** Waits for the client's requests (on its own threads) and the main looper's delayed tasks. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds of a 50 ms real sleep plus 100 ms of looper clock, so a
        // condition that is never met gives up after about 5 s of real time and 10 s of app clock.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks once more, so a condition met during the last round still returns true.
        return done.getAsBoolean();
    }

    boolean requested(String part) throws InterruptedException {
        return waitFor(() -> {
            // The request list is read under the backend's lock, because requests are appended
            // from the client's threads.
            synchronized (backend) {
                return backend.requests.stream().anyMatch(r -> r.contains(part));
            }
        });
    }

    // the chat screen, opened from a notification's session extras, holds the chat fragment and counts itself
    @Test
    public void chatScreenFromSessionExtras() {
        session(false);
        Intent intent = ChatManager2.putSessionExtras(new Intent(app, ChatActivity.class)).putExtra("addActionBar", false);
        // Other tests may leave instances counted, so the count is compared with its value before
        // this screen opens.
        int before = ChatActivity.activeInstances.get();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity activity = controller.get();
        assertEquals(before + 1, ChatActivity.activeInstances.get());
        assertSame(activity.chatFragment, activity.getSupportFragmentManager().findFragmentById(R.id.mitanix_chatFragmentContainer));
        // addActionBar set to false hides the toolbar; the thread test passes true and sees the
        // toolbar visible.
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        // The screen uses the manager that session configured, with its user id.
        assertEquals("u-42", ChatManager2.getInstance().userId);
        controller.destroy();
        assertEquals(before, ChatActivity.activeInstances.get());
    }

    // a host's intent may carry the token and secret extras with no values
    @Test
    public void chatScreenWithValuelessSessionExtras() {
        session(false);
        // Both extras are present but hold null, and the screen must still attach the chat
        // fragment.
        Intent intent = new Intent(app, ChatActivity.class).putExtra("mitanix_jwt", (String) null).putExtra("mitanix_api_secret", (String) null);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertSame(activity.chatFragment, activity.getSupportFragmentManager().findFragmentById(R.id.mitanix_chatFragmentContainer));
    }

    // the thread list screen opens the thread of a notification, with its arguments and the toolbar shown
    @Test
    public void threadScreenFromNotification() {
        session(true);
        Intent intent = new Intent(app, ThreadsListActivity.class).putExtra("threadUuidFromNotif", "t-9").putExtra("addActionBar", true);
        ThreadsListActivity activity = Robolectric.buildActivity(ThreadsListActivity.class, intent).setup().get();
        ThreadListFragment fragment = (ThreadListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.containerMitanix);
        // The notification's thread uuid reaches the fragment both as a field and in its
        // arguments.
        assertEquals("t-9", fragment.threadUuid);
        assertEquals("t-9", fragment.getArguments().getString("threadUuidFromNotif"));
        assertTrue(fragment.getArguments().getBoolean("fromThreadActivity"));
        assertEquals(Boolean.FALSE, fragment.isBackEnabled);
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertSame(activity.toolbar, activity.findViewById(R.id.toolbar));
    }

    // the attachment viewer loads the image through the client and shares it through the file provider
    @Test
    public void attachmentViewerLoadsAndShares() throws Exception {
        session(false);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The backend serves these PNG bytes at /files/pic, the URL passed as dataURL.
        backend.files.put("pic", png.toByteArray());
        Intent intent = new Intent(app, AttachmentActivity.class).putExtra("dataURL", "https://" + ChatBackend.HOST + "/files/pic")
                .putExtra("navigationBarItemTintColor", -1).putExtra("navigationBackItemTintColor", -1);
        AttachmentActivity activity = Robolectric.buildActivity(AttachmentActivity.class, intent).setup().get();
        // Share pressed before the image has loaded starts nothing, as the next line checks.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The image loads through the client off the main thread, so the test waits until
        // attachment is set.
        assertTrue(waitFor(() -> activity.attachment != null));
        // Once the image has loaded, the flipper shows its second child.
        assertEquals(1, ((android.widget.ViewFlipper) activity.findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share)));
        // The share menu starts a chooser, and the send intent is carried as its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals("content://com.orange.myorange.obw.mitanix.fileprovider/files/mitanix_shared_images/shared_image.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The shared image is written under the app's files folder, which the provider's content
        // URI maps to.
        assertTrue(new File(app.getFilesDir(), "mitanix_shared_images/shared_image.png").exists());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    // the picker asks for the camera and starts it once granted; documents open with their types; no extras, nothing
    @Test
    public void pickerStartsCameraAfterGrant() {
        session(false);
        // Registers an activity for ACTION_IMAGE_CAPTURE and sets the camera feature, so the
        // picker finds a camera to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // With param 0 the picker first requests the camera permission, which the next line
        // checks.
        StartAndValidateAttachmentProvider provider = Robolectric.buildActivity(StartAndValidateAttachmentProvider.class,
                new Intent().putExtra("param", 0)).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(provider).getLastRequestedPermission().requestedPermissions);
        // The grant is set before the result callback is called, so the picker's check after the
        // callback finds the permission held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        provider.onRequestPermissionsResult(shadowOf(provider).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(provider).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        // The camera is given an output URI from the SDK's file provider.
        assertTrue(started.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().startsWith("content://com.orange.myorange.obw.mitanix.fileprovider/"));

        // With param 3 the picker opens documents, with application/pdf as the second allowed MIME
        // type.
        StartAndValidateAttachmentProvider documents = Robolectric.buildActivity(StartAndValidateAttachmentProvider.class,
                new Intent().putExtra("param", 3)).setup().get();
        Intent open = shadowOf(documents).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals("application/pdf", open.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[1]);
        while (shadowOf(documents).getNextStartedActivityForResult() != null) {
            // the earlier screens' requests
        }
        // Without a param extra the screen starts nothing.
        StartAndValidateAttachmentProvider none = Robolectric.buildActivity(StartAndValidateAttachmentProvider.class).setup().get();
        assertNull(shadowOf(none).getNextStartedActivityForResult());
    }

    /**
     * Builds an intent as a notification's inline reply delivers it: the session extras plus the
     * text under the remote input key KEY_INLINE_REPLY.
     */
    static Intent reply(CharSequence text) {
        Intent intent = ChatManager2.putSessionExtras(new Intent());
        Bundle results = new Bundle();
        results.putCharSequence("KEY_INLINE_REPLY", text);
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("KEY_INLINE_REPLY").build()}, intent, results);
        return intent;
    }

    /** The texts of the messages in the store's latest page. */
    static List<String> texts() {
        // Only the last page is read; each call returns a new list, so the results of two calls
        // can be compared.
        List pages = ChatManager2.getInstance().chatConfig.session.store.pages;
        List<String> texts = new ArrayList<>();
        for (Object message : ((MessageBuffer) pages.get(pages.size() - 1)).messages) texts.add(((ChatMessage) message).text);
        return texts;
    }

    // an inline reply (a styled text, as keyboards give it) to the chat notification is stored and sent as a user message
    @Test
    public void inlineReplyIsSent() throws Exception {
        session(false);
        // The reply arrives as a SpannableString, and the stored text compares equal to the plain
        // string.
        new ReplyBroadcastReceiver().onReceive(app, reply(new android.text.SpannableString("Thanks!")));
        assertTrue(texts().contains("Thanks!"));
        assertTrue(requested("POST /api/1.0/messages"));
        // the reply's timer is the one the session's action runnable schedules
        new app.chat2.ActionRunnable(ChatManager2.getInstance(), 1).run();
        assertTrue(ChatManager2.getInstance().apiClient.scheduled);
    }

    // a long reply is cut to 1000 characters; a blank one, or an intent without results, sends nothing
    @Test
    public void inlineReplyRules() {
        session(false);
        // 1500 characters go in, and the stored message holds the first 1000.
        new ReplyBroadcastReceiver().onReceive(app, reply("x".repeat(1500)));
        List<String> sent = texts();
        assertTrue(sent.contains("x".repeat(1000)));
        new ReplyBroadcastReceiver().onReceive(app, reply("  \n "));
        new ReplyBroadcastReceiver().onReceive(app, new Intent());
        // The texts are unchanged, so neither the blank reply nor the intent without results added
        // a message.
        assertEquals(sent, texts());
    }

    // coming online registers a session in state 0; other broadcasts are ignored
    @Test
    public void connectivityRegisters() throws Exception {
        ChatSession client = session(false).chatConfig.client;
        // Sets the preconditions the receiver acts on: state 0 and no network.
        client.state = 0;
        client.networkAvailable = false;
        // An airplane-mode broadcast leaves networkAvailable false.
        new ConnectionChangeReceiver().onReceive(app, new Intent("android.intent.action.AIRPLANE_MODE").putExtra("state", true));
        assertFalse(client.networkAvailable);
        // A connectivity broadcast with no-connectivity set to false marks the network available
        // and starts registration.
        new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        assertTrue(client.networkAvailable);
        assertTrue(requested("/register"));
        // After registration, the client's state moves to 2.
        assertTrue(waitFor(() -> client.state == 2));
    }
}
