/*
 * Activity that runs BaseActivity's onCreate first, then sets up the Batch Flutter plugin and logs
 * that to stdout.
 */
package com.orange.myorange.obw;

import core.BaseActivity;

import android.os.Bundle;

import com.batch.batch_flutter.BatchFlutterPlugin;

public final class MainActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BatchFlutterPlugin.setup(this);
        System.out.println("BatchFlutterPlugin::setup");
    }
}
