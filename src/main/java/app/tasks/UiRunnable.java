package app.tasks;

import android.view.View;

import java.util.ArrayList;

import app.chat2.ChatFragment;
import app.chat2.JsBridge;
import app.chat2.ThreadListFragment;

/**
 * Work posted to the UI thread; kind says what it does. -1: a chat list update, run only while the
 * fragment's list exists (its view may be gone by then), then, when asked, the list keeps its rows
 * at the bottom once they fill it. 6: the web page's title from the JavaScript bridge. 7: the thread
 * list has loaded: progress and refresh stop, the empty view shows when there is no thread.
 */
public final class UiRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object value;
    public final boolean flag;

    public UiRunnable(ChatFragment fragment, boolean scrollToBottom, Runnable runnable) {
        this.target = fragment;
        this.kind = -1;
        this.value = runnable;
        this.flag = scrollToBottom;
    }

    public UiRunnable(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
        this.flag = false;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6: {
                JsBridge bridge = (JsBridge) target;
                bridge.dialog.title = (String) value;
                bridge.dialog.titleView.setText((String) value);
                return;
            }
            case 7: {
                ThreadListFragment fragment = (ThreadListFragment) target;
                fragment.progressView.setVisibility(View.GONE);
                fragment.swipeRefresh.setRefreshing(false);
                fragment.emptyView.setVisibility(((ArrayList) value).isEmpty() ? View.VISIBLE : View.GONE);
                fragment.fab.setVisibility(View.VISIBLE);
                return;
            }
            default: {
                ChatFragment fragment = (ChatFragment) target;
                if (fragment.messageList == null) {
                    return;
                }
                ((Runnable) value).run();
                if (flag) {
                    View first = fragment.layoutManager.getChildAt(0);
                    if (first != null && !fragment.layoutManager.getStackFromEnd()
                            && first.getY() <= fragment.messageList.getPaddingTop()) {
                        fragment.layoutManager.setStackFromEnd(true);
                    }
                }
            }
        }
    }
}
