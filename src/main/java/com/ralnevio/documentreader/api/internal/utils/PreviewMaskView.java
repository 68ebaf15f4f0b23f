/*
 * Fills the view with the mask colour at maskAlpha and leaves a rounded-rectangle hole at rect.
 * setRect does not redraw, so a moved hole appears only at the next invalidate.
 */
package com.ralnevio.documentreader.api.internal.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the preview around the frame: a mask in the mask colour and alpha with a rounded hole.
 */
public class PreviewMaskView extends View {
    private Rect rect;
    /**
     * Path.addRoundRect reads these as x and y radius pairs for each of the four corners.
     */
    private float[] radii = new float[8];
    private float maskAlpha = 0.3f;
    private int maskColor = Color.BLACK;

    public PreviewMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setRadius(float[] radii) {
        this.radii = radii;
        invalidate();
    }

    public void setBackgroundMaskAlpha(float alpha) {
        maskAlpha = alpha;
        invalidate();
    }

    public void setBackgroundMaskColor(int color) {
        maskColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path mask = new Path();
        // With EVEN_ODD, the area covered by both the full rectangle and the rounded one counts as
        // outside, which makes the hole.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (rect != null) {
            mask.addRoundRect(new RectF(rect), radii, Path.Direction.CW);
        }
        // Clipping to the path first makes the drawColor below fill only the mask and not the
        // hole.
        canvas.clipPath(mask);
        // The alpha comes from maskAlpha alone, and the colour's own alpha is ignored. For
        // example, 0.3 × 255 = 76.5, which rounds to 77.
        canvas.drawColor(Color.argb(Math.round(maskAlpha * 255), Color.red(maskColor), Color.green(maskColor), Color.blue(maskColor)));
    }
}
