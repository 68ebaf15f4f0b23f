// Stand-in for Batch's Flutter plugin (not served): setup records the context it is given.
package com.batch.batch_flutter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class BatchFlutterPlugin {
    public static final List<Context> setups = new ArrayList<>();

    public static void setup(Context context) {
        setups.add(context);
    }
}
