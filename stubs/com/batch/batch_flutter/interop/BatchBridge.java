// Stand-in for the Batch Flutter plugin's bridge (not served; the shortened names are the callers'):
// it records the arguments it is given.
package com.batch.batch_flutter.interop;

import com.batch.android.BatchDataCollectionConfig;
import com.batch.batch_flutter.Promise;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BatchBridge {
    public static final List<Map> calls = new ArrayList<>();

    public static void a(Map arguments, Promise promise) {
        calls.add(arguments);
    }

    public static void d(Map arguments, BatchDataCollectionConfig config) {
        calls.add(arguments);
    }
}
