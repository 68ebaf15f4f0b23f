package app.subtitle;

import androidx.media3.decoder.DecoderOutputBuffer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat2.ThreadListFragment;
import media.queue.ContentHolder;
import media.queue.TimedDecoder;

/**
 * Small callback chosen by kind: 6 takes a released output buffer back into its TimedDecoder;
 * 22 and 23 only hold their target for the chat's thread-state callback; 24: pulling the thread
 * list reloads the threads, and the refresh indicator stops when they are in or failed.
 */
public final class ListenerTask implements DecoderOutputBuffer.Owner, SwipeRefreshLayout.OnRefreshListener {
    public final Object target;
    public final int kind;

    public ListenerTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void releaseOutputBuffer(DecoderOutputBuffer buffer) {
        buffer.clear();
        ((TimedDecoder) target).outputBuffers.add(buffer);
    }

    @Override
    public final void onRefresh() {
        ThreadListFragment fragment = (ThreadListFragment) target;
        fragment.loadThreads(new ContentHolder(fragment, kind));
    }
}
