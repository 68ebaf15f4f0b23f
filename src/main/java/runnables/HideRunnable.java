package runnables;

import app.gallery.DelayedTask;

/**
 * The delayed action of a {@link DelayedTask} (kind 5): clears the pending flag, then runs the
 * task's action.
 */
public final class HideRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public HideRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        DelayedTask task = (DelayedTask) target;
        task.scheduled = false;
        task.action.run();
    }
}
