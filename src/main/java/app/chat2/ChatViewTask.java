/*
 * Runs one update on a ThreadListFragment, chosen by mode: tinting the progress view, attaching
 * the adapter, reloading threads or stopping polling, or sizing the chat view from the root view's
 * measured height.
 */
package app.chat2;

import java.util.concurrent.atomic.AtomicInteger;

public final class ChatViewTask implements Runnable {
    // Selects which UI update this task performs
    public final int mode;
    public final ThreadListFragment fragment;

    public ChatViewTask(ThreadListFragment threadListFragment, int i) {
        this.mode = i;
        this.fragment = threadListFragment;
    }

    @Override
    public final void run() {
        ThreadListFragment threadListFragment = this.fragment;
        switch (this.mode) {
            case 1:
                threadListFragment.recyclerView.setAdapter(threadListFragment.threadsAdapter);
                break;
            case 3:
                // Mode 3 sizes the chat view to half the measured root height and records it as
                // the landscape height; a 1200-pixel root gives 600.
                int measuredHeight = threadListFragment.rootView.getMeasuredHeight() / 2;
                threadListFragment.chatViewHeightLandscape = measuredHeight;
                threadListFragment.chatViewHeight = measuredHeight;
                ConversationAdapter listAdapter = threadListFragment.threadsAdapter;
                listAdapter.maxHeight = measuredHeight;
                // Only the first adapter position is refreshed, so it picks up the new maxHeight.
                // Removing the item animator keeps that change from animating.
                listAdapter.notifyItemRangeChanged(0, 1);
                threadListFragment.recyclerView.setItemAnimator(null);
                break;
            default:
                // Every mode outside 0 to 3 uses a third of the height and records it as the
                // portrait height; a 1200-pixel root gives 400.
                int measuredHeight2 = threadListFragment.rootView.getMeasuredHeight() / 3;
                threadListFragment.chatViewHeightPortrait = measuredHeight2;
                threadListFragment.chatViewHeight = measuredHeight2;
                ConversationAdapter listAdapter2 = threadListFragment.threadsAdapter;
                listAdapter2.maxHeight = measuredHeight2;
                listAdapter2.notifyItemRangeChanged(0, 1);
                threadListFragment.recyclerView.setItemAnimator(null);
                break;
            case 2:
                AtomicInteger instanceCount = ThreadListFragment.instanceCount;
                // A fragment with no activity is removed from ChatManager2 but still goes on to
                // the visibility check below.
                if (threadListFragment.getActivity() == null) {
                    ChatManager2.getInstance().removeThreadsActivity(threadListFragment);
                }
                if (threadListFragment.getIsChatVisible()) {
                    threadListFragment.loadThreads(null);
                    break;
                } else {
                    threadListFragment.stopPolling();
                    break;
                }
            case 0:
                int i = threadListFragment.styleParams.colorPrimary;
                // A colorPrimary of -2 leaves the progress view's background unchanged.
                if (i != -2) {
                    threadListFragment.progressView.setBackgroundColor(i);
                    break;
                }
                break;
        }
    }
}
