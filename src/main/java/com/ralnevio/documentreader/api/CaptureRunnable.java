/*
 * Runs one capture-screen step against a CaptureActivity3, chosen by the action code given at
 * construction, so one class can be posted to handlers or views for different jobs. The steps
 * cover preview control, pause flags, status prompts, frame recognition, multi-page online
 * processing and building the preview fragment. The default step clears cameraReady and posts step
 * 13 to the preview layout, which then creates the ScanPreviewFragment from the layout's measured
 * bounds. Step 4 reads CaptureState.processingFrame and hands it to the core either as a decoded
 * bitmap or as raw frame bytes.
 */
package com.ralnevio.documentreader.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import handlers.UiConfig;

import camera.CameraFragment;

import util.DeviceUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import app.params.ScanParams;

import params.FrameParams;
import params.RecognitionInput;

import ui.FrameData;

public final class CaptureRunnable implements Runnable {
    public final int action;
    public final CaptureActivity3 activity;

    public CaptureRunnable(CaptureActivity3 captureActivity3, int i) {
        this.action = i;
        this.activity = captureActivity3;
    }

    @Override
    public final void run() {
        // Any action code not listed, including anything above 13, runs the default step.
        switch (this.action) {
            case 0: {
                Object lock = CaptureActivity3.frameLock;
                CameraFragment cameraFragment = this.activity.cameraFragment;
                // The camera fragment may not exist yet, in which case starting the preview is
                // skipped.
                if (cameraFragment != null) {
                    cameraFragment.startPreview();
                }
                return;
            }
            case 1: {
                CaptureActivity3 captureActivity3 = this.activity;
                Object lock = CaptureActivity3.frameLock;
                captureActivity3.getClass();
                // animating is cleared under the static frameLock, the same lock step 13 takes
                // when it replaces captureView.
                synchronized (CaptureActivity3.frameLock) {
                    captureActivity3.animating = false;
                    return;
                }
            }
            case 2: {
                Object lock = CaptureActivity3.frameLock;
                this.activity.cameraFragment.pauseCamera();
                return;
            }
            case 3: {
                Object lock = CaptureActivity3.frameLock;
                CaptureActivity3 captureActivity3 = this.activity;
                // status is written after the reset, so it ends at 1 whatever the reset leaves
                // there.
                captureActivity3.resetFrameState(true);
                captureActivity3.state.status = 1;
                return;
            }
            case 4: {
                CaptureActivity3 captureActivity32 = this.activity;
                CaptureState captureState = captureActivity32.state;
                FrameParams recognitionParams2 = (FrameParams) captureState.processingFrame.params;
                // The BLE connection state is written into the frame params first, so both object
                // detection and the request built from these params see the current value.
                recognitionParams2.bleConnected = captureActivity32.isBleConnected();
                ScanParams scanParams = DocumentReaderCore.getInstance().processParams;
                FrameData frameData = captureState.processingFrame;
                // The detected object types replace the shared document type list in the process
                // params, which each RecognitionInput built below is given.
                scanParams.documentTypeList = captureActivity32.detectObjects((ByteBuffer) frameData.imageData, recognitionParams2.width, recognitionParams2.height, recognitionParams2.rotation, frameData.rotation);
                // When jpegFrame is 1, the buffer is decoded to a bitmap at the camera's picture
                // size; otherwise the raw array is validated and sent.
                if (recognitionParams2.jpegFrame == 1) {
                    Bitmap b = DeviceUtils.decodeBitmap(((ByteBuffer) captureState.processingFrame.imageData).array(), captureActivity32.cameraFragment.getPictureWidth(), captureActivity32.cameraFragment.getPictureHeight());
                    // If decoding fails, the step ends with nothing submitted.
                    if (b != null) {
                        DocumentReaderCore instance = DocumentReaderCore.getInstance();
                        instance.getClass();
                        boolean validate = ScenarioValidator.validate(captureActivity32, false, null, b, recognitionParams2);
                        if (validate) {
                            RecognitionInput recognitionRequest = new RecognitionInput(recognitionParams2, DocumentReaderCore.getInstance().processParams);
                            // validate is reused to hold the submit result. The capture button is
                            // disabled only when validation and submission both succeed and status
                            // is 1.
                            validate = instance.core.submitBitmap(12101, b, recognitionRequest, captureActivity32);
                        }
                        if (validate && captureState.status == 1) {
                            captureActivity32.cameraFragment.setCaptureEnabled(false);
                        }
                    }
                } else {
                    DocumentReaderCore instance2 = DocumentReaderCore.getInstance();
                    byte[] array = ((ByteBuffer) captureState.processingFrame.imageData).array();
                    instance2.getClass();
                    if (ScenarioValidator.validate(captureActivity32, false, null, array, recognitionParams2)) {
                        NativeCore nativeCore2 = instance2.core;
                        // While the core is still busy, the frame is dropped with a log line
                        // instead of being queued behind the running one.
                        if (nativeCore2.inProcess) {
                            DocumentReaderCore.getInstance().logger.log("Already in process");
                        } else {
                            RecognitionInput frameRequest = new RecognitionInput(recognitionParams2,
                                    DocumentReaderCore.getInstance().processParams);
                            DocumentReaderCore.getInstance().logger.log("Recognize frame");
                            // The frame runs through the core's async runner, with the activity as
                            // the delegate that receives the result.
                            nativeCore2.runAsync(captureActivity32, new RecognizeTask(nativeCore2, array, frameRequest, 0));
                        }
                    }
                }
                return;
            }
            // Steps 5 and 6 do the same thing: they lift the paused flag.
            case 5:
                this.activity.state.paused = false;
                return;
            case 6:
                this.activity.state.paused = false;
                return;
            case 7: {
                Object lock = CaptureActivity3.frameLock;
                CaptureActivity3 captureActivity33 = this.activity;
                captureActivity33.stopSensors();
                ScanPreviewFragment scanPreviewFragment = captureActivity33.captureView;
                if (scanPreviewFragment.isReady()) {
                    // 4 is View.INVISIBLE. The back button is hidden only when the preview
                    // fragment reports it is ready, but progress and controls are updated
                    // regardless.
                    scanPreviewFragment.backButton.setVisibility(4);
                }
                captureActivity33.captureView.setProgressVisible(true);
                captureActivity33.captureView.setControlsEnabled(true);
                // The core is notified with code 7 and no result.
                DocumentReaderCore.getInstance().notifyCurrentResult(7, null);
                return;
            }
            case 8: {
                CaptureActivity3 captureActivity33 = this.activity;
                ScanPreviewFragment scanPreviewFragment = captureActivity33.captureView;
                // Without a preview fragment, neither the button nor processingDone is touched.
                if (scanPreviewFragment != null) {
                    if (scanPreviewFragment.isReady()) {
                        // 0 is View.VISIBLE.
                        scanPreviewFragment.rotateRightButton.setVisibility(0);
                    }
                    captureActivity33.processingDone = true;
                }
                return;
            }
            case 9: {
                CaptureActivity3 captureActivity34 = this.activity;
                captureActivity34.captureView.setRightButtonEnabled(true);
                DocumentReaderCore instance4 = DocumentReaderCore.getInstance();
                UiConfig uiConfig = captureActivity34.uiConfig;
                instance4.getClass();
                // Re-enables capture and shows the localized press-capture prompt, looked up with
                // the activity's uiConfig.
                captureActivity34.showMessage(0, DocumentReaderCore.localizedString(captureActivity34, uiConfig, R.string.capture_status_press_capture), true);
                return;
            }
            case 10: {
                Object lock = CaptureActivity3.frameLock;
                CaptureActivity3 captureActivity33 = this.activity;
                captureActivity33.getClass();
                DocumentReaderCore instance5 = DocumentReaderCore.getInstance();
                UiConfig uiConfig2 = captureActivity33.uiConfig;
                instance5.getClass();
                captureActivity33.showMessage(0, DocumentReaderCore.localizedString(captureActivity33, uiConfig2, R.string.capture_status_position_document), true);
                return;
            }
            case 11: {
                CaptureActivity3 captureActivity35 = this.activity;
                // With a result pending, the progress indicator is hidden and capture setup is
                // finished; otherwise the sensors are only stopped.
                if (captureActivity35.resultPending) {
                    captureActivity35.captureView.setProgressVisible(false);
                    captureActivity35.finishCaptureSetup();
                } else {
                    captureActivity35.stopSensors();
                }
                return;
            }
            case 12: {
                CaptureActivity3 captureActivity33 = this.activity;
                // sessionLock guards multiPageImages, the same lock PictureRecognizeTask holds
                // while appending pages. A null or empty list sends nothing.
                synchronized (captureActivity33.sessionLock) {
                    ArrayList arrayList = captureActivity33.multiPageImages;
                    if (arrayList != null && arrayList.size() > 0) {
                        captureActivity33.processOnline(captureActivity33.multiPageImages);
                    }
                }
                return;
            }
            case 13: {
                CaptureActivity3 captureActivity33 = this.activity;
                Object lock = CaptureActivity3.frameLock;
                captureActivity33.getClass();
                synchronized (CaptureActivity3.frameLock) {
                    // The new fragment is assigned under frameLock, the lock step 1 also takes.
                    captureActivity33.captureView = new ScanPreviewFragment();
                }
                Bundle bundle = new Bundle();
                // The bundle passes the display rotation and the preview layout's measured size
                // and edges. These are only valid after measurement, which is why the default step
                // posts this step to the layout.
                bundle.putInt("Orientation", captureActivity33.displayRotation);
                bundle.putInt("Width", captureActivity33.previewLayout.getMeasuredWidth());
                bundle.putInt("Height", captureActivity33.previewLayout.getMeasuredHeight());
                bundle.putInt("Top", captureActivity33.previewLayout.getTop());
                bundle.putInt("Bottom", captureActivity33.previewLayout.getBottom());
                bundle.putInt("Left", captureActivity33.previewLayout.getLeft());
                bundle.putInt("Right", captureActivity33.previewLayout.getRight());
                captureActivity33.captureView.setArguments(bundle);
                FragmentManager supportFragmentManager = captureActivity33.getSupportFragmentManager();
                // commitAllowingStateLoss lets the replacement go through even after the
                // activity's state has been saved, but then the transaction is not part of that
                // saved state.
                supportFragmentManager.beginTransaction().replace(R.id.previewLayout, captureActivity33.captureView, null).commitAllowingStateLoss();
                return;
            }
            default: {
                Object lock = CaptureActivity3.frameLock;
                CaptureActivity3 captureActivity37 = this.activity;
                // cameraReady is cleared before the preview fragment is rebuilt.
                captureActivity37.cameraReady = false;
                // Builds the preview fragment once the layout has been measured
                captureActivity37.previewLayout.post(new CaptureRunnable(captureActivity37, 13));
                return;
            }
        }
    }
}
