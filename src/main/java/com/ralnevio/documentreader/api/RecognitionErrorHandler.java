/*
 * Receives an operation's outcome for a CaptureActivity3. An error stops any video encoding and
 * returns result 4 with that error. A null error hides the progress indicator and lifts the paused
 * flag.
 */
package com.ralnevio.documentreader.api;

import delegates.ErrorDelegate;

import errors.ErrorInfo;

import video.VideoEncoder;

public final class RecognitionErrorHandler implements ErrorDelegate {

    public final CaptureActivity3 activity;

    public RecognitionErrorHandler(CaptureActivity3 captureActivity3) {
        this.activity = captureActivity3;
    }

    @Override
    public final void onError(ErrorInfo errorInfo) {
        CaptureActivity3 activity3 = this.activity;

        if (errorInfo != null) {
            Object obj = CaptureActivity3.frameLock;
            VideoEncoder videoRecorder = activity3.videoEncoder;
            // Encoding may never have started, so the stop is skipped when there is no encoder.
            if (videoRecorder != null) {
                videoRecorder.stop();
            }

            activity3.returnResult(4, errorInfo);
            return;
        }

        // The preview fragment may not exist yet, in which case only the paused flag is cleared.
        ScanPreviewFragment scanPreviewFragment = activity3.captureView;
        if (scanPreviewFragment != null) {
            scanPreviewFragment.setProgressVisible(false);
        }

        activity3.state.paused = false;
    }
}
