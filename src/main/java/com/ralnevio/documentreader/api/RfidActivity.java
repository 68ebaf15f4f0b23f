/*
 * Drives the chip-reading screen. It checks that a phone NFC or external reader path is usable,
 * shows a standby screen with icon animations, and turns a discovered IsoDep tag, or the view
 * model's device tag, into a reading through DocumentReaderCore.processNfcTag. The reading
 * callback writes into RfidViewModel, and the RfidResultObserver instances registered in onCreate
 * react to its LiveData, so a recreated activity can restore the reading state. onResume themes
 * the views, registers the NFC state receiver and sets up foreground dispatch; onPause undoes
 * these. readingInProgress and needToStopPolling are shared with the listeners and runnables of
 * this package, and releaseBleDevice reads needToStopPolling to decide whether BLE polling stops.
 */
package com.ralnevio.documentreader.api;

import app.chat2.ClickHandler2;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cache.RequestCache;

import com.ralnevio.common.ble.BLEWrapper;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.nfc.IsoDepTag;

import viewmodel.RfidResultCallback;
import viewmodel.RfidViewModel;

import chip.ChipTagSource;

import tasks.AnimationStartRunnable;

import mitanix.core.ReaderUtils;
import mitanix.core.ThemeUtils;
import mitanix.core.UsageCounter;

import ble.BleConnectionListener;

import utils.PermissionUtils;

import androidx.core.graphics.ColorUtils;

import document.ReaderModelUtils;

import callbacks.ReaderDelegate;

import certificates.CertificateState;

import rfid.RfidConfig;

import app.enums.ThemeColorKey;
import app.theme.ThemeLabelKey;

import errors.ErrorInfo;

import androidx.lifecycle.ViewModelProvider;

import ui.CallbackRunnable;
import ui.NfcStateReceiver;

import bridge.AnalyticsEvents;
import handlers.RfidCallbackHandler;

import java.util.List;

/**
 * Activity for chip reading process
 */
public class RfidActivity extends BleActivity {
    /**
     * Set only when the core's callback delegate is an RfidCallbackHandler. It is cleared when
     * initialization fails or when the skip listener installed by showNfcState runs. While it is
     * non-null, each new intent sends a chip-detected analytics event.
     */
    public RfidCallbackHandler callbackHandler;
    public NfcAdapter nfcAdapter;
    /**
     * Restored from the view model in onCreate. It selects the shorter 250 ms delay in
     * startAnimations and decides whether setReadingState vibrates.
     */
    public boolean readingInProgress;
    /**
     * Starts true, so releasing the BLE device stops polling unless a reading has begun. It is set
     * false when a reading starts or when an intent carries no usable tag, and set true again on
     * back, skip or failed initialization.
     */
    public boolean needToStopPolling = true;
    public Vibrator vibrator;

    //UI elements
    public View contentContainer;
    public View hintContainer;
    public ImageButton skipButton;
    public Button actionButton;
    public ImageView connectionIcon;
    public ProgressBar progressBar;
    public ProgressBar loadingBar;
    public ImageView arrowIcon;
    public ImageView centerIcon;
    public ImageView resultIcon;
    public TextView progressLabel;
    public TextView resultLabel;
    public TextView hintLabel;
    public View bottomPanel;

    //animation objects
    public final AnimatorSet arrowAnimatorSet = new AnimatorSet();
    /**
     * AnimationRunnable fills arrowAnimatorSet for type 0 and this set for other types.
     * setReadingState(true) cancels both, while onPause cancels only this one.
     */
    public final AnimatorSet iconAnimatorSet = new AnimatorSet();
    /** Posted after a retryable chip error; a reading that starts before it runs cancels it. */
    public final StateResetRunnable stateResetRunnable = new StateResetRunnable(this, 1);

    public static final int INITIAL_STATE = 0;

    /**
     * Obtained through ViewModelProvider, so it outlives configuration changes and carries the
     * reading state, device tag and results into a recreated activity.
     */
    public RfidViewModel viewModel;

    /**
     * Read from the launch intent. Its timeout is passed to each IsoDepTag, and -1 is passed when
     * no config was supplied.
     */
    public RfidConfig rfidConfig;

