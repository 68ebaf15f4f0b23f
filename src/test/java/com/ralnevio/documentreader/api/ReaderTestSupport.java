package com.ralnevio.documentreader.api;

import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.ralnevio.core.NativeEngine;

import java.util.function.BooleanSupplier;

import bridge.AnalyticsEvents;
import download.DbDownloader;
import mitanix.core.ReaderUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Fresh reader state per test, and the state a successful initialisation leaves (tests start behind the licence gate). */
final class ReaderTestSupport {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static DocumentReaderCore fresh() {
        if (DocumentReaderCore.instance != null) {
            // work an earlier test left on the old core must not reach this one
            ((java.util.concurrent.ExecutorService) DocumentReaderCore.instance.core.executor).shutdownNow();
        }
        DocumentReaderCore.instance = null;
        CoreWrapper.instance = null;
        ReaderUtils.current = null;
        AnalyticsEvents.events = null;
        AnalyticsEvents.paResourcesCallback = null;
        DbDownloader.baseUrl = null;
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        return DocumentReaderCore.getInstance();
    }

    /** What InitTask leaves after an accepted licence: engine loaded and licensed, transceiver registered. */
    static NativeEngine behindGate(DocumentReaderCore core) throws Exception {
        core.initPaths(app());
        CoreWrapper.prepare();
        NativeEngine engine = (NativeEngine) CoreWrapper.instance;
        engine.licenseValid = true;
        core.pendingResult.initialized = true;
        core.pendingResult.featuresEnabled = true;
        core.fallbackCore.rfidAvailable = true;
        core.transceiver = new UniversalDataTransceiver();
        engine.SetSender(new ReaderTransceiverAdapter(core.transceiver));
        return engine;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
