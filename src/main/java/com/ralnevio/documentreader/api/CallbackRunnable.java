/*
 * Runnable that, when run, calls its owner task's sender with handleResult(null, null, null); the
 * stored code picks a branch, and both branches make that same call.
 */
package com.ralnevio.documentreader.api;

public final class CallbackRunnable implements Runnable {
    public final int code;
    public final InitTask owner;

    public CallbackRunnable(InitTask task, int code) {
        this.code = code;
        owner = task;
    }

    @Override
    public final void run() {
        if (code != 0) {
            owner.sender.handleResult(null, null, null);
        } else {
            owner.sender.handleResult(null, null, null);
        }
    }
}
