/*
 * Turns a caught exception into a ReaderError and reports it to a ReaderDelegate through
 * onCompleted with 4 and null results.
 */
package com.ralnevio.documentreader.api;

import callbacks.ReaderDelegate;
import errors.ReaderError;

public final class ExceptionRunnable implements Runnable {
    public final int type;
    public final ReaderDelegate delegate;
    public final Exception exception;

    public ExceptionRunnable(ReaderDelegate readerDelegate, Exception exception, int type) {
        this.type = type;
        this.delegate = readerDelegate;
        this.exception = exception;
    }

    @Override
    public final void run() {
        int type = this.type;
        ReaderDelegate readerDelegate = this.delegate;
        Exception exception = this.exception;
        // Both branches do the same thing, so type has no effect on the outcome; the error is
        // built directly from the stored exception.
        switch (type) {
            case 0: {
                ReaderError readerError = new ReaderError(exception);
                readerDelegate.onCompleted(4, null, readerError);
                return;
            }
            default: {
                ReaderError readerError = new ReaderError(exception);
                readerDelegate.onCompleted(4, null, readerError);
                return;
            }
        }
    }
}
