/*
 * A coordinator behaviour that slides its child down through ViewAnimUtils.slideDown once per
 * vertical nested scroll gesture, but only while the child sits at translation 0. hideTriggered
 * blocks repeats within a gesture and is cleared when the nested scroll stops.
 */
package com.mitanix.dimelosdk.utilities;

import app.anim.ViewAnimUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class HideFooterBehavior extends CoordinatorLayout.Behavior<View>
{
    public boolean hideTriggered = false;

    public HideFooterBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type)
    {
        return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int[] consumed, int type)
    {
        float i = child.getTranslationY();
        // In the pre-scroll callback this parameter carries the pending vertical distance; any
        // nonzero value, up or down, starts the slide.
        if (!hideTriggered && child.getTranslationY() == 0 && (dyConsumed > 0 || dyConsumed < 0))
        {
            hideTriggered = true;
            ViewAnimUtils.slideDown(child);
        }
    }

    @Override
    public final void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int type)
    {
        hideTriggered = false;
    }
}
