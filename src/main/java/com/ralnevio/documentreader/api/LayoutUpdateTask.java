/*
 * Applies deferred layout changes to a ScanPreviewFragment's views. The integer action given at
 * construction selects the branch, and run() reads the fragment's fields only when it executes,
 * not when the task is built. Action 0 places the top label, bottom label and hint text using
 * ConstraintLayout bias and parent constraints taken from the fragment's ratios and orientation.
 * Action 1 moves the guideline to the top label's bottom edge, and any other value recenters and
 * animates the loading icon. Actions 1 and default read getBottom and getWidth, which only hold
 * real values after the views have been laid out.
 */
package com.ralnevio.documentreader.api;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import tasks.DelayedAction;

public final class LayoutUpdateTask implements Runnable {
    /**
     * Selects the branch of run(): 0 for the labels, 1 for the guideline, and any other value for
     * the loading-icon animation.
     */
    public final int action;
    public final ScanPreviewFragment layoutHolder;

    public LayoutUpdateTask(ScanPreviewFragment scanPreviewFragment, int i) {
        this.action = i;
        this.layoutHolder = scanPreviewFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ScanPreviewFragment scanPreviewFragment = this.layoutHolder;
        switch (this.action) {
            case 0:
                // The casts below assume each view's direct parent is a ConstraintLayout; with any
                // other parent they throw ClassCastException.
                View topLabel = scanPreviewFragment.topLabel;
                double d = scanPreviewFragment.cropRatio;
                int i = scanPreviewFragment.orientation;
                ViewGroup.LayoutParams layoutParams = topLabel.getLayoutParams();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;
                // A positive crop ratio constrains the label to both parent edges (0 is
                // ConstraintLayout.PARENT_ID) with a bias of half the ratio, so a cropRatio of 0.4
                // gives verticalBias 0.2.
                if (d > 0.0d) {
                    params.verticalBias = (float) ((d * 50.0d) / 100.0d);
                    params.bottomToBottom = 0;
                    params.topToTop = 0;
                } else {
                    params.verticalBias = 0.0f;
                    // With no ratio the bias is zero and one edge is unset (-1 is UNSET):
                    // orientation 1 or 2 pins the label to the parent bottom only, and any other
                    // orientation pins it to the parent top only.
                    if (i == 1 || i == 2) {
                        params.topToTop = -1;
                        params.bottomToBottom = 0;
                    } else {
                        params.topToTop = 0;
                        params.bottomToBottom = -1;
                    }
                }
                topLabel.setLayoutParams(layoutParams);
                View bottomLabel = scanPreviewFragment.bottomLabel;
                double d2 = scanPreviewFragment.bottomCropRatio;
                int id = scanPreviewFragment.topLabel.getId();
                ViewGroup.LayoutParams layoutParams2 = bottomLabel.getLayoutParams();
                ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) layoutParams2;
                // A positive ratio of its own centres the bottom label between the parent edges
                // with half that ratio as bias, and drops any chain below the top label.
                if (d2 > 0.0d) {
                    params2.verticalBias = (float) ((d2 * 50.0d) / 100.0d);
                    params2.topToBottom = -1;
                    params2.bottomToBottom = 0;
                    params2.topToTop = 0;
                } else {
                    params2.verticalBias = 0.0f;
                    params2.bottomToBottom = -1;
                    if (d > 0.0d) {
                        params2.topToBottom = -1;
                    } else {
                        params2.topToTop = -1;
                        if (i == 0) {
                            params2.topToBottom = id;
                        }
                    }
                }
                bottomLabel.setLayoutParams(layoutParams2);
                View hintText = scanPreviewFragment.hintText;
                double d3 = scanPreviewFragment.endRatio;
                ViewGroup.LayoutParams layoutParams3 = hintText.getLayoutParams();
                ((ConstraintLayout.LayoutParams) layoutParams3).verticalBias = (float) ((d3 * 50.0d) / 100.0d);
                hintText.setLayoutParams(layoutParams3);
                return;
            case 1:
                // The guideline offset in pixels equals the top label's bottom edge within its
                // parent, so views tied to the guideline start just under the label; before layout
                // this is 0.
                scanPreviewFragment.guideline.setGuidelineBegin(scanPreviewFragment.topLabel.getBottom());
                return;
            default:
                // Any running animation is cleared and the icon is constrained on all four sides
                // to the parent, so it is centred before its scale is computed.
                scanPreviewFragment.loadingIcon.clearAnimation();
                View view = scanPreviewFragment.loadingIcon;
                ViewGroup.LayoutParams layoutParams4 = view.getLayoutParams();
                ConstraintLayout.LayoutParams params3 = (ConstraintLayout.LayoutParams) layoutParams4;
                params3.bottomToBottom = 0;
                params3.endToEnd = 0;
                params3.startToStart = 0;
                params3.topToTop = 0;
                view.setLayoutParams(layoutParams4);
                float computeScale = scanPreviewFragment.computeScale(scanPreviewFragment.loadingIcon);
                View view2 = scanPreviewFragment.loadingIcon;
                // The icon starts at 60 % of the computed scale, so a scale of 1.5 begins at 0.9
                // and grows back to 1.5.
                float f = computeScale * 0.6f;
                view2.setScaleX(f);
                scanPreviewFragment.loadingIcon.setScaleY(f);
                PropertyValuesHolder ofFloat = PropertyValuesHolder.ofFloat(View.SCALE_X, f, computeScale);
                PropertyValuesHolder ofFloat2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, f, computeScale);
                ObjectAnimator ofPropertyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(scanPreviewFragment.loadingIcon, ofFloat, ofFloat2);
                ObjectAnimator ofFloat3 = ObjectAnimator.ofFloat(scanPreviewFragment.loadingIcon, View.ALPHA, 0.0f);
                View view3 = scanPreviewFragment.loadingIcon;
                // Slides in from 1.5 icon widths to the left: a 100 px wide icon starts at
                // translationX −150 and ends at 0.
                ObjectAnimator ofFloat4 = ObjectAnimator.ofFloat(view3, View.TRANSLATION_X, view3.getWidth() * (-1.5f), 0.0f);
                ofFloat4.setDuration(scanPreviewFragment.getResources().getInteger(R.integer.rdw_guideAnimDuration));
                ofPropertyValuesHolder.setDuration(scanPreviewFragment.getResources().getInteger(R.integer.rdw_guideAnimDuration));
                // The fade to transparent starts 200 ms after the scale step ends, and its
                // listener is given the fragment.
                ofFloat3.setStartDelay(200L);
                ofFloat3.setDuration(scanPreviewFragment.getResources().getInteger(R.integer.rdw_guideAnimDuration));
                ofFloat3.addListener(new CaptureAnimatorListener(scanPreviewFragment, 0));
                AnimatorSet animatorSet = new AnimatorSet();
                // Slide, scale and fade run one after another, so the whole set lasts three guide
                // durations plus 200 ms.
                animatorSet.playSequentially(ofFloat4, ofPropertyValuesHolder, ofFloat3);
                // The set is handed to a DelayedAction posted on the main looper after half the
                // guide duration; integer division turns an odd value such as 501 ms into 250 ms.
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(24, scanPreviewFragment, animatorSet, false), scanPreviewFragment.getResources().getInteger(R.integer.rdw_guideAnimDuration) / 2);
                return;
        }
    }
}
