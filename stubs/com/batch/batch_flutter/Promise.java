// Stand-in for the Batch Flutter plugin's deferred result (not served).
package com.batch.batch_flutter;

public final class Promise {
    public interface DeferredResultExecutorRunnable {
        void run(Promise promise);
    }
}
