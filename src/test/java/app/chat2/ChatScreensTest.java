/*
 * Drives the chat and thread-list screens through Robolectric activity controllers against a
 * backend started for each test. It checks UI state, the adapter's messages and the request lines
 * the backend logs. setUp resets static fields of the fragment and menu helpers, which would
 * otherwise carry over between tests, and tearDown cancels queued requests before destroying the
 * chat activity. openChat and openThreads configure the singleton with threads mode off or on,
 * build the host activity, find the fragment by its tag and wait until the first messages or
 * threads request is logged. waitFor gives up silently after its rounds, so tests repeat the
 * condition in an assertion where it matters.
 */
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

/** The chat screens as ChatActivity and ThreadsListActivity host them. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    final Application app = RuntimeEnvironment.getApplication();
    ChatBackend backend;
    /**
     * Set by openChat; tearDown pauses, stops and destroys it when it is present.
     */
    ActivityController<ChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new backend, and the dropped singleton makes configure start from a new
        // instance.
        backend = ChatBackend.start();
        ChatManager2.instance = null;
        // Static fields outlive a test, so the attachment-opening flag, the progress dialog and
        // the debug flag are put back to their starting values.
        ChatFragment.attachmentOpening = Boolean.FALSE;
        ChatFragment.progressDialog = null;
        MessageMenuUtils.debugFlag = Boolean.FALSE;
    }

    @org.junit.After
    public void tearDown() {
        // requests still in flight would answer into the next test's screens
        if (ChatManager2.instance != null) {
            ChatManager2.instance.chatConfig.client.cancelAll();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Runs the tasks already queued on the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs up to 100 rounds of a 20 ms sleep followed by 100 ms of main-looper time, so both
     * network replies and delayed UI tasks can land. Unlike ChatCoreTest.await it does not assert
     * when time runs out.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Reads the log while holding the backend's monitor, the same lock the tests take before
     * clearing it. A substring match lets callers check a method, a path or a query part.
     */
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

    /**
     * Every screen test uses the same secret, host and user; only the final threads flag differs.
     */
    ChatManager2 configure(boolean threads) {
        ChatManager2 sdk = ChatManager2.getOrInit(app);
        sdk.configure("key", "", false, "00112233", "", ChatBackend.HOST, null, null, "user1", "User", null, null, threads);
        return sdk;
    }

    /**
     * The chat fragment is looked up by its tag. Waiting for a "/messages?" request means the
     * fragment has got as far as asking for a page.
     */
    ChatFragment openChat() throws InterruptedException {
        configure(false);
        controller = Robolectric.buildActivity(ChatActivity.class).setup();
        idle();
        ChatFragment fragment = (ChatFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("mitanix_activity_chat_fragment");
        waitFor(() -> requested("/messages?"));
        return fragment;
    }

    // the chat opens on the store's list, registers itself and asks for the first page
    @Test
    public void openChatFetchesFirstPage() throws Exception {
        ChatFragment fragment = openChat();
        assertNotNull(fragment.getView());
        assertTrue(ChatManager2.getInstance().chatActivities.contains(fragment));
        assertTrue(requested("GET /api/1.0/messages?limit=20"));
        // Without enableEmbeddedVideo in the settings, the video button stays hidden.
        assertEquals(View.GONE, fragment.attachButton.getVisibility());
    }

    // a text is stored at once, posted, and the input emptied; blank text is not sent
    @Test
    public void sendTextPostsMessage() throws Exception {
        ChatFragment fragment = openChat();
        // Input made only of whitespace is not sent and stays in the field.
        fragment.composerInput.setText("   \n ");
        fragment.getView().findViewById(R.id.send_button).performClick();
        assertEquals("   \n ", fragment.composerInput.getText().toString());
        fragment.composerInput.setText("Hello");
        fragment.getView().findViewById(R.id.send_button).performClick();
        // A real text empties the input and shows up as the adapter's last message before any post
        // is confirmed.
        assertEquals("", fragment.composerInput.getText().toString());
        assertEquals("Hello", ((ChatMessage) ChatAdapter.messages.get(ChatAdapter.messages.size() - 1)).text);
        waitFor(() -> requested("POST /api/1.0/messages"));
        assertTrue(requested("POST /api/1.0/messages"));
    }

    // typing enables the send view, emptying the input disables it again
    @Test
    public void composerStateFollowsInput() throws Exception {
        ChatFragment fragment = openChat();
        View send = fragment.getView().findViewById(R.id.send_button);
        // The enabled state of the send view follows the text with no looper idle needed.
        fragment.composerInput.setText("a");
        assertTrue(send.isEnabled());
        fragment.composerInput.setText("");
        assertFalse(send.isEnabled());
    }

    // the attach icon opens the sheet; without the media permission the gallery stays hidden
    @Test
    public void attachmentSheetOpensAndCloses() throws Exception {
        ChatFragment fragment = openChat();
        View sheet = fragment.getView().findViewById(R.id.footerFragment);
        // The sheet slides with an animation, so a second of looper time lets it settle; a
        // translation of 0 means fully shown, and a positive one means moved away.
        fragment.getView().findViewById(R.id.mitanixActionAttachment).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0f, sheet.getTranslationY(), 0f);
        // No media permission was granted, so only the document picker is offered.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.gallery_fab).getVisibility());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.selectDocument).getVisibility());
        fragment.getView().findViewById(R.id.mitanixActionAttachment).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(sheet.getTranslationY() > 0f);
    }

    // a document picked in the provider is sent as an attachment; a cancel sends nothing
    @Test
    public void pickedDocumentIsSent() throws Exception {
        ChatFragment fragment = openChat();
        int before = ChatAdapter.messages.size();
        // A cancelled result for request kind 1 stores and posts nothing.
        new ActivityResultHandler(fragment, 1).onActivityResult(new ActivityResult(Activity.RESULT_CANCELED, null));
        assertEquals(before, ChatAdapter.messages.size());
        assertFalse(requested("POST /api/1.0/messages"));
        // The picked file reaches the fragment through the provider's static pending callback, and
        // the result intent names the kind (param 3) and the path. The handler then stores a user
        // message with one attachment and posts it.
        StartAndValidateAttachmentProvider.pendingCallback = new app.bridge.Dispatcher("%PDF".getBytes(), 3);
        Intent data = new Intent().putExtra("param", 3).putExtra("fileUrl", "/sdcard/Download/a.pdf");
        new ActivityResultHandler(fragment, 1).onActivityResult(new ActivityResult(Activity.RESULT_OK, data));
        ChatMessage sent = (ChatMessage) ChatAdapter.messages.get(ChatAdapter.messages.size() - 1);
        assertEquals("user", sent.sender);
        assertEquals(1, ((ArrayList) sent.attachments.target).size());
        waitFor(() -> requested("POST /api/1.0/messages"));
        assertTrue(requested("POST /api/1.0/messages"));
    }

    /** The device's pictures, as the media store would list them. */
    public static class Pictures extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_id", "_data"});
            cursor.addRow(new Object[]{7, "/sdcard/DCIM/7.jpg"});
            cursor.addRow(new Object[]{8, "/sdcard/DCIM/8.jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    // with the media permission the sheet lists the pictures; a tap selects one, a second tap deselects it
    @Test
    public void galleryThumbnailSelection() throws Exception {
        // Registering under the media authority sends the gallery's media-store queries to
        // Pictures.
        Robolectric.setupContentProvider(Pictures.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ChatFragment fragment = openChat();
        fragment.getView().findViewById(R.id.mitanixActionAttachment).performClick();
        // The gallery fills asynchronously; two children mean both rows are bound.
        waitFor(() -> fragment.galleryView.getAdapter() != null && fragment.galleryView.getChildCount() == 2);
        assertEquals(View.VISIBLE, fragment.galleryButton.getVisibility());
        // A tap on the view with that id inside the row toggles the picture in
        // selectedAttachments, and one selected picture is enough to enable send.
        fragment.galleryView.getChildAt(0).findViewById(2131296625).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, fragment.selectedAttachments.size());
        assertTrue(fragment.getView().findViewById(R.id.send_button).isEnabled());
        fragment.galleryView.getChildAt(0).findViewById(2131296625).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, fragment.selectedAttachments.size());
        // once cleared (a sent pick), a rebound row no longer brings the pick back
        fragment.galleryView.getChildAt(1).findViewById(2131296625).performClick();
        // After clearSelectedAttachments and a full rebind, the row tapped just before must not
        // come back selected from state it held earlier.
        fragment.clearSelectedAttachments();
        fragment.galleryView.getAdapter().notifyDataSetChanged();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(fragment.selectedAttachments.isEmpty() && !fragment.galleryView.getChildAt(1).isSelected());
    }

    // a non-image attachment is offered to other apps with the JWT; a second tap waits for resume
    @Test
    public void receivedAttachmentOpens() throws Exception {
        ChatFragment fragment = openChat();
        app.chat.Attachment pdf = new app.chat.Attachment();
        pdf.contentType = "application/pdf";
        pdf.dataUrl = "https://h/d.pdf";
        // Drains the intents started so far so that the next one read is the attachment's.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            // the notification permission request of onStart
        }
        // A non-image attachment is offered to other apps through ACTION_VIEW, with the JWT
        // appended to the data URL as a jwt query parameter.
        fragment.openAttachment(pdf);
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("https://h/d.pdf?jwt="));
        fragment.openAttachment(pdf);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    // a "tall" rich link opens the web-view dialog at 75 % of the chat height
    @Test
    public void richLinkOpensWebViewDialog() throws Exception {
        ChatFragment fragment = openChat();
        // With a chat height of 1200, "tall" gives 1200 × 0.75 = 900 as the dialog's content
        // height, and that dialog stays cancelable.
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

    // copy puts the bubble's text on the clipboard; delete asks first, then sends DELETE
    @Test
    public void copyAndDeleteMessage() throws Exception {
        ChatFragment fragment = openChat();
        AppCompatTextView text = new AppCompatTextView(controller.get());
        text.setText("Hello");
        // copyText reads from the text view it is given, so a standalone view with text is enough.
        MessageMenuUtils.copyText(fragment, text);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ChatMessage message = new ChatMessage();
        message.uuid = "m1";
        // The negative button only dismisses; the positive one sends a DELETE for the message's
        // uuid.
        fragment.showConfirmDialog(response -> { }, message);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(requested("DELETE"));
        fragment.showConfirmDialog(response -> { }, message);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> requested("DELETE /api/1.0/messages/m1"));
        assertTrue(requested("DELETE /api/1.0/messages/m1"));
    }

    // answer feedback posts the rating of the message
    @Test
    public void answerFeedbackIsPosted() throws Exception {
        ChatFragment fragment = openChat();
        ChatMessage message = new ChatMessage();
        message.uuid = "m2";
        // The backend stores the vote's name against the message uuid.
        fragment.submitFeedback(null, message, Vote.THUMBS_UP);
        waitFor(() -> requested("/messages/m2/submit_answer_feedback"));
        assertEquals("THUMBS_UP", backend.feedback.get("m2"));
    }

    // confirming a resend clears the failure and posts the message again
    @Test
    public void failedMessageResent() throws Exception {
        ChatFragment fragment = openChat();
        // Waits for the first load to finish before creating the message to send.
        waitFor(() -> fragment.chatConfig.session.initialized);
        ChatMessage message = fragment.chatConfig.session.createMessage("Retry me", null, null, null, null, null, fragment.sendCallback, false);
        waitFor(() -> requested("POST /api/1.0/messages"));
        // Marking the message failed and clearing the log lets the later POST be counted as the
        // resend's alone.
        message.failed = true;
        synchronized (backend) {
            backend.requests.clear();
        }
        View retry = new View(app);
        // Calling onClick directly with the positive button clears failed, hides the retry view
        // and posts again, with no dialog shown.
        new ResendConfirmListener(null, message, retry).onClick(null, AlertDialog.BUTTON_POSITIVE);
        assertFalse(message.failed);
        assertEquals(View.GONE, retry.getVisibility());
        waitFor(() -> requested("POST /api/1.0/messages"));
        assertTrue(requested("POST /api/1.0/messages"));
    }

    // with the client unregistered, the resend registers first and then posts
    @Test
    public void resendRegistersFirst() throws Exception {
        ChatFragment fragment = openChat();
        waitFor(() -> fragment.chatConfig.session.initialized);
        ChatMessage message = fragment.chatConfig.session.createMessage("Later", null, null, null, null, null, fragment.sendCallback, false);
        waitFor(() -> requested("POST /api/1.0/messages"));
        // State 0 is what a failed register leaves (see ChatCoreTest). The resend must register
        // again, and the register line must come before the messages POST in the log.
        fragment.chatConfig.client.state = 0;
        synchronized (backend) {
            backend.requests.clear();
        }
        new ResendConfirmListener(null, message, new View(app)).onClick(null, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> requested("POST /api/1.0/messages"));
        String sent = backend.requests.toString();
        assertTrue(sent, sent.indexOf("POST /api/1.0/register") >= 0 && sent.indexOf("POST /api/1.0/register") < sent.indexOf("POST /api/1.0/messages"));
    }

    // a granted permission answers TRUE without a dialog; a refused one explains itself
    @Test
    public void permissionCheckAndRationale() throws Exception {
        ChatFragment fragment = openChat();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With CAMERA granted, request kind 3 passes without a dialog.
        assertTrue(PermissionHelper.checkPermission(fragment.getActivity(), 3, true, fragment.permissionLauncher));
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // After CAMERA is denied, the rationale for entry 2 of getPermissions opens a dialog
        // titled with the permission explanation string.
        PermissionHelper.showRationale(fragment.getActivity(), PermissionHelper.getPermissions(fragment.getActivity())[2]);
        assertEquals(app.getString(R.string.rc_permission_explanation_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    // back first closes an open sheet and keeps the chat
    @Test
    public void backClosesSheetFirst() throws Exception {
        ChatFragment fragment = openChat();
        View sheet = fragment.getView().findViewById(R.id.footerFragment);
        // Forcing translation 0 marks the sheet as open. The first back press closes it and
        // reports the press as handled, and the second finds nothing to close and returns false.
        sheet.setTranslationY(0f);
        assertTrue(fragment.handleBackPressed());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(sheet.getTranslationY() > 0f);
        assertFalse(fragment.handleBackPressed());
    }

    // binding the first row asks for older history, before the first stored message's date
    @Test
    public void olderHistoryIsPaged() throws Exception {
        backend.addAgentMessage("a1", "Hi", null);
        ChatFragment fragment = openChat();
        waitFor(() -> !ChatAdapter.messages.isEmpty());
        // firstItemRunnable is what binding the first row runs; it asks for the page before the
        // oldest stored message, logged with until=.
        fragment.chatAdapter.firstItemRunnable.run();
        waitFor(() -> requested("until="));
        assertTrue(requested("until="));
    }

    // while the chat shows, a message the server adds comes with the next poll
    @Test
    public void newMessagesArePolled() throws Exception {
        backend.addAgentMessage("a1", "Hi", null);
        // After the first page shows one message, a message added on the backend arrives through a
        // poll whose request carries since=. The looper time waitFor advances lets the poll timer
        // fire.
        openChat();
        waitFor(() -> ChatAdapter.messages.size() == 1);
        backend.addAgentMessage("a2", "Again", null);
        waitFor(() -> ChatAdapter.messages.size() == 2);
        assertEquals("Again", ((ChatMessage) ChatAdapter.messages.get(1)).text);
        assertTrue(requested("since="));
    }

    // an empty conversation shows the registration's welcome text as a system bubble
    @Test
    public void welcomeMessageShown() throws Exception {
        // With no messages stored, the welcome text from the register reply is shown as a system
        // message at the end of the adapter.
        backend.settings.put("welcomeMessage", "Hi!");
        openChat();
        waitFor(() -> !ChatAdapter.messages.isEmpty());
        ChatMessage last = (ChatMessage) ChatAdapter.messages.get(ChatAdapter.messages.size() - 1);
        assertEquals("system", last.sender);
        assertEquals("Hi!", last.text);
    }

    // the scroll-down button shows the last row; scroll state is kept only away from the bottom
    @Test
    public void scrollDownButton() throws Exception {
        // Thirty messages exceed the page of 20, so the list can scroll. After scrolling to the
        // top, the action button must bring the last row into view.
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

    // the video button is shown only when the settings enable embedded video, and sends the start message
    @Test
    public void identityButtonSendsStartMessage() throws Exception {
        // enableEmbeddedVideo in the register reply shows attachButton, and a click adds a message
        // with the identity start text.
        backend.settings.put("enableEmbeddedVideo", true);
        ChatFragment fragment = openChat();
        waitFor(() -> fragment.attachButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, fragment.attachButton.getVisibility());
        fragment.attachButton.performClick();
        ChatMessage last = (ChatMessage) ChatAdapter.messages.get(ChatAdapter.messages.size() - 1);
        assertEquals(app.getString(R.string.mitanix_chat_identity_start_message), last.text);
    }

    // the chat creates notification channel 5350, named after the app without a host string
    @Test
    public void notificationChannelCreated() throws Exception {
        // Opening the chat creates channel 5350, named with the application's label.
        openChat();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("5350"));
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(),
                manager.getNotificationChannel("5350").getName().toString());
    }

    // a chat push while the chat is on screen posts no notification
    @Test
    public void pushWhileChatShownPostsNothing() throws Exception {
        openChat();
        android.os.Bundle data = new android.os.Bundle();
        // The push payload is a Bundle of string pairs. With the chat on screen,
        // handleNotification leaves notification 5347 unposted.
        for (String[] pair : new String[][] {{"mitanix", "2"}, {"t", "m"}, {"uuid", "m9"}, {"s", "a"}, {"alert", "Hi"}}) {
            data.putString(pair[0], pair[1]);
        }
        ChatManager2.getInstance().handleNotification(null, data,
                Robolectric.buildService(com.orange.myorange.obw.SAMEAFirebaseMessagingService.class).create().get(), null);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5347));
    }

    // a draft is saved on pause and restored on resume; an empty input removes it
    @Test
    public void draftSavedAndRestored() throws Exception {
        ChatFragment fragment = openChat();
        // Drafts live in the session's SharedPreferences under local_draft_text.
        SharedPreferences prefs = (SharedPreferences) fragment.chatConfig.session.state.dispatcher.preferences;
        fragment.composerInput.setText("draft 1");
        // Pause saves the input text, and resume puts the saved draft back into an emptied input.
        // A pause with an empty input removes the key, as checked below.
        controller.pause();
        assertEquals("draft 1", prefs.getString("local_draft_text", null));
        fragment.composerInput.setText("");
        controller.resume();
        assertEquals("draft 1", fragment.composerInput.getText().toString());
        fragment.composerInput.setText("");
        controller.pause();
        assertNull(prefs.getString("local_draft_text", null));
    }

    // emptying and filling the input moves it over the video button (36 dp + its margin)
    @Test
    public void composerInputShift() throws Exception {
        ChatFragment fragment = openChat();
        fragment.attachmentsEnabled = true;
        // With attachments enabled and the second argument true, the input's left margin becomes
        // minus 36 dp plus the video button's right margin, and that button is disabled; false
        // puts the margin back to 0.
        fragment.setInputOffset(0, true, false);
        android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) fragment.composerInput.getLayoutParams();
        int margin = ((android.view.ViewGroup.MarginLayoutParams) fragment.attachButton.getLayoutParams()).rightMargin;
        assertEquals(-(mitanix.core.DimensionUtils.dpToPx(36) + margin), params.leftMargin);
        assertFalse(fragment.attachButton.isEnabled());
        fragment.setInputOffset(0, false, false);
        assertEquals(0, params.leftMargin);
    }

    // "compact" is half the chat height, "full" can't be cancelled, other targets go to a browser
    @Test
    public void richLinkHeightsAndTargets() throws Exception {
        ChatFragment fragment = openChat();
        // A height of 1200 with "compact" gives 600 for the current target.
        fragment.chatViewHeight = 1200;
        fragment.linkUrl = "https://example.org";
        fragment.linkTarget = "current";
        fragment.webViewHeight = "compact";
        fragment.openRichLink(() -> { });
        idle();
        WebViewDialog dialog = (WebViewDialog) controller.get().getSupportFragmentManager().findFragmentByTag("rc_web_view_dialog");
        assertEquals(600, dialog.contentHeight);
        // Dismissing with the listener cleared and idling the looper lets findFragmentByTag return
        // the next dialog under the same tag instead of this one.
        dialog.dismissListener = null;
        dialog.dismiss();
        idle();
        // "full" takes the whole 1200 and cannot be cancelled.
        fragment.webViewHeight = "full";
        fragment.openRichLink(() -> { });
        idle();
        dialog = (WebViewDialog) controller.get().getSupportFragmentManager().findFragmentByTag("rc_web_view_dialog");
        assertEquals(1200, dialog.contentHeight);
        assertFalse(dialog.isCancelable());
        // The browser target starts an ACTION_VIEW activity; earlier started intents are skipped
        // until that one is reached.
        fragment.linkTarget = "browser";
        fragment.openRichLink(() -> { });
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertEquals("https://example.org", browser.getDataString());
    }

    // the request kind picks the permission (6 = READ_MEDIA_IMAGES), asked from the system when no rationale applies
    @Test
    public void permissionKindsRequestTheirPermission() throws Exception {
        ChatFragment fragment = openChat();
        // READ_MEDIA_IMAGES is not granted and no rationale applies on the first ask, so
        // checkPermission returns false and the request is recorded as the activity's last
        // requested permission.
        assertFalse(PermissionHelper.checkPermission(fragment.getActivity(), 6, true, fragment.permissionLauncher));
        String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked[0]);
    }

    // the scroll position is saved only away from the bottom
    @Test
    public void scrollStateSavedOnlyAwayFromBottom() throws Exception {
        for (int i = 0; i < 30; i++) {
            backend.addAgentMessage("p" + i, "Message " + i, null);
        }
        ChatFragment fragment = openChat();
        waitFor(() -> ChatAdapter.messages.size() >= 20);
        // The action button scrolls to the last row, where onSaveInstanceState adds no scroll key.
        // After a scroll to the top, the key is present.
        fragment.actionButton.performClick();
        idle();
        android.os.Bundle atBottom = new android.os.Bundle();
        fragment.onSaveInstanceState(atBottom);
        assertFalse(atBottom.containsKey("mitanix_chat_scroll_position"));
        fragment.messageList.scrollToPosition(0);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        android.os.Bundle scrolled = new android.os.Bundle();
        fragment.onSaveInstanceState(scrolled);
        assertTrue(scrolled.containsKey("mitanix_chat_scroll_position"));
    }

    // unread counts above 99 show "99+", an agent named "null" shows the default name
    @Test
    public void threadRowBadgeAndDefaultAgent() throws Exception {
        // The row's values are changed in place and rebound. An unread count of 150 renders as
        // "99+", and an agent name equal to the string "null" falls back to the default agent text
        // in the preview view.
        backend.addAgentMessage("t5m", "Hello", "a");
        ThreadListFragment fragment = openThreads();
        ConversationInfo row = (ConversationInfo) fragment.threadsAdapter.messages.get(0);
        row.unreadCount = 150;
        row.agentName = "null";
        fragment.threadsAdapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        View item = fragment.recyclerView.getChildAt(0);
        assertEquals("99+", ((AppCompatTextView) item.findViewById(R.id.item_conversation_unread_count)).getText().toString());
        assertEquals(app.getString(R.string.rc_thread_default_agent),
                ((AppCompatTextView) item.findViewById(R.id.item_conversation_preview)).getText().toString());
    }

    // in threads mode a new thread's draft is kept under local_draft_textcreate_new_thread
    @Test
    public void newThreadDraftKey() throws Exception {
        backend.addAgentMessage("t6m", "Hello", "a");
        ThreadListFragment fragment = openThreads();
        // createNewThread opens a chat on a new thread; calling onPause directly saves the draft
        // under the key suffixed for a new thread.
        fragment.createNewThread(true, true);
        idle();
        ChatFragment chat = (ChatFragment) fragment.getActivity().getSupportFragmentManager()
                .findFragmentByTag("mitanix_activity_chat_fragment");
        chat.composerInput.setText("draft 2");
        chat.onPause();
        SharedPreferences prefs = (SharedPreferences) chat.chatConfig.session.state.dispatcher.preferences;
        assertEquals("draft 2", prefs.getString("local_draft_textcreate_new_thread", null));
    }

    ActivityController<ThreadsListActivity> threads;

    /**
     * Threads mode on; waits until the threads request is logged and the adapter holds at least
     * one row.
     */
    ThreadListFragment openThreads() throws Exception {
        configure(true);
        threads = Robolectric.buildActivity(ThreadsListActivity.class).setup();
        idle();
        ThreadListFragment fragment = (ThreadListFragment) threads.get().getSupportFragmentManager()
                .findFragmentByTag("mitanix_activity_thread_fragment");
        waitFor(() -> requested("GET /api/1.0/threads") && fragment.threadsAdapter.getItemCount() > 0);
        return fragment;
    }

    // the thread list's reply shows one row per thread with its unread badge
    @Test
    public void threadListShowsRows() throws Exception {
        // Two unread messages on thread a collapse into one row with an unreadCount of 2.
        backend.addAgentMessage("t1m", "Hello", "a");
        backend.addAgentMessage("t1n", "Again", "a");
        ThreadListFragment fragment = openThreads();
        assertEquals(1, fragment.threadsAdapter.getItemCount());
        ConversationInfo row = (ConversationInfo) fragment.threadsAdapter.messages.get(0);
        assertEquals(2, row.unreadCount);
    }

    // opening a thread puts its chat on top with the agent's name; the back key updates the row
    @Test
    public void openThreadAndComeBack() throws Exception {
        backend.addAgentMessage("t2m", "Hello", "a");
        ThreadListFragment fragment = openThreads();
        // openThreadAt(0) puts a chat for thread a into the container, with the title taken from
        // the agent name the backend supplies.
        fragment.openThreadAt(0);
        idle();
        ChatFragment chat = (ChatFragment) fragment.getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.containerMitanix);
        assertNotNull(chat);
        assertEquals("a", chat.threadUuid);
        assertEquals("Ann", chat.titleView.getText().toString());
        chat.composerInput.setText("Hi");
        chat.getView().findViewById(R.id.send_button).performClick();
        // Back removes the chat without finishing the activity, and the row then shows the text
        // just sent as the user's last message.
        fragment.getActivity().onBackPressed();
        assertFalse(fragment.getActivity().isFinishing());
        ConversationInfo row = (ConversationInfo) fragment.threadsAdapter.messages.get(0);
        assertEquals("Hi", row.lastMessageText);
        assertEquals("user", row.lastMessageSender);
    }

    // shown after the screen turned twice, the list still opens its only open thread
    @Test
    public void onlyOpenThreadOpensAfterRotations() throws Exception {
        backend.addAgentMessage("t9m", "Hello", "a");
        // With the only message marked read, one open thread remains. After two recreations and a
        // visible-hint change, the list opens that thread on its own.
        backend.messages.get(0).put("local_is_read", true);
        ThreadListFragment fragment = openThreads();
        threads.recreate();
        threads.recreate();
        idle();
        fragment.setUserVisibleHint(true);
        idle();
        ChatFragment chat = (ChatFragment) fragment.getActivity().getSupportFragmentManager()
                .findFragmentByTag("mitanix_activity_chat_fragment");
        assertNotNull(chat);
        assertEquals("a", chat.threadUuid);
    }

    // opening another thread drops the previous one's messages, stored pages included, and loads it afresh
    @Test
    public void otherThreadShowsOnlyItsMessages() throws Exception {
        // Two threads, a and b. After viewing b and going back, opening a must request a's first
        // page and show only a's single message.
        backend.addAgentMessage("t8m", "Invoice ready", "a");
        backend.addAgentMessage("t8n", "Slot booked", "b");
        ThreadListFragment fragment = openThreads();
        fragment.openThreadAt(1);
        waitFor(() -> fragment.viewModel.session.store.findMessage("t8n") != null);
        fragment.getActivity().onBackPressed();
        fragment.openThreadAt(0);
        waitFor(() -> fragment.viewModel.session.store.findMessage("t8m") != null);
        idle();
        assertTrue(requested("GET /api/1.0/messages?threadUuid=a&limit=20"));
        assertEquals(1, ChatAdapter.messages.size());
        assertEquals("Invoice ready", ((ChatMessage) ChatAdapter.messages.get(0)).text);
    }

    // once the chat shows an agent's unread message, it is marked read on the server
    @Test
    public void shownMessagesAreMarkedRead() throws Exception {
        // Showing the agent's unread message triggers mark_messages, and the backend flags that
        // message local_is_read.
        backend.addAgentMessage("r1", "Hello", null);
        openChat();
        waitFor(() -> requested("POST /api/1.0/mark_messages"));
        assertTrue(backend.messages.get(0).optBoolean("local_is_read"));
    }

    // in threads mode the close action (the header's close button where the host shows it) takes the chat away
    @Test
    public void closeActionClosesThreadChat() throws Exception {
        backend.addAgentMessage("t7m", "Hello", "a");
        ThreadListFragment fragment = openThreads();
        fragment.openThreadAt(0);
        idle();
        // ChatClickListener with action 8 runs the close action; afterwards no fragment with the
        // chat tag is left.
        new ChatClickListener((ChatFragment) fragment.getActivity().getSupportFragmentManager().findFragmentByTag("mitanix_activity_chat_fragment"), 8).onClick(null);
        idle();
        assertNull(fragment.getActivity().getSupportFragmentManager().findFragmentByTag("mitanix_activity_chat_fragment"));
    }

    // the new-thread button opens an empty chat on a fresh thread
    @Test
    public void newThreadOpensChat() throws Exception {
        backend.addAgentMessage("t3m", "Hello", "a");
        ThreadListFragment fragment = openThreads();
        // The new chat takes the list's threadUuid and has isNewThread set.
        fragment.createNewThread(true, true);
        idle();
        ChatFragment chat = (ChatFragment) fragment.getActivity().getSupportFragmentManager()
                .findFragmentByTag("mitanix_activity_chat_fragment");
        assertTrue(chat.isNewThread);
        assertEquals(fragment.threadUuid, chat.threadUuid);
    }

    // the header bubble gets a third of the usable height in portrait
    @Test
    public void chatHeightPerOrientation() throws Exception {
        backend.addAgentMessage("t4m", "Hello", "a");
        ThreadListFragment fragment = openThreads();
        // updateChatHeight(1) sets the adapter's maxHeight to chatViewHeight, which is positive
        // once the list is laid out.
        fragment.updateChatHeight(1);
        assertTrue(fragment.threadsAdapter.maxHeight > 0);
        assertEquals(fragment.chatViewHeight, fragment.threadsAdapter.maxHeight);
    }

    // the provider answers a picked document with its path and param 3; unknown content is a cancel
    @Test
    public void providerDocumentResult() throws Exception {
        configure(false);
        // The provider is launched for kind 3, and a picked file URI is answered with RESULT_OK,
        // the same param and a fileUrl ending in the file name.
        ActivityController<StartAndValidateAttachmentProvider> provider = Robolectric.buildActivity(
                StartAndValidateAttachmentProvider.class, new Intent().putExtra("param", 3)).setup();
        Uri pdf = Uri.fromFile(new java.io.File(app.getCacheDir(), "a.pdf"));
        // The file is written before the result is handled, so the provider finds its content.
        java.nio.file.Files.write(new java.io.File(app.getCacheDir(), "a.pdf").toPath(), "%PDF".getBytes());
        new AttachmentResultHandler(provider.get(), 3).onActivityResult(new ActivityResult(Activity.RESULT_OK, new Intent().setData(pdf)));
        assertEquals(Activity.RESULT_OK, shadowOf(provider.get()).getResultCode());
        Intent result = shadowOf(provider.get()).getResultIntent();
        assertEquals(3, result.getIntExtra("param", 0));
        assertTrue(result.getStringExtra("fileUrl").endsWith("a.pdf"));
    }

    // denying the gallery permission closes the provider with a cancel
    @Test
    public void providerDeniedPermissionCancels() throws Exception {
        configure(false);
        // Kind 1 asks for a permission at start; feeding back a denial finishes the provider with
        // RESULT_CANCELED.
        StartAndValidateAttachmentProvider provider = Robolectric.buildActivity(
                StartAndValidateAttachmentProvider.class, new Intent().putExtra("param", 1)).setup().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(provider).getLastRequestedPermission();
        provider.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(provider.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(provider).getResultCode());
    }

    // binding the first of two rows asks for the page before it; in threads mode for the open thread
    @Test
    public void firstRowAsksForOlderPage() throws Exception {
        backend.addAgentMessage("o1", "Old", null);
        backend.addAgentMessage("o2", "New", null);
        ChatFragment fragment = openChat();
        // With two stored messages, binding the first row on its own requests the older page with
        // until=.
        waitFor(() -> requested("until="));
        assertTrue(requested("GET /api/1.0/messages?until="));
        // threadEnabled is static, so it is switched on only around the refresh. The older-page
        // request then puts threadUuid=t9 before until.
        ChatManager2.threadEnabled = true;
        fragment.threadUuid = "t9";
        fragment.eventListener.onRefresh();
        ChatManager2.threadEnabled = false;
        waitFor(() -> requested("threadUuid=t9"));
        assertTrue(requested("?threadUuid=t9&until="));
    }

    // pulling the thread list reloads it; the spinner stops when the threads are in, or on a failure
    @Test
    public void pullStopsSpinnerAfterLoad() throws Exception {
        backend.addAgentMessage("t5m", "Hello", "a");
        ThreadListFragment fragment = openThreads();
        backend.addAgentMessage("t6m", "Hi", "b");
        fragment.swipeRefresh.setRefreshing(true);
        // ListenerTask with action 24 reloads the list. On success the spinner stops once the
        // second thread is in.
        new app.subtitle.ListenerTask(fragment, 24).onRefresh();
        waitFor(() -> fragment.threadsAdapter.getItemCount() == 2);
        assertFalse(fragment.swipeRefresh.isRefreshing());
        fragment.swipeRefresh.setRefreshing(true);
        // A failed reload with 500 also stops the spinner and leaves the two rows already shown.
        backend.failNext = 500;
        new app.subtitle.ListenerTask(fragment, 24).onRefresh();
        waitFor(() -> !fragment.swipeRefresh.isRefreshing());
        assertFalse(fragment.swipeRefresh.isRefreshing());
        assertEquals(2, fragment.threadsAdapter.getItemCount());
    }
}
