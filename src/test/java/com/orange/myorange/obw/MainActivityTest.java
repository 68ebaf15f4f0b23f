/*
 * Checks under Robolectric that opening the app through its launcher intent, then recreating the
 * activity, sets up the Batch plugin once for each creation, the last time with the recreated
 * instance.
 */
package com.orange.myorange.obw;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.batch.batch_flutter.BatchFlutterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The launcher intent starts MainActivity, which sets Batch up with itself, again on recreation. */
    @Test
    public void launchSetsUpBatch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The setups list is static and shared by every test in the JVM, so it is emptied before
        // the count is taken.
        BatchFlutterPlugin.setups.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().recreate().get();
        assertEquals(2, BatchFlutterPlugin.setups.size());
        // Index 1 is the second setup, made by the recreate, and get() returns the activity that
        // exists after the recreate.
        assertEquals(activity, BatchFlutterPlugin.setups.get(1));
    }
}
