package app.subtitle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat2.ThreadListFragment;
import media.queue.ContentHolder;

/**
 * A listener with its owner; kind says which. 22 and 23: the picker cell or the template cell that
 * follows the thread's closed state (read by the chat's load callback). 24: pulling the thread list
 * reloads the threads, and the refresh indicator stops when they are in or failed.
 */
public final class ListenerTask implements SwipeRefreshLayout.OnRefreshListener {
    public final Object target;
    public final int kind;

    public ListenerTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onRefresh() {
        ThreadListFragment fragment = (ThreadListFragment) target;
        fragment.loadThreads(new ContentHolder(fragment, kind));
    }
}