    private static final String RFID_CONFIG = "rfidConfig";

    @Override
    public final BleConnectionListener getConnectionListener() {
        // Hands the base class the same listener that onPause detaches from bleWrapper and that
        // notifyDeviceConnected and requestMtu call directly.
        return bleEventListener;
    }

    @Override
    public final boolean checkReaderInitialized() {
        // When the base check fails this returns false at once, and none of the checks or cleanup
        // below run.
        if (!super.checkReaderInitialized())
            return false;
        boolean needToFinishActivity = false;
        String message = null;
        // The checks run in order and stop at the first failure: no adapter and no external
        // reader, then an external reader whose device class cannot be loaded, then phone NFC
        // without the NFC permission. The permission is checked only when an adapter exists and no
        // external reader is used.
        if (nfcAdapter == null && !ReaderUtils.isExternalRfidReader()) {
            needToFinishActivity = true;
            message = "Please, turn on parameter uvTorchEnable from functionality to read RFID with torch";
        } else if (ReaderUtils.isExternalRfidReader()) {
            try {
                Class.forName("com.ralnevio.btdevice.RegulaBleManager");
            } catch (ClassNotFoundException e) {
                needToFinishActivity = true;
                message = "BTDevice API is absent. You should include BTDevice API to your project for working with external Rfid device.";
            }
        } else if (!PermissionUtils.hasPermission(getApplicationContext(), Manifest.permission.NFC)) {
            needToFinishActivity = true;
            message = Manifest.permission.NFC + " permission is missing in the AndroidManifest.xml";
        }

        // On failure the activity finishes with result code 4 and an ErrorInfo with code 600
        // carrying the message. needToStopPolling is set so any later releaseBleDevice stops
        // polling, and clearing callbackHandler stops the analytics event in onNewIntent.
        if (needToFinishActivity) {
            needToStopPolling = true;
            DocumentReaderCore.getInstance().logger.debug(message);
            DocumentReaderCore.getInstance().finishActivityWithResult(this, 4, new ErrorInfo(600, message));

            callbackHandler = null;
            return false;
        }

        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that checkReaderInitialized, which treats a null
        // adapter as missing NFC, sees it if the base class runs that check during creation.
        // getDefaultAdapter returns null on devices without NFC.
        nfcAdapter = NfcAdapter.getDefaultAdapter(RfidActivity.this);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // The config is read before the finishing check, so it is set even when the activity
            // is about to close.
            rfidConfig = intent.getParcelableExtra(RFID_CONFIG);
        }

