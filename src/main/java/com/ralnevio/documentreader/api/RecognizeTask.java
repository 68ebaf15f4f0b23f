/*
 * Wraps one camera frame as a ProcessCallback, so NativeCore.runAsync can run the recognition on
 * the core's thread and deliver the reply.
 */
package com.ralnevio.documentreader.api;

import com.google.android.gms.internal.measurement.B1_2;

/**
 * One camera frame (NV21 bytes) for the core: kind 0 recognises it with command 12101.
 */
public final class RecognizeTask implements ProcessCallback {
    public final NativeCore core;
    public final byte[] frame;
    public final Object request;
    public final int kind;

    public RecognizeTask(NativeCore core, byte[] frame, Object request, int kind) {
        this.core = core;
        this.frame = frame;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public String process() {
        // The parameters are built when the task runs, not at construction. They use the reader's
        // functionality as it stands at that moment.
        return core.process(12101, frame, B1_2.c(request, DocumentReaderCore.getInstance().functionality, null, null, null));
    }
}
