package app.gallery;

import runnables.HideRunnable;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts a hide runnable 5 seconds later, once per schedule.
 */
public final class DelayedTask {
    public final long delayMillis;
    public final Handler handler;
    public boolean scheduled;
    public boolean suspended;
    public final Runnable action;
    public final HideRunnable hideRunnable = new HideRunnable(this, 5);

    public DelayedTask(final Runnable action) {
        // Fall back to the main looper when this thread has none.
        Handler handler;
        try {
            // new Handler() throws a RuntimeException on a thread without a Looper.
            handler = new Handler();
        } catch (RuntimeException e) {
            handler = new Handler(Looper.getMainLooper());
        }
        this.handler = handler;
        this.scheduled = false;
        this.suspended = false;
        this.action = action;
        this.delayMillis = 5000;
    }

    public final void schedule() {
        // Repeat calls are ignored while a post is pending or the task is suspended, so at most
        // one hide is queued.
        if (suspended || scheduled)
            return;
        scheduled = true;
        handler.postDelayed(hideRunnable, delayMillis);
    }
}
