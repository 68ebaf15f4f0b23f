/*
 * Restarts the liveness animator's set each time it ends. A cancel is remembered and never
 * cleared, so after one cancel this listener stops the loop for good.
 */
package listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import animation.LivenessAnimator;

/**
 * Loops the liveness animation: when its set ends without being cancelled, it starts again.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final LivenessAnimator animator;
    public final int mode;
    private boolean cancelled;

    public AnimatorEndListener(LivenessAnimator animator, int mode) {
        this.animator = animator;
        this.mode = mode;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Android calls onAnimationCancel before onAnimationEnd, so the end that follows a cancel
        // sees the flag.
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The identity check ignores the ends of any other animation this listener is attached to.
        if (!cancelled && animation == animator.animatorSet) {
            ((AnimatorSet) animator.animatorSet).start();
        }
    }
}
