/*
 * Exercises the chat SDK under Robolectric against an in-process fake backend, with the singleton
 * manager configured identically before every test. Tests that need the network first register the
 * client session and poll with ChatCoreTest.await until the callback fires. Each test then drives
 * one area: thread-list parsing, hand-built requests, preview loading, the paged message store and
 * its persistence, push handling, intent extras, string lookup, model JSON, theme overlay, and the
 * chat and thread-list screens. Screens are built through Robolectric activity controllers, with
 * the main looper idled so posted work has run before the assertions.
 */
package app.chat2;

import static app.chat2.ChatCoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.chat.Attachment;
import app.chat.ChatError;
import app.chat.ChatMessage;
import app.chat.ConversationInfo;
import app.chat.GeoLocation;
import app.chat.MessageStore;
import app.network.ApiRequest;
import chatbackend.ChatBackend;
import imaging.BitmapEntry;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat core: threads, request plumbing, previews, the store, push, extras, model, theme. */
@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {
    /**
     * Shared fixtures that setUp rebuilds before each test.
     */
    Application app;
    ChatBackend backend;
    ChatManager2 sdk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The backend is obtained before the manager is set up and configured, so the configured
        // session talks to this instance.
        backend = ChatCoreTest.freshBackend();
        ChatManager2.setup(app);
        sdk = ChatManager2.getInstance();
        // The token "tok", the secret and the host passed here are the values
        // sessionExtrasCarryTheSession later reads back from intent extras, and "u1" is the user a
        // push must match.
        sdk.configure("tok", "", false, ChatCoreTest.SECRET, "shop-1", ChatBackend.HOST, null, null, "u1", "Alice", null, null, false);
    }

    /**
     * Starts registration on the configured client and blocks until the callback stores a result.
     * It returns that same client so a test can build URLs and enqueue requests on it.
     */
    ChatSession registered() throws Exception {
        ChatCoreTest.Calls calls = new ChatCoreTest.Calls();
        sdk.chatConfig.client.register(calls);
        await(() -> calls.result != null);
        return sdk.chatConfig.client;
    }

    /**
     * Builds an agent message already marked as synced. The uuid is set both through the
     * constructor and directly on the field, and the date is what the store sorts by.
     */
    static ChatMessage message(String uuid, long date) {
        ChatMessage m = new ChatMessage(null, uuid, null, null);
        m.uuid = uuid;
        m.sender = "agent";
        m.date = date;
        m.syncedWithServer = true;
        return m;
    }

    /** Records the thread-list callbacks. */
    static final class Threads implements ChatCallback {
        ArrayList loaded;
        public void onStart() {}
        public void onClear() {}
        public void onMessageAdded(ChatError e) {}
        public void onMessagesLoaded(ArrayList list) { loaded = list; }
    }

    @Test
    public void threadsAreParsedIntoTheThreadList() throws Exception {
        // The backend holds one agent message in thread t1, so after registration the list has one
        // thread with one unread message. The agent name "Ann" is supplied by the fake backend.
        backend.addAgentMessage("m1", "Hi", "t1");
        registered();
        Threads threads = new Threads();
        threadList().loadThreads(threads);
        await(() -> threads.loaded != null);
        ConversationInfo thread = (ConversationInfo) threads.loaded.get(0);
        assertEquals("t1", thread.uuid);
        assertEquals("Ann", thread.agentName);
        assertEquals(1, thread.unreadCount);
        assertEquals("Hi", thread.lastMessageText);
        assertEquals(1, sdk.chatConfig.session.store.sentCache.size());
        // A last_message whose text is JSON null must give an empty string, not null.
        JSONObject noText = new JSONObject("{\"uuid\":\"t2\",\"last_message\":{\"sender\":\"agent\",\"text\":null},\"agent\":{\"name\":\"Bo\"}}");
        assertEquals("", new ConversationInfo(noText).lastMessageText);
    }

    // a thread no agent has taken yet is listed too
    @Test
    public void threadWithoutAgentIsListed() throws Exception {
        backend.addAgentMessage("m1", "Hi", "t1");
        // Dropping the agent object from the thread's JSON makes agentName null rather than
        // failing the parse.
        backend.threads.get("t1").remove("agent");
        registered();
        Threads threads = new Threads();
        threadList().loadThreads(threads);
        await(() -> threads.loaded != null);
        assertNull(((ConversationInfo) threads.loaded.get(0)).agentName);
    }

    @Test
    public void deleteAndFeedbackReachTheServer() throws Exception {
        backend.addAgentMessage("m1", "Hi", null);
        ChatSession client = registered();
        // A one-slot array lets the lambda record the response, since a local captured by a lambda
        // must be effectively final.
        Object[] answer = new Object[1];
        ResponseHandler handler = response -> answer[0] = response;
        DispatchCallback callback = new DispatchCallback(handler, 0);
        // The same JsonCallback instance serves as both the success listener and the error
        // listener, so either outcome reaches the DispatchCallback. The body sends the vote's enum
        // name, which the backend stores per message.
        client.enqueue(new com.android.volley.toolbox.JsonObjectRequest(client.buildUrl("/messages/m1/submit_answer_feedback"),
                new JSONObject().put("rating", Vote.THUMBS_UP.name()), new JsonCallback(client, callback), new JsonCallback(client, callback)), callback);
        await(() -> answer[0] != null);
        assertEquals("THUMBS_UP", backend.feedback.get("m1"));

        ChatCoreTest.Calls calls = new ChatCoreTest.Calls();
        // Volley method 3 is DELETE. Deleting an id the backend does not know comes back as a 404,
        // which ChatError.from carries in code.
        client.enqueue(new ApiRequest(3, client.buildUrl("/messages/m9"), o -> { }, e -> calls.onError(ChatError.from(e))), calls);
        await(() -> calls.error != null);
        assertEquals(404, calls.error.code);
    }

    /** Records a preview load. */
    static final class Loads implements ChatLoadListener {
        BitmapEntry entry;
        /**
         * Boxed so that null means onChatLoaded never ran, unlike a plain boolean defaulting to
         * false.
         */
        Boolean immediate;
        boolean failed;
        public void onStart() {}
        public void onChatLoaded(BitmapEntry e, boolean now) { entry = e; immediate = now; }
        public void onError() { failed = true; }
    }

    @Test
    public void previewsComeFromTheThumbnailOrTheServer() throws Exception {
        ChatSession client = registered();
        ChatManager manager = sdk.chatConfig.session;
        Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Attachment local = new Attachment();
        // The thumbnail bytes are present and the local path is empty, so the preview loads
        // synchronously and immediate is already true without any await.
        local.thumbnail = png.toByteArray();
        local.localImagePath = "";
        ChatMessage msg = message("m1", 10);
        Loads first = new Loads();
        manager.loadImage(msg, local, app, first);
        assertTrue(first.immediate);

        backend.files.put("img1", png.toByteArray());
        Attachment remote = new Attachment();
        // With no thumbnail, the preview is fetched from the fake backend's /files/img1. It
        // arrives asynchronously, with immediate false, and the downloaded bytes are written back
        // into remote.thumbnail.
        remote.previewUrl = "https://" + ChatBackend.HOST + "/files/img1";
        Loads second = new Loads();
        manager.loadImage(msg, remote, null, second);
        await(() -> second.entry != null);
        assertFalse(second.immediate);
        assertEquals(1, second.entry.format);
        assertNotNull(remote.thumbnail);

        Loads third = new Loads();
        // An attachment with neither a thumbnail nor a URL reports onError synchronously.
        manager.loadImage(msg, new Attachment(), null, third);
        assertTrue(third.failed);
    }

    @Test
    public void storeKeepsDateOrderAndSurvivesARestart() throws Exception {
        ChatManager manager = sdk.chatConfig.session;
        MessageStore store = manager.store;
        JSONArray batch = new JSONArray();
        // Dates are fed as 20, 30, 10 so the assertions can check that parseMessages sorts them to
        // 10, 20, 30.
        for (long date : new long[] {20, 30, 10}) {
            batch.put(message("d" + date, date).toJson());
        }
        store.parseMessages(batch, null, false, false);
        assertEquals("d10", ((ChatMessage) store.messages.get(0)).uuid);
        assertEquals("d20", ((ChatMessage) store.messages.get(1)).uuid);
        assertEquals("d30", ((ChatMessage) store.messages.get(2)).uuid);
        // A second message with uuid d20 is refused as a duplicate.
        assertFalse(store.saveNewMessage(message("d20", 20)));

        // reset rebuilds the manager's store. Three messages, newest last, come back afterwards,
        // so parsing had persisted them.
        manager.reset();
        assertEquals(3, manager.store.messages.size());
        assertEquals("d30", ((ChatMessage) manager.store.messages.get(2)).uuid);
    }

    // a page holds at most 20 messages; a newer message goes to the page made after it
    @Test
    public void messageAfterAFullPageGoesToANewPage() throws Exception {
        MessageStore store = sdk.chatConfig.session.store;
        JSONArray batch = new JSONArray();
        // Dates 1 through 20 exactly fill page 0, so p21 must open page 1.
        for (long date = 1; date <= 20; date++) {
            batch.put(message("p" + date, date).toJson());
        }
        store.parseMessages(batch, null, false, false);
        store.parseMessages(new JSONArray().put(message("p21", 21).toJson()), null, false, false);
        assertEquals(2, store.pages.size());
        assertEquals(20, ((app.chat.MessageBuffer) store.pages.get(0)).messages.size());
        assertEquals("p21", ((ChatMessage) ((app.chat.MessageBuffer) store.pages.get(1)).messages.get(0)).uuid);
    }

    // the newest three stored pages are loaded; errors without a reply get their own codes
    @Test
    public void storedPageNumberPicksThePagesAndErrorsAreCoded() {
        MessageStore store = sdk.chatConfig.session.store;
        // With the stored page number 5 and the in-memory pages cleared, loadInitialPages loads
        // pages 2, 3 and 4: the three indices below 5.
        store.prefs.preferences.edit().putInt("message_page_number", 5).commit();
        store.pages.clear();
        store.loadInitialPages();
        assertEquals(3, store.pages.size());
        assertEquals(2, ((app.chat.MessageBuffer) store.pages.get(0)).pageIndex);
        assertEquals(4, ((app.chat.MessageBuffer) store.pages.get(2)).pageIndex);
        // Errors with no server reply are mapped by type: a missing connection gives -3 and a
        // timeout gives -2.
        assertEquals(-3, ChatError.from(new com.android.volley.NoConnectionError()).code);
        assertEquals(-2, ChatError.from(new com.android.volley.TimeoutError()).code);
    }

    @Test
    public void pushShowsANotificationWithAReplyAction() throws Exception {
        com.orange.myorange.obw.SAMEAFirebaseMessagingService service = org.robolectric.Robolectric.buildService(com.orange.myorange.obw.SAMEAFirebaseMessagingService.class).create().get();
        android.os.Bundle data = new android.os.Bundle();
        // The data bundle flags the push for the SDK and carries a message payload in appdata. The
        // alert becomes the notification text and n becomes its number.
        data.putString("mitanix", "1");
        data.putString("appdata", "{\"t\":\"m\",\"uuid\":\"m9\",\"s\":\"a\",\"u\":\"Ann\",\"d\":1700000200}");
        data.putString("alert", "Hi");
        data.putString("n", "4");
        // The holder carries the activity class that the notification opens.
        media.queue.ContentHolder target = new media.queue.ContentHolder(7, false);
        target.value = com.mitanix.dimelosdk.main.ChatActivity.class;
        assertTrue(sdk.handleNotification(null, data, service, target));
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(manager).getNotification(null, 5347);
        assertEquals("Hi", shown.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals(4, shown.number);
        // The first action carries a RemoteInput whose result key is KEY_INLINE_REPLY, which is
        // how an inline reply is read back.
        assertEquals("KEY_INLINE_REPLY", shown.actions[0].getRemoteInputs()[0].getResultKey());

        android.os.Bundle other = new android.os.Bundle(data);
        // The same payload with a uid other than the configured user is not handled, and
        // handleNotification returns false.
        other.putString("uid", "someone-else");
        assertFalse(sdk.handleNotification(null, other, service, null));
    }

    @Test
    public void sessionExtrasCarryTheSession() {
        Intent intent = ChatManager2.putSessionExtras(new Intent());
        assertEquals("tok", intent.getStringExtra("mitanix_device_token"));
        assertEquals(ChatCoreTest.SECRET, intent.getStringExtra("mitanix_api_secret"));
        assertEquals("localhost", intent.getStringExtra("mitanix_host_name"));
        assertEquals("", intent.getStringExtra("mitanix_messageContext_info"));
        // The thread uuid extra is written only while threadEnabled is set. This static flag is
        // not reset here.
        assertFalse(intent.hasExtra("threadUuidFromNotif"));
        ChatManager2.threadEnabled = true;
        assertEquals("", ChatManager2.putSessionExtras(new Intent()).getStringExtra("threadUuidFromNotif"));
    }

    @Test
    public void legacyStringNamesAreLookedUp() {
        // The legacy name does not exist, so the SDK's own resource text "Reply" is returned.
        assertEquals("Reply", ChatManager2.getStringResource(com.mitanix.dimelosdk.R.string.rc_notification_reply_title, app, "no_such_legacy_name"));
        int legacy = app.getResources().getIdentifier("rc_notification_reply_response", "string", app.getPackageName());
        // When the legacy name exists in the app, resolveStringId returns that legacy id, as found
        // by getIdentifier, instead of the SDK id.
        assertEquals(legacy, ChatManager2.resolveStringId(com.mitanix.dimelosdk.R.string.rc_notification_reply_title, app, "rc_notification_reply_response"));
    }

    @Test
    public void modelJson() throws Exception {
        Bitmap big = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ALPHA_8);
        // The 4000×3000 bitmap shrinks to 1920×1440, both sides scaled by 0.48, so the 4:3 ratio
        // is kept.
        Bitmap limited = Attachment.limitBitmapSize(big);
        assertEquals(1920, limited.getWidth());
        assertEquals(1440, limited.getHeight());
        // Numeric fields are given as strings and still parse into float and double.
        GeoLocation where = new GeoLocation(new JSONObject("{\"d\":\"12.5\",\"lat\":\"1\",\"lng\":\"2\"}"));
        assertEquals(12.5f, where.distance, 0f);
        assertEquals(2.0, where.lng, 0);
        // Null entries in imageSize become 0.
        Attachment noSize = new Attachment(new JSONObject("{\"uuid\":\"a\",\"contentType\":\"application/pdf\",\"imageSize\":[null,null]}"));
        assertEquals(0, noSize.imageSize[0]);
        // A toJson and fromJson round trip keeps the uuid and the date.
        ChatMessage back = ChatMessage.fromJson(message("m1", 5).toJson());
        assertEquals("m1", back.uuid);
        assertEquals(5L, (long) back.date);
    }

    @Test
    public void themeLoadsAndOverlays() {
        ThemeConfig base = new ThemeConfig(null);
        // loadResources fills in the SDK defaults, including the checked icon tint.
        base.loadResources(app, app.getResources());
        assertEquals(0xFF1E88E5, base.checkedIconTint);
        ThemeConfig host = new ThemeConfig(null);
        host.colorDivider = 0xFF000000;
        // After copyFrom, the host's colorDivider replaces the base value, while checkedIconTint
        // keeps the value loaded from resources.
        base.copyFrom(host);
        assertEquals(0xFF000000, base.colorDivider);
        assertEquals(0xFF1E88E5, base.checkedIconTint);
        assertNotNull(ThemeConfig.tintDrawable(app, com.mitanix.dimelosdk.R.drawable.dmx_ic_star, 0xFF00FF00));
    }

    /**
     * Runs ChatActivity through setup, then idles the main looper so the fragment transaction has
     * committed before the fragment is looked up by tag.
     */
    ChatFragment openChat() throws Exception {
        org.robolectric.android.controller.ActivityController<com.mitanix.dimelosdk.main.ChatActivity> chat =
                org.robolectric.Robolectric.buildActivity(com.mitanix.dimelosdk.main.ChatActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (ChatFragment) chat.get().getSupportFragmentManager().findFragmentByTag("mitanix_activity_chat_fragment");
    }

    @Test
    public void screenRegistryAndKeyboardScroll() throws Exception {
        ChatFragment chat = openChat();
        // Opening the chat screen registers its fragment with the manager, and removeChatActivity
        // unregisters it. The scrollThreads calls in between only have to complete without
        // throwing.
        assertTrue(sdk.chatActivities.contains(chat));
        sdk.scrollThreads(false);
        sdk.scrollThreads(true);
        sdk.removeChatActivity(chat);
        assertFalse(sdk.chatActivities.contains(chat));
    }

    @Test
    public void storeChangesReachTheList() throws Exception {
        ChatFragment chat = openChat();
        // The store's change reaches the adapter through the main looper, so the looper must be
        // idled before the counts are compared.
        sdk.chatConfig.session.store.addToLatestPage(message("m1", 10));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(sdk.chatConfig.session.store.messages.size(), chat.chatAdapter.getItemCount());
        assertTrue(chat.chatAdapter.getItemCount() > 0);
    }

    /**
     * Builds the thread-list activity and returns its fragment in the same way that openChat
     * returns the chat fragment.
     */
    ThreadListFragment threadList() {
        org.robolectric.android.controller.ActivityController<com.mitanix.dimelosdk.main.ThreadsListActivity> threads =
                org.robolectric.Robolectric.buildActivity(com.mitanix.dimelosdk.main.ThreadsListActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (ThreadListFragment) threads.get().getSupportFragmentManager().findFragmentByTag("mitanix_activity_thread_fragment");
    }

    @Test
    public void threadListHeightsFollowTheRoot() throws Exception {
        ThreadListFragment list = threadList();
        int exactly = android.view.View.MeasureSpec.EXACTLY;
        // The root is measured at exactly 800×1200, and the expected heights below are for that
        // size.
        list.rootView.measure(android.view.View.MeasureSpec.makeMeasureSpec(800, exactly), android.view.View.MeasureSpec.makeMeasureSpec(1200, exactly));
        new ChatViewTask(list, 3).run();
        assertEquals(600, list.chatViewHeightLandscape);
        new ChatViewTask(list, 4).run();
        assertEquals(400, list.chatViewHeightPortrait);
        android.graphics.drawable.Drawable before = list.progressView.getBackground();
        // With colorPrimary set to -2, task 0 must leave the progress view with the same
        // background object.
        list.styleParams.colorPrimary = -2;
        new ChatViewTask(list, 0).run();
        assertTrue(before == list.progressView.getBackground());
    }
}
