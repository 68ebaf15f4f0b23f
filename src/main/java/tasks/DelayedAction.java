/*
 * Posted for later, it starts the given AnimatorSet only if the fragment is still attached when it
 * runs.
 */
package tasks;

import android.animation.AnimatorSet;

import androidx.fragment.app.Fragment;

/**
 * Starts an animation later, if its fragment is still shown.
 */
public final class DelayedAction implements Runnable {
    public final int id;
    public final Fragment fragment;
    public final AnimatorSet animatorSet;
    public final boolean repeat;

    public DelayedAction(int id, Fragment fragment, AnimatorSet animatorSet, boolean repeat) {
        this.id = id;
        this.fragment = fragment;
        this.animatorSet = animatorSet;
        this.repeat = repeat;
    }

    @Override
    public void run() {
        // A fragment removed during the delay is skipped, so no animation starts on views that are
        // no longer shown.
        if (fragment.isAdded()) {
            animatorSet.start();
        }
    }
}