        // When the activity is already finishing, the views, view model and observers below stay
        // unset, so no code may assume they exist.
        if (activityFinishing) {
            return;
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        ReaderDelegate delegate = DocumentReaderCore.getInstance().callback;
        if (delegate instanceof RfidCallbackHandler) {
            callbackHandler = (RfidCallbackHandler) delegate;
        }

        setContentView(R.layout.activity_rfid);
        // Orientation values 2, 3 and 4 lock to sensor landscape and 1 locks to portrait. Any
        // other value leaves the default orientation.
        if (ReaderUtils.getOrientation() == 2 || ReaderUtils.getOrientation() == 3 || ReaderUtils.getOrientation() == 4) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if(ReaderUtils.getOrientation() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //init UI components
        contentContainer = findViewById(R.id.content);
        skipButton = findViewById(R.id.skipButton);
        actionButton = findViewById(R.id.actionButton);
        progressBar = findViewById(R.id.progressBar);
        loadingBar = findViewById(R.id.loadingBar);
        connectionIcon = findViewById(R.id.connect_to_device_img);
        // showStandbyState and setReadingState(false) make the button visible again only under
        // this same setting.
        if (!DocumentReaderCore.getInstance().functionality.showSkipButton) {
            skipButton.setVisibility(View.INVISIBLE);
        }
        hintContainer = findViewById(R.id.noFrameContainer);
        resultLabel = findViewById(R.id.btnTextView);
        progressLabel = findViewById(R.id.statusLabel);
        hintLabel = findViewById(R.id.hintLabel);
        hintLabel.setText(DocumentReaderCore.localizedString(RfidActivity.this, uiConfig, R.string.rfid_hint_info));
        arrowIcon = findViewById(R.id.arrow);
        centerIcon = findViewById(R.id.center_icon);
        resultIcon = findViewById(R.id.resultIcon);
        bottomPanel = findViewById(R.id.btnConstraintLayout);

        viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(RfidViewModel.class);
        // a value that was never set reads as null
        Object readingValue = viewModel.readingState.getValue();
        // Boolean.TRUE.equals treats null and false alike, so only an explicit true restores the
        // reading UI.
        readingInProgress = Boolean.TRUE.equals(readingValue);

        bottomPanel.setVisibility(DocumentReaderCore.getInstance().customization.showBottomPanel ? View.VISIBLE : View.INVISIBLE);
        connectionIcon.setVisibility(View.INVISIBLE);
        int authType = ReaderModelUtils.getDocumentType(DocumentReaderCore.getInstance().results);
        String country = getCountryCode();
        // The country is null-checked before equals. The thick left arrow is for document type 2
        // with country "USA", the plain left arrow for other type 2 documents, and the right arrow
        // for everything else, matching the branches in AnimationRunnable.
        if (country != null && authType == 2 && country.equals("USA")) {
            arrowIcon.setImageResource(R.drawable.screening_arrowleftthick);
            // The resource id is stored as the view tag because an ImageView does not report which
            // resource it shows.
            arrowIcon.setTag(R.drawable.screening_arrowleftthick);
        } else if (authType == 2) {
            arrowIcon.setImageResource(R.drawable.screening_arrowleft);
            arrowIcon.setTag(R.drawable.screening_arrowleft);
        } else {
            arrowIcon.setImageResource(R.drawable.screening_arrowright);
            arrowIcon.setTag(R.drawable.screening_arrowright);
        }

        updateConnectionIcon();
        // Standby is drawn first so icons and labels have defaults. If a reading was running
        // before recreation, setReadingState(true) then overlays the wait state, and it does not
        // vibrate because readingInProgress is already true.
        showStandbyState();
        if (readingInProgress) {
            setReadingState(true);
        }

        // Type 0 only finishes the screen. showNfcState later replaces this listener with type 1,
        // which also clears callbackHandler.
        skipButton.setOnClickListener(new SkipClickListener(this, 0));

        // Each observer gets an index that selects how it handles its LiveData value. With this
        // activity as lifecycle owner, values arrive only while it is started, and the observers
        // are removed on destroy.
        viewModel.readingState.observe(this, new RfidResultObserver(this, 0));
        viewModel.progress.observe(this, new RfidResultObserver(this, 1));
        viewModel.status.observe(this, new RfidResultObserver(this, 2));
        viewModel.result.observe(this, new RfidResultObserver(this, 3));
        viewModel.error.observe(this, new RfidResultObserver(this, 7));
        viewModel.completion.observe(this, new RfidResultObserver(this, 4));
        viewModel.notification.observe(this, new RfidResultObserver(this, 5));
        viewModel.page.observe(this, new RfidResultObserver(this, 6));
        viewModel.request.observe(this, new RfidResultObserver(this, 7));
    }

    public static String getCountryCode() {
        DocumentReaderCore core = DocumentReaderCore.getInstance();
        // Returns text field 1 of the current results, or null when there are no results yet.
        // Callers null-check it before comparing it with "USA".
        return core.results != null ? core.results.getTextFieldValue(1, -1, -1, false) : null;
    }

    public final void updateConnectionIcon() {
        // Shows the connection icon when a BLE device is required and there is no wrapper, the
        // wrapper is disconnected, or it is NFC-capable. This method never hides the icon;
        // onCreate hides it first.
        if (bleWrapper == null || !bleWrapper.isConnected() || ReaderUtils.isNfcCapableDevice(bleWrapper)) {
            if (ReaderUtils.isBleDeviceRequired()) {
                connectionIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    public final boolean isNfcEnabled() {
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    public final void requestMtu() {
        // When phone NFC is on, MTU negotiation is skipped entirely.
        if (isNfcEnabled()) {
            return;
        }
        // When the MTU is already at its maximum, the listener is called with 512 directly, as if
        // negotiation had finished. Otherwise the wrapper negotiates and reports later. bleWrapper
        // must be non-null here, which notifyDeviceConnected ensures before calling.
        if(bleWrapper.isMtuValueMax()) {
            bleEventListener.onMtuChanged(512);
        } else {
            bleWrapper.requestMaxMtu();
        }
    }

    /**
     * Resets the labels and the center icon to the standby image, then restarts the animations. It
     * does not change readingInProgress, so callers clear that first when needed, as
     * StateResetRunnable type 1 does.
     */
    public final void showStandbyState() {
        String statusString = DocumentReaderCore.localizedString(RfidActivity.this, uiConfig, R.string.rfid_hint_info);
        if (DocumentReaderCore.getInstance().functionality.showSkipButton) {
            skipButton.setVisibility(View.VISIBLE);
        }
        progressLabel.setText(null);
        hintLabel.setText(statusString);
        hintContainer.setVisibility(View.GONE);
        centerIcon.setImageResource(R.drawable.screening_chipstandby);
        centerIcon.setTag(R.drawable.screening_chipstandby);
        startAnimations();
    }

    public final void startAnimations() {
        ViewReadyRunnable responseHandler = new ViewReadyRunnable(this, 2);
        // Example: the delay is 250 ms while a reading is in progress and 500 ms otherwise. Both
        // runnables are queued through the views' post, so they run once the views are attached.
        int timeout = readingInProgress ? 250 : 500;
        arrowIcon.post(new AnimationStartRunnable(timeout, 5, this));
        centerIcon.post(new CallbackRunnable(this, timeout, responseHandler, 4));
    }

    public final void setReadingState(boolean inProgress) {
        // Vibrates only on the change from not reading to reading, so repeated true calls and the
        // restore in onCreate do not vibrate again. A SecurityException from a missing vibrate
        // permission is only logged.
        if (!readingInProgress && inProgress) {
            //perform vibration
            try {
                vibrator.vibrate(getResources().getInteger(R.integer.VIBRATION_DURATION));
            } catch (SecurityException e) {
                DocumentReaderCore.getInstance().logger.error("VIBRATE SecurityException: " + e.getMessage());
            }
        }

        readingInProgress = inProgress;
        if (inProgress) {
            needToStopPolling = false;
            // Removes a pending stateResetRunnable so that a reset scheduled after an earlier
            // error cannot send the screen back to standby during this reading.
            mainHandler.removeCallbacks(stateResetRunnable);
            progressLabel.setText(DocumentReaderCore.localizedString(RfidActivity.this, uiConfig, R.string.fragment_status_wait));
            skipButton.setVisibility(View.INVISIBLE);
            hintContainer.setVisibility(View.GONE);

            // Listeners are removed before cancel because cancelling an AnimatorSet notifies its
            // listeners, which would otherwise react to the cancellation.
            iconAnimatorSet.removeAllListeners();
            arrowAnimatorSet.cancel();
            iconAnimatorSet.cancel();

            centerIcon.setImageResource(R.drawable.screening_chiptransition_white);
            // The transition image is started only when it is an animated drawable.
            if (centerIcon.getDrawable() instanceof Animatable) {
                ((Animatable) centerIcon.getDrawable()).start();
            }

            hintLabel.setText(DocumentReaderCore.localizedString(RfidActivity.this, uiConfig, R.string.hintPleaseWait));
        } else {
            // Leaving the reading state restores the skip button under the same setting and
            // restarts the animations with the 500 ms delay, since readingInProgress is now false.
            if (DocumentReaderCore.getInstance().functionality.showSkipButton) {
                skipButton.setVisibility(View.VISIBLE);
            }
            startAnimations();
        }
    }

    @Override
    public final void onBackPressed() {
        // Marks polling to stop and clears the transceiver settings and the cached requests and
        // responses before the base class handles back.
        needToStopPolling = true;
        DocumentReaderCore.getInstance().transceiver.settings = null;
        RequestCache requestCache = RequestCache.getInstance();
        requestCache.requests.clear();
        requestCache.responses.clear();
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including stateResetRunnable,
        // so none of them runs against a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void releaseBleDevice() {
        DocumentReaderCore.getInstance().logger.debug("completeUsingBleDevice: isNeedToStopPolling=" + needToStopPolling);
        // Polling stops only when needToStopPolling is true, so an exit after a reading has
        // started leaves polling running. The base release happens in every case.
        if (bleWrapper != null && needToStopPolling) {
            DocumentReaderCore.getInstance().logger.debug("Stop polling");
            bleWrapper.stopPolling();
        }
        super.releaseBleDevice();
    }

    @Override
    public final void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        DocumentReaderCore.getInstance().logger.debug("onNewIntent");

        IUniversalNfcTag rfidTag;
        String action = newIntent.getAction();

        // Foreground dispatch is registered for ACTION_TECH_DISCOVERED only. Any other intent
        // reads through viewModel.deviceTag instead.
        final boolean isNfc = action != null && action.equals(NfcAdapter.ACTION_TECH_DISCOVERED);
        DocumentReaderCore.getInstance().logger.debug("Intent received");

        if (callbackHandler != null) {
            // The event is sent whenever a handler exists, before the tag is checked, so it fires
            // even for intents that then return without reading.
            AnalyticsEvents.sendEvent("", "rfidOnChipDetectedEvent");
        }

        if (isNfc) {
            final String intentAction = newIntent.getAction();
            DocumentReaderCore.getInstance().logger.debug("NfcAdapter.ACTION: " + intentAction);
            if (intentAction == null || !intentAction.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
                needToStopPolling = false;
                return;
            }

            DocumentReaderCore.getInstance().logger.debug("Chip reading started!");
            final Tag nfcTag = newIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            DocumentReaderCore.getInstance().logger.debug("nfcTag extracted from NfcAdapter.EXTRA_TAG");
            // A missing tag, or a tag without IsoDep support, returns without starting a reading
            // and leaves needToStopPolling false.
            if (nfcTag == null) {
                needToStopPolling = false;
                return;
            }
            final IsoDep isoDep = IsoDep.get(nfcTag);
            DocumentReaderCore.getInstance().logger.debug("IsoDep.get(nfcTag) successful");
            if (isoDep == null) {
                needToStopPolling = false;
                return;
            }
            DocumentReaderCore.getInstance().logger.debug("Passing to fragment");
            // The config's timeout goes to the tag; -1 is passed when no config came with the
            // launch intent.
            rfidTag = new IsoDepTag(isoDep, rfidConfig != null ? rfidConfig.timeout : -1);
        } else {
            // There is no null check here: processNfcTag receives whatever device tag the view
            // model holds.
            rfidTag = viewModel.deviceTag;
        }

        CertificateState certState = DocumentReaderCore.getInstance().transceiver.certificateState;
        // Pending messages on the view model's handler are dropped first, so delayed work from a
        // previous reading cannot act on this one. readingState is then set to true, so its
        // observers see the reading begin before any result arrives.
        viewModel.handler.removeCallbacksAndMessages(null);
        viewModel.readingState.setValue(true);
        // Results flow back through RfidResultCallback into the view model, not into this activity
        // directly.
        DocumentReaderCore.getInstance().processNfcTag(rfidTag, new RfidResultCallback(viewModel), certState);
        needToStopPolling = false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        DocumentReaderCore.getInstance().logger.debug("onPause");

        // Dispatch is disabled only under the same NFC-enabled and permission conditions that
        // updateNfcDispatch checks before enabling it.
        if (isNfcEnabled() && PermissionUtils.hasPermission(getApplicationContext(), Manifest.permission.NFC)) {
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(this);
                DocumentReaderCore.getInstance().logger.debug("NFC adapter dispatch disabled");
            }
        }
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // a failed registration in onResume only produces a log entry here.
            unregisterReceiver(nfcStateReceiver);
        } catch (Exception ex) {
            DocumentReaderCore.getInstance().logger.error(ex);
        }

        if (bleWrapper != null) {
            // Detaches the listener so BLE events are not delivered to the paused screen.
            bleWrapper.removeCallback(bleEventListener);
        }

        // Only the center icon sequence is stopped; the arrow set keeps running.
        iconAnimatorSet.removeAllListeners();

        iconAnimatorSet.cancel();
        DocumentReaderCore.getInstance().logger.debug("OnPause: all reg_done");
    }

    @Override
    public final void onResume() {
        super.onResume();
        DocumentReaderCore.getInstance().logger.debug("onResume");

        // Theming runs first. Then the receiver registers for NFC adapter on/off broadcasts, and
        // updateNfcDispatch sets up dispatch for the current NFC state.
        onBleResumeAction();

        try {
            IntentFilter intentFilter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
            registerReceiver(nfcStateReceiver, intentFilter);
        } catch (Exception ex) {
            DocumentReaderCore.getInstance().logger.error(ex);
        }

        updateNfcDispatch();
    }

    @Override
    public final void notifyDeviceConnected() {
        updateConnectionIcon();
        updateNfcDispatch();
        // A device tag of type ChipTagSource is left to the base class. Otherwise, once the device
        // is connected, the icon shows success and the next step is chosen. An already requested
        // battery value re-enters the listener directly, a device that supports battery level
        // reads it, and any other device goes to MTU negotiation.
        if (viewModel.deviceTag instanceof ChipTagSource)
            super.notifyDeviceConnected();
        else {
            if (bleWrapper != null && bleWrapper.isConnected()) {
                connectionIcon.setImageResource(R.drawable.screening_devicesuccess);
                if (batteryValueRequested) {
                    bleEventListener.onDeviceConnected(null);
                } else if (ReaderUtils.supportsBatteryLevel(bleWrapper)) {
                    DocumentReaderCore.getInstance().logger.debug("Read battery level");
                    bleWrapper.readBatteryLevel();
                } else {
                    DocumentReaderCore.getInstance().logger.debug("Request new mtu");
                    requestMtu();
                }
            }
        }
    }

    @Override
    public final void onBleResumeAction() {
        // The progress drawable must be a LayerDrawable with at least three layers. Layer 2 is
        // filtered here with the indicator color and again below with the theme progress color;
        // the later setColorFilter replaces the earlier filter.
        Drawable progressDrawable = progressBar.getProgressDrawable();
        LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
        Drawable d = layerDrawable.getDrawable(2);
        int color = getResources().getColor(R.color.indicatorColor);
        d.setColorFilter(color, PorterDuff.Mode.SRC);
        int backgroundColor = (int) ThemeUtils.getColor(ThemeColorKey.RFID_PROCESSING_SCREEN_BACKGROUND, getResources());
        // Alpha is forced to 255 so the theme color paints the root, the hint container and the
        // content fully opaque.
        backgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 255);
        findViewById(android.R.id.content).getRootView().setBackgroundColor(backgroundColor);
        hintContainer.setBackgroundColor(backgroundColor);
        contentContainer.setBackgroundColor(backgroundColor);

        LayerDrawable progressBackgroundColor = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable drawable = progressBackgroundColor.getDrawable(2);
        int progressBarColor = (int) ThemeUtils.getColor(ThemeColorKey.RFID_PROCESSING_SCREEN_PROGRESS_BAR, getResources());
        drawable.setColorFilter(progressBarColor, PorterDuff.Mode.SRC);
        // Layer 0 gets the theme background color with SRC_OVER, drawn over the layer. Layer 2
        // uses SRC, which replaces its pixels' color with the filter color.
        Drawable secondaryProgressDrawable = progressBackgroundColor.getDrawable(0);
        int progressBarBackgroundColor = (int) ThemeUtils.getColor(ThemeColorKey.RFID_PROCESSING_SCREEN_PROGRESS_BAR_BACKGROUND, getResources());
        secondaryProgressDrawable.setColorFilter(progressBarBackgroundColor, PorterDuff.Mode.SRC_OVER);
        Drawable d2 = loadingBar.getIndeterminateDrawable();
        d2.setColorFilter((int) ThemeUtils.getColor(ThemeColorKey.RFID_PROCESSING_SCREEN_LOADING_BAR, getResources()), PorterDuff.Mode.SRC_ATOP);
        int labelBackgroundColor = (int) ThemeUtils.getColor(ThemeColorKey.RFID_PROCESSING_SCREEN_HINT_LABEL_BACKGROUND, getResources());
        hintLabel.getBackground().setTint(labelBackgroundColor);
        int labelTextColor = (int) ThemeUtils.getColor(ThemeColorKey.RFID_PROCESSING_SCREEN_HINT_LABEL_TEXT, getResources());
        hintLabel.setTextColor(labelTextColor);
        int progressLabelTextColor = (int) ThemeUtils.getColor(ThemeColorKey.RFID_PROCESSING_SCREEN_PROGRESS_LABEL_TEXT, getResources());
        progressLabel.setTextColor(progressLabelTextColor);
        int resultLabelTextColor = (int) ThemeUtils.getColor(ThemeColorKey.RFID_PROCESSING_SCREEN_RESULT_LABEL_TEXT, getResources());
        resultLabel.setTextColor(resultLabelTextColor);
        ThemeUtils.applyLabelFont(ThemeLabelKey.RFID_PROCESSING_SCREEN_HINT_LABEL, this, hintLabel);
        ThemeUtils.applyLabelFont(ThemeLabelKey.RFID_PROCESSING_SCREEN_PROGRESS_LABEL, this, progressLabel);
        ThemeUtils.applyLabelFont(ThemeLabelKey.RFID_PROCESSING_SCREEN_RESULT_LABEL, this, resultLabel);
        ThemeUtils.applyLabelSize(ThemeLabelKey.RFID_PROCESSING_SCREEN_HINT_LABEL, this, hintLabel);
        ThemeUtils.applyLabelSize(ThemeLabelKey.RFID_PROCESSING_SCREEN_PROGRESS_LABEL, this, progressLabel);
        ThemeUtils.applyLabelSize(ThemeLabelKey.RFID_PROCESSING_SCREEN_RESULT_LABEL, this, resultLabel);
    }

    @Override
    public final boolean isBleRequired() {
        return ReaderUtils.isBleDeviceRequired();
    }

    public final void updateNfcDispatch() {
        // Three cases. With an NFC-capable BLE device, the NFC panel shows when phone NFC is on
        // and hides when it is off. With no such device and no BLE device required, phone NFC on
        // hides the panel and enables IsoDep foreground dispatch, while NFC off shows the panel. A
        // required device that is not NFC-capable changes nothing here.
        if (ReaderUtils.isNfcCapableDevice(bleWrapper)) {
            if (isNfcEnabled()) {
                showNfcState(false);
            } else {
                contentContainer.setVisibility(View.GONE);
            }
        } else {
            if (!ReaderUtils.isBleDeviceRequired()) {
                if (isNfcEnabled()) {
                    contentContainer.setVisibility(View.GONE);
                    // Dispatch is enabled only when the core is initialized and the NFC permission
                    // is held. Otherwise the panel stays hidden with no dispatch.
                    if (DocumentReaderCore.getInstance().isInitialized() && PermissionUtils.hasPermission(getApplicationContext(), Manifest.permission.NFC)) {
                        // The PendingIntent targets this activity class. On Android 12 and later
                        // it must be mutable so the system can add the tag extras that onNewIntent
                        // reads.
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), this.getClass()), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                        IntentFilter[] intentFilters = new IntentFilter[]{new IntentFilter()};
                        intentFilters[0].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
                        intentFilters[0].addCategory(Intent.CATEGORY_DEFAULT);
                        // Only IsoDep tags match, which is the only tag technology onNewIntent
                        // turns into a reading.
                        String[][] techLists = new String[][]{new String[]{"android.nfc.tech.IsoDep"}};
                        try {
                            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
                        } catch (SecurityException e) {
                            DocumentReaderCore.getInstance().logger.error("Nfc security error: " + e.getMessage());
                            UsageStatsManager stats = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                            long lastDiffTime = System.currentTimeMillis();
                            // Looks at usage stats from the last 1,000,000 ms, about 16.7 minutes.
                            // Any entry resets the counter and returns without opening settings.
                            List<UsageStats> statsNow = stats.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, lastDiffTime - 1000000L, lastDiffTime);
                            if (statsNow.size() > 0) {
                                UsageCounter.count = 0;
                                return;
                            }
                            // The counter is compared before it is incremented. From 0 to 3 the
                            // settings screen opens and the count grows; at 4 it resets to 0
                            // without opening, so settings open at most four times in a row.
                            if (UsageCounter.count++ > 3) {
                                UsageCounter.count = 0;
                                return;
                            }
                            // no usage stats available: open the usage access settings
                            DocumentReaderCore.getInstance().logger.debug("Start ACTION_USAGE_ACCESS_SETTINGS intent");
                            Intent accessIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            startActivityForResult(accessIntent, 0);
                        }
                        DocumentReaderCore.getInstance().logger.debug("NFC adapter dispatch enabled for android.nfc.tech.IsoDep");
                    }
                } else {
                    showNfcState(false);
                }
            }
        }
    }

    public final void showNfcState(boolean nfcEnabled) {
        // Makes the panel visible. The flag picks between the scan texts with the NFC icon and the
        // NFC-off texts with the filled icon, and both calls in this activity pass false.
        contentContainer.setVisibility(View.VISIBLE);
        ImageView nfcIcon = findViewById(R.id.nfc_state_img);
        TextView connectDeviceTextView = findViewById(R.id.hint_TextView);
        TextView pressButtonTextView = findViewById(R.id.noDeviceTextView);

        if (nfcEnabled) {
            nfcIcon.setImageResource(R.drawable.screening_nfc);
            nfcIcon.setTag(R.drawable.screening_nfc);
            pressButtonTextView.setText(DocumentReaderCore.localizedString(RfidActivity.this, uiConfig, R.string.page_rfid_scan_msg));
            connectDeviceTextView.setText(DocumentReaderCore.localizedString(RfidActivity.this, uiConfig, R.string.rfidWhenPressButton));
            actionButton.setText(DocumentReaderCore.localizedString(RfidActivity.this, uiConfig, R.string.connectDeviceHintButton));
        } else {
            nfcIcon.setImageResource(R.drawable.screening_nfcfilled);
            nfcIcon.setTag(R.drawable.screening_nfcfilled);
            pressButtonTextView.setText(DocumentReaderCore.localizedString(RfidActivity.this, uiConfig, R.string.nfcIsOffHint));
            connectDeviceTextView.setText(DocumentReaderCore.localizedString(RfidActivity.this, uiConfig, R.string.rfidWhenPressButtonConnectDevice));
            actionButton.setText(DocumentReaderCore.localizedString(RfidActivity.this, uiConfig, R.string.turnOnHintButton));
        }

        // findViewById on the button returns the button itself, since a view matches its own id.
        // Replacing the skip listener with type 1 makes a later skip also clear callbackHandler.
        actionButton.findViewById(R.id.actionButton).setOnClickListener(new ClickHandler2(this, 4));
        skipButton.setOnClickListener(new SkipClickListener(this, 1));
    }

    /**
     * Initialized with the object, so it exists before onCreate. getConnectionListener hands it to
     * the base class, and onPause detaches it from bleWrapper.
     */
    public final BleEventListener bleEventListener = new BleEventListener(this, 1);
    /**
     * Registered for adapter state changes in onResume and unregistered in onPause.
     */
    public final NfcStateReceiver nfcStateReceiver = new NfcStateReceiver(this, 3);

    public final ObjectAnimator createEntryAnimator(float width, float height) {
        // Builds an animator on the center icon without starting it. The icon fades from 0 to 1, X
        // moves from its current value to minus height, and Y moves from three times width to
        // width. Example: width 10 and height 20 give Y from 30 to 10 and X to -20.
        PropertyValuesHolder slideIn = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -height);
        PropertyValuesHolder slideY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, width * 3, width);
        PropertyValuesHolder fade = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
        return ObjectAnimator.ofPropertyValuesHolder(centerIcon, fade, slideIn, slideY);
    }
}
