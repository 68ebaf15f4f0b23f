package animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.widget.ImageView;

import com.ralnevio.documentreader.api.internal.utils.HologramRectView;

/**
 * The white-light liveness hint: the document image that tilts, the liveness areas and the running
 * animation.
 */
public final class LivenessAnimator {
    public Object animatorSet = new AnimatorSet();
    public Object target;
    public Object rectView;

    public LivenessAnimator(ImageView target, HologramRectView rects) {
        this.target = target;
        this.rectView = rects;
    }

    /** A swing about the axis: 0 → 20° → -20° → 0 in 2 s. */
    public static Animator swing(View view, Property<View, Float> axis) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, axis, 0f, 20f, -20f, 0f);
        animator.setDuration(2000L);
        return animator;
    }

    /** A tilt from one angle to another and back in 2 s. */
    public static Animator tilt(View view, Property<View, Float> axis, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, axis, from, to, from);
        animator.setDuration(2000L);
        return animator;
    }
}
