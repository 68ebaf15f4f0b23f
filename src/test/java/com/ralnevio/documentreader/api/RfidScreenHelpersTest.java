package com.ralnevio.documentreader.api;

import static com.ralnevio.documentreader.api.ReaderTestSupport.app;
import static com.ralnevio.documentreader.api.ReaderTestSupport.behindGate;
import static com.ralnevio.documentreader.api.ReaderTestSupport.fresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import handlers.RfidCallbackHandler;
import errors.ErrorInfo;
import model.CoreResults;
import model.ResultCode;

/** The RFID screen's skip, reset and hint animations, begun behind the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class RfidScreenHelpersTest {
    private final int[] action = {-1};
    private RfidActivity activity;

    @Before
    public void rfidScreen() throws Exception {
        DocumentReaderCore core = fresh();
        behindGate(core);
        core.functionality.showSkipButton = true;
        core.startRfidScan(app(), new RfidCallbackHandler() {
            public void onResultCode(ResultCode code) {
            }

            public void onCompleted(int a, CoreResults results, ErrorInfo error) {
                action[0] = a;
            }
        }, new certificates.CertificateState());
        activity = Robolectric.buildActivity(RfidActivity.class, Shadows.shadowOf(app()).getNextStartedActivity()).setup().get();
    }

    // skip ends the RFID screen with 3 and lets go of the BLE reader.
    @Test
    public void skipCancels() {
        activity.skipButton.performClick();
        assertEquals(3, action[0]);
        assertTrue(activity.needToStopPolling);
        assertTrue(activity.isFinishing());
    }

    // after an error the screen is reset: reading state and shown values cleared, standby shown.
    @Test
    public void resetAfterErrorShowsStandby() {
        activity.readingInProgress = true;
        activity.viewModel.error.setValue(new ErrorInfo(1, "read failed"));
        new StateResetRunnable(activity, 1).run();
        assertFalse(activity.readingInProgress);
        assertNull(activity.viewModel.error.getValue());
        assertEquals(R.drawable.screening_chipstandby, activity.centerIcon.getTag());
    }

    // the hint step starts the arrow and the phone-icon animations.
    @Test
    public void hintAnimationsStart() {
        activity.arrowAnimatorSet.cancel();
        activity.iconAnimatorSet.cancel();
        new ViewReadyRunnable(activity, 2).run();
        assertTrue(activity.arrowAnimatorSet.isStarted());
        assertTrue(activity.iconAnimatorSet.isStarted());
    }

    // with NFC off, the screen's button opens the system NFC settings.
    @Test
    public void nfcOffButtonOpensTheSettings() {
        activity.showNfcState(false);
        activity.actionButton.performClick();
        assertEquals("android.settings.NFC_SETTINGS", Shadows.shadowOf(activity).getNextStartedActivity().getAction());
    }
}
