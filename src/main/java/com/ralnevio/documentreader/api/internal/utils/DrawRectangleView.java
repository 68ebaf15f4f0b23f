/*
 * Draws a stroked rectangle at frameRectF in the colour given to setDrawingColor, and draws
 * nothing while frameRectF is null. fadeHandler is bound to the main looper, so anything posted to
 * it, such as fadeTask, runs on the UI thread.
 */
package com.ralnevio.documentreader.api.internal.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import app.tasks.TaskRunner;

/**
 * Draws the tap-to-focus square (frameRectF) in the drawing colour; fadeTask clears it.
 */
public class DrawRectangleView extends View {
    public int strokeWidth = 4;
    public int frameLeft, frameTop, frameWidth, frameHeight;
    public Rect frameRect;
    public RectF frameRectF;
    public final Handler fadeHandler = new Handler(Looper.getMainLooper());
    public int fadeAfter = 1000;
    public final Runnable fadeTask = new TaskRunner(this, 28);
    public final Paint paint = new Paint();

    public DrawRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // STROKE style draws only the outline, so the preview stays visible inside the square.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setDrawingColor(int color) {
        paint.setColor(color);
        // The colour is applied by redrawing at once.
        invalidate();
    }

    public void setFadeAfter(int millis) {
        fadeAfter = millis;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        // The field and the paint are kept in step. There is no invalidate here, so a new width
        // shows only at the next redraw.
        paint.setStrokeWidth(width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameRectF != null) {
            canvas.drawRect(frameRectF, paint);
        }
    }
}
