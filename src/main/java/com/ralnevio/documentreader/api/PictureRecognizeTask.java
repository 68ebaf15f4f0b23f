/*
 * Feeds a captured bitmap into the activity's processing. It is either a recognition attempt that
 * waits for the current frame to finish, or one more page in a multi-page batch. Action 0 is run
 * repeatedly by the scheduler set up in CaptureCallbacks and stops that scheduler once recognition
 * starts. The other action appends a Base64 page under sessionLock and sends the batch online once
 * enough pages are collected.
 */
package com.ralnevio.documentreader.api;

import android.graphics.Bitmap;
import android.util.Base64;

import support.ByteUtils;
import mitanix.core.ReaderUtils;

public final class PictureRecognizeTask implements Runnable {
    public final int action;
    public final CaptureActivity3 activity;
    public final Bitmap bitmap;

    public PictureRecognizeTask(CaptureActivity3 captureActivity3, Bitmap bitmap, int i) {
        this.action = i;
        this.activity = captureActivity3;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        CaptureActivity3 activity;
        String scenario;
        switch (this.action) {
            case 0:
                activity = this.activity;
                // When not ready, the run only logs and returns, leaving the scheduler to try
                // again 100 ms later.
                if (!activity.state.readyForFrame) {
                    DocumentReaderCore.getInstance().logger.log("Wait until recognition frame will finish");
                } else {
                    DocumentReaderCore.getInstance().logger.log("Started recognition bitmap from picture");
                    scenario = DocumentReaderCore.getInstance().processParams.getScenario();
                    DocumentReaderCore.getInstance().logger.log("Picture taken, scenario: " + scenario);
                    // A capture-button scenario, when set, replaces the general scenario for this
                    // picture only.
                    if (DocumentReaderCore.getInstance().processParams.captureButtonScenario != null) {
                        scenario = DocumentReaderCore.getInstance().processParams.captureButtonScenario;
                        DocumentReaderCore.getInstance().logger.log("Updated capture scenario to:" + scenario);
                    }
                    activity.recognize(scenario, this.bitmap);
                    // Shutting the executor down ends the repeated runs, so the picture is
                    // recognized once.
                    activity.executor.shutdown();
                }
                return;
            default:
                activity = this.activity;
                Bitmap bitmap = this.bitmap;
                synchronized (activity.sessionLock) {
                    // The page is stored as single-line Base64 (NO_WRAP) of the bitmap's bytes,
                    // encoded with the default options.
                    activity.multiPageImages.add(Base64.encodeToString(ByteUtils.fromBitmap(bitmap, ReaderUtils.getDefaultOptions()), Base64.NO_WRAP));
                }

                // The batch goes online when the page count reaches maxResults. For example, with
                // maxResults 2 the second page sends both.
                if (DocumentReaderCore.getInstance().functionality.maxResults <= activity.multiPageImages.size()) {
                    activity.processOnline(activity.multiPageImages);
                }
                return;
        }
    }
}
