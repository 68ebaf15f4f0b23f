/*
 * Robolectric tests that drive the chat screen against a ChatBackend started in each test's setUp.
 * Each test seeds backend.messages, configures a fresh ChatManager2 singleton and builds
 * ChatActivity. It then waits until the static ChatAdapter.messages list holds the seeded
 * messages. cells() lays out the fragment's RecyclerView row by row to get each bound ViewHolder,
 * and the test asserts on its views or taps them and watches what reaches the backend. Replies
 * arrive off the main thread, so each check that depends on them goes through waitFor, which also
 * runs the main looper. tearDown cancels the client's calls before destroying the activity.
 */
package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mitanix.dimelosdk.main.ChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.chat.ChatMessage;
import chatbackend.ChatBackend;

/** The message cells as the chat screen binds them. */
@RunWith(RobolectricTestRunner.class)
public class MessageCellsTest {
    /**
     * Robolectric's application context, used for configure, resources, strings and the clipboard.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Epoch seconds one hour back; message dates are in seconds, so now + 60 is one minute later
     * and now + 7200 two hours later.
     */
    final long now = System.currentTimeMillis() / 1000 - 3600;
    ChatBackend backend;
    ChatFragment fragment;
    ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        // ChatManager2.instance is cleared so that getOrInit in open() builds a new manager
        // instead of reusing the one a previous test configured.
        backend = ChatBackend.start();
        ChatManager2.instance = null;
        TemplateViewHolder.sDebug = false;
    }

    @After
    public void tearDown() {
        // answers still in flight must not reach the next test's session
        if (ChatManager2.instance != null && ChatManager2.instance.chatConfig.client != null) {
            // Only reached when a manager and its client exist; tests that fail before open()
            // leave both null.
            ChatManager2.instance.chatConfig.client.cancelAll();
        }
        if (controller != null) {
            // Destroys the activity so its fragment and listeners stop before the next test.
            controller.destroy();
        }
    }

    /**
     * Polls up to 100 times, each round sleeping 50 ms for background threads and then running
     * main-looper work due within 50 ms, so about 5 s at most. On timeout it returns quietly and
     * the following assertion reports the failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Builds one server message in the shape the backend serves; tests override fields with
     * further put calls.
     */
    JSONObject message(String uuid, String sender, long date, String text) throws Exception {
        return new JSONObject().put("uuid", uuid).put("sender", sender).put("date", date).put("text", text)
                .put("userName", "Alice").put("attachments", new JSONArray());
    }

    /** Opens the chat on the given server messages and returns the cell bound at each position. */
    RecyclerView.ViewHolder[] open(JSONObject... messages) throws Exception {
        // Seeded before configure so the chat's first fetch already returns them.
        for (JSONObject m : messages) {
            backend.messages.add(m);
        }
        // The final flag is false here; threadRowAndNewThreadButton passes true and opens the
        // thread list activity instead.
        ChatManager2.getOrInit(app).configure("key", "", false, "00112233", "", ChatBackend.HOST, null, null, "user1", "User", null, null, false);
        controller = Robolectric.buildActivity(ChatActivity.class).setup();
        fragment = (ChatFragment) ((ChatActivity) controller.get()).getSupportFragmentManager().findFragmentByTag("mitanix_activity_chat_fragment");
        // With no messages the condition is true at once, so open() returns after a single check.
        waitFor(() -> ChatAdapter.messages.size() >= messages.length);
        return cells();
    }

    RecyclerView.ViewHolder[] cells() {
        // Flushes pending main-thread updates so the adapter's item count matches
        // ChatAdapter.messages before rows are bound.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.messageList;
        RecyclerView.ViewHolder[] cells = new RecyclerView.ViewHolder[ChatAdapter.messages.size()];
        for (int i = 0; i < cells.length; i++) {
            // Each row is scrolled to and laid out in a 480 x 4000 frame before lookup, because
            // findViewHolderForAdapterPosition only finds rows that are attached. Holders may be
            // rebound later, so tests call cells() again after notifyItemChanged.
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            cells[i] = list.findViewHolderForAdapterPosition(i);
        }
        return cells;
    }

    // an agent bubble shows its text with links, the sender and time; a message 60 s later
    // hides name, time and date header; an empty text hides the bubble, two hours on the header shows
    @Test
    public void agentBubbles() throws Exception {
        // a2 comes 60 s after a1 with an empty userName, and a3 comes 7200 s after a1 with empty
        // text.
        RecyclerView.ViewHolder[] cells = open(message("a1", "agent", now, "Hi, see www.example.com"),
                message("a2", "agent", now + 60, "More").put("userName", ""), message("a3", "agent", now + 7200, ""));
        AgentMessageViewHolder first = (AgentMessageViewHolder) cells[0];
        assertEquals("Hi, see www.example.com", first.messageText.getText().toString());
        // The range 0..30 covers the whole 23-character text; exactly one URLSpan must come from
        // the www address.
        assertEquals(1, ((Spanned) first.messageText.getText()).getSpans(0, 30, URLSpan.class).length);
        assertEquals("Alice", first.titleView.getText().toString());
        assertEquals(View.VISIBLE, first.footer.getVisibility());
        AgentMessageViewHolder second = (AgentMessageViewHolder) cells[1];
        assertEquals(View.GONE, second.titleView.getVisibility());
        assertEquals(View.GONE, second.footer.getVisibility());
        // a3's empty text hides its bubble, but the two-hour gap keeps its footer visible.
        assertEquals(View.GONE, ((AgentMessageViewHolder) cells[2]).bubble.getVisibility());
        assertEquals(View.VISIBLE, ((AgentMessageViewHolder) cells[2]).footer.getVisibility());
    }
    // an unsent own message shows the sending mark; a failed one the status icon,
    // whose tap asks before resending
    @Test
    public void ownMessageStatusAndResend() throws Exception {
        // synced_with_server false marks the message as not yet sent.
        RecyclerView.ViewHolder[] cells = open(message("u1", "user", now, "Hello").put("synced_with_server", false));
        UserMessageViewHolder cell = (UserMessageViewHolder) cells[0];
        assertEquals(View.VISIBLE, cell.timeView.getVisibility());
        ((ChatMessage) ChatAdapter.messages.get(0)).failed = true;
        fragment.messageList.getAdapter().notifyItemChanged(0);
        cell = (UserMessageViewHolder) cells()[0];
        assertEquals(View.VISIBLE, cell.statusIcon.getVisibility());
        assertEquals(View.GONE, cell.timeView.getVisibility());
        cell.statusIcon.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog cannot be dismissed by a back press or an outside tap. Its negative button
        // declines, so the message stays failed.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(((ChatMessage) ChatAdapter.messages.get(0)).failed);
    }

    // a system line keeps its text with the time beside it; the welcome text is centred
    // without time or header
    @Test
    public void systemAndWelcomeMessages() throws Exception {
        RecyclerView.ViewHolder[] cells = open(message("s1", "system", now, "Agent joined"));
        SystemMessageViewHolder system = (SystemMessageViewHolder) cells[0];
        assertEquals("Agent joined", system.messageText.getText().toString());
        assertEquals(View.VISIBLE, system.timeText2.getVisibility());
        assertFalse(system.timeText2.getText().toString().isEmpty());
        // The cached welcome text is set equal to this system message's text, which makes the same
        // row bind as the welcome message.
        fragment.chatConfig.session.cache.welcomeMessage = "Agent joined";
        fragment.messageList.getAdapter().notifyItemChanged(0);
        system = (SystemMessageViewHolder) cells()[0];
        assertEquals(View.GONE, system.timeText2.getVisibility());
        assertEquals(View.GONE, system.footer.getVisibility());
        // 17 is Gravity.CENTER, that is CENTER_HORIZONTAL (1) combined with CENTER_VERTICAL (16).
        assertEquals(17, system.messageText.getGravity());
    }

    /**
     * Both URLs point at the backend's /files/ path for the uuid, and imageSize gives 800 x 600.
     */
    JSONObject attachment(String uuid, String type, String name, long length) throws Exception {
        return new JSONObject().put("uuid", uuid).put("contentType", type).put("filename", name).put("length", length)
                .put("dataURL", "https://" + ChatBackend.HOST + "/files/" + uuid).put("previewURL", "https://" + ChatBackend.HOST + "/files/" + uuid)
                .put("imageSize", new JSONArray().put(800).put(600));
    }

    // an image is fetched and shown at the preview width, a GIF with its badge, and a
    // tap opens it in the viewer; a file shows its icon and "name - size", a video its preview
    @Test
    public void imageAndFileAttachments() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8 x 6 PNG is served for i1 and v1; f1 has no file on the backend.
        android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        backend.files.put("i1", png.toByteArray());
        backend.files.put("v1", png.toByteArray());
        // 1572864 bytes is 1.5 x 1048576, which the row formats as "1.5 MB". Without a previewURL
        // the PDF row shows its fallback icon.
        JSONObject pdf = attachment("f1", "application/pdf", "report.pdf", 1572864);
        pdf.remove("previewURL");
        RecyclerView.ViewHolder[] cells = open(
                message("m1", "agent", now, "").put("attachments", new JSONArray().put(attachment("i1", "image/gif", "cat.gif", 1536))),
                message("m2", "agent", now + 1, "").put("attachments", new JSONArray().put(pdf)),
                message("m3", "agent", now + 2, "").put("attachments", new JSONArray().put(attachment("v1", "video/mp4", "clip.mp4", 2048))));
        MediaViewHolder image = (MediaViewHolder) cells[0];
        assertEquals(View.VISIBLE, image.gifBadge.getVisibility());
        // Waits until the flipper shows its second child, then checks that the image drawable is
        // set.
        waitFor(() -> image.flipper.getDisplayedChild() == 1);
        assertNotNull(image.imageView.getDrawable());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.chat_preview_width), image.imageView.getLayoutParams().width);
        ChatFragment.attachmentOpening = Boolean.FALSE;
        image.imageView.performClick();
        android.content.Intent viewer;
        // Started intents without an explicit component are skipped until the explicit one for the
        // viewer turns up.
        do {
            viewer = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        } while (viewer.getComponent() == null);
        assertEquals(com.mitanix.dimelosdk.main.AttachmentActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://" + ChatBackend.HOST + "/files/i1", viewer.getStringExtra("dataURL"));
        MediaViewHolder file = (MediaViewHolder) cells[1];
        assertEquals("report.pdf - 1.5 MB", file.timeText.getText().toString());
        assertEquals(View.VISIBLE, file.fallbackView.getVisibility());
        MediaViewHolder video = (MediaViewHolder) cells[2];
        waitFor(() -> video.previewImage.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // A width of 8 matches the PNG served for v1, so the preview is the fetched file.
        assertEquals(8, ((android.graphics.drawable.BitmapDrawable) video.previewImage.getDrawable()).getBitmap().getWidth());
    }

    // the location links to a map search for its name, or for its coordinates without one
    @Test
    public void locationLinks() throws Exception {
        // The first message gets a copy, rebuilt from nameless's JSON string, so adding the
        // address leaves nameless with coordinates only.
        JSONObject nameless = new JSONObject().put("lat", "48.8584").put("lng", "2.2945");
        RecyclerView.ViewHolder[] cells = open(message("l1", "agent", now, "").put("location", new JSONObject(nameless.toString()).put("address", "Eiffel Tower")),
                message("l2", "agent", now + 1, "").put("location", nameless));
        String maps = "https://www.google.com/maps/search/?api=1&query=";
        LocationViewHolder first = (LocationViewHolder) cells[0];
        assertEquals("Eiffel Tower", first.messageText.getText().toString());
        // The space in the address is percent-encoded as %20; the span range 0..12 covers the
        // 12-character name.
        assertEquals(maps + "Eiffel%20Tower", ((Spanned) first.messageText.getText()).getSpans(0, 12, URLSpan.class)[0].getURL());
        LocationViewHolder second = (LocationViewHolder) cells[1];
        // Without an address, the query is the latitude and longitude joined by a comma.
        assertEquals(maps + "48.8584,2.2945", ((Spanned) second.messageText.getText()).getSpans(0, 11, URLSpan.class)[0].getURL());
    }

    // a card shows its title, link text and buttons; its link opens in the browser,
    // and opens again next time; a reply button answers with its title, naming the button and the card
    @Test
    public void templateCardLinkAndReply() throws Exception {
        // The card links to a URL with target browser and has one reply button, whose uuid is b1.
        JSONObject card = new JSONObject().put("type", "template").put("title", "Order #42").put("subtitle", "Shipped")
                .put("url", "https://shop.example/42").put("url_text", "Track").put("target", "browser")
                .put("items", new JSONArray().put(new JSONObject().put("type", "reply").put("title", "Yes").put("uuid", "b1")));
        RecyclerView.ViewHolder[] cells = open(message("t1", "agent", now, "").put("structured_content", card));
        TemplateViewHolder cell = (TemplateViewHolder) cells[0];
        assertEquals("Order #42", cell.titleText.getText().toString());
        // sizeText carries the card's url_text.
        assertEquals("Track", cell.sizeText.getText().toString());
        assertEquals(1, cell.attachmentContainer.getChildCount());
        org.robolectric.shadows.ShadowActivity activity = shadowOf(fragment.requireActivity());
        cell.actionLayout.performClick();
        assertEquals("https://shop.example/42", activity.getNextStartedActivity().getDataString());
        // A second tap starts the browser again, so the link is not spent after one use.
        cell.actionLayout.performClick();
        assertEquals("https://shop.example/42", activity.getNextStartedActivity().getDataString());
        // Tapping the reply button adds the answer as a second message.
        cell.attachmentContainer.getChildAt(0).performClick();
        waitFor(() -> ChatAdapter.messages.size() == 2);
        ChatMessage reply = (ChatMessage) ChatAdapter.messages.get(1);
        assertEquals("Yes", reply.text);
        // the read mark's body may come after the reply's, so the reply is looked for among all
        JSONObject[] sent = new JSONObject[1];
        // Each poll scans every recorded body and keeps the first one carrying in_reply_to_uuid.
        waitFor(() -> {
            for (int i = 0; i < backend.bodies.size() && sent[0] == null; i++) {
                if (backend.bodies.get(i).has("in_reply_to_uuid")) {
                    sent[0] = backend.bodies.get(i);
                }
            }
            return sent[0] != null;
        });
        // The reply names the tapped button through structured_reply_uuid and the card's message
        // through in_reply_to_uuid.
        assertEquals("b1", sent[0].optString("structured_reply_uuid"));
        assertEquals("t1", sent[0].optString("in_reply_to_uuid"));
    }

    // a carousel lists its cards side by side
    @Test
    public void carouselCards() throws Exception {
        JSONObject carousel = new JSONObject().put("type", "carousel").put("items", new JSONArray()
                .put(new JSONObject().put("title", "A")).put(new JSONObject().put("title", "B")));
        CarouselViewHolder cell = (CarouselViewHolder) open(message("c1", "agent", now, "").put("structured_content", carousel))[0];
        assertEquals(2, cell.itemsRecycler.getAdapter().getItemCount());
        // The cell's key is the message uuid.
        assertEquals("c1", cell.getKey());
    }

    // the last quick-reply message shows its choices and hides the composer; a choice is
    // sent as the user's answer
    @Test
    public void quickReplyPicker() throws Exception {
        // center_items and disable_text_input are set, and the picker offers Yes (y) and No (n).
        JSONObject select = new JSONObject().put("type", "select").put("center_items", true).put("disable_text_input", true)
                .put("items", new JSONArray().put(new JSONObject().put("title", "Yes").put("uuid", "y")).put(new JSONObject().put("title", "No").put("uuid", "n")));
        PickerViewHolder cell = (PickerViewHolder) open(message("p1", "agent", now, "Pick one").put("structured_content", select))[0];
        assertEquals(2, cell.picker.getChildCount());
        // The composer sheet is hidden while this picker is the latest message.
        assertTrue(fragment.sheetHidden);
        // Child 1 is the No choice, so the sent text must be "No".
        cell.picker.getChildAt(1).performClick();
        waitFor(() -> ChatAdapter.messages.size() == 2);
        assertEquals("No", ((ChatMessage) ChatAdapter.messages.get(1)).text);
    }

    // the document button opens the attachment picker on documents
    @Test
    public void documentButtonOpensPicker() throws Exception {
        open();
        // The listener code 3 is passed on to the picker activity as the "param" extra.
        new ChatClickListener(fragment, 3).onClick(fragment.getView());
        android.content.Intent intent = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(com.mitanix.dimelosdk.main.StartAndValidateAttachmentProvider.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("param", -1));
    }

    // the video-call button sends a request shown as its own bubble
    @Test
    public void videoCallRequest() throws Exception {
        open();
        // Code 7 appends the request as the list's last row.
        new ChatClickListener(fragment, 7).onClick(fragment.getView());
        RecyclerView.ViewHolder[] cells = cells();
        ReplyViewHolder cell = (ReplyViewHolder) cells[cells.length - 1];
        assertEquals(app.getString(R.string.customer_cta_order), cell.titleView.getText().toString());
    }

    // the long-press menu highlights the row; copy puts the text on the clipboard; closing
    // the menu brings the composer back
    @Test
    public void longPressCopy() throws Exception {
        AgentMessageViewHolder cell = (AgentMessageViewHolder) open(message("a1", "agent", now, "Hi"))[0];
        // The menu and menuInfo arguments are null; the call highlights the row using the style's
        // text colour.
        cell.onCreateContextMenu(null, cell.messageText, null);
        assertEquals(cell.style.colorText, ((android.graphics.drawable.ColorDrawable) cell.rootLayout.getBackground()).getColor());
        androidx.appcompat.widget.PopupMenu menu = new androidx.appcompat.widget.PopupMenu(fragment.requireContext(), cell.messageText);
        // The menu is inflated only to get MenuItems. As the assertions show, the item with the
        // delete id copies the text and the one with the suggestion_write id sends feedback.
        menu.inflate(R.menu.item_message_action);
        assertTrue(cell.onMenuItemClick(menu.getMenu().findItem(R.id.menu_message_action_delete)));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // bindState with the menu clears the highlight to colour 0.
        cell.bindState(menu);
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) cell.rootLayout.getBackground()).getColor());
        // This item records THUMBS_UP for message a1 at the backend.
        assertTrue(cell.onMenuItemClick(menu.getMenu().findItem(R.id.menu_message_action_suggestion_write)));
        waitFor(() -> backend.feedback.containsKey("a1"));
        assertEquals("THUMBS_UP", backend.feedback.get("a1"));
    }

    // the deferred refresh registers once, and only while one is pending
    @Test
    public void refreshRegistersOnce() throws Exception {
        open();
        waitFor(() -> fragment.chatConfig.session.initialized);
        ChatManager2 sdk = ChatManager2.getInstance();
        // the chat's own start (the refresh set up by configure, the first page) is over first
        waitFor(() -> !sdk.pendingRefresh && sdk.chatConfig.client.state == 2 && fragment.chatConfig.session.initialized);
        int before = backend.requests.size();
        // With no refresh pending, run() sends nothing, so the request count stays the same.
        new ActionRunnable(sdk, 0).run();
        assertEquals(before, backend.requests.size());
        sdk.pendingRefresh = true;
        // With the flag set, run() clears it and the next request recorded by the backend is a
        // register call.
        new ActionRunnable(sdk, 0).run();
        assertFalse(sdk.pendingRefresh);
        waitFor(() -> backend.requests.size() > before);
        assertTrue(backend.requests.get(before).contains("register"));
    }

    // the play icon of a GIF card hides itself and its shade and starts the animation
    @Test
    public void gifCardPlays() throws Exception {
        // attachment_uuid g1 ties the card to the matching entry in structured_attachments.
        JSONObject card = new JSONObject().put("type", "template").put("title", "Fun").put("url", "https://shop.example/gif")
                .put("target", "browser").put("attachment_uuid", "g1");
        TemplateViewHolder cell = (TemplateViewHolder) open(message("t1", "agent", now, "").put("structured_content", card)
                .put("structured_attachments", new JSONArray().put(attachment("g1", "image/gif", "fun.gif", 2048))))[0];
        // avatarView is the play icon shown for the GIF card.
        assertEquals(View.VISIBLE, cell.avatarView.getVisibility());
        cell.avatarView.performClick();
        assertEquals(View.GONE, cell.avatarView.getVisibility());
        assertEquals(View.GONE, cell.separatorView.getVisibility());
        // the card's colour is set on its own background, not on the drawable resource's shared state
        assertEquals(0xFFFFFFFF, ((android.graphics.drawable.GradientDrawable) app.getDrawable(R.drawable.msg_action_retry)).getColor().getDefaultColor());
    }

    // the send button sends the picked gallery file as an attachment and clears the pick
    @Test
    public void sendPickedGalleryFile() throws Exception {
        open();
        // An 8 x 6 PNG is written to the cache directory, and its path is queued as if the user
        // had picked it from the gallery.
        java.io.File photo = new java.io.File(app.getCacheDir(), "pick.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        fragment.selectedAttachments.add(photo.getPath());
        // The click is sent with a null view.
        fragment.sendClickListener.onClick(null);
        waitFor(() -> ChatAdapter.messages.size() == 1);
        ChatMessage sent = (ChatMessage) ChatAdapter.messages.get(0);
        // The sent message carries a payload, and the pick list is emptied.
        assertTrue(sent.hasPayload);
        assertTrue(fragment.selectedAttachments.isEmpty());
    }

    // a tap on a thread row opens its chat; the new-thread button opens a fresh one
    @Test
    public void threadRowAndNewThreadButton() throws Exception {
        // The third argument is the value later expected as the opened chat's threadUuid.
        backend.addAgentMessage("t1", "Hello", "a");
        // The final flag is true here, unlike open().
        ChatManager2.getOrInit(app).configure("key", "", false, "00112233", "", ChatBackend.HOST, null, null, "user1", "User", null, null, true);
        controller = Robolectric.buildActivity(com.mitanix.dimelosdk.main.ThreadsListActivity.class).setup();
        com.mitanix.dimelosdk.main.ThreadsListActivity activity = (com.mitanix.dimelosdk.main.ThreadsListActivity) controller.get();
        ThreadListFragment threads = (ThreadListFragment) activity.getSupportFragmentManager().findFragmentByTag("mitanix_activity_thread_fragment");
        waitFor(() -> threads.threadsAdapter.getItemCount() > 0);
        // The list is laid out so that row 0 has a holder to tap.
        threads.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        threads.recyclerView.layout(0, 0, 480, 800);
        threads.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the row puts a ChatFragment for thread "a" into the activity's container.
        assertEquals("a", ((ChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.containerMitanix)).threadUuid);
        // The new-thread button adds a chat fragment under the chat tag, marked as a new thread.
        threads.fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ChatFragment) activity.getSupportFragmentManager().findFragmentByTag("mitanix_activity_chat_fragment")).isNewThread);
    }

    // the toolbar's up button of a chat with no parent screen goes back
    @Test
    public void upNavigationGoesBack() throws Exception {
        open();
        androidx.appcompat.widget.Toolbar bar = ((ChatActivity) controller.get()).toolbar;
        // Clicks every ImageButton child of the toolbar; the up button is one of them.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(fragment.requireActivity().isFinishing());
    }

    // a shrinking chat root (the keyboard opening) keeps the list on its last message
    @Test
    public void keyboardKeepsListAtBottom() throws Exception {
        // Thirty agent messages with a null third argument.
        for (int i = 0; i < 30; i++) {
            backend.addAgentMessage("k" + i, "Message " + i, null);
        }
        open();
        // At least 20 must be loaded, not all 30.
        waitFor(() -> ChatAdapter.messages.size() >= 20);
        com.mitanix.dimelosdk.utilities.DetectKeyboardCoordinatorLayout root =
                new com.mitanix.dimelosdk.utilities.DetectKeyboardCoordinatorLayout(fragment.requireContext(), null);
        root.layout(0, 0, 480, 1000);
        fragment.layoutManager.setStackFromEnd(false);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        assertTrue(fragment.layoutManager.getStackFromEnd());
    }

    // a rect as JSON; its spare test needs a difference above 1
    @Test
    public void boundsJson() throws Exception {
        Bounds bounds = new Bounds(5, 3, 100, 50);
        // The JSON width equals the constructor's third argument, 100.
        JSONObject json = new JSONObject(bounds.toJson());
        assertEquals(100, json.getInt("width"));
        assertTrue(bounds.hasSpare(1));
        assertFalse(new Bounds(4, 3, 4, 3).hasSpare(0));
    }

    // once the server confirms a delete, the text and the location bubble say so
    @Test
    public void deleteReplyMarksBubbles() throws Exception {
        // Two rows: the user's own text and an agent location.
        RecyclerView.ViewHolder[] cells = open(message("u1", "user", now, "Mine"),
                message("l1", "agent", now + 1, "").put("location", new JSONObject().put("lat", "1").put("lng", "2")));
        androidx.appcompat.widget.PopupMenu menu = new androidx.appcompat.widget.PopupMenu(fragment.requireContext(), fragment.getView());
        menu.inflate(R.menu.item_message_action);
        UserMessageViewHolder text = (UserMessageViewHolder) cells[0];
        LocationViewHolder location = (LocationViewHolder) cells[1];
        // The item with the edit id opens a confirm dialog; button -1 is
        // DialogInterface.BUTTON_POSITIVE, which confirms the delete for each row.
        text.onMenuItemClick(menu.getMenu().findItem(R.id.menu_message_action_edit));
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(-1).performClick();
        location.onMenuItemClick(menu.getMenu().findItem(R.id.menu_message_action_edit));
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(-1).performClick();
        // The deleted flags flip only after the server's answer, so the test polls for both.
        waitFor(() -> text.message.deleted && location.message.deleted);
        String deleted = app.getString(R.string.str_message_deleted);
        assertEquals(deleted, text.messageText.getText().toString());
        assertEquals(deleted, location.messageText.getText().toString());
    }

    // an action card's web view opens once; the page's close() re-arms the card
    @Test
    public void closedWebViewReArmsCard() throws Exception {
        // target webview makes the action open an in-app web view dialog instead of the browser.
        JSONObject card = new JSONObject().put("type", "template").put("title", "Pay").put("url", "https://shop.example/pay")
                .put("url_text", "Open").put("target", "webview");
        TemplateViewHolder cell = (TemplateViewHolder) open(message("w1", "agent", now, "").put("structured_content", card))[0];
        cell.actionLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebViewDialog first = fragment.webViewDialog;
        assertNotNull(first);
        cell.actionLayout.performClick();
        // A second tap while the dialog is open keeps the same instance.
        assertTrue(first == fragment.webViewDialog);
        // The page's close() through the bridge lets the next tap build a new dialog.
        new JsBridge(first).close();
        shadowOf(Looper.getMainLooper()).idle();
        cell.actionLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.webViewDialog != null && first != fragment.webViewDialog);
    }
}
