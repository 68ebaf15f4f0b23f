/*
 * Reports a fixed failure to a ReaderDelegate: type picks a code and message, and each branch
 * calls onCompleted with 4, null results and that error.
 */
package com.ralnevio.documentreader.api;

import callbacks.ReaderDelegate;
import errors.ReaderError;

public final class ErrorRunnable implements Runnable {
    /**
     * Values 0 to 4 pick a specific message; any other value, negatives included, reports the
     * empty service URL error.
     */
    public final int type;
    public final ReaderDelegate delegate;

    /**
     * The delegate is not checked here; a null one makes run throw a NullPointerException.
     */
    public ErrorRunnable(ReaderDelegate readerDelegate, int type) {
        this.type = type;
        this.delegate = readerDelegate;
    }

    @Override
    public final void run() {
        int type = this.type;
        ReaderDelegate readerDelegate = this.delegate;
        // Codes repeat across types: 0, 1 and 3 share 500, while 4 and the default share 800, so
        // only the message tells these cases apart.
        switch (type) {
            case 0: {
                ReaderError readerError = new ReaderError(500, "ManualCrop setting is not turn on in the processParams");
                readerDelegate.onCompleted(4, null, readerError);
                return;
            }
            case 1: {
                ReaderError readerError = new ReaderError(500, "Latest document reader results are empty");
                readerDelegate.onCompleted(4, null, readerError);
                return;
            }
            case 2: {
                ReaderError readerError = new ReaderError(2, "This scenario is not supported");
                readerDelegate.onCompleted(4, null, readerError);
                return;
            }
            case 3: {
                ReaderError readerError = new ReaderError(500, "Initialization has not performed yet, or it passed with an error");
                readerDelegate.onCompleted(4, null, readerError);
                return;
            }
            case 4: {
                ReaderError readerError = new ReaderError(800, "The Online Processing scenario is incorrect");
                readerDelegate.onCompleted(4, null, readerError);
                return;
            }
            default: {
                ReaderError readerError = new ReaderError(800, "The service URL is empty");
                readerDelegate.onCompleted(4, null, readerError);
                return;
            }
        }
    }
}
