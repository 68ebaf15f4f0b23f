/*
 * A coordinator behaviour for views other than the footerFragment view. Any vertical nested
 * pre-scroll hides the soft keyboard, and each change of the footer view moves the child up by the
 * part of the footer still on screen.
 */
package com.mitanix.dimelosdk.utilities;

import com.mitanix.dimelosdk.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class ReactToFooterBehavior extends CoordinatorLayout.Behavior<View>
{

    public ReactToFooterBehavior(Context context, AttributeSet attrs)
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
        if (dyConsumed > 0 || dyConsumed < 0)
        {
            InputMethodManager inputMethodManager = (InputMethodManager)child.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(child.getWindowToken(), 0);
        }
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency)
    {
        // Depends on the footer only for other children, so the footer never depends on itself.
        return child.getId() != R.id.footerFragment && dependency.getId() == R.id.footerFragment;
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency)
    {
        if (child.getId() != R.id.footerFragment && dependency.getId() == R.id.footerFragment)
            child.setTranslationY(Math.min(0, dependency.getTranslationY() - dependency.getHeight()));
        return false;
    }
}
