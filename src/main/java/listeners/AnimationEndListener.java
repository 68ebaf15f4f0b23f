package listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.ralnevio.documentreader.api.ViewReadyRunnable;
import com.ralnevio.documentreader.api.RfidActivity;

/**
 * Animation ends a screen waits for; kind 2: the chip icon's animation of the chip-reading screen
 * ended, so the next round is posted.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final Object owner;
    public final int kind;
    public final ViewReadyRunnable next;

    public AnimationEndListener(Object owner, int kind, ViewReadyRunnable next) {
        this.owner = owner;
        this.kind = kind;
        this.next = next;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (next != null) {
            ((RfidActivity) owner).centerIcon.post(next);
        }
    }
}
