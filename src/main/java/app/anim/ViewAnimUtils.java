package app.anim;

import android.view.View;

/**
 * Small view animations of the chat screen: the attachment sheet slides between its rest position
 * (translation 0, open) and its own height below it (closed); the send button fades while its icon
 * is swapped.
 */
public final class ViewAnimUtils {
    public static final long DURATION = 200L;

    private ViewAnimUtils() {
    }

    public static void slideUp(View view) {
        view.animate().cancel();
        view.animate().translationY(0f).setDuration(DURATION);
    }

    public static void slideDown(View view) {
        view.animate().cancel();
        // Before the first layout the height is 0: the screen height keeps the view out of sight.
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        view.animate().translationY(height).setDuration(DURATION);
    }

    public static void animateSwap(View view, Runnable swap) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION / 2).withEndAction(() -> {
            swap.run();
            view.animate().alpha(1f).setDuration(DURATION / 2);
        });
    }
}
