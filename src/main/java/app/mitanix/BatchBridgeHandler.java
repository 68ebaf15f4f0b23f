/*
 * Holds one map and hands it to BatchBridge together with the callback argument: edit pairs it
 * with the data collection config, and run pairs it with the promise.
 */
package app.mitanix;

import com.batch.android.BatchDataCollectionConfig;
import com.batch.batch_flutter.Promise;
import com.batch.batch_flutter.interop.BatchBridge;

import java.util.Map;

public final class BatchBridgeHandler implements Promise.DeferredResultExecutorRunnable, BatchDataCollectionConfig.Editor {
    public final Map config;

    public BatchBridgeHandler(Map config) {
        this.config = config;
    }

    @Override
    public void edit(BatchDataCollectionConfig editor) {
        BatchBridge.d(this.config, editor);
    }

    @Override
    public void run(Promise result) {
        BatchBridge.a(this.config, result);
    }
}
