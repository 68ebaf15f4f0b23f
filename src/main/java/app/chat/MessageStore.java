/*
 * Keeps a window of loaded message pages (MessageBuffer objects in ascending pageIndex order), a
 * flat list of their messages in display order, and the adapter observers told about changes to
 * that list. The constructor loads the newest stored pages, and each page registers pageObserver,
 * which copies page changes into messages and forwards the ranges to pendingList. Incoming JSON
 * goes through parseMessages: each message is either updated on the page that already holds it or
 * placed with getPageFor, and the touched pages are saved. The page count is stored under
 * "message_page_number". When ChatManager2's thread mode is on, only messages of its open thread
 * are stored.
 */
package app.chat;

import android.content.SharedPreferences;

import app.bridge.Dispatcher;
import app.chat2.ChatManager;
import app.chat2.ChatManager2;
import app.payload.StructuredContent;

import com.google.android.gms.internal.measurement.B1_2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import passport.export.CallbackAdapter;

public final class MessageStore {
    /**
     * Messages of all loaded pages, concatenated in pageIndex order. It changes only through
     * PageObserver and MessageBuffer notifications, so an index here is a page position plus
     * computeOffset.
     */
    public final ArrayList messages;
    /**
     * Number of pages created so far. createPageIfFull gives this value to the next appended page
     * as its index, and the count is saved under message_page_number whenever it grows.
     */
    public int lastPageNumber;
    /**
     * RecyclerAdapterObserver instances told of every inserted, moved, updated or removed range in
     * messages.
     */
    public final ArrayList pendingList;
    public final ArrayList sentCache;
    public final Dispatcher prefs;
    public final ChatManager host;
    /**
     * One observer registered on every page; unregisterObservers detaches it.
     */
    public final PageObserver pageObserver = new PageObserver(this);
    /**
     * Loaded pages in ascending pageIndex order; the last one receives new messages.
     */
    public final ArrayList pages = new ArrayList();
    public int nextPageIndex;
    /**
     * Entry that MessageBuffer.persist leaves out of storage, matched by identity.
     */
    public ChatMessage placeholder;

    public MessageStore(ChatManager host, Dispatcher dispatcher) {
        this.prefs = dispatcher;
        this.host = host;
        this.messages = new ArrayList();
        this.sentCache = new ArrayList();
        this.pendingList = new ArrayList();
        loadInitialPages();
    }

    /**
     * Turns position pos on page targetPageIndex into an index in the flat messages list by adding
     * the sizes of loaded pages with lower indexes. Pages that are not loaded count as 0. Example:
     * loaded pages 3, 4 and 5 holding 20, 20 and 7 messages put pos 2 on page 5 at 2 + 20 + 20 =
     * 42.
     */
    public static int computeOffset(MessageStore store, int pos, int targetPageIndex) {
        int offset = 0;
        for (int i = 0; i < targetPageIndex; i++) {
            MessageBuffer target = null;
            Iterator it = store.pages.iterator();
            while (it.hasNext()) {
                MessageBuffer messageBuffer = (MessageBuffer) it.next();
                if (messageBuffer.pageIndex == i) {
                    target = messageBuffer;
                    break;
                }
            }
            if (target != null) {
                offset += target.messages.size();
            }
        }
        store.getClass();
        return pos + offset;
    }

    /**
     * Adds or updates a message on the newest page, creating that page first if the current one is
     * full, with no anchor. In thread mode, messages of other threads are dropped.
     */
    public final void addToLatestPage(ChatMessage chatMessage) {
        createPageIfFull();
        MessageBuffer messageBuffer = (MessageBuffer) pages.get(pages.size() - 1);
        messageBuffer.getClass();
        ChatManager2.getInstance().getClass();
        if (!ChatManager2.threadEnabled) {
            messageBuffer.updateMessage(chatMessage, null);
            return;
        }
        String threadUuid = chatMessage.threadUuid;
        if ((threadUuid.equals(ChatManager2.getInstance().openThreadUuid))) {
            messageBuffer.updateMessage(chatMessage, null);
        }
    }

