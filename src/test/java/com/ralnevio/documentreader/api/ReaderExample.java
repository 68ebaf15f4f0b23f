package com.ralnevio.documentreader.api;

import static com.ralnevio.documentreader.api.ReaderTestSupport.app;
import static com.ralnevio.documentreader.api.ReaderTestSupport.await;
import static com.ralnevio.documentreader.api.ReaderTestSupport.fresh;

import app.params.KeyedChipCommand;
import dbserver.DatabaseServer;
import download.DbDownloader;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's example (`mvn -q test -Dtest=ReaderExample`): the reader's public API called as its
 * missing Dart-side plugin would (initialize, showScanner, prepareDatabase), printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {
    @Test
    public void run() throws Exception {
        DocumentReaderCore reader = fresh();
        AtomicBoolean done = new AtomicBoolean();
        reader.initializeAsync(app(), new KeyedChipCommand("licence".getBytes(), null), (ok, error) -> {
            System.out.println("initialize -> success=" + ok + " error=" + error + " isInitialized=" + reader.isInitialized());
            done.set(true);
        });
        await(done::get);

        // the capture screen, as Android starts it: behind the refused licence it ends at once
        reader.showScanner(app(), (action, results, error) -> System.out.println("showScanner -> action=" + action + " error=" + error));
        org.robolectric.Robolectric.buildActivity(CaptureActivity3.class, org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity()).create();

        DatabaseServer server = new DatabaseServer();
        server.put("Full", new byte[4096]);
        DbDownloader.baseUrl = server.url();
        bridge.AnalyticsEvents.events = new bridge.ResultHolder(null, event -> System.out.println("event " + event));
        done.set(false);
        reader.prepareDatabase(app(), "Full", (ok, error) -> {
            System.out.println("prepareDatabase -> success=" + ok + " error=" + error);
            done.set(true);
        });
        await(done::get);
        server.stop();
    }
}
