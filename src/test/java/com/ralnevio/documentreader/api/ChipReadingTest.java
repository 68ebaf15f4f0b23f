/*
 * Robolectric tests of the chip-reading path of DocumentReaderCore, driven either through the core
 * (processNfcTag, startRfidScan, finishActivities) or through UniversalDataTransceiver by numbered
 * RequestResponseData commands. Each test starts from fresh(). Most then call behindGate(core);
 * the one test that skips it shows startRfidScan refusing with error 500. Completions reach the
 * shared handler, which appends [action, results, error] to calls, so assertions read calls.get(0)
 * after polling with await(). Screen tests build RfidActivity from the Intent the core started and
 * idle the main looper before checking anything it posted.
 */
package com.ralnevio.documentreader.api;

import static com.ralnevio.documentreader.api.ReaderTestSupport.app;
import static com.ralnevio.documentreader.api.ReaderTestSupport.await;
import static com.ralnevio.documentreader.api.ReaderTestSupport.behindGate;
import static com.ralnevio.documentreader.api.ReaderTestSupport.fresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import chip.PassportChip;
import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.documentreader.api.params.rfid.PKDCertificate;
import errors.ErrorInfo;
import handlers.RfidCallbackHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import model.CoreResults;
import model.ResultCode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class ChipReadingTest {
    /**
     * Two machine-readable-zone lines joined with no separator, given to PassportChip as the
     * chip's content; the first test looks for the document number L898902C3 in the results.
     */
    private static final String MRZ = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<L898902C36UTO7408122F1204159ZE184226B<<<<<10";
    /**
     * One entry per onCompleted call, laid out as [action, results, error]; index 0 is the first
     * completion.
     */
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * Result codes from onResultCode are kept apart here so that calls holds only completions.
     */
    private final List<ResultCode> notes = new ArrayList<>();
    private final RfidCallbackHandler handler = new RfidCallbackHandler() {
        public void onResultCode(ResultCode code) {
            notes.add(code);
        }

        public void onCompleted(int action, CoreResults results, ErrorInfo error) {
            calls.add(new Object[]{action, results, error});
        }
    };

    // the core reads DG1 through the transceiver's APDUs and reports the read chip
    @Test
    public void nfcTagIsReadThroughTheTransceiver() throws Exception {
        DocumentReaderCore core = fresh();
        behindGate(core);
        core.processNfcTag(new PassportChip(MRZ), handler, null);
        // processNfcTag completes asynchronously, so the test polls until the first completion
        // arrives.
        await(() -> !calls.isEmpty());
        // Action 0 with resultRfid 1 is the outcome this test expects for a chip that was read.
        assertEquals(0, calls.get(0)[0]);
        assertEquals(1, ((CoreResults) calls.get(0)[1]).resultRfid);
        // The text field must contain the document number from MRZ, which can only get there
        // through the APDUs the transceiver exchanged with the chip.
        assertTrue(((CoreResults) calls.get(0)[1]).getTextFieldValue(51, -1, 102, false).contains("L898902C3"));
        // The transceiver's tag reference is null again once the read has completed.
        assertNull(core.transceiver.nfcTag);
    }

    // no tag gives command 1; command 400 gives a 16-byte id
    @Test
    public void transceiverAnswersWithoutATagAndGivesGuids() throws Exception {
        // fresh() is called only to reset the reader; the transceiver below is a new one with no
        // tag attached.
        fresh();
        UniversalDataTransceiver transceiver = new UniversalDataTransceiver();
        RequestResponseData apdu = new RequestResponseData();
        apdu.command = 100;
        apdu.buffer = new byte[]{0, (byte) 0xA4, 4, 12};
        // Command 100 carries an APDU in buffer; with no tag to send it to, the reply's command is
        // 1.
        assertEquals(1, transceiver.send(apdu).command);
        RequestResponseData guid = new RequestResponseData();
        guid.command = 400;
        // Command 400 needs no buffer, and the reply buffer holds a 16-byte id.
        assertEquals(16, transceiver.send(guid).buffer.length);
    }

    // command 300 is the core's HTTP request, made by the host on a background thread
    @Test
    public void transceiverMakesTheCoresHttpRequest() throws Exception {
        // initPaths sets the reader's folders, and INTERNET is granted because command 300 goes
        // over the network.
        fresh().initPaths(app());
        Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET);
        dbserver.DatabaseServer server = new dbserver.DatabaseServer();
        // The local DatabaseServer publishes a 4-byte file under id Full, fetched below as
        // files/Full.dat.
        server.put("Full", new byte[4]);
        RequestResponseData request = new RequestResponseData();
        request.command = 300;
        // Command 300 takes its request as JSON naming the url and the method; the url joins
        // server.url() with the file path.
        request.json = ("{\"url\":\"" + server.url() + "files/Full.dat\",\"method\":\"GET\"}").getBytes(StandardCharsets.UTF_8);
        RequestResponseData reply = new UniversalDataTransceiver().send(request);
        assertEquals(0, reply.command);
        // Reply command 0 and a 4-byte buffer show the whole body came back.
        assertEquals(4, reply.buffer.length);
        server.stop();
    }

    // a PA request without a handler answers {} at once; with one, Dart's certificates come back
    @Test
    public void certificateRequestsWaitForTheAnswer() throws Exception {
        fresh().initPaths(app());
        Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET);
        UniversalDataTransceiver transceiver = new UniversalDataTransceiver();
        // With paResources still unset, the first send below gets {} at once instead of waiting
        // for certificates.
        transceiver.certificateState = new certificates.CertificateState();
        RequestResponseData request = new RequestResponseData();
        request.command = 102;
        // Command 102 with an SDK_Request of type PA_Resources asks for certificates matching the
        // serial number and the issuer name.
        request.json = ("{\"SDK_Scenario_Step\":{\"SDK_Request\":{\"@Type\":\"PA_Resources\",\"SerialNumber\":{\"#text\":\"01\"},"
                + "\"Issuer\":{\"FriendlyName\":\"CSCA\"}}}}").getBytes(StandardCharsets.UTF_8);
        assertEquals("{}", new String(transceiver.send(request).json, StandardCharsets.UTF_8));

        List<Object> events = new ArrayList<>();
        // Analytics events are routed into events so the completion event can be checked at the
        // end.
        bridge.AnalyticsEvents.events = new bridge.ResultHolder(null, events::add);
        // Any non-null paResources makes the next send wait for an answer rather than reply {}.
        transceiver.certificateState.paResources = new Object();
        PKDCertificate certificate = new PKDCertificate();
        certificate.binaryData = new byte[]{1, 2};
        // send blocks until certificates arrive, so they must come from another thread; that
        // thread spins until the transceiver has published paResourcesCallback, since calling it
        // earlier would find null.
        new Thread(() -> {
            while (bridge.AnalyticsEvents.paResourcesCallback == null) {
                Thread.yield();
            }
            bridge.AnalyticsEvents.paResourcesCallback.onCertificatesReceived(new PKDCertificate[]{certificate});
        }).start();
        String reply = new String(transceiver.send(request).json, StandardCharsets.UTF_8);
        // The certificate bytes {1, 2} come back Base64-encoded as AQI= inside a PA_Certificate
        // array.
        assertEquals("{\"SDK_Scenario_Step\":{\"PA_Certificate\":[{\"Data\":\"AQI=\"}]}}", reply);
        assertTrue(events.toString().contains("pa_certificate_completion"));
    }

    // no NFC adapter and no external reader finishes the screen with error 600
    @Test
    public void withoutNfcTheScreenFinishesWithError600() throws Exception {
        // With no NFC hardware and, below, featuresEnabled off, RfidActivity has no way to read a
        // chip.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        DocumentReaderCore core = fresh();
        behindGate(core);
        core.pendingResult.featuresEnabled = false;
        core.startRfidScan(app(), handler, new certificates.CertificateState());
        Intent started = Shadows.shadowOf(app()).getNextStartedActivity();
        // The core only starts an Intent; building the activity from it runs onCreate, which
        // finishes the screen.
        RfidActivity activity = Robolectric.buildActivity(RfidActivity.class, started).create().get();
        assertTrue(activity.isFinishing());
        // The failure reaches the handler as error code 600.
        assertEquals(600, ((ErrorInfo) calls.get(0)[2]).code);
    }

    // on the phone's own NFC, switched off, the screen asks to turn NFC on
    @Test
    public void nfcOffAsksToTurnItOn() throws Exception {
        Shadows.shadowOf(app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        // The device reports NFC hardware and the NFC permission, so the screen uses the phone's
        // own adapter.
        Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.NFC);
        DocumentReaderCore core = fresh();
        behindGate(core);
        core.pendingResult.featuresEnabled = false;
        core.startRfidScan(app(), handler, new certificates.CertificateState());
        RfidActivity activity = Robolectric.buildActivity(RfidActivity.class, Shadows.shadowOf(app()).getNextStartedActivity()).setup().get();
        Shadows.shadowOf(activity.nfcAdapter).setEnabled(false);
        app().sendBroadcast(new Intent(android.nfc.NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
        // Switching the adapter off takes effect only once the state-change broadcast is sent and
        // the main looper runs its receiver.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The state image stores the drawable it shows as its view tag, which is what the test
        // compares.
        assertEquals(R.drawable.screening_nfcfilled, activity.findViewById(R.id.nfc_state_img).getTag());
    }

    // with NFC, the screen shows standby; closing the reader screens finishes it
    @Test
    public void rfidScreenStandsByAndFinishActivitiesClosesIt() throws Exception {
        DocumentReaderCore core = fresh();
        behindGate(core);
        core.startRfidScan(app(), handler, new certificates.CertificateState());
        RfidActivity activity = Robolectric.buildActivity(RfidActivity.class, Shadows.shadowOf(app()).getNextStartedActivity()).setup().get();
        // Right after setup, centerIcon's tag names the standby drawable.
        assertEquals(R.drawable.screening_chipstandby, activity.centerIcon.getTag());
        core.finishActivities(app());
        // finishActivities posts to the main thread, so the looper is idled before the check.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    // a retryable chip error resets the screen after a delay, unless a new reading has started
    @Test
    public void newReadingCancelsThePendingReset() throws Exception {
        DocumentReaderCore core = fresh();
        behindGate(core);
        core.startRfidScan(app(), handler, new certificates.CertificateState());
        RfidActivity activity = Robolectric.buildActivity(RfidActivity.class, Shadows.shadowOf(app()).getNextStartedActivity()).setup().get();
        CoreResults failed = new CoreResults();
        failed.resultRfid = 0x80020000;
        // The observer gets a failed result as if the core had reported it, and schedules the
        // delayed reset of the screen.
        new RfidResultObserver(activity, 3).onChanged(failed);
        // A new reading marked in progress before the delay ends is what must cancel that reset.
        activity.setReadingState(true);
        // Advancing four seconds lets any pending reset run; readingInProgress still being true
        // shows the reset was dropped.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertTrue(activity.readingInProgress);
    }

    // without initialisation the chip screen doesn't start
    @Test
    public void rfidScanNeedsInitialisation() {
        // Without behindGate the reader is not initialised, so startRfidScan refuses even before
        // looking at the null certificate state.
        fresh().startRfidScan(app(), handler, null);
        assertNull(Shadows.shadowOf(app()).getNextStartedActivity());
        // No activity is started, and the handler gets error 500.
        assertEquals(500, ((ErrorInfo) calls.get(0)[2]).code);
    }
}
