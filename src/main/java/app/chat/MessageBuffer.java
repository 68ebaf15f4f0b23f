/*
 * Holds one page of chat messages, oldest first, and saves it in shared preferences under
 * "messages_page_" plus its page index, newest first. Every change to the page is mirrored into
 * each registered PageObserver's MessageStore. That store's flat list spans all loaded pages
 * through MessageStore.computeOffset, and each change is reported to the store's
 * RecyclerAdapterObserver list as an inserted, moved, updated or removed range. updateMessage is
 * the main entry: it finds a slot with findInsertPosition, places the message with insertMessage
 * and reports through applyChange. removeMessage reports its change and saves on its own.
 */
package app.chat;

import android.content.SharedPreferences;

import app.bridge.Dispatcher;
import app.chat2.ChatManager;
import app.chat2.RecyclerAdapterObserver;

import com.google.android.gms.internal.measurement.B1_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public final class MessageBuffer {
    /**
     * Ordered by date, except that unsent user messages are appended at the end (see
     * findInsertPosition).
     */
    public final LinkedList messages;
    public final ChatManager chatHost;
    public final Dispatcher context;
    public final ArrayList listeners;
    /**
     * This page's position among all pages. It is part of the storage key and of every offset
     * computation, and MessageStore.getPageFor raises it by one when a page is inserted in front.
     */
    public int pageIndex;
    /**
     * Milliseconds of the last write by persist. It starts at 0, so the first unforced persist
     * always writes.
     */
    public long lastSaveTime;

    public MessageBuffer(ChatManager chatManager, Dispatcher dispatcher, int i) {
        chatHost = chatManager;
        context = dispatcher;
        messages = new LinkedList();
        this.listeners = new ArrayList();
        pageIndex = i;
        // A page with no stored entry starts empty, because loadPage returns at once on null.
        loadPage(dispatcher.preferences.getString("messages_page_" + i, null));
    }

    /**
     * Restores the page that persist stored (its JSON lists the newest message first).
     */
    private void loadPage(String json) {
        if (json == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            // Reading from the end turns the newest-first JSON into oldest-first messages. A
            // malformed entry is only printed, and any entries added before it remain.
            for (int j = array.length() - 1; j > -1; j--) {
                messages.add(ChatMessage.fromJson(array.getJSONObject(j)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one page change to every observer's store and notifies that store's adapters.
     * Operation 1 inserts items at page position from. Operation 0 moves the single message
     * items.get(0) from page position from to page position to. Any other value (updateMessage
     * passes 2) refreshes items in place starting at from. Page positions become store-wide
     * indexes through computeOffset.
     */
    public final void applyChange(ArrayList items, int from, int to, int operation) {
        ArrayList listeners = this.listeners;
        if (operation == 1) {
            if (!listeners.isEmpty()) {
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    ((PageObserver) it.next()).insertItems(items, pageIndex, from);
                }
            }
        } else if (operation == 0) {
            if (!listeners.isEmpty()) {
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    PageObserver pageObserver = (PageObserver) it.next();
                    MessageStore messageStore = pageObserver.owner;
                    // Both positions use this page's offset, so a move stays within the page. For
                    // example, with 40 messages on earlier loaded pages, a move from 3 to 5
                    // becomes 43 to 45 in the store list.
                    int pos = MessageStore.computeOffset(messageStore, from, pageIndex);
                    int position = MessageStore.computeOffset(messageStore, to, pageIndex);
                    ArrayList cache = messageStore.messages;
                    // Removing before adding matches how updateMessage reorders its own list, so
                    // the store list stays in step with the page.
                    cache.remove(pos);
                    cache.add(position, (ChatMessage) items.get(0));
                    int count = items.size();
                    ArrayList observers = messageStore.pendingList;
                    if (!observers.isEmpty()) {
                        Iterator observerIterator = observers.iterator();
                        while (observerIterator.hasNext()) {
                            RecyclerAdapterObserver adapterObserver = (RecyclerAdapterObserver) observerIterator.next();
                            adapterObserver.onItemRangeMoved(pos, position, count);
                        }
                    }
                }
            }
        } else {
            if (!listeners.isEmpty()) {
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    PageObserver pageObserver = (PageObserver) it.next();
                    MessageBuffer messageBuffer = this;
                    int start = MessageStore.computeOffset(pageObserver.owner, from, messageBuffer.pageIndex);
                    int index = 0;
                    while (true) {
                        ArrayList changed = items;
                        if (index >= changed.size()) {
                            break;
                        }
                        ChatMessage chatMessage = (ChatMessage) changed.get(index);
                        ArrayList cache = pageObserver.owner.messages;
                        // A store entry is replaced only when the same uuid sits at the expected
                        // position and some compared field differs. Other positions are left
                        // alone.
                        if (cache.size() > index + start && ((ChatMessage) cache.get(index + start)).uuid.equals(chatMessage.uuid)) {
                            ChatMessage cached = (ChatMessage) cache.get(index + start);
                            cached.getClass();
                            // Only text, uuid, sender, userName, the sync flag and date are
                            // compared here. A change limited to attachments or other fields does
                            // not replace the cached entry.
                            boolean same = (chatMessage.text.equals(cached.text) && chatMessage.uuid.equals(cached.uuid) && chatMessage.sender.equals(cached.sender) && chatMessage.userName.equals(cached.userName) && chatMessage.syncedWithServer == cached.syncedWithServer && chatMessage.date.equals(cached.date)) ? true : false;
                            String threadUuid = chatMessage.threadUuid;
                            // Thread uuid and closed state are compared only when both messages
                            // carry a thread uuid.
                            if (threadUuid != null) {
                                String cachedThreadUuid = cached.threadUuid;
                                if (cachedThreadUuid != null) {
                                    if (!same || !threadUuid.equals(cachedThreadUuid) || chatMessage.threadClosed != cached.threadClosed) {
                                        same = false;
                                    }
                                }
                            }
                            if (!(same)) {
                                cache.set(index + start, chatMessage);
                            }
                        }
                        index++;
                    }
                    // Adapters are told about the whole range even when no cached entry was
                    // replaced.
                    int size = items.size();
                    ArrayList observers = pageObserver.owner.pendingList;
                    if (!observers.isEmpty()) {
                        Iterator observerIterator = observers.iterator();
                        while (observerIterator.hasNext()) {
                            ((RecyclerAdapterObserver) observerIterator.next()).onItemRangeUpdated(start, size);
                        }
                    }
                }
            }
        }
    }

    /**
     * Searches from the newest end and returns null when no uuid matches.
     */
    public final ChatMessage findByUuid(String str) {
        int size = this.messages.size();
        for (int i = size - 1; i > -1; i--) {
            ChatMessage chatMessage = (ChatMessage) this.messages.get(i);
            if (chatMessage.uuid.equals(str)) {
                return chatMessage;
            }
        }
        return null;
    }

    /**
     * Returns the page index where message belongs, assuming its existing entry with the same uuid
     * will be removed first. Unsent messages from the user always go to the end. Otherwise the
     * message goes before the first strictly later entry, or straight after anchor when anchor
     * shares its date. It keeps its own slot when its stored date is unchanged. Example: with
     * dates 10, 20 and 30, a new message dated 25 returns 2.
     */
    public final int findInsertPosition(ChatMessage message, ChatMessage anchor) {
        if (!message.syncedWithServer && message.isUserSender()) {
            return messages.size();
        }
        Iterator it = messages.iterator();
        int i = 0;
        boolean found = false;
        ChatMessage previous = null;
        while (it.hasNext()) {
            ChatMessage current = (ChatMessage) it.next();
            if (found) {
                if (message.date < current.date) {
                    // i - 1 accounts for the message's own earlier entry, which will be removed.
                    // Example: with A10, M15, B20, C30 and M redated to 25, this returns 2, so M
                    // lands between B and C after its removal.
                    return i - 1;
                } else if (message.date.equals(current.date) && anchor == null) {
                    return i - 1;
                }
            } else if (current.uuid.equals(message.uuid)) {
                if (current.date.equals(message.date)) {
                    return i;
                } else if (anchor != null) {
                    // A redated message that already follows its anchor keeps its slot.
                    if (previous != null && previous.uuid.equals(anchor.uuid)) {
                        return i;
                    }
                }
                found = true;
            } else if (message.date.equals(current.date) && anchor != null) {
                if (current.uuid.equals(anchor.uuid)) {
                    return i + 1;
                }
            } else if (message.date < current.date) {
                return i;
            }
            previous = current;
            i++;
        }
        // the message's own entry was counted, so step back over it
        return found ? i - 1 : i;
    }

    /**
     * Adds the message at the index findInsertPosition picks and returns that index. It does not
     * notify anyone; callers report the change through applyChange.
     */
    public final int insertMessage(ChatMessage message, ChatMessage anchor) {
        int pos = findInsertPosition(message, anchor);
        messages.add(pos, message);
        B1_2.b("mMessages: add: pos: " + pos + " and " + message.toJson());
        return pos;
    }

    /**
     * Registering replays the page's current content as an insert at page position 0, so a new
     * observer's store list catches up at once.
     */
    public final void addListener(PageObserver pageObserver) {
        listeners.add(pageObserver);
        LinkedList messages = this.messages;
        if (!messages.isEmpty()) {
            pageObserver.insertItems(messages, pageIndex, 0);
        }
    }

    /**
     * Removes the first entry with the same uuid. For each observer it removes the matching store
     * entry at the computed offset and reports a one-item removal, then saves unless a save
     * happened in the last 30 seconds. Returns false and changes nothing when the uuid is absent.
     */
    public final boolean removeMessage(ChatMessage chatMessage) {
        String uuid = chatMessage.uuid;
        LinkedList messages = this.messages;
        int size = messages.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            if (((ChatMessage) messages.get(i)).uuid.equals(uuid)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            messages.remove(index);
            ArrayList removed = new ArrayList(1);
            removed.add(chatMessage);
            ArrayList listeners = this.listeners;
            if (!listeners.isEmpty()) {
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    PageObserver pageObserver = (PageObserver) it.next();
                    MessageStore messageStore = pageObserver.owner;
                    int pos = MessageStore.computeOffset(messageStore, index, pageIndex);
                    messageStore.messages.remove(pos);
                    int count = removed.size();
                    ArrayList observers = messageStore.pendingList;
                    if (!observers.isEmpty()) {
                        Iterator observerIterator = observers.iterator();
                        while (observerIterator.hasNext()) {
                            ((RecyclerAdapterObserver) observerIterator.next()).onItemRangeRemoved(pos, count);
                        }
                    }
                }
            }
            persist(false);
            B1_2.b("Size: " + messages.size() + " remove to position: " + index);
            return true;
        }
        return false;
    }

    /**
     * Writes the page newest first, unless force is false and the whole seconds since the last
     * write are 30 or fewer (31000 ms or more are needed). The store's placeholder is skipped by
     * identity. SharedPreferences.apply writes in the background.
     */
    public final void persist(boolean force) {
        boolean due;
        if (force) {
            due = true;
        } else {
            due = (System.currentTimeMillis() - lastSaveTime) / 1000 > 30;
        }
        if (due) {
            long currentTimeMillis = System.currentTimeMillis();
            this.lastSaveTime = currentTimeMillis;
            JSONArray array = new JSONArray();
            LinkedList messages = this.messages;
            int size = messages.size();
            for (int i = size - 1; i > -1; i--) {
                if (messages.get(i) != this.chatHost.store.placeholder) {
                    array.put(((ChatMessage) messages.get(i)).toJson());
                }
            }
            array.toString();
            this.context.preferences.edit().putString("messages_page_" + this.pageIndex, array.toString()).apply();
        }
    }

    /**
     * Inserts the message, or reconciles it with an existing entry of the same uuid. Returns false
     * only when that entry must move to another page. An existing entry that is synced and not
     * failed is left as is, and nothing is notified. Otherwise the new copy takes the read flag
     * and local attachment data, is marked synced, and is either replaced in place (reported as an
     * update) or moved within the page (reported as a move).
     */
    public final boolean updateMessage(ChatMessage message, ChatMessage anchor) {
        int position;
        int operation = 1;
        String uuid = message.uuid;
        LinkedList messages = this.messages;
        int size = messages.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            if (((ChatMessage) messages.get(i)).uuid.equals(uuid)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            ChatMessage existing = (ChatMessage) messages.get(index);
            // Carries over the local image paths of the existing entry's attachments, matched by
            // position.
            if (message.hasPayload) {
                int count = ((ArrayList) existing.attachments.target).size();
                for (int k = 0; k < count; k++) {
                    ((Attachment) ((ArrayList) message.attachments.target).get(k)).localImagePath = ((Attachment) ((ArrayList) existing.attachments.target).get(k)).localImagePath;
                }
            }
            if (existing.syncedWithServer && !existing.failed) {
                // already confirmed by the server: nothing to notify
                position = -1;
                operation = 1;
            } else {
                message.localIsRead = existing.localIsRead;
                message.syncedWithServer = true;
                // Only the first attachment's thumbnail and data are carried over.
                if (existing.hasPayload) {
                    ((Attachment) ((ArrayList) message.attachments.target).get(0)).thumbnail = ((Attachment) ((ArrayList) existing.attachments.target).get(0)).thumbnail;
                    ((Attachment) ((ArrayList) message.attachments.target).get(0)).data = ((Attachment) ((ArrayList) existing.attachments.target).get(0)).data;
                }
                position = findInsertPosition(message, anchor);
                if (position == index) {
                    messages.set(index, message);
                    operation = 2;
                } else {
                    // Landing in the last slot of a page other than the latest
                    // (message_page_number minus one) means the message belongs on a later page.
                    // Returning false lets the caller remove it and place it with getPageFor.
                    if (position == messages.size() - 1 && (((SharedPreferences) this.context.second).getInt("message_page_number", 1) - 1) != this.pageIndex) {
                        return false;
                    }
                    // Removing first lets findInsertPosition scan a list without the old entry.
                    messages.remove(index);
                    int inserted = insertMessage(message, anchor);
                    ArrayList moved = new ArrayList();
                    moved.add(message);
                    applyChange(moved, index, inserted, 0);
                    operation = 0;
                    position = inserted;
                }
            }
        } else {
            position = insertMessage(message, anchor);
        }
        B1_2.b("Page Size: " + messages.size() + "message: " + message.text + " operation: " + operation + " to position: " + position);
        // Moves were already reported by applyChange above. Inserts (operation 1) and in-place
        // updates (operation 2) are reported here, with position as the page-relative start.
        if (position != -1 && operation != 0) {
            ArrayList changed = new ArrayList();
            changed.add(message);
            applyChange(changed, position, 0, operation);
        }
        return true;
    }
}
