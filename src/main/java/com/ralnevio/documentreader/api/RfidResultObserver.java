/*
 * Applies each value emitted by an observed RFID activity stream to that activity's UI or result
 * flow, with resultKind, fixed at construction, choosing how the value is read. Kinds 0 to 6
 * handle reading state, progress text, progress code, final results, reader timeout, modal
 * visibility and loading state. Any other kind treats the value as an error that finishes the
 * activity.
 */
package com.ralnevio.documentreader.api;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import androidx.lifecycle.Observer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import customization.CustomizationImage;
import errors.ErrorInfo;
import bridge.AnalyticsEvents;
import bridge.CallbackQueue;
import mitanix.core.ReaderUtils;
import support.RfidReaderState;
import model.CoreResults;
import model.ResultCode;
import rfid.RfidSessionListener;
import viewmodel.RfidViewModel;

import tools.ErrorMessages;
import ui.CallbackRunnable;

public final class RfidResultObserver implements Observer {

    /**
     * Selects the branch in onChanged and the type param is cast to; an unlisted value falls into
     * the error branch.
     */
    public final int resultKind;
    public final RfidActivity activity;

    public RfidResultObserver(RfidActivity activity, int resultKind) {
        this.resultKind = resultKind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object param) {

        switch (resultKind) {

            case 0: {
                Boolean isReading = (Boolean) param;

                // Only a real change reaches setReadingState, so repeated emissions of the same
                // value do nothing.
                if (isReading != null && isReading != activity.readingInProgress) {
                    activity.setReadingState(isReading);
                }

                break;
            }

            case 1: {
                String message = (String) param;

                if (message != null) {
                    activity.progressLabel.setText(message);
                }

                break;
            }

            case 2: {
                ResultCode resultCode = (ResultCode) param;

                if (resultCode != null) {
                    // Clears the low four bits before the range check, so value 0x35 (53) gives 48
                    // and shows 48%; values outside 0 to 100 leave the bar unchanged, but the code
                    // is still processed.
                    int progress = resultCode.value & ~0xF;
                    if (progress >= 0 && progress <= 100) {
                        activity.progressBar.setVisibility(View.VISIBLE);
                        activity.progressBar.setProgress(progress);
                    }
                    // A fresh single-thread executor runs ProcessingTask off the main thread;
                    // shutdown right after submitting still lets that task finish, and the thread
                    // ends afterwards.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new ProcessingTask(activity, 13, resultCode));
                    executor.shutdown();
                }

                break;
            }

            case 3: {
                CoreResults res = (CoreResults) param;

                if (res != null) {
                    activity.progressLabel.setText(null);
                    activity.progressBar.setVisibility(View.INVISIBLE);

                    // kind 0 means success and 4 failure; closeAfterError decides whether a
                    // failure also closes the activity.
                    int kind;
                    boolean closeAfterError = true;

                    int resultCode = res.resultRfid;
                    Handler mHandler = activity.mainHandler;

                    // Retryable chip errors keep the activity open and only show the error
                    if (resultCode != 1 && resultCode != 0x86000000 && resultCode != 0x80020004
                            && (resultCode == 0x80020000 || resultCode == 0x80010000 || resultCode == 0x80020000
                            || resultCode == 0x86000000 || resultCode == 0x83070000 || resultCode == 0x80000000)
                            || RfidReaderState.forceRetry) {
                        DocumentReaderCore.getInstance().logger.info("Processing finished: failed with retry attempt");
                        // The retry event is sent only while a callback handler is registered.
                        if (activity.callbackHandler != null) {
                            AnalyticsEvents.sendEvent(CallbackQueue.serialize(new ErrorInfo(resultCode)), "rfidOnRetryReadChipEvent");
                        }
                        // The error stays on screen for the configured delay before
                        // stateResetRunnable runs; the activity is not closed on this path.
                        mHandler.postDelayed(activity.stateResetRunnable, activity.getResources().getInteger(R.integer.rglDocumentReader_displayRfidErrorDialogDelay));
                        closeAfterError = false;
                        kind = 4;
                    } else {
                        DocumentReaderCore.getInstance().logger.info("Processing finished: closing RFIDActivity, code: " + resultCode);
                        // Result code 1 gives kind 0; any other code outside the retry set fails
                        // and closes. Polling is told to stop in both cases.
                        kind = resultCode == 1 ? 0 : 4;
                        activity.needToStopPolling = true;
                    }

                    if (kind == 4) {
                        // The message joins the localized general error text and the code-specific
                        // text on two lines.
                        final String resultCodeMsg = DocumentReaderCore.localizedString(activity, activity.uiConfig, R.string.rdw_general_error) + "\n" + ErrorMessages.forCode(activity, resultCode);
                        ErrorInfo error = new ErrorInfo(resultCodeMsg);
                        Drawable defaultDrawable = activity.getDrawable(R.drawable.rgl_ic_result_warning);
                        // A customized failure image replaces the default warning icon when one is
                        // configured.
                        Drawable customDrawable = (Drawable) DocumentReaderCore.getInstance().customization.rfidResultIds.get(CustomizationImage.RFID_PROCESSING_SCREEN_FAILURE_IMAGE);
                        Drawable statusDrawable = customDrawable != null ? customDrawable : defaultDrawable;
                        activity.resultLabel.setText(resultCodeMsg);
                        activity.resultIcon.setImageDrawable(statusDrawable);
                        if (activity.resultIcon.getDrawable() instanceof Animatable) {
                            ((Animatable) activity.resultIcon.getDrawable()).start();
                        }
                        activity.hintContainer.setVisibility(View.VISIBLE);
                        activity.hintContainer.bringToFront();

                        // The error stays visible for 2000 ms before the activity finishes through
                        // CallbackRunnable.
                        if (closeAfterError) {
                            mHandler.postDelayed(new CallbackRunnable(activity, kind, error, 5), 2000);
                        }
                    } else {
                        DocumentReaderCore.getInstance().logger.info("Processing finished: finished with " + kind);

                        // Success finishes the activity at once, with no error.
                        DocumentReaderCore.getInstance().finishActivityWithResult(activity, kind, null);
                    }
                }

                break;
            }

            case 4: {
                // Cancel RFID reading by reader timeout
                DocumentReaderCore.getInstance().finishWithResult(activity, 6, DocumentReaderCore.getInstance().results, new ErrorInfo("Rfid reader timeout"));
                // Clearing the handler after finishing stops later retry events from being sent,
                // since the retry path checks it.
                activity.callbackHandler = null;
                break;
            }

            case 5: {
                Boolean isModalVisible = (Boolean) param;
                // A visible modal suppresses the session start. No backend session starts without
                // backend processing or while one is already active.
                if (isModalVisible != null && isModalVisible) {
                    return;
                }

                RfidViewModel viewModel = activity.viewModel;
                RfidSessionListener listener = new RfidSessionListener(viewModel);
                if (DocumentReaderCore.getInstance().processParams.backendProcessing == null ||
                        ReaderUtils.isSessionActive()) {
                    return;
                }

                // Starts a backend session with a listener bound to the view model, then marks the
                // session active and sets the page flag.
                DocumentReaderCore.getInstance().startNewSession(listener);

                viewModel.sessionActive.setValue(true);
                viewModel.page.setValue(true);
                break;
            }

            case 6: {
                Boolean loading = (Boolean) param;
                // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
                activity.loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                break;
            }

            default: {
                // Any other kind treats the value as an ErrorInfo and finishes with kind 4; a null
                // value is ignored.
                ErrorInfo error = (ErrorInfo) param;

                if (error != null) {
                    DocumentReaderCore.getInstance().finishActivityWithResult(activity, 4, error);
                }
            }
        }
    }

}
