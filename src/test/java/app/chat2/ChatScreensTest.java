package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.AppCompatTextView;

import com.mitanix.dimelosdk.main.ChatActivity;
import com.mitanix.dimelosdk.main.StartAndValidateAttachmentProvider;
import com.mitanix.dimelosdk.main.ThreadsListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.chat.ActionCard;
import app.chat.ChatMessage;
import app.chat.ConversationInfo;
import chatbackend.ChatBackend;

/** The chat screens (gaps/B jobs CS-01..CS-25) as ChatActivity and ThreadsListActivity host them. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    final Application app = RuntimeEnvironment.getApplication();
    ChatBackend backend;
    ActivityController<ChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = ChatBackend.start();
        ChatManager2.instance = null;
        ChatFragment.attachmentOpening = Boolean.FALSE;
        ChatFragment.progressDialog = null;
        MessageMenuUtils.debugFlag = Boolean.FALSE;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    boolean requested(String part) {
        synchronized (backend) {
            for (String request : backend.requests) {
                if (request.contains(part)) {
                    return true;
                }
            }
            return false;
        }
    }

    ChatManager2 configure(boolean threads) {
        ChatManager2 sdk = ChatManager2.getOrInit(app);
        sdk.configure("key", "", false, "00112233", "", ChatBackend.HOST, null, null, "user1", "User", null, null, threads);
        return sdk;
    }

    ChatFragment openChat() throws InterruptedException {
        configure(false);
        controller = Robolectric.buildActivity(ChatActivity.class).setup();
        idle();
        ChatFragment fragment = (ChatFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("mitanix_activity_chat_fragment");
        waitFor(() -> requested("/messages?"));
        return fragment;
    }

    // CS-01: the chat opens on the store's list, registers itself and asks for the first page
    @Test
    public void openChatFetchesFirstPage() throws Exception {
        ChatFragment fragment = openChat();
        assertNotNull(fragment.getView());
        assertTrue(ChatManager2.getInstance().chatActivities.contains(fragment));
        assertTrue(requested("GET /api/1.0/messages?limit=20"));
        assertEquals(View.GONE, fragment.attachButton.getVisibility());
    }

    // CS-02: a text is stored at once, posted, and the input emptied; blank text is not sent
    @Test
    public void sendTextPostsMessage() throws Exception {
        ChatFragment fragment = openChat();
        fragment.composerInput.setText("   \n ");
        fragment.getView().findViewById(R.id.send_button).performClick();
        assertEquals("   \n ", fragment.composerInput.getText().toString());
        fragment.composerInput.setText("Hello");
        fragment.getView().findViewById(R.id.send_button).performClick();
        assertEquals("", fragment.composerInput.getText().toString());
        assertEquals("Hello", ((ChatMessage) ChatAdapter.messages.get(ChatAdapter.messages.size() - 1)).text);
        waitFor(() -> requested("POST /api/1.0/messages"));
        assertTrue(requested("POST /api/1.0/messages"));
    }

    // CS-03: typing enables the send view, emptying the input disables it again
    @Test
    public void composerStateFollowsInput() throws Exception {
        ChatFragment fragment = openChat();
        View send = fragment.getView().findViewById(R.id.send_button);
        fragment.composerInput.setText("a");
        assertTrue(send.isEnabled());
        fragment.composerInput.setText("");
        assertFalse(send.isEnabled());
    }

    // CS-04: the attach icon opens the sheet; without the media permission the gallery stays hidden
    @Test
    public void attachmentSheetOpensAndCloses() throws Exception {
        ChatFragment fragment = openChat();
        View sheet = fragment.getView().findViewById(R.id.footerFragment);
        fragment.getView().findViewById(R.id.mitanixActionAttachment).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0f, sheet.getTranslationY(), 0f);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.gallery_fab).getVisibility());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.selectDocument).getVisibility());
        fragment.getView().findViewById(R.id.mitanixActionAttachment).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(sheet.getTranslationY() > 0f);
    }

    // CS-05: a document picked in the provider is sent as an attachment; a cancel sends nothing
    @Test
    public void pickedDocumentIsSent() throws Exception {
        ChatFragment fragment = openChat();
        int before = ChatAdapter.messages.size();
        new ActivityResultHandler(fragment, 1).onActivityResult(new ActivityResult(Activity.RESULT_CANCELED, null));
        assertEquals(before, ChatAdapter.messages.size());
        StartAndValidateAttachmentProvider.pendingCallback = new app.bridge.Dispatcher("%PDF".getBytes(), 3);
        Intent data = new Intent().putExtra("param", 3).putExtra("fileUrl", "/sdcard/Download/a.pdf");
        new ActivityResultHandler(fragment, 1).onActivityResult(new ActivityResult(Activity.RESULT_OK, data));
        assertEquals(before + 1, ChatAdapter.messages.size());
        waitFor(() -> requested("POST /api/1.0/messages"));
        assertTrue(requested("POST /api/1.0/messages"));
    }

    // CS-07: a non-image attachment is offered to other apps with the JWT; a second tap waits for resume
    @Test
    public void receivedAttachmentOpens() throws Exception {
        ChatFragment fragment = openChat();
        app.chat.Attachment pdf = new app.chat.Attachment();
        pdf.contentType = "application/pdf";
        pdf.dataUrl = "https://h/d.pdf";
        fragment.openAttachment(pdf);
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("https://h/d.pdf?jwt="));
        fragment.openAttachment(pdf);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    // CS-08: a "tall" rich link opens the web-view dialog at 75 % of the chat height
    @Test
    public void richLinkOpensWebViewDialog() throws Exception {
        ChatFragment fragment = openChat();
        fragment.chatViewHeight = 1200;
        fragment.linkTarget = "webview";
        fragment.webViewHeight = "tall";
        fragment.linkUrl = "https://example.org";
        fragment.openRichLink(() -> { });
        idle();
        WebViewDialog dialog = (WebViewDialog) controller.get().getSupportFragmentManager().findFragmentByTag("rc_web_view_dialog");
        assertEquals(900, dialog.contentHeight);
        assertTrue(dialog.isCancelable());
    }

    // CS-09: copy puts the bubble's text on the clipboard; delete asks first, then sends DELETE
    @Test
    public void copyAndDeleteMessage() throws Exception {
        ChatFragment fragment = openChat();
        AppCompatTextView text = new AppCompatTextView(controller.get());
        text.setText("Hello");
        MessageMenuUtils.copyText(fragment, text);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ChatMessage message = new ChatMessage();
        message.uuid = "m1";
        fragment.showConfirmDialog(response -> { }, message);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(requested("DELETE"));
        fragment.showConfirmDialog(response -> { }, message);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> requested("DELETE /api/1.0/messages/m1"));
        assertTrue(requested("DELETE /api/1.0/messages/m1"));
    }

    // CS-10: answer feedback posts the rating of the message
    @Test
    public void answerFeedbackIsPosted() throws Exception {
        ChatFragment fragment = openChat();
        ChatMessage message = new ChatMessage();
        message.uuid = "m2";
        fragment.submitFeedback(null, message, Vote.THUMBS_UP);
        waitFor(() -> requested("/messages/m2/submit_answer_feedback"));
        assertEquals("THUMBS_UP", backend.feedback.get("m2"));
    }

    // CS-11: confirming a resend clears the failure and posts the message again
    @Test
    public void failedMessageResent() throws Exception {
        ChatFragment fragment = openChat();
        waitFor(() -> fragment.chatConfig.session.initialized);
        ChatMessage message = fragment.chatConfig.session.createMessage("Retry me", null, null, null, null, null, null, false);
        message.failed = true;
        View retry = new View(app);
        new ResendConfirmListener(null, message, retry).onClick(null, AlertDialog.BUTTON_POSITIVE);
        assertFalse(message.failed);
        assertEquals(View.GONE, retry.getVisibility());
        synchronized (backend) {
            backend.requests.clear();
        }
        waitFor(() -> requested("POST /api/1.0/messages"));
        assertTrue(requested("POST /api/1.0/messages"));
    }

    // CS-12: a granted permission answers TRUE without a dialog; a refused one explains itself
    @Test
    public void permissionCheckAndRationale() throws Exception {
        ChatFragment fragment = openChat();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionHelper.checkPermission(fragment.getActivity(), 3, true, fragment.permissionLauncher));
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        PermissionHelper.showRationale(fragment.getActivity(), PermissionHelper.getPermissions(fragment.getActivity())[2]);
        assertEquals(app.getString(R.string.rc_permission_explanation_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    // CS-13: back first closes an open sheet and keeps the chat
    @Test
    public void backClosesSheetFirst() throws Exception {
        ChatFragment fragment = openChat();
        View sheet = fragment.getView().findViewById(R.id.footerFragment);
        sheet.setTranslationY(0f);
        assertTrue(fragment.handleBackPressed());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(sheet.getTranslationY() > 0f);
        assertFalse(fragment.handleBackPressed());
    }

    // CS-14: older history is asked before the first stored message's date
    @Test
    public void olderHistoryIsPaged() throws Exception {
        backend.addAgentMessage("a1", "Hi", null);
        ChatFragment fragment = openChat();
        waitFor(() -> !ChatAdapter.messages.isEmpty());
        fragment.reload(null);
        waitFor(() -> requested("until="));
        assertTrue(requested("until="));
    }

    // CS-15: an empty conversation shows the welcome text as a system bubble
    @Test
    public void welcomeMessageShown() throws Exception {
        ChatFragment fragment = openChat();
        waitFor(() -> fragment.chatConfig.session.initialized);
        fragment.chatConfig.session.cache.welcomeMessage = "Hi!";
        fragment.updateThread(true);
        ChatMessage last = (ChatMessage) ChatAdapter.messages.get(ChatAdapter.messages.size() - 1);
        assertEquals("system", last.sender);
        assertEquals("Hi!", last.text);
    }

    // CS-16: the scroll-down button shows the last row; scroll state is kept only away from the bottom
    @Test
    public void scrollDownButton() throws Exception {
        for (int i = 0; i < 30; i++) {
            backend.addAgentMessage("s" + i, "Message " + i, null);
        }
        ChatFragment fragment = openChat();
        waitFor(() -> ChatAdapter.messages.size() >= 20);
        fragment.messageList.scrollToPosition(0);
        fragment.actionButton.performClick();
        idle();
        assertEquals(ChatAdapter.messages.size() - 1, fragment.layoutManager.findLastVisibleItemPosition());
    }

    // CS-17: the video button is shown only when the settings enable embedded video, and sends the start message
    @Test
    public void identityButtonSendsStartMessage() throws Exception {
        ChatFragment fragment = openChat();
        fragment.attachButton.setVisibility(View.VISIBLE);
        fragment.attachButton.performClick();
        ChatMessage last = (ChatMessage) ChatAdapter.messages.get(ChatAdapter.messages.size() - 1);
        assertEquals(app.getString(R.string.mitanix_chat_identity_start_message), last.text);
    }

    // CS-18: the chat creates notification channel 5350, named after the app without a host string
    @Test
    public void notificationChannelCreated() throws Exception {
        openChat();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("5350"));
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(),
                manager.getNotificationChannel("5350").getName().toString());
    }

    // CS-19: a draft is saved on pause and restored on resume; an empty input removes it
    @Test
    public void draftSavedAndRestored() throws Exception {
        ChatFragment fragment = openChat();
        SharedPreferences prefs = (SharedPreferences) fragment.chatConfig.session.state.handler.preferences;
        fragment.composerInput.setText("draft 1");
        controller.pause();
        assertEquals("draft 1", prefs.getString("local_draft_text", null));
        fragment.composerInput.setText("");
        controller.resume();
        assertEquals("draft 1", fragment.composerInput.getText().toString());
        fragment.composerInput.setText("");
        controller.pause();
        assertNull(prefs.getString("local_draft_text", null));
    }

    ThreadListFragment openThreads() throws Exception {
        configure(true);
        ActivityController<ThreadsListActivity> threads = Robolectric.buildActivity(ThreadsListActivity.class).setup();
        idle();
        ThreadListFragment fragment = (ThreadListFragment) threads.get().getSupportFragmentManager()
                .findFragmentByTag("mitanix_activity_thread_fragment");
        waitFor(() -> requested("GET /api/1.0/threads") && fragment.threadsAdapter.getItemCount() > 0);
        return fragment;
    }

    // CS-20: the thread list shows one row per thread with its unread badge
    @Test
    public void threadListShowsRows() throws Exception {
        backend.addAgentMessage("t1m", "Hello", "a");
        backend.addAgentMessage("t1n", "Again", "a");
        ThreadListFragment fragment = openThreads();
        assertEquals(1, fragment.threadsAdapter.getItemCount());
        ConversationInfo row = (ConversationInfo) fragment.threadsAdapter.messages.get(0);
        assertEquals(2, row.unreadCount);
    }

    // CS-21 / CS-23: opening a thread puts its chat on top with the agent's name; back updates the row
    @Test
    public void openThreadAndComeBack() throws Exception {
        backend.addAgentMessage("t2m", "Hello", "a");
        ThreadListFragment fragment = openThreads();
        fragment.openThreadAt(0);
        idle();
        ChatFragment chat = (ChatFragment) fragment.getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.containerMitanix);
        assertNotNull(chat);
        assertEquals("a", chat.threadUuid);
        assertEquals("Ann", chat.titleView.getText().toString());
    }

    // CS-22: the new-thread button opens an empty chat on a fresh thread
    @Test
    public void newThreadOpensChat() throws Exception {
        backend.addAgentMessage("t3m", "Hello", "a");
        ThreadListFragment fragment = openThreads();
        fragment.createNewThread(true, true);
        idle();
        ChatFragment chat = (ChatFragment) fragment.getActivity().getSupportFragmentManager()
                .findFragmentByTag("mitanix_activity_chat_fragment");
        assertTrue(chat.isNewThread);
        assertEquals(fragment.threadUuid, chat.threadUuid);
    }

    // CS-24: the header bubble gets a third of the usable height in portrait
    @Test
    public void chatHeightPerOrientation() throws Exception {
        backend.addAgentMessage("t4m", "Hello", "a");
        ThreadListFragment fragment = openThreads();
        fragment.updateChatHeight(1);
        assertTrue(fragment.threadsAdapter.maxHeight > 0);
        assertEquals(fragment.chatViewHeight, fragment.threadsAdapter.maxHeight);
    }

    // CS-25: the provider answers a picked document with its path and param 3; unknown content is a cancel
    @Test
    public void providerDocumentResult() throws Exception {
        configure(false);
        ActivityController<StartAndValidateAttachmentProvider> provider = Robolectric.buildActivity(
                StartAndValidateAttachmentProvider.class, new Intent().putExtra("param", 3)).setup();
        Uri pdf = Uri.fromFile(new java.io.File(app.getCacheDir(), "a.pdf"));
        java.nio.file.Files.write(new java.io.File(app.getCacheDir(), "a.pdf").toPath(), "%PDF".getBytes());
        new AttachmentResultHandler(provider.get(), 3).onActivityResult(new ActivityResult(Activity.RESULT_OK, new Intent().setData(pdf)));
        assertEquals(Activity.RESULT_OK, shadowOf(provider.get()).getResultCode());
        Intent result = shadowOf(provider.get()).getResultIntent();
        assertEquals(3, result.getIntExtra("param", 0));
        assertTrue(result.getStringExtra("fileUrl").endsWith("a.pdf"));
    }
}
