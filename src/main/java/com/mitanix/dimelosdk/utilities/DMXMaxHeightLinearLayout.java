/*
 * A LinearLayout whose measured height is capped at maxHeightPx, read from styleable index 0 with
 * default 0, or set later through setMaxHeightPx.
 */
package com.mitanix.dimelosdk.utilities;

import com.mitanix.dimelosdk.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DMXMaxHeightLinearLayout extends LinearLayout
{
    public int maxHeightPx;

    public DMXMaxHeightLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DMXMaxHeightLinearLayout,
                0, 0
        );

        try 
        {
            this.maxHeightPx = a.getInteger(0,0);
        } 
        finally 
        {
            a.recycle();
        }
    }

    public void setMaxHeightPx(int maxHeightPx) 
    {
        this.maxHeightPx = maxHeightPx;
        invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        // The parent's height spec is replaced outright by AT_MOST maxHeightPx, so the cap applies
        // whatever the parent offers; a cap of 0 gives a height of at most 0.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeightPx, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
