package com.ralnevio.documentreader.api;

/**
 * Sets the native engine's debug flag, queued behind earlier core tasks.
 */
public final class DebugModeTask implements Runnable {
    public final boolean enabled;

    public DebugModeTask(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void run() {
        CoreWrapper.process(12522, null, "{\"debug\":" + enabled + "}");
    }
}
