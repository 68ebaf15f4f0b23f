package com.ralnevio.documentreader.api;

import android.graphics.Bitmap;

import helpers.ByteUtils;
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
                // Action 0 runs repeatedly on the scheduled executor. It waits until frame
                // recognition is done, then processes the picture once.
                if (!activity.state.frameRecognitionDone) {
                    DocumentReaderCore.getInstance().logger.log("Wait until recognition frame will finish");
                } else {
                    DocumentReaderCore.getInstance().logger.log("Started recognition bitmap from picture");
                    scenario = DocumentReaderCore.getInstance().scanParams.getScenario();
                    DocumentReaderCore.getInstance().logger.log("Picture taken, scenario: " + scenario);
                    // A non-null captureButtonScenario overrides the current scenario.
                    if (DocumentReaderCore.getInstance().scanParams.captureButtonScenario != null) {
                        scenario = DocumentReaderCore.getInstance().scanParams.captureButtonScenario;
                        DocumentReaderCore.getInstance().logger.log("Updated capture scenario to:" + scenario);
                    }
                    activity.processPicture(scenario, this.bitmap);
                    // Shutting down stops the periodic runs; without it the same picture would be
                    // processed again every 100 ms.
                    activity.executor.shutdown();
                }
                return;
            default:
                activity = this.activity;
                Bitmap bitmap = this.bitmap;
                // The page is added under sessionLock, but the size check below runs outside the
                // lock.
                synchronized (activity.sessionLock) {
                    activity.multiPageImages.add(ByteUtils.fromBitmap(bitmap, ReaderUtils.getDefaultOptions()));
                }

                // Results are sent once enough pages exist. For example, with pageCount 2 they go
                // out after the second image; with pageCount 0 or less, after every image.
                if (DocumentReaderCore.getInstance().sessionParams.pageCount <= activity.multiPageImages.size()) {
                    activity.sendResults(activity.multiPageImages);
                }
                return;
        }
    }
}
