/*
 * Connects camera picture, focus and core completion callbacks to a CaptureActivity3. The action
 * code given at construction decides how picture and focus events are handled. A picture taken
 * under action 5 starts a one-thread scheduler that retries PictureRecognizeTask every 100 ms.
 * Under any other action the bitmap goes straight to recognize with the current scenario. Core
 * completions are stored as the shared results and forwarded to the main handler only once the
 * activity has sent its data. Encoded video is handed to a background ProcessingTask.
 */
package com.ralnevio.documentreader.api;

import android.graphics.Bitmap;

import camera.PictureCallback;

import callbacks.ReaderDelegate;

import errors.ErrorInfo;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import model.CoreResults;

import ui.CallbackRunnable;

public final class CaptureCallbacks implements PictureCallback, ReaderDelegate {

    /**
     * Selects the branch in onPictureTaken and onFocusChanged. Only 5 and 0 are singled out there;
     * every other value takes the default branches.
     */
    public final int action;
    public final CaptureActivity3 activity;

    public CaptureCallbacks(final CaptureActivity3 captureActivity3, int i) {
        this.action = i;
        this.activity = captureActivity3;
    }

    public void onPictureTaken(Bitmap image) {
        final CaptureActivity3 activity3 = activity;
        switch (action) {
            case 5: {
                Object lock = CaptureActivity3.frameLock;
                activity3.getClass();
                DocumentReaderCore.getInstance().logger.log("Picture has taken");
                // A null picture re-enables the right button so the user can try capturing again,
                // and nothing is scheduled.
                if (image == null) {
                    activity3.captureView.setRightButtonEnabled(true);
                } else {
                    CaptureState state = activity3.state;
                    // takePictureAllowed is cleared before scheduling, so a second picture
                    // arriving while the first is pending is logged and dropped rather than
                    // starting another scheduler.
                    if (!state.takePictureAllowed) {
                        DocumentReaderCore.getInstance().logger.log("Skip duplicated take picture");
                    } else {
                        state.takePictureAllowed = false;
                        activity3.executor = Executors.newScheduledThreadPool(1);
                        // The task runs at once and then every 100 ms until state.readyForFrame is
                        // set, and then it shuts this executor down itself. For example, if the
                        // frame finishes at 250 ms, the run at 300 ms, the fourth, recognizes the
                        // picture.
                        activity3.executor.scheduleAtFixedRate(new PictureRecognizeTask(activity3, image, 0), 0L, 100L, TimeUnit.MILLISECONDS);
                    }
                }
                return;
            }
            default: {
                Object lock = CaptureActivity3.frameLock;
                activity3.getClass();
                activity3.recognize(DocumentReaderCore.getInstance().processParams.scenario, image);
                return;
            }
        }
    }

    @Override
    public void onFocusChanged(boolean z) {
        final CaptureActivity3 activity3 = activity;
        switch (action) {
            case 0:
                // Focus gained and focus lost draw a rectangle of the same size; only the colour
                // resource differs.
                if (z) {
                    activity3.captureView.showRectangle(activity3.getResources().getColor(2131100746), (int) activity3.getResources().getDimension(2131166097), true);
                } else {
                    activity3.captureView.showRectangle(activity3.getResources().getColor(2131100749), (int) activity3.getResources().getDimension(2131166097), true);
                }
                return;
            default: {
                Object lock = CaptureActivity3.frameLock;
                activity3.getClass();
                // Gaining focus restarts the activity's last-result timestamp, and losing focus
                // leaves it unchanged.
                if (z) {
                    activity3.lastResultTimeMs = System.currentTimeMillis();
                }
                return;
            }
        }
    }

    @Override
    public void onCompleted(int action, CoreResults results, ErrorInfo error) {
        final CaptureActivity3 activity3 = activity;
        // Results that arrive before dataSent is true are discarded: they are neither stored nor
        // forwarded.
        if (activity3.dataSent) {
            DocumentReaderCore.getInstance().results = results;
            // Posting through the main handler makes the client callback run on that handler's
            // thread rather than the caller's.
            Runnable runnable = new CallbackRunnable(activity3, action, error, 2);
            activity3.mainHandler.post(runnable);
        }
    }

    /** The processing video is complete: it goes into the core's package, then the result returns. */
    public void onVideoEncoded(File video) {
        // Action 4 makes ProcessingTask read the whole file, attach its media metadata and add it
        // to the core package, all off the calling thread.
        Executors.newSingleThreadExecutor().execute(new ProcessingTask(activity, 4, video));
    }

    public void onFinish() {
        // The capture flash is shown through the activity's static helper.
        CaptureActivity3.showCaptureFlash(activity);
    }
}
