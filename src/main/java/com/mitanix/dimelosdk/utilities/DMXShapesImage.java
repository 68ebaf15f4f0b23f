/*
 * Draws an image view clipped to the shape of a drawable. Each onDraw paints the shape into an
 * offscreen bitmap, draws the image over it in a layer combined with SRC_IN, and copies the bitmap
 * to the screen. setFrame records the view's local bounds and sizes the shape drawable to them,
 * and onDraw draws nothing until that has happened. The shape drawable gets this view as its
 * callback and is recognised in verifyDrawable and invalidateDrawable, so its own state changes
 * and invalidations redraw this view.
 */
package com.mitanix.dimelosdk.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

public class DMXShapesImage extends AppCompatImageView
{
    @SuppressWarnings({"UnusedDeclaration"})
    public DMXShapesImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    //region Setup
    public android.graphics.Rect bounds;
    public android.graphics.RectF boundsF;
    public android.graphics.Paint maskPaint;

    public android.graphics.drawable.Drawable shapeDrawable;
    /**
     * Reused between draws while bufferWidth and bufferHeight match the bounds.
     */
    public android.graphics.Bitmap buffer;
    public int bufferWidth;
    public int bufferHeight;

    /**
     * Set the shape drawable for this view.
     * <p/>
     * The shapes must have a single shape defined with a solid color that will be used
     * to mask the image view.
     *
     * @param shapeDrawable The shape background drawable
     */
    public void setShapeDrawable(android.graphics.drawable.Drawable shapeDrawable)
    {
        this.shapeDrawable = shapeDrawable;

        if (shapeDrawable != null)
            this.shapeDrawable.setCallback(this);

        if (shapeDrawable != null && bounds != null)
            shapeDrawable.setBounds(bounds);

        initialize();
        invalidate();
    }

    public void setShapeDrawable(@DrawableRes int id) {
        initialize();
    }

    /**
     * Resets the buffer to a 1 by 1 bitmap with a recorded size of 0, so the next onDraw always
     * allocates a buffer sized to the bounds.
     */
    public final void initialize()
    {
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);

        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));

        buffer = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        bufferWidth = 0;
        bufferHeight = 0;
    }

    @Override
    public final void drawableStateChanged()
    {
        super.drawableStateChanged();

        // Stateful shapes follow the view's drawable state; views that duplicate their parent's
        // state also schedule a redraw on the next animation frame.
        if (shapeDrawable != null && shapeDrawable.isStateful())
            shapeDrawable.setState(getDrawableState());

        if (isDuplicateParentStateEnabled())
            postInvalidateOnAnimation();
    }

    @Override
    public final void invalidateDrawable(android.graphics.drawable.Drawable drawable)
    {
        if (drawable == shapeDrawable)
            invalidate();
        else
            super.invalidateDrawable(drawable);
    }
    //endregion

    //region Inheritors
    @Override
    public final void onDraw(Canvas canvas)
    {
        if (bounds == null) {
            return;
        }

        int w = bounds.width();
        int h = bounds.height();
        if (w == 0 || h == 0) {
            return;
        }

        // Same size: clear and reuse. Otherwise the old bitmap is recycled and replaced; for
        // example, the initial 1 by 1 buffer becomes 48 by 48 for a 48 px view.
        if (w == bufferWidth && h == bufferHeight) {
            buffer.eraseColor(Color.TRANSPARENT);
        } else {
            buffer.recycle();
            buffer = android.graphics.Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bufferWidth = w;
            bufferHeight = h;
        }

        Canvas bufferCanvas = new Canvas(buffer);

        if (shapeDrawable != null)
        {
            int sc = bufferCanvas.save();
            shapeDrawable.draw(bufferCanvas);
            // The layer is composited with SRC_IN when restored, so the image drawn next keeps
            // pixels only where the shape is opaque, taking on the shape's alpha.
            bufferCanvas.saveLayer(boundsF, maskPaint, Canvas.ALL_SAVE_FLAG);
            super.onDraw(bufferCanvas);
            bufferCanvas.restoreToCount(sc);
        }
        else
        {
            super.onDraw(bufferCanvas);
        }

        // bounds has origin 0,0, so the buffer is drawn at the view's top-left corner.
        canvas.drawBitmap(buffer, bounds.left, bounds.top, null);
    }

    @Override
    public final boolean setFrame(int left, int top, int right, int bottom)
    {
        boolean result = super.setFrame(left, top, right, bottom);
        bounds = new Rect(0, 0, right - left, bottom - top);
        boundsF = new RectF(bounds);

        if (shapeDrawable != null)
            shapeDrawable.setBounds(bounds);

        return result;
    }

    @Override
    public final boolean verifyDrawable(android.graphics.drawable.Drawable who)
    {
        return who == shapeDrawable || super.verifyDrawable(who);
    }
    //endregion
}
