/*
 * Robolectric tests of the reader's network and device services: online recognition against a
 * local processing service, finalising a package, parameter and data-group JSON, a BLE chip reader
 * and the permission dialog. service() starts a loopback HttpServer on /api/process, and online()
 * stores its address as the label of a FieldValue in ReaderUtils.current, which is where the
 * online calls send their pages. Each online call reports twice, an immediate action 7 and a
 * completion, in either order, so done() and completion() pick the completion out of calls.
 */
package com.ralnevio.documentreader.api;

import static com.ralnevio.documentreader.api.ReaderTestSupport.app;
import static com.ralnevio.documentreader.api.ReaderTestSupport.await;
import static com.ralnevio.documentreader.api.ReaderTestSupport.behindGate;
import static com.ralnevio.documentreader.api.ReaderTestSupport.fresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.params.FieldValue;
import app.params.ScanParams;
import callbacks.ReaderDelegate;
import com.ralnevio.common.ble.BLEWrapper;
import com.ralnevio.common.ble.RegulaBleService;
import com.sun.net.httpserver.HttpServer;
import datagroups.FullDataGroup;
import errors.ErrorInfo;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import model.CoreResults;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import passport.export.DataGroupJson;

@RunWith(RobolectricTestRunner.class)
public class ReaderServicesTest {
    private final List<Object[]> calls = new ArrayList<>();
    private final ReaderDelegate delegate = (action, results, error) -> calls.add(new Object[]{action, results, error});

    /** A processing service that answers with the number of pages it was sent, or with an error. */
    private static HttpServer service(String error) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/process", exchange -> {
            JSONObject request;
            try {
                // The request body is read whole and parsed as JSON; a parse failure is rethrown
                // as IOException, the only checked exception the handler may throw.
                request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            // On success morePagesAvailable echoes the length of the request's List array, so two
            // pages sent come back as 2.
            byte[] body = (error != null ? error : "{\"ProcessingFinished\":1,\"morePagesAvailable\":" + request.optJSONArray("List").length() + "}")
                    .getBytes(StandardCharsets.UTF_8);
            // An error body goes out with status 400, which the client turns into error 303.
            exchange.sendResponseHeaders(error != null ? 400 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The completion besides the immediate "sent" (7); the two may come in either order. */
    private Object[] done() {
        // If the first entry is the action-7 notice, the completion is the second entry; otherwise
        // it is the first.
        return calls.get(0)[0].equals(7) ? calls.get(1) : calls.get(0);
    }

    private ErrorInfo completion() {
        return (ErrorInfo) done()[2];
    }

    private static void online(HttpServer server) {
        FieldValue config = new FieldValue();
        // Only the port changes from run to run; the label holds the service's base address.
        config.label = "http://localhost:" + server.getAddress().getPort();
        mitanix.core.ReaderUtils.current = config;
    }

    // online recognition is sent at once (7), then every page reaches the service (0)
    @Test
    public void onlineRecognitionSendsAllPages() throws Exception {
        DocumentReaderCore core = fresh();
        core.initPaths(app());
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
        HttpServer server = service(null);
        online(server);
        Bitmap page = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        core.recognizeBitmaps(new Bitmap[]{page, page}, new params.RecognitionInput(null, core.processParams), delegate);
        // Both entries, the notice and the completion, must arrive before done() can tell them
        // apart.
        await(() -> calls.size() > 1);
        assertEquals(0, done()[0]);
        // morePagesAvailable 2 shows both pages reached the service in one request.
        assertEquals(2, ((CoreResults) done()[1]).morePagesAvailable);
        server.stop(0);
    }

    // the service's message and a missing INTERNET permission come back as error 303
    @Test
    public void onlineErrorsBecomeError303() throws Exception {
        DocumentReaderCore core = fresh();
        core.initPaths(app());
        HttpServer server = service("{\"code\":2,\"msg\":\"bad\"}");
        online(server);
        Bitmap page = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // With INTERNET denied the service is never reached, and the completion carries the
        // permission message.
        Shadows.shadowOf(app()).denyPermissions(Manifest.permission.INTERNET);
        core.recognizeBitmap(page, new params.RecognitionInput(null, core.processParams), delegate);
        await(() -> calls.size() > 1);
        assertEquals("Permission denied (missing INTERNET permission?)", completion().getMessage());
        calls.clear();
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
        core.recognizeBitmap(page, new params.RecognitionInput(null, core.processParams), delegate);
        await(() -> calls.size() > 1);
        assertEquals(303, completion().code);
        // With the permission back, the service's 400 reply becomes error 303 carrying its msg
        // "bad".
        assertEquals("bad", completion().getMessage());
        server.stop(0);
    }

    // an interceptor that sets no request headers still gets the caller an answer
    @Test
    public void interceptorWithoutHeadersStillAnswers() throws Exception {
        DocumentReaderCore core = fresh();
        core.initPaths(app());
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
        HttpServer server = service(null);
        online(server);
        callbacks.NetworkInterceptor interceptor = new callbacks.NetworkInterceptor(new JSONObject());
        ((FieldValue) mitanix.core.ReaderUtils.current).payload = new java.lang.ref.WeakReference<>(interceptor);
        core.recognizeBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), new params.RecognitionInput(null, core.processParams), delegate);
        await(() -> calls.size() > 1);
        assertEquals(4, done()[0]);
        // The caller still gets a completion: action 4 with error 303.
        assertEquals(303, completion().code);
        server.stop(0);
    }

