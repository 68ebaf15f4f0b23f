/*
 * Handles taps on the scan preview's controls. In mode 0 it dispatches on the clicked view's id
 * and drives the hosting CaptureActivity3 directly: finishing or closing the capture, switching
 * cameras, taking a picture or starting video, toggling the light and switching the frame mask.
 * Any other mode serves custom views: it forwards the click to the client listener registered on
 * DocumentReaderCore, then replays it on the built-in button named by the view's Integer tag.
 * Before returnResult is called, the activity's currentResult is stored in DocumentReaderCore.
 */
package com.ralnevio.documentreader.api;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.concurrent.Executors;

import mitanix.core.ReaderUtils;
import mitanix.core.ThemeUtils;

import camera.CameraFragment;
import app.params.FieldValue;
import model.Scenario;

import app.lookup.ScenarioFinder;

public final class CaptureClickListener implements android.view.View.OnClickListener {
    public final ScanPreviewFragment fragment;
    /**
     * 0 selects the built-in control handling; any other value selects the custom-view forwarding
     * path.
     */
    public final int mode;

    public CaptureClickListener(ScanPreviewFragment scanPreviewFragment, int mode) {
        this.mode = mode;
        this.fragment = scanPreviewFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ScanPreviewFragment scanPreviewFragment = this.fragment;
                CaptureListener captureListener = scanPreviewFragment.host;
                // In mode 0 the click is ignored when there is no host.
                if (captureListener != null) {
                    int id = view.getId();
                    CaptureActivity3 captureActivity3 = (CaptureActivity3) captureListener;
                    if (id == 2131296885) {
                        // Animations are cleared before the views are hidden, and both steps are
                        // skipped while the preview views are not ready.
                        if (captureActivity3.captureView.isReady()) {
                            captureActivity3.captureView.documentImageFront.clearAnimation();
                            captureActivity3.captureView.documentImageBack.clearAnimation();
                            captureActivity3.captureView.loadingIcon.clearAnimation();
                            captureActivity3.captureView.documentImageFront.setVisibility(View.INVISIBLE);
                            captureActivity3.captureView.documentImageBack.setVisibility(View.INVISIBLE);
                            captureActivity3.captureView.loadingIcon.setVisibility(4);
                        }
                        if (captureActivity3.captureView.isReady()) {
                            captureActivity3.captureView.backButton.setVisibility(4);
                        }
                        captureActivity3.captureView.setProgressVisible(true);
                        captureActivity3.releaseCurrentSession();
                        // The result is published here, before any of the paths below hands
                        // control on, so every exit of this branch sees it set.
                        DocumentReaderCore.getInstance().results = captureActivity3.currentResult;
                        if (ReaderUtils.isOnline()) {
                            // id is reused here to hold the scenario code; -1 means there is no
                            // scenario info, and it takes the background path below.
                            id = -1;
                            if (ReaderUtils.getScenarioInfo() != null) {
                                id = ReaderUtils.getScenarioInfo().code;
                            }
                            // When online with any code other than 1, the work continues on a
                            // fresh single-thread executor via CaptureRunnable mode 12, and this
                            // method returns without calling returnResult. With code 1,
                            // portrait-image processing is tried first; if it returns false, or
                            // when offline, the activity ends at once with returnResult(0, null).
                            if (1 != id) {
                                Executors.newSingleThreadExecutor().execute(new CaptureRunnable(captureActivity3, 12));
                                return;
                            }
                            if (captureActivity3.processPortraitImages()) {
                                return;
                            }
                        }
                        captureActivity3.returnResult(0, null);
                        return;
                    }
                    if (id == 2131296921) {
                        FieldValue deviceInfo = ReaderUtils.getScenarioInfo();
                        Scenario scenario = ScenarioFinder.find(DocumentReaderCore.getInstance().processParams.scenario, deviceInfo);
                        // id now holds the camera count. The next camera id wraps to 0: with 3
                        // cameras and cameraId 2, 2 + 1 = 3 is not below 3, so camera 0 is picked.
                        id = captureActivity3.cameraCount;
                        CameraFragment cameraFragment = captureActivity3.cameraFragment;
                        int i = cameraFragment.cameraId + 1;
                        if (i >= id) {
                            i = 0;
                        }
                        int i2 = i;
                        // For the FullAuth scenario, cameras whose getCameraType is 2 are skipped,
                        // stepping with the same wrap-around until another type is found.
                        if (scenario.name.equals("FullAuth")) {
                            while (cameraFragment.getCameraType(captureActivity3, i2) == 2) {
                                i = i2 + 1;
                                if (i >= id) {
                                    i = 0;
                                }
                                i2 = i;
                            }
                        }
                        // The camera is closed before cameraId changes and reopened afterwards.
                        // The exposure and focus flags then start from false for the new camera,
                        // and the torch icon is reset to off.
                        captureActivity3.createdTimeMs = System.currentTimeMillis();
                        captureActivity3.applyCameraSettings();
                        cameraFragment = captureActivity3.cameraFragment;
                        cameraFragment.closeCamera();
                        cameraFragment.cameraId = i2;
                        cameraFragment.openCamera();
                        cameraFragment.exposureStable = false;
                        cameraFragment.focusing = false;
                        captureActivity3.captureView.setTorchIcon(ThemeUtils.getTorchOffIcon(captureActivity3));
                        DocumentReaderCore.getInstance().startNewPage();
                        // An active recording is stopped and restarted so recording resumes after
                        // the switch, with videoOrientation taken from the current display
                        // rotation.
                        if (captureActivity3.videoEncoder != null) {
                            captureActivity3.videoEncoder.stop();
                            captureActivity3.videoOrientation = captureActivity3.displayRotation;
                            captureActivity3.videoEncoder = null;
                            captureActivity3.startVideoRecording();
                            return;
                        }
                        return;
                    }
                    if (id == 2131296400) {
                        // In captureMode 1 the press switches to mode 0 and starts video recording
                        // instead of taking a picture, then shows the position-document prompt.
                        if (captureActivity3.captureMode == 1) {
                            captureActivity3.captureMode = 0;
                            captureActivity3.startVideoRecording();
                            DocumentReaderCore.getInstance();
                            captureActivity3.showMessage(0, DocumentReaderCore.localizedString(captureActivity3, captureActivity3.uiConfig, R.string.capture_status_position_document), true);
                        } else {
                            // Otherwise a single capture is requested: sensors stop only when
                            // offline, picture taking is allowed, and the right button is
                            // disabled.
                            if (!ReaderUtils.isOnline()) {
                                captureActivity3.stopSensors();
                            }
                            captureActivity3.state.takePictureAllowed = true;
                            captureActivity3.captureView.setRightButtonEnabled(false);
                            // With BLE connected, no camera picture is taken here. The UV request
                            // flag is set and all five stored frames are cleared, so none from an
                            // earlier capture remains; coming from captureMode 2 also starts a new
                            // page.
                            if (captureActivity3.isBleConnected()) {
                                DocumentReaderCore.getInstance().logger.debug("captureBtnClick - isManualWhiteUvProcess");
                                captureActivity3.state.uvRequested = true;
                                captureActivity3.state.uvFrameFirst = null;
                                captureActivity3.state.uvFrameSecond = null;
                                captureActivity3.state.whiteFrame = null;
                                captureActivity3.state.irLeftFrame = null;
                                captureActivity3.state.irRightFrame = null;
                                if (captureActivity3.captureMode == 2) {
                                    DocumentReaderCore.getInstance().startNewPage();
                                }
                                captureActivity3.captureMode = 0;
                                DocumentReaderCore.getInstance();
                                captureActivity3.showMessage(0, DocumentReaderCore.localizedString(captureActivity3, captureActivity3.uiConfig, R.string.capture_status_document_found), true);
                            } else {
                                CameraFragment cameraFragment2 = captureActivity3.cameraFragment;
                                CaptureCallbacks captureCallbacks = new CaptureCallbacks(captureActivity3, 4);
                                CaptureCallbacks captureCallbacks2 = new CaptureCallbacks(captureActivity3, 5);
                                // The error callback (mode 5) is installed before takePicture so
                                // that a failure in this capture reaches it; while the camera
                                // fragment is already capturing, the press is dropped.
                                if (!cameraFragment2.capturing) {
                                    cameraFragment2.captureErrorCallback = captureCallbacks2;
                                    cameraFragment2.takePicture(captureCallbacks);
                                }
                            }
                        }
                    } else if (id == 2131296551) {
                        DocumentReaderCore.getInstance().logger.debug("Click on close button");
                        // On close, the current result is still published before returnResult(3,
                        // null), with resultAction 1 and backPressed set.
                        captureActivity3.dataSent = false;
                        captureActivity3.state.resultAction = 1;
                        captureActivity3.releaseCurrentSession();
                        DocumentReaderCore.getInstance().results = captureActivity3.currentResult;
                        captureActivity3.backPressed = true;
                        captureActivity3.returnResult(3, null);
                    } else if (id == 2131296652) {
                        captureActivity3.toggleWhiteLight();
                    } else if (id == 2131296409) {
                        // Toggle between the full frame and the frame type of the current scenario
                        String b = "max";
                        // From any mode other than max, the toggle goes to max. From max it goes
                        // to the scenario's frame type from getMaskMode, or to id1 when that is
                        // max too, so a press always leaves max.
                        if (captureActivity3.maskMode.equals("max")) {
                            String frameType = ReaderUtils.getMaskMode(captureActivity3.scenario, DocumentReaderCore.getInstance().processParams.needsManualCrop(), -1, -1);
                            b = "max".equals(frameType) ? "id1" : frameType;
                        }
                        captureActivity3.maskMode = b;
                        ScanPreviewFragment captureView = captureActivity3.captureView;
                        Drawable hintDrawable = captureActivity3.getHintDrawable(b);
                        // The help button gets the hint drawable for the new mask only when the
                        // views are ready; the label is updated either way.
                        if (captureView.isReady()) {
                            captureView.helpButton.setImageDrawable(hintDrawable);
                        }
                        captureActivity3.captureView.showLabelText(-1, captureActivity3.maskMode);
                    }
                }
                return;
            default:
                // The client listener runs first, before the tag is examined.
                if (DocumentReaderCore.getInstance().clickListener != null) {
                    DocumentReaderCore.getInstance().clickListener.onClick(view);
                }
                // Custom views carry the tag of the built-in button they stand for
                if (view.getTag() instanceof Integer) {
                    // callOnClick runs the built-in button's own listener; tags outside 1001 to
                    // 1006, and tags that are not Integers, do nothing beyond the forwarding
                    // above.
                    switch ((Integer) view.getTag()) {
                        case 1001:
                            this.fragment.rotateLeftButton.callOnClick();
                            break;
                        case 1002:
                            this.fragment.actionButton.callOnClick();
                            break;
                        case 1003:
                            this.fragment.rotateRightButton.callOnClick();
                            break;
                        case 1004:
                            this.fragment.helpButton.callOnClick();
                            break;
                        case 1005:
                            this.fragment.backButton.callOnClick();
                            break;
                        case 1006:
                            this.fragment.captureButton.callOnClick();
                            break;
                        default:
                            break;
                    }
                }
                return;
        }
    }
}
