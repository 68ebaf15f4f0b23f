/*
 * Shows the picker items as pill-shaped text chips that flow into wrapping rows, with at most one
 * chip drawn as selected. Setters that change how a chip looks store the value and call rebuild,
 * which throws away and recreates every chip view. Setters that only change spacing or alignment
 * just request a new layout. onMeasure and onLayout break rows by the same test, chip widths plus
 * margins against the width, so the measured height matches the rows that get laid out. A tap
 * selects that item, rebuilds the chips, then calls the listener.
 */
package com.mitanix.dimelosdk.utilities.DMXCollectionPicker;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import picker.PickerItem;

/**
 * Quick-reply picker: one rounded, bordered chip per item, laid out in rows that wrap, each row
 * aligned by the gravity (centre or right). A tap marks the chip selected and tells the listener.
 */
public class DMXCollectionPicker extends ViewGroup {

    public interface OnItemClickListener {
        void onClick(PickerItem item, int position);
    }

    /**
     * setItems keeps the caller's list itself, and a tap rewrites the selected flags of its
     * elements in place.
     */
    public ArrayList<PickerItem> items = new ArrayList<>();
    public OnItemClickListener listener;
    /**
     * Sizes, paddings and margins are in pixels: the text size is applied with COMPLEX_UNIT_PX,
     * and the paddings go to setPadding.
     */
    public int textSize = 14;
    public int textColor = 0xFF1F6FD0;
    public int selectedTextColor = 0xFFFFFFFF;
    public int borderWidth = 2;
    public int borderColor = 0xFF1F6FD0;
    public int selectedBorderColor = 0xFF1F6FD0;
    public int backgroundNormal = 0xFFFFFFFF;
    public int backgroundPressed = 0xFF1F6FD0;
    public int horizontalMargin = 8;
    public int verticalMargin = 8;
    public int paddingLeft = 16, paddingTop = 8, paddingRight = 16, paddingBottom = 8;
    public Typeface font;
    /**
     * onLayout reads only the horizontal part: centre and right shift each row, and any other
     * value leaves rows at the left edge.
     */
    public int gravity = Gravity.RIGHT;

    public DMXCollectionPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextSize(int px) { textSize = px; rebuild(); }
    public void setTextColor(int color) { textColor = color; rebuild(); }
    public void setSelectedTextColor(int color) { selectedTextColor = color; rebuild(); }
    public void setBorderWidth(int px) { borderWidth = px; rebuild(); }
    public void setBorderColor(int color) { borderColor = color; rebuild(); }
    public void setSelectedBorderColor(int color) { selectedBorderColor = color; rebuild(); }
    public void setLayoutBackgroundColorNormal(int color) { backgroundNormal = color; rebuild(); }
    public void setLayoutBackgroundColorPressed(int color) { backgroundPressed = color; rebuild(); }
    public void setItemHorizontalMargin(int px) { horizontalMargin = px; requestLayout(); }
    public void setItemVerticalMargin(int px) { verticalMargin = px; requestLayout(); }
    public void setTextPaddingLeft(int px) { paddingLeft = px; rebuild(); }
    public void setTextPaddingRight(int px) { paddingRight = px; rebuild(); }
    public void setTextPaddingTop(int px) { paddingTop = px; rebuild(); }
    public void setTexPaddingBottom(int px) { paddingBottom = px; rebuild(); }
    public void setTextFont(Typeface typeface) { font = typeface; rebuild(); }
    public void setGravity(int gravity) { this.gravity = gravity; requestLayout(); }
    public void setOnItemClickListener(OnItemClickListener listener) { this.listener = listener; }

    public void setItems(ArrayList<PickerItem> items) {
        this.items = items;
        rebuild();
    }

    /**
     * A 1000px corner radius is larger than any chip's half-height, so both ends become fully
     * round. The stroke uses the current borderWidth, which is why a width change needs a rebuild.
     */
    public GradientDrawable chip(int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(1000f);
        drawable.setColor(fill);
        drawable.setStroke(borderWidth, stroke);
        return drawable;
    }

    public void rebuild() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final PickerItem item = items.get(i);
            final int position = i;
            TextView chip = new TextView(getContext());
            chip.setText(item.label);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            chip.setTypeface(font);
            chip.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            chip.setTextColor(item.selected ? selectedTextColor : textColor);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, chip(backgroundPressed, selectedBorderColor));
            // StateListDrawable uses the first state that matches, and the empty set matches every
            // state, so it must come after the pressed entry. A selected chip keeps the pressed
            // look at rest.
            background.addState(new int[0], item.selected ? chip(backgroundPressed, selectedBorderColor) : chip(backgroundNormal, borderColor));
            chip.setBackground(background);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares by identity, so only the tapped item ends selected, even if another
                    // item is equal to it.
                    for (PickerItem other : items) {
                        other.selected = other == item;
                    }
                    rebuild();
                    if (listener != null) {
                        listener.onClick(item, position);
                    }
                }
            });
            // The chips are added in item order, so child index equals item position in onMeasure
            // and onLayout.
            addView(chip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width there is no wrapping: all chips go in one row, and the view's
        // width becomes the widest row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, bounded ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // x already includes the margin after the previous chip. With width 300, margin 8 and
            // chips of 120: after two chips x is 256, and 256 + 120 > 300, so the third starts a
            // new row. x > 0 lets an over-wide chip sit alone on its row.
            if (bounded && x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + verticalMargin;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + horizontalMargin;
            // Drops the trailing margin, so the widest row counts only the gaps between its chips.
            widest = Math.max(widest, x - horizontalMargin);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // No margin is added below the last row; with no chips the height is 0.
        setMeasuredDimension(bounded ? width : widest, resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int start = 0, y = 0;
        while (start < getChildCount()) {
            // one row: as many chips as fit, then shifted by the gravity
            int end = start, rowWidth = 0, rowHeight = 0;
            while (end < getChildCount()) {
                View child = getChildAt(end);
                int next = rowWidth + (end > start ? horizontalMargin : 0) + child.getMeasuredWidth();
                // end > start puts at least one chip on every row, so the outer loop always
                // advances.
                if (end > start && next > width) break;
                rowWidth = next;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                end++;
            }
            // For a 248px row in a 300px view, centre gives x = 26, right gives 52, and otherwise
            // it is 0.
            int x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? (width - rowWidth) / 2
                    : (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? width - rowWidth : 0;
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + horizontalMargin;
            }
            y += rowHeight + verticalMargin;
            start = end;
        }
    }
}
