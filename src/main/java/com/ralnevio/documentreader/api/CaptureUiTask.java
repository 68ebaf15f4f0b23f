/*
 * Makes one small change to the status area of a CaptureActivity3, chosen by the action code:
 * hiding the status, showing the frame label or scheduling the status to be cleared, or hiding the
 * status text directly.
 */
package com.ralnevio.documentreader.api;

import mitanix.core.ThemeUtils;

public final class CaptureUiTask implements Runnable {

    public final int action;
    public final CaptureActivity3 activity;

    public CaptureUiTask(CaptureActivity3 captureActivity3, int i) {
        this.action = i;
        this.activity = captureActivity3;
    }

    @Override
    public final void run() {
        CaptureActivity3 activity3;

        switch (this.action) {
            case 0:
                activity3 = this.activity;
                activity3.captureView.setStatusVisibility(4, false);
                return;
            case 1:
                activity3 = this.activity;
                // Once a frame is ready, the label is shown in the theme's default frame colour
                // with the current mask mode. Otherwise the activity's clear-status task is posted
                // to run one second later.
                if (activity3.state.readyForFrame) {
                    ScanPreviewFragment scanPreviewFragment = activity3.captureView;
                    String str = activity3.maskMode;
                    scanPreviewFragment.showLabelText(ThemeUtils.getFrameDefaultColor(), str);
                    return;
                }
                activity3.mainHandler.postDelayed(activity3.clearStatusTask, 1000L);
                return;
            default:
                ScanPreviewFragment scanPreviewFragment2 = this.activity.captureView;
                // The status text is set to View.INVISIBLE only when the preview fragment is
                // ready.
                if (scanPreviewFragment2.isReady()) {
                    scanPreviewFragment2.statusText.setVisibility(4);
                }
        }
    }
}