    // finalising a package without data reports error 28 on the event sink
    @Test
    public void finalizePackageReportsOnTheEventSink() throws Exception {
        DocumentReaderCore core = fresh();
        behindGate(core);
        List<JSONObject> events = new ArrayList<>();
        // ProcessingTask is run directly with the value 8, reporting into a ResultHolder whose
        // sink collects each event's JSON.
        new ProcessingTask(core.core, 8, new bridge.ResultHolder(null, events::add)).run();
        await(() -> !events.isEmpty());
        assertEquals(4, events.get(0).getInt("action"));
        // With no package data, the first event has action 4 and error code 28.
        assertEquals(28, events.get(0).getJSONObject("error").getInt("code"));
    }

    // timeouts in ms, image-quality checks by name, negative minDPI left out
    @Test
    public void processingParametersToJson() throws Exception {
        fresh();
        ScanParams params = new ScanParams();
        params.timeout = 2.5;
        params.minDPI = -1;
        params.imageQaParams.expectedPass = new int[]{0, 9};
        JSONObject json = new JSONObject(params.toJson());
        // A timeout of 2.5 seconds is written as 2500 milliseconds.
        assertEquals(2500, json.getInt("timeout"));
        // expectedPass indices 0 and 9 are written as the check names glaresCheck and
        // brightnessCheck.
        assertEquals("[\"glaresCheck\",\"brightnessCheck\"]", json.getJSONObject("imageQa").getJSONArray("expectedPass").toString());
        // A negative minDPI leaves the key out of the JSON entirely.
        assertFalse(json.has("minDPI"));
    }

    // data-group selection to JSON and back; unknown keys are skipped
    @Test
    public void dataGroupsToJsonAndBack() throws Exception {
        FullDataGroup groups = new FullDataGroup();
        groups.dg21 = true;
        // Data groups are written under upper-case keys such as DG21.
        assertTrue(DataGroupJson.toJson(groups).getBoolean("DG21"));
        DataGroupJson.fillJson(groups, new JSONObject("{\"DG3\":true,\"DG99\":true}"));
        // fillJson sets DG3 and skips DG99 without throwing.
        assertTrue(groups.dg3);
    }

    // the BLE reader is searched for by name, then its chip is read once it connects
    @Test
    public void bleReaderIsFoundAndItsChipRead() throws Exception {
        DocumentReaderCore core = fresh();
        behindGate(core);
        BLEWrapper reader = new BLEWrapper(0x1234L, null, 80);
        // The BLEWrapper built with 0x1234L, null and 80 is installed as the device the BLE
        // service hands out.
        RegulaBleService.device = reader;
        core.startRfidScan(app(), new handlers.RfidCallbackHandler() {
            public void onResultCode(model.ResultCode code) {
            }

            public void onCompleted(int action, CoreResults results, ErrorInfo error) {
                calls.add(new Object[]{action, results, error});
            }
        }, new certificates.CertificateState());
        RfidActivity activity = Robolectric.buildActivity(RfidActivity.class, Shadows.shadowOf(app()).getNextStartedActivity()).setup().get();
        // The service is bound by hand, which makes the activity search for a reader whose name
        // starts with Regula.
        new BleServiceConnection(activity).onServiceConnected(null, new RegulaBleService().onBind(null));
        assertEquals("Regula", reader.scanPrefix);
        reader.chip = new chip.PassportChip("P<UTOERIKSSON<<ANNA<MARIA");
        // The chip is attached before connect, because connecting is what starts the read.
        reader.connect();
        await(() -> !calls.isEmpty());
        assertEquals(0, calls.get(0)[0]);
        // The completion has action 0 and resultRfid 1, the same outcome as an NFC read.
        assertEquals(1, ((CoreResults) calls.get(0)[1]).resultRfid);
    }

    // the permissions dialog hides the button of an access already granted
    @Test
    public void permissionDialogHidesGrantedAccess() {
        fresh();
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The dialog is hosted by a plain FragmentActivity with an AppCompat theme set.
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        PermissionDialogFragment dialog = new PermissionDialogFragment();
        // showNow commits the fragment at once, so its buttons exist when the assertions run.
        dialog.showNow(host.getSupportFragmentManager(), "permissions");
        assertEquals(View.GONE, dialog.locationButton.getVisibility());
        // Location permission was granted, so its button is gone, while the Bluetooth button stays
        // visible.
        assertEquals(View.VISIBLE, dialog.bluetoothButton.getVisibility());
    }
}
