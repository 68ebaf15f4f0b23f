/*
 * When a capture-screen animation ends, this clears the hosting capture activity's animating flag
 * and re-applies its current display rotation through onOrientationChanged. Mode 0 also hides the
 * fragment's loading icon. If the fragment has no host, neither mode touches the activity.
 */
package com.ralnevio.documentreader.api;

import android.animation.Animator;

import util.Rotation;

public final class CaptureAnimatorListener implements Animator.AnimatorListener {
    public final ScanPreviewFragment fragment;
    /**
     * Selects the onAnimationEnd branch: 0 is the end handling that also hides the loading icon,
     * and any other value is the plain end handling.
     */
    public final int mode;

    public CaptureAnimatorListener(ScanPreviewFragment scanPreviewFragment, int mode) {
        this.mode = mode;
        this.fragment = scanPreviewFragment;
    }

    private void animationFade(Animator animator) {
    }

    private void animationHide(Animator animator) {
    }

    private void animationReset(Animator animator) {
    }

    private void animationSetup(Animator animator) {
    }

    private void animationShow(Animator animator) {
    }

    private void animationSlide(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0: {
                CaptureListener captureListener = this.fragment.host;
                if (captureListener != null) {
                    // The host must be a CaptureActivity3, or this cast throws ClassCastException.
                    CaptureActivity3 captureActivity3 = (CaptureActivity3) captureListener;
                    captureActivity3.animating = false;
                    // Rotation.toDegrees converts the stored displayRotation into degrees before
                    // it reaches the orientation handler.
                    captureActivity3.onOrientationChanged(Rotation.toDegrees(captureActivity3.displayRotation));
                }
                // Value 4 is View.INVISIBLE, so the icon keeps its layout space but is not drawn;
                // this step runs even when there is no host.
                this.fragment.loadingIcon.setVisibility(4);
                return;
            }
            default: {
                CaptureListener captureListener = this.fragment.host;
                if (captureListener != null) {
                    CaptureActivity3 captureActivity32 = (CaptureActivity3) captureListener;
                    captureActivity32.animating = false;
                    captureActivity32.onOrientationChanged(Rotation.toDegrees(captureActivity32.displayRotation));
                }
                return;
            }
        }
    }
}
