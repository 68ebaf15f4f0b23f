package chat;

import android.view.ViewGroup;

import com.mitanix.dimelosdk.utilities.DMXCustomLinearLayoutManager;

/**
 * Applies the height the layout manager measured (its tallest item) to its list, after the
 * measure pass that found it.
 */
public final class ApplyHeightRunnable implements Runnable {
    public final DMXCustomLinearLayoutManager manager;
    public final ViewGroup.LayoutParams params;
    public final int[] height;
    public final int kind;

    public ApplyHeightRunnable(DMXCustomLinearLayoutManager manager, ViewGroup.LayoutParams params, int[] height, int kind) {
        this.manager = manager;
        this.params = params;
        this.height = height;
        this.kind = kind;
    }

    @Override
    public void run() {
        params.height = height[0];
        manager.recyclerView.setLayoutParams(params);
    }
}
