/*
 * Animates a view's left margin from startMargin to endMargin in step with the interpolated time,
 * requesting a layout on every frame. All four fields must be set before the animation starts.
 */
package app.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class MarginAnimation extends Animation {
    public View view;
    public int endMargin;
    public int startMargin;
    public ViewGroup.MarginLayoutParams layoutParams;

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: start 100, end 20 and time 0.5 give 100 - 40 = 60.
        layoutParams.leftMargin =
                startMargin - (int)((startMargin - endMargin) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public final boolean willChangeBounds() {
        return true;
    }
}