    /**
     * Stores a message whose uuid is not yet known and returns false for duplicates. The message
     * passes through parseMessages as a one-item array, so only fields that toJson writes and
     * parseMessages reads survive, plus edited and threadClosed. No avatar is set. A JSON failure
     * is printed and true is still returned.
     */
    public final boolean saveNewMessage(ChatMessage chatMessage) {
        if (findMessage(chatMessage.uuid) != null) {
            return false;
        }
        try {
            JSONArray array = new JSONArray();
            array.put(chatMessage.toJson());
            parseMessages(array, null, chatMessage.edited, chatMessage.threadClosed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Needs at least one loaded page. When the last page already holds 20 messages, a new page
     * with index lastPageNumber is appended and registered, replaying anything stored under its
     * key, and the incremented count is saved. Example: with a count of 3 and pages 0 to 2, the
     * new page is 3 and the count becomes 4.
     */
    public final void createPageIfFull() {
        ArrayList pages = this.pages;
        // a page holds at most 20 messages
        if (((MessageBuffer) pages.get(pages.size() - 1)).messages.size() + 1 > 20) {
            MessageBuffer messageBuffer = new MessageBuffer(this.host, this.prefs, this.lastPageNumber);
            pages.add(messageBuffer);
            messageBuffer.addListener(this.pageObserver);
            this.lastPageNumber++;
            this.prefs.preferences.edit().putInt("message_page_number", this.lastPageNumber).apply();
        }
    }

    /**
     * Searches pages newest first and returns the first match, or null.
     */
    public final ChatMessage findMessage(String str) {
        ArrayList pages = this.pages;
        int size = pages.size();
        for (int i = size - 1; i > -1; i--) {
            ChatMessage found = ((MessageBuffer) pages.get(i)).findByUuid(str);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Collects unread messages across all loaded pages in display order. In thread mode only those
     * whose thread uuid equals str are kept. Otherwise str is ignored and every unread message is
     * returned.
     */
    public final ArrayList getMessagesByThread(String str) {
        ArrayList result = new ArrayList();
        Iterator pageIterator = this.pages.iterator();
        while (pageIterator.hasNext()) {
            Iterator messageIterator = ((MessageBuffer) pageIterator.next()).messages.iterator();
            while (messageIterator.hasNext()) {
                ChatMessage chatMessage = (ChatMessage) messageIterator.next();
                ChatManager2.getInstance().getClass();
                if (ChatManager2.threadEnabled) {
                    if (chatMessage.threadUuid.equals(str) && !chatMessage.localIsRead) {
                        result.add(chatMessage);
                    }
                } else if (!chatMessage.localIsRead) {
                    result.add(chatMessage);
                }
            }
        }
        return result;
    }

    /**
     * Makes room after lastPage with createPageIfFull. A message dated at or after the full page's
     * last entry goes to the new page; otherwise lastPage keeps it.
     */
    private MessageBuffer lastPageFor(ChatMessage message, MessageBuffer lastPage) {
        createPageIfFull();
        MessageBuffer newest = (MessageBuffer) pages.get(pages.size() - 1);
        // The date test runs only when a new page was made, which means lastPage held 20 messages,
        // so getLast is never called on an empty list.
        return newest != lastPage && message.date >= ((ChatMessage) lastPage.messages.getLast()).date ? newest : lastPage;
    }

    /**
     * Chooses the page for message, creating one at the front or back when needed, updates the
     * message there with anchor as its tie-break neighbour, and returns that page. The scan stops
     * at the first non-empty page whose first date is later than the message (taking the page
     * before it, or page 0) or whose first and last dates strictly enclose it. Otherwise the last
     * page is used. Example: with pages dated 10 to 50 and 60 to 90, a message dated 55 goes to
     * the first page and one dated 95 to the last.
     */
    public final MessageBuffer getPageFor(ChatMessage message, ChatMessage anchor) {
        MessageBuffer messageBuffer;
        long date = message.date;
        ArrayList pages = this.pages;
        int i = 0;
        while (true) {
            if (i >= pages.size()) {
                messageBuffer = (MessageBuffer) pages.get(pages.size() - 1);
                break;
            }
            messageBuffer = (MessageBuffer) pages.get(i);
            LinkedList messages = messageBuffer.messages;
            // Empty pages, and dates equal to a page's first or last date, do not stop the scan.
            if (!messages.isEmpty()) {
                long firstDate = ((ChatMessage) messages.get(0)).date;
                long lastDate = ((ChatMessage) messages.get(messages.size() - 1)).date;
                if (date < firstDate) {
                    if (i == 0) {
                        break;
                    }
                    messageBuffer = (MessageBuffer) pages.get(i - 1);
                    break;
                } else if (date > firstDate && date < lastDate) {
                    break;
                }
            }
            i++;
        }
        ChatManager2.getInstance().getClass();
        // Without thread mode every message is placed. In thread mode the same steps run only for
        // the open thread; for any other thread the chosen page is returned untouched.
        if (!ChatManager2.threadEnabled) {
            if (messageBuffer.pageIndex == 0) {
                LinkedList firstMessages = messageBuffer.messages;
                // A message older than everything on a full page 0 needs a new page in front.
                // Every page's index rises by one, a new page 0 is inserted and registered, and
                // the page count grows and is saved.
                if (!firstMessages.isEmpty() && message.date < ((ChatMessage) firstMessages.get(0)).date) {
                    MessageBuffer firstPage = (MessageBuffer) pages.get(0);
                    int size = firstPage.messages.size() + 1;
                    B1_2.b("createNewPageAtTheStartIfNeeded: lastPage.size() + numberOfNewMessages: " + size + " vs 20");
                    if (size > 20) {
                        B1_2.b("createNewPageAtTheStartIfNeeded: vs is true");
                        Iterator it = pages.iterator();
                        while (it.hasNext()) {
                            ((MessageBuffer) it.next()).pageIndex++;
                        }
                        MessageBuffer newPage = new MessageBuffer(this.host, this.prefs, 0);
                        pages.add(0, newPage);
                        newPage.addListener(this.pageObserver);
                        this.lastPageNumber++;
                        this.prefs.preferences.edit().putInt("message_page_number", this.lastPageNumber).apply();
                        messageBuffer = (MessageBuffer) pages.get(0);
                    } else {
                        B1_2.b("createNewPageAtTheStartIfNeeded: vs is false");
                    }
                }
            }
            // On the last page, lastPageFor may send the message to a newly created page.
            if (messageBuffer == pages.get(pages.size() - 1)) {
                messageBuffer = lastPageFor(message, messageBuffer);
            }
            messageBuffer.updateMessage(message, anchor);
            return messageBuffer;
        }
        String threadUuid = message.threadUuid;
        // The same steps as above, limited to the open thread.
        if ((threadUuid.equals(ChatManager2.getInstance().openThreadUuid))) {
            if (messageBuffer.pageIndex == 0) {
                LinkedList firstMessages = messageBuffer.messages;
                if (!firstMessages.isEmpty() && message.date < ((ChatMessage) firstMessages.get(0)).date) {
                    MessageBuffer firstPage = (MessageBuffer) pages.get(0);
                    int size = firstPage.messages.size() + 1;
                    B1_2.b("createNewPageAtTheStartIfNeeded: lastPage.size() + numberOfNewMessages: " + size + " vs 20");
                    if (size > 20) {
                        B1_2.b("createNewPageAtTheStartIfNeeded: vs is true");
                        Iterator it = pages.iterator();
                        while (it.hasNext()) {
                            ((MessageBuffer) it.next()).pageIndex++;
                        }
                        MessageBuffer newPage = new MessageBuffer(this.host, this.prefs, 0);
                        pages.add(0, newPage);
                        newPage.addListener(this.pageObserver);
                        this.lastPageNumber++;
                        this.prefs.preferences.edit().putInt("message_page_number", this.lastPageNumber).apply();
                        messageBuffer = (MessageBuffer) pages.get(0);
                    } else {
                        B1_2.b("createNewPageAtTheStartIfNeeded: vs is false");
                    }
                }
            }
            if (messageBuffer == pages.get(pages.size() - 1)) {
                messageBuffer = lastPageFor(message, messageBuffer);
            }
            messageBuffer.updateMessage(message, anchor);
        }
        return messageBuffer;
    }

    /**
     * Loads up to three pages, newest first, ending at index message_page_number minus one (page 0
     * when the count is absent). Each older page goes to the front so pages stay ascending, and
     * its registration replays it into messages at offset 0 because no lower page is loaded yet. A
     * page holding an unsent user message lets one more older page load. Example: with a count of
     * 5, pages 4, 3 and 2 load, and an unsent message on page 2 also brings in page 1.
     */
    public final void loadInitialPages() {
        Dispatcher dispatcher = this.prefs;
        int pageNumber = ((SharedPreferences) dispatcher.second).getInt("message_page_number", 1);
        this.lastPageNumber = pageNumber;
        int page = pageNumber - 1;
        int pagesToLoad = 3;
        while (page > (pageNumber - 1) - pagesToLoad && page > -1) {
            MessageBuffer messageBuffer = new MessageBuffer(this.host, dispatcher, page);
            ArrayList pages = this.pages;
            if (pages.size() <= 0 || ((MessageBuffer) pages.get(0)).pageIndex <= page) {
                pages.add(messageBuffer);
            } else {
                pages.add(0, messageBuffer);
            }
            messageBuffer.addListener(this.pageObserver);
            MessageBuffer loaded = null;
            Iterator pageIterator = pages.iterator();
            while (pageIterator.hasNext()) {
                MessageBuffer next = (MessageBuffer) pageIterator.next();
                if (next.pageIndex == page) {
                    loaded = next;
                    break;
                }
            }
            if (loaded != null) {
                Iterator messageIterator = loaded.messages.iterator();
                while (messageIterator.hasNext()) {
                    ChatMessage chatMessage = (ChatMessage) messageIterator.next();
                    // a page holding an unsent user message extends the range by one more page
                    if (!chatMessage.syncedWithServer && chatMessage.isUserSender()) {
                        pagesToLoad++;
                        break;
                    }
                }
            }
            page--;
        }
    }

    /**
     * Forgets the stored pages, which hold the previously open thread's messages, and starts again
     * from one empty page.
     */
    public final void resetState() {
        SharedPreferences.Editor editor = this.prefs.preferences.edit().remove("message_page_number");
        // Page keys run from 0 to lastPageNumber - 1, the range the page count covers.
        for (int i = 0; i < this.lastPageNumber; i++) {
            editor.remove("messages_page_" + i);
        }
        editor.apply();
        loadInitialPages();
    }

    /**
     * Detaches pageObserver from every page, so later page changes no longer reach messages or the
     * adapters. Breaking right after the removal keeps the iterator from touching the modified
     * list.
     */
    public final void unregisterObservers() {
        Iterator pageIterator = this.pages.iterator();
        while (pageIterator.hasNext()) {
            ArrayList listeners = ((MessageBuffer) pageIterator.next()).listeners;
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                if (it.next() == this.pageObserver) {
                    listeners.remove(this.pageObserver);
                    break;
                }
            }
        }
    }

    /**
     * Builds ChatMessages from array, reading from its last element to its first, and stores each
     * one. Returns the kept messages in that order, or null for an empty array. Missing keys leave
     * fields unset, except that text and threadUuid default to empty, syncedWithServer to true and
     * the read flag to false. A failure in one message is printed, and the partly filled message
     * is still kept. edited and threadClosed apply to the whole batch.
     */
    public final ArrayList parseMessages(JSONArray array, JSONObject avatarJson, boolean edited, boolean threadClosed) throws JSONException {
        int length = array.length();
        if (length == 0) {
            return null;
        }
        LinkedList touchedPages = new LinkedList();
        ArrayList parsed = new ArrayList(length);
        for (int i = length - 1; i > -1; i--) {
            JSONObject jsonObject = array.getJSONObject(i);
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.attachments = new CallbackAdapter(1);
            chatMessage.structuredAttachments = new CallbackAdapter(1);
            try {
                if (jsonObject.has("userName")) {
                    chatMessage.userName = jsonObject.getString("userName");
                }
                if (avatarJson != null) {
                    chatMessage.avatar = new Attachment(avatarJson);
                    chatMessage.avatar.previewUrl = chatMessage.avatar.dataUrl;
                }
                JSONArray structuredMessageAttachments = jsonObject.optJSONArray("structured_attachments");
                if (structuredMessageAttachments != null) {
                    chatMessage.structuredAttachments.fillFromJson(structuredMessageAttachments);
                }
                JSONObject structuredContent = jsonObject.optJSONObject("structured_content");
                if (structuredContent != null) {
                    chatMessage.payload = new StructuredContent(structuredContent);
                }
                if (jsonObject.has("uuid")) {
                    chatMessage.uuid = jsonObject.getString("uuid");
                }
                if (jsonObject.has("sender")) {
                    chatMessage.sender = jsonObject.getString("sender");
                }
                if (jsonObject.has("date")) {
                    chatMessage.date = jsonObject.getLong("date");
                }
                chatMessage.threadUuid = jsonObject.optString("threadUuid");
                if (jsonObject.has("text") && !jsonObject.isNull("text")) {
                    chatMessage.text = new String(jsonObject.getString("text").getBytes(), "UTF-8");
                } else {
                    chatMessage.text = "";
                }
                if (jsonObject.has("userName")) {
                    chatMessage.userName = jsonObject.getString("userName");
                }
                if (jsonObject.has("location") && !jsonObject.isNull("location")) {
                    chatMessage.location = new GeoLocation(jsonObject.getJSONObject("location"));
                }
                if (jsonObject.has("attachments")) {
                    chatMessage.attachments.fillFromJson(jsonObject.getJSONArray("attachments"));
                    // hasPayload is true only for a non-empty attachments array.
                    chatMessage.hasPayload = ((ArrayList) chatMessage.attachments.target).size() > 0;
                } else {
                    chatMessage.hasPayload = false;
                }
                chatMessage.deleted = jsonObject.optBoolean("remotelyDeleted");
                chatMessage.localIsRead = jsonObject.has("local_is_read") && jsonObject.getBoolean("local_is_read");
                chatMessage.syncedWithServer = !jsonObject.has("synced_with_server") || jsonObject.getBoolean("synced_with_server");
                chatMessage.flagged = jsonObject.optBoolean("ratable");
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            chatMessage.edited = edited;
            chatMessage.threadClosed = threadClosed;
            ChatManager2.getInstance().getClass();
            // In thread mode, messages of other threads are parsed but neither stored nor
            // returned.
            if (!ChatManager2.threadEnabled) {
                parsed.add(chatMessage);
            } else {
                String threadUuid = chatMessage.threadUuid;
                if ((threadUuid.equals(ChatManager2.getInstance().openThreadUuid))) {
                    parsed.add(chatMessage);
                }
            }
        }
        // Each message's anchor is the one parsed before it, so equal-dated messages in a batch
        // keep their order.
        ChatMessage previous = null;
        for (ChatMessage current : (ArrayList<ChatMessage>) parsed) {
            if (findMessage(current.uuid) != null) {
                String uuid = current.uuid;
                MessageBuffer messageBuffer;
                ArrayList pages = this.pages;
                int index = pages.size() - 1;
                // Finds the newest loaded page that holds the uuid.
                while (true) {
                    if (index <= -1) {
                        messageBuffer = null;
                        break;
                    }
                    messageBuffer = (MessageBuffer) pages.get(index);
                    if (messageBuffer.findByUuid(uuid) != null) {
                        break;
                    }
                    index--;
                }
                if (messageBuffer != null) {
                    // False means the message belongs on another page. It leaves this page, which
                    // still needs saving, and getPageFor places it.
                    if (!messageBuffer.updateMessage(current, previous)) {
                        messageBuffer.removeMessage(current);
                        touchedPages.add(messageBuffer);
                        messageBuffer = getPageFor(current, previous);
                    }
                    if (!touchedPages.contains(messageBuffer)) {
                        touchedPages.add(messageBuffer);
                    }
                }
            } else {
                touchedPages.add(getPageFor(current, previous));
            }
            previous = current;
        }
        // Touched pages are saved with force, which bypasses persist's 30-second throttle.
        Iterator it = touchedPages.iterator();
        while (it.hasNext()) {
            ((MessageBuffer) it.next()).persist(true);
        }
        return parsed;
    }
}
