/*
 * A CoordinatorLayout that, on every measure, tells the ChatManager2 instance whether its proposed
 * height is smaller than its current height. It calls scrollThreads(true) when shrinking, for
 * example from 1800 to 1000 px, and false otherwise, including the first pass when the current
 * height is 0.
 */
package com.mitanix.dimelosdk.utilities;

import app.chat2.ChatManager2;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class DetectKeyboardCoordinatorLayout extends CoordinatorLayout
{
    public DetectKeyboardCoordinatorLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);
        int actualHeight = getHeight();
        if (actualHeight > proposedHeight)
            ChatManager2.getInstance().scrollThreads(true);
        else
            ChatManager2.getInstance().scrollThreads(false);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
