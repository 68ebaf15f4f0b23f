/*
 * After the crop container is laid out, copies the frame rectangle from getFrameRect into the mask
 * view and redraws it.
 */
package com.ralnevio.documentreader.api;

import android.view.View;

public final class OverlayLayoutListener implements android.view.View.OnLayoutChangeListener {
    public final ScanPreviewFragment fragment;

    public OverlayLayoutListener(ScanPreviewFragment scanPreviewFragment) {
        this.fragment = scanPreviewFragment;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ScanPreviewFragment scanPreviewFragment = this.fragment;
        scanPreviewFragment.maskView.setRect(scanPreviewFragment.getFrameRect());
        scanPreviewFragment.maskView.invalidate();
        // The listener held in touchListener, which OverlayLayoutRunnable registers, is removed
        // again so the mask update runs once per registration.
        scanPreviewFragment.cropContainer.removeOnLayoutChangeListener(scanPreviewFragment.touchListener);
    }
}
