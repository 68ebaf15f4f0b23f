/*
 * Hands a thread list to the ThreadListFragment held in a Dispatcher's second field. kind selects
 * a switch branch, but both branches run the same update: updateThreadList, then the adapter's
 * setItems with the same list.
 */
package app.chat2;

import app.bridge.Dispatcher;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChatTask implements Runnable {
    public final int kind;
    public final Dispatcher owner;
    public final ArrayList items;

    public ChatTask(Dispatcher dispatcher, ArrayList arrayList, int i) {
        this.kind = i;
        this.owner = dispatcher;
        this.items = arrayList;
    }

    @Override
    public final void run() {
        ArrayList arrayList = this.items;
        Dispatcher dispatcher = this.owner;
        switch (this.kind) {
            case 0:
                dispatcher.getClass();
                AtomicInteger atomicInteger = ThreadListFragment.instanceCount;
                // dispatcher.second must hold a ThreadListFragment, or the cast throws.
                ThreadListFragment threadListFragment = (ThreadListFragment) dispatcher.second;
                threadListFragment.updateThreadList(arrayList);
                threadListFragment.threadsAdapter.setItems(arrayList);
                break;
            default:
                dispatcher.getClass();
                AtomicInteger atomicInteger2 = ThreadListFragment.instanceCount;
                ThreadListFragment threadListFragment2 = (ThreadListFragment) dispatcher.second;
                threadListFragment2.updateThreadList(arrayList);
                threadListFragment2.threadsAdapter.setItems(arrayList);
                break;
        }
    }
}
