package com.ralnevio.documentreader.api;

import model.PositionInfo;

/**
 * Mode 1: places the manual-crop corners of a CropFragment (the owner) once its views are laid out.
 * Mode 2: starts the RFID screen's hint animations (the owner is the RfidActivity).
 */
public final class ViewReadyRunnable implements Runnable {
    public final Object activity;
    public final int mode;

    public ViewReadyRunnable(Object owner, int mode) {
        this.activity = owner;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 1) {
            CropFragment fragment = (CropFragment) activity;
            if (fragment.bitmap != null && fragment.imageView.getWidth() > 0 && fragment.imageView.getHeight() > 0) {
                fragment.scaleX = (float) fragment.bitmap.getWidth() / fragment.imageView.getWidth();
                fragment.scaleY = (float) fragment.bitmap.getHeight() / fragment.imageView.getHeight();
                PositionInfo position = (PositionInfo) DocumentReaderCore.getInstance().results.docPositions.get(0);
                fragment.polygonView.setPoints(fragment.computeCorners(position));
            }
            fragment.progressBar.setVisibility(android.view.View.GONE);
        } else {
            new AnimationRunnable(this, 0).run();
            new AnimationRunnable(this, 1).run();
        }
    }
}
