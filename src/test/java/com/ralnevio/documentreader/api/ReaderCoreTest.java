/*
 * Robolectric tests of DocumentReaderCore apart from chip reading: initialisation and its licence
 * check, database download and update checks, bitmap recognition, sessions, logging, localized
 * strings and scenario checks. Each test starts from fresh(); those that need an initialised
 * reader call behindGate(core) first. Callbacks append their arguments to calls, and asynchronous
 * results are awaited by polling that list. Database tests point DbDownloader.baseUrl at a local
 * server, either DatabaseServer or a plain JDK HttpServer, and stop it at the end.
 */
package com.ralnevio.documentreader.api;

import static com.ralnevio.documentreader.api.ReaderTestSupport.app;
import static com.ralnevio.documentreader.api.ReaderTestSupport.await;
import static com.ralnevio.documentreader.api.ReaderTestSupport.behindGate;
import static com.ralnevio.documentreader.api.ReaderTestSupport.fresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.params.KeyedChipCommand;
import callbacks.ReaderDelegate;
import dbserver.DatabaseServer;
import download.DbDownloader;
import download.ProgressInfo;
import errors.ErrorInfo;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import model.CoreResults;
import model.PositionInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderCoreTest {
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * delegate records [action, results, error]; initialisation and database callbacks add [ok,
     * error] to the same list instead.
     */
    private final ReaderDelegate delegate = (action, results, error) -> calls.add(new Object[]{action, results, error});

    // the licence server refuses, so init reports the code's licence error and the reader stays uninitialised
    @Test
    public void initialisationIsRefusedByTheLicenceServer() throws Exception {
        DocumentReaderCore core = fresh();
        // KeyedChipCommand carries the licence bytes {1, 2, 3} and the database bytes "db"; the
        // licence check refuses them.
        core.initializeAsync(app(), new KeyedChipCommand(new byte[]{1, 2, 3}, "db".getBytes()),
                (ok, error) -> calls.add(new Object[]{ok, error}));
        await(() -> !calls.isEmpty());
        assertEquals(false, calls.get(0)[0]);
        assertEquals(13, ((ErrorInfo) calls.get(0)[1]).code);
        // The callback gets ok false and error 13 with the licence message.
        assertEquals("License is not valid", ((ErrorInfo) calls.get(0)[1]).getMessage());
        assertFalse(core.isInitialized());
        // Although init was refused, the database bytes still end up in db.dat in the reader's
        // folder.
        assertEquals("db", new String(Files.readAllBytes(new File(core.regulaPath, "db.dat").toPath())));
    }

    // once initialised, a second init only reports error 500
    @Test
    public void secondInitialisationReportsAlreadyInitialised() throws Exception {
        DocumentReaderCore core = fresh();
        behindGate(core);
        // Both inputs are null; behindGate has already initialised the reader, so nothing is set
        // up again.
        core.initializeAsync(app(), new KeyedChipCommand((byte[]) null, null), (ok, error) -> calls.add(new Object[]{ok, error}));
        assertEquals(true, calls.get(0)[0]);
        // ok is true yet error 500 comes with it; the callback runs before initializeAsync
        // returns, since nothing is awaited.
        assertEquals(500, ((ErrorInfo) calls.get(0)[1]).code);
    }

    // the database is downloaded, checked and written as update/db.dat; an unknown id gives error 7
    @Test
    public void prepareDatabaseDownloadsAndVerifies() throws Exception {
        DocumentReaderCore core = fresh();
        DatabaseServer server = new DatabaseServer();
        server.put("Full", new byte[3000]);
        // A 3000-byte database is published under id Full, and the downloader is pointed at the
        // server.
        DbDownloader.baseUrl = server.url();
        List<Integer> events = java.util.Collections.synchronizedList(new ArrayList<>());
        // earlier events are slower to send, so events handled side by side would overtake them
        bridge.AnalyticsEvents.events = new bridge.ResultHolder(null, event -> {
            int progress = event.optJSONObject("data").optInt("progress");
            // Each event waits (100 - progress) * 2 ms, so progress 10 waits 180 ms and progress
            // 90 waits 20 ms.
            java.util.concurrent.locks.LockSupport.parkNanos((100 - progress) * 2_000_000L);
            events.add(progress);
        });
        core.prepareDatabase(app(), "Full", (ok, error) -> calls.add(new Object[]{ok, error}));
        await(() -> !calls.isEmpty());
        assertEquals(true, calls.get(0)[0]);
        // The downloaded file keeps all 3000 bytes at update/db.dat.
        assertEquals(3000, new File(core.regulaPath, "update/db.dat").length());
        // Progress events may trail the completion, so the test also waits for the event with
        // progress 100.
        await(() -> events.contains(100));
        List<Integer> sent = new ArrayList<>(events);
        assertTrue(sent.toString(), sent.size() > 1 && sent.get(0) < 100);
        // A list equal to its own sorted, deduplicated copy is strictly increasing, so progress
        // never repeated or went back.
        assertEquals(new ArrayList<>(new java.util.TreeSet<>(sent)), sent);

        calls.clear();
        core.dbDownloadService = null;
        // With dbDownloadService cleared, DbDownloadCallback is given a successful download of an
        // id the server doesn't know, and the step after it fails with error 7.
        new DbDownloadCallback(core, (DbCallback) (ok, error) -> calls.add(new Object[]{ok, error}), app(), "NoSuchDb", 2).onResult(true, null);
        await(() -> !calls.isEmpty());
        assertEquals(7, ((ErrorInfo) calls.get(0)[1]).code);
        server.stop();
    }

    // a description that is no JSON, e.g. a sign-in page answered with 200, ends in error 7
    @Test
    public void unreadableDescriptionGivesError7() throws Exception {
        DocumentReaderCore core = fresh();
        // Loopback port 0 lets the system pick any free port; every path answers with an HTML page
        // and status 200.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html>Sign in</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        DbDownloader.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        core.prepareDatabase(app(), "Full", (ok, error) -> calls.add(new Object[]{ok, error}));
        await(() -> !calls.isEmpty());
        // The page is no JSON, so preparing the database fails with error 7 although the HTTP
        // status was 200.
        assertEquals(7, ((ErrorInfo) calls.get(0)[1]).code);
        server.stop(0);
    }

    // only the description comes back
    @Test
    public void checkDatabaseUpdateGivesTheDescription() throws Exception {
        DocumentReaderCore core = fresh();
        DatabaseServer server = new DatabaseServer();
        server.put("Full", new byte[10]);
        DbDownloader.baseUrl = server.url();
        core.checkDatabaseUpdate(app(), "Full", new ResultListener() {
            public void onResult(boolean ok, String json, ErrorInfo error) {
                calls.add(new Object[]{ok, json, error});
            }

            // Progress is not under test here, so this callback stays empty.
            public void onPointsDetected(ProgressInfo progress) {
            }
        });
        await(() -> !calls.isEmpty());
        // The reply carries the description JSON naming id Full; no database file is downloaded.
        assertTrue(((String) calls.get(0)[1]).contains("\"id\":\"Full\""));
        server.stop();
    }

    // the core locates the document on the image; without a licence it answers "Currently Unavailable"
    @Test
    public void recognizeBitmapLocatesTheDocument() throws Exception {
        DocumentReaderCore core = fresh();
        behindGate(core);
        Bitmap image = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int x = 20; x < 80; x++) {
            for (int y = 10; y < 50; y++) {
                // A white 100x60 image with a dark 60x40 rectangle from (20, 10) to (79, 49) gives
                // the core one document to find.
                image.setPixel(x, y, Color.DKGRAY);
            }
        }
        core.recognizeBitmap(image, new params.RecognitionInput(null, core.processParams), delegate);
        await(() -> !calls.isEmpty());
        assertEquals(0, calls.get(0)[0]);
        // The first position found must report an area of 40.0, within 0.01.
        assertEquals(40.0, ((PositionInfo) ((CoreResults) calls.get(0)[1]).docPositions.get(0)).area, 0.01);

        calls.clear();
        ((com.ralnevio.core.NativeEngine) CoreWrapper.instance).licenseValid = false;
        core.recognizeBitmap(image, new params.RecognitionInput(null, core.processParams), delegate);
        await(() -> !calls.isEmpty());
        // The refusal comes as action 4 with the message "Currently Unavailable".
        assertEquals(4, calls.get(0)[0]);
        assertEquals("Currently Unavailable", ((ErrorInfo) calls.get(0)[2]).getMessage());
    }

    // a busy core refuses a new process
    @Test
    public void busyCoreRefusesToStart() {
        DocumentReaderCore core = fresh();
        core.core.inProcess = true;
        assertFalse(core.tryStartProcess(delegate));
        // The refusal reaches the delegate before tryStartProcess returns, so no await is needed.
        assertEquals("Recognition already in process", ((ErrorInfo) calls.get(0)[2]).getMessage());
    }

    // a new session clears the results and reports a ready session; a busy core gives error 26
    @Test
    public void startNewSessionPreparesTheSession() throws Exception {
        DocumentReaderCore core = fresh();
        behindGate(core);
        delegates.ErrorDelegate session = error -> calls.add(new Object[]{error});
        core.startNewSession(session);
        await(() -> !calls.isEmpty());
        // A ready session reports a null error, and sessionEnded is set by then.
        assertNull(calls.get(0)[0]);
        assertTrue(core.sessionEnded);

        core.sessionEnded = false;
        // sessionEnded is reset and the core marked busy, so the second start fails at once as the
        // second entry of calls.
        core.core.inProcess = true;
        core.startNewSession(session);
        assertEquals(26, ((ErrorInfo) calls.get(1)[0]).code);
    }

    // without initialisation nothing starts
    @Test
    public void sessionNeedsInitialisation() {
        fresh().startNewSession(error -> calls.add(new Object[]{error}));
        // Without behindGate the session never starts, and not even an error comes back.
        assertTrue(calls.isEmpty());
    }

    // with logging on, the session writes a timestamped log file; off, none is opened
    @Test
    public void configureLoggingWritesTheLogFile() throws Exception {
        DocumentReaderCore core = fresh();
        core.initPaths(app());
        core.configureLogging(true);
        // With logEnabled still off, configureLogging(true) opens no file.
        assertNull(core.logFile);
        core.processParams.logEnabled = true;
        core.configureLogging(true);
        core.logger.log("hello log");
        core.resetState();
        File[] files = new File(core.externalPath, "tmp").listFiles();
        // The log is read only after resetState, and files[0] relies on tmp holding just this one
        // file.
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("hello log"));
        assertTrue(files[0].getName().startsWith("android_log_"));
    }

    // an override of the UI config replaces the resource text
    @Test
    public void localizedStringTakesTheOverride() throws Exception {
        handlers.UiConfig config = new handlers.UiConfig();
        config.overrides.put("rfid_hint_info", "Hold phone");
        // The override is keyed by the string resource's entry name and wins over the resource
        // text.
        assertEquals("Hold phone", DocumentReaderCore.localizedString(app(), config, R.string.rfid_hint_info));
        // A null config falls back to the resource text itself.
        assertEquals(app().getString(R.string.rfid_hint_info), DocumentReaderCore.localizedString(app(), null, R.string.rfid_hint_info));
    }

    // fresh folders count as present-or-readable
    @Test
    public void databaseFilesCheck() {
        // The Regula folder under a fresh app's files directory passes this check.
        assertTrue(DocumentReaderCore.hasDatabaseFiles(app().getFilesDir() + "/Regula"));
    }

    // manual crop without the setting reports error 500
    @Test
    public void manualCropNeedsTheSetting() {
        fresh();
        assertFalse(ScenarioValidator.canStart(app(), delegate, false, false, null));
        // With these arguments and the default processParams, canStart returns false and reports
        // the ManualCrop message through delegate.
        assertEquals("ManualCrop setting is not turn on in the processParams", ((ErrorInfo) calls.get(0)[2]).getMessage());
    }

    // a JSON command goes to the core
    @Test
    public void jsonCommandReachesTheCore() throws Exception {
        DocumentReaderCore core = fresh();
        behindGate(core);
        // RecognitionCallback.process hands the JSON to the core with the value 3 and returns its
        // reply, which echoes the debug flag.
        String reply = new RecognitionCallback(core.core, 3, new org.json.JSONObject("{\"debug\":true}")).process();
        assertTrue(reply.contains("\"debug\":true"));
    }
}
