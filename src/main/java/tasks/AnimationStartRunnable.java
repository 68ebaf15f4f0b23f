/*
 * Posted to a view, it starts an endless back-and-forth slide of the chip-reading screen's arrow
 * icon on the owner's shared AnimatorSet.
 */
package tasks;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.ralnevio.documentreader.api.RfidActivity;

/**
 * Animation starts posted to a view; kind 5 moves the chip-reading screen's arrow back and forth,
 * one way in timeout milliseconds.
 */
public final class AnimationStartRunnable implements Runnable {
    public final int timeout;
    public final int kind;
    public final Object owner;

    public AnimationStartRunnable(int timeout, int kind, Object owner) {
        this.timeout = timeout;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        RfidActivity activity = (RfidActivity) owner;
        // A set that is already running is left alone, so repeated posts don't stack animations.
        if (activity.arrowAnimatorSet.isRunning()) {
            return;
        }
        // The width is read when this runs, so the icon should be laid out by then; a zero width
        // gives no movement.
        ObjectAnimator slide = ObjectAnimator.ofFloat(activity.arrowIcon, View.TRANSLATION_X, 0f, activity.arrowIcon.getWidth() / 4f);
        slide.setDuration(timeout);
        // With REVERSE repeating, each pass covers one direction in timeout ms, so a full
        // out-and-back cycle takes twice timeout.
        slide.setRepeatCount(ValueAnimator.INFINITE);
        slide.setRepeatMode(ValueAnimator.REVERSE);
        activity.arrowAnimatorSet.playTogether(slide);
        activity.arrowAnimatorSet.start();
    }
}
