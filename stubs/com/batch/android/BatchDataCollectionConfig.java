// Stand-in for Batch's data collection settings (the Batch SDK is not served).
package com.batch.android;

public final class BatchDataCollectionConfig {
    public interface Editor {
        void edit(BatchDataCollectionConfig config);
    }
}
