/*
 * Measures a RecyclerView list whose items are not all laid out as children by measuring every
 * adapter item and taking the tallest height. When that height differs from the view's layout
 * height, a runnable is posted on the view to apply it later.
 */
package com.mitanix.dimelosdk.utilities;

import chat.ApplyHeightRunnable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DMXCustomLinearLayoutManager extends LinearLayoutManager {
    /**
     * Must be assigned before the first measure pass, since onMeasure reads its child count and
     * layout params.
     */
    public RecyclerView recyclerView;

    public DMXCustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSPEC, int heightSPEC) {
        // when not every item is laid out, size the list to its tallest item
        if (state.getItemCount() == recyclerView.getChildCount()) {
            super.onMeasure(recycler, state, widthSPEC, heightSPEC);
            return;
        }
        if (state.getItemCount() > 0) {
            int[] measuredDimension = new int[1];
            measuredDimension[0] = 0;
            for (int i = 0; i < state.getItemCount(); ++i) {
                try {
                    View view = recycler.getViewForPosition(i);
                    if (view != null) {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        if (lp == null) {
                            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        // Width follows the parent spec minus horizontal padding. Height is exact
                        // for a fixed positive height and unspecified otherwise, so wrap or match
                        // heights report their natural size.
                        int childWidthSpec = getChildMeasureSpec(View.MeasureSpec.getSize(widthSPEC), View.MeasureSpec.getMode(widthSPEC), getPaddingLeft() + getPaddingRight(), lp.width, canScrollHorizontally());
                        int childHeightSpec = 0;
                        if (lp.height > 0) {
                            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
                        } else {
                            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        }
                        view.measure(childWidthSpec, childHeightSpec);
                        // For items measuring 40, 72 and 56 px the result is 72. Each view goes
                        // back to the recycler after measuring, and an item that throws is
                        // skipped.
                        measuredDimension[0] = Math.max(measuredDimension[0], view.getMeasuredHeight());
                        recycler.recycleView(view);
                    }
                } catch (Exception e) {

                }
            }

            // If no item measured taller than zero, fall back to the default measurement.
            if (measuredDimension[0] == 0) {
                super.onMeasure(recycler, state, widthSPEC, heightSPEC);
                return;
            }

            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            // The new height reaches the layout params through a posted runnable rather than
            // during measure; the runnable receives the params, the one-element result array and
            // the value 2.
            if (layoutParams.height != measuredDimension[0])
            {
                recyclerView.post(new ApplyHeightRunnable(this, layoutParams, measuredDimension, 2));
            }

            setMeasuredDimension(View.MeasureSpec.getSize(widthSPEC), measuredDimension[0]);
        }
    }
}
