/*
 * Copies page insertions into the owning MessageStore's flat message list and reports them to its
 * adapter observers. MessageBuffer also reads owner to apply moves, updates and removals directly.
 */
package app.chat;

import app.chat2.RecyclerAdapterObserver;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

public final class PageObserver {
    public final MessageStore owner;

    public PageObserver(MessageStore messageStore) {
        this.owner = messageStore;
    }

    /**
     * position is relative to page; computeOffset turns it into a store-wide index before the
     * items are added.
     */
    public final void insertItems(AbstractList items, int page, int position) {
        MessageStore messageStore = this.owner;
        int pos = MessageStore.computeOffset(messageStore, position, page);
        messageStore.messages.addAll(pos, items);
        int count = items.size();
        ArrayList observers = messageStore.pendingList;
        if (!observers.isEmpty()) {
            Iterator it = observers.iterator();
            while (it.hasNext()) {
                ((RecyclerAdapterObserver) it.next()).onItemRangeInserted(pos, count);
            }
        }
    }
}
