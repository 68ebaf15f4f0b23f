/*
 * Draws a yellow outline for each DocLivenessRect it is given, scaling the rectangle's fractional
 * position and size by the view's current size on every draw.
 */
package com.ralnevio.documentreader.api.internal.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import model.DocLivenessRect;

/**
 * Outlines the areas of the document the liveness check looks at, given as fractions of the view.
 */
public class HologramRectView extends View {
    private final ArrayList<DocLivenessRect> rects = new ArrayList<>();
    private final Paint paint = new Paint();

    public HologramRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.YELLOW);
    }

    public void setDocLivenessRects(ArrayList livenessRects) {
        rects.clear();
        // The caller's list replaces the old rects rather than adding to them. Because the
        // elements are copied into this view's own list, later changes to the caller's list don't
        // affect what is drawn.
        rects.addAll(livenessRects);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DocLivenessRect r : rects) {
            // For example, x 0.1 and width 0.5 on a view 1000 px wide give an outline from 100 px
            // to 600 px.
            canvas.drawRect(r.x * getWidth(), r.y * getHeight(), (r.x + r.width) * getWidth(), (r.y + r.height) * getHeight(), paint);
        }
    }
}
