/*
 * Sizes and decorates the scan preview's crop frame for a frame type of id1, document, max or
 * none. Mode 0 only reposts the work as mode 1 on the crop container. Mode 1 picks width and
 * height ratios, fits the frame into the container, sets the layout params and vertical bias, and
 * sets a stroked rounded or corner-only outline in the given color as the background. It then
 * passes the corner radius to the mask view and registers the touchListener layout listener,
 * through which the mask rectangle is refreshed after relayout.
 */
package com.ralnevio.documentreader.api;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import model.Scenario;

public final class OverlayLayoutRunnable implements Runnable {
    public final ScanPreviewFragment fragment;
    public final String sizeType;
    public final int color;
    /**
     * 0 posts a mode 1 copy onto the crop container; any other value does the sizing immediately.
     */
    public final int mode;

    public OverlayLayoutRunnable(ScanPreviewFragment fragment, String sizeType, int color, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.sizeType = sizeType;
        this.color = color;
    }

    @Override
    public final void run() {
        int borderWidth = this.color;
        String scaledTouchSlop = this.sizeType;
        ScanPreviewFragment scanPreviewFragment = this.fragment;
        switch (this.mode) {
            case 0:
                // Defer the sizing until the container has been laid out
                scanPreviewFragment.cropContainer.post(new OverlayLayoutRunnable(scanPreviewFragment, scaledTouchSlop, borderWidth, 1));
                return;
            default:
                ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams) scanPreviewFragment.cropContainer.getLayoutParams();
                // The container size is cached in offsetY (width) and sizeMode (height) only when
                // one of them is 0. Once this method has set the layout params, measuring again
                // would read back the shrunken frame instead of the available space.
                if (scanPreviewFragment.offsetY == 0 || scanPreviewFragment.sizeMode == 0) {
                    scanPreviewFragment.offsetY = scanPreviewFragment.cropContainer.getWidth();
                    scanPreviewFragment.sizeMode = scanPreviewFragment.cropContainer.getHeight();
                }
                boolean isAnimating = scanPreviewFragment.isAnimating;
                Scenario settings = scanPreviewFragment.cameraSettings;
                double heightRatio = 0.0;
                double widthRatio;
                // The width ratio is chosen in this order: none for max, then a positive
                // customization value, then the scenario's widthRatio while isAnimating is set,
                // then its defaultWidthRatio unless the type is document, else 1.42. The height
                // ratio below follows the same order, with 1.59 as the fallback.
                if (scaledTouchSlop.equals("max")) {
                    widthRatio = 0.0;
                } else if (DocumentReaderCore.getInstance().customization.widthRatio != null && DocumentReaderCore.getInstance().customization.widthRatio > 0.0f) {
                    widthRatio = DocumentReaderCore.getInstance().customization.widthRatio.floatValue();
                } else if (isAnimating && settings.widthRatio > 0.0) {
                    widthRatio = settings.widthRatio;
                } else if (!scaledTouchSlop.equals("document") && settings.defaultWidthRatio > 0.0) {
                    widthRatio = settings.defaultWidthRatio;
                } else {
                    widthRatio = 1.42;
                }
                boolean isAnimating2 = scanPreviewFragment.isAnimating;
                Scenario settings2 = scanPreviewFragment.cameraSettings;
                if (!scaledTouchSlop.equals("max")) {
                    if (DocumentReaderCore.getInstance().customization.heightRatio != null && DocumentReaderCore.getInstance().customization.heightRatio > 0.0f) {
                        heightRatio = DocumentReaderCore.getInstance().customization.heightRatio.floatValue();
                    } else if (isAnimating2 && settings2.heightRatio > 0.0) {
                        heightRatio = settings2.heightRatio;
                    } else if (!scaledTouchSlop.equals("document") && settings2.defaultHeightRatio > 0.0) {
                        heightRatio = settings2.defaultHeightRatio;
                    } else {
                        heightRatio = 1.59;
                    }
                }
                int orientation = scanPreviewFragment.orientation;
                int containerWidth = scanPreviewFragment.offsetY;
                int containerHeight = scanPreviewFragment.sizeMode;
                int flipCount = scanPreviewFragment.flipCount;
                int hintCount = scanPreviewFragment.hintCount;
                float strokeWidthPx = scanPreviewFragment.strokeWidthPx;
                int offsetX = scanPreviewFragment.offsetX;
                int outerWidth;
                int outerHeight;
                switch (scaledTouchSlop) {
                    case "id1":
                    case "document":
                        // In orientation 0 the width is fixed first and the height derived from
                        // it. For example, a container 1080 wide with flipCount 2000 and offsetX
                        // 40 gives 1080 - 80 = 1000 wide and 1000 / 1.42 = 704 high. If 704
                        // exceeded min(containerHeight, hintCount), the height would be clamped to
                        // that and the width recomputed from it.
                        if (orientation == 0) {
                            outerWidth = Math.min(containerWidth, flipCount) - offsetX * 2;
                            outerHeight = (int) (outerWidth / widthRatio);
                            if (outerHeight > Math.min(containerHeight, hintCount)) {
                                outerHeight = Math.min(containerHeight, hintCount);
                                outerWidth = (int) (outerHeight * widthRatio);
                            }
                            break;
                        }
                        // In other orientations the height is fixed first and the width derived
                        // with the height ratio, with the same clamp against min(containerWidth,
                        // hintCount).
                        outerHeight = Math.min(containerHeight, flipCount) - offsetX * 2;
                        outerWidth = (int) (outerHeight * heightRatio);
                        if (outerWidth > Math.min(containerWidth, hintCount)) {
                            outerWidth = Math.min(containerWidth, hintCount);
                            outerHeight = (int) (outerWidth / heightRatio);
                        }
                        break;
                    case "max":
                    case "none":
                        // max and none fill the container: in orientation 0, flipCount limits the
                        // width and hintCount the height, and the other way round otherwise.
                        if (orientation == 0) {
                            outerWidth = Math.min(containerWidth, flipCount);
                            outerHeight = Math.min(containerHeight, hintCount);
                            break;
                        }
                        outerWidth = Math.min(containerWidth, hintCount);
                        outerHeight = Math.min(containerHeight, flipCount);
                        break;
                    default:
                        // Any other frame type gives a zero outer size.
                        outerWidth = 0;
                        outerHeight = 0;
                        break;
                }
                // The stroke width is taken off once per side: an outer 1000 x 704 with
                // strokeWidthPx 2 gives a 996 x 700 frame, which is also stored in screenWidth and
                // screenHeight.
                float width = strokeWidthPx * 2.0f;
                int frameWidth = (int) (outerWidth - width);
                int frameHeight = (int) (outerHeight - width);
                lParams.width = frameWidth;
                scanPreviewFragment.screenWidth = frameWidth;
                lParams.height = frameHeight;
                scanPreviewFragment.screenHeight = frameHeight;
                // The bias is zoomRatio / 2, so zoomRatio 1.0 centres the frame at 0.5 and 0.6
                // moves it up to 0.3; max frames and other orientations are always centred.
                if (scanPreviewFragment.orientation == 0 && !scaledTouchSlop.equals("max")) {
                    lParams.verticalBias = (float) (scanPreviewFragment.zoomRatio * 50.0 / 100.0);
                } else {
                    lParams.verticalBias = 0.5f;
                }
                scanPreviewFragment.cropContainer.setLayoutParams(lParams);
                if (DocumentReaderCore.getInstance().customization.showDivider) {
                    scanPreviewFragment.dividerView.setVisibility(0);
                }
                float radius = scanPreviewFragment.guidelineOffset;
                float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
                int cornerStyle = scanPreviewFragment.animationMode;
                int cornerSize = scanPreviewFragment.retryCount;
                float[] outerRadii = {radius, radius, radius, radius, radius, radius, radius, radius};
                LayerDrawable drawable = null;
                Shape rectShape = null;
                // animationMode selects the outline: 0 is a full rounded rectangle, 1 is corner
                // marks only, and any other value leaves the shape null.
                if (cornerStyle != 0) {
                    if (cornerStyle == 1) {
                        // Only the four corners of the frame are drawn
                        Path path = new Path();
                        // Each corner is an L of two straight arms, cornerSize long, joined by a
                        // quadratic curve of the radius. For example, cornerSize 40 and radius 10
                        // start the top-left corner at (0, 50), go up to (0, 10), curve to (10, 0)
                        // and run to (50, 0); the other corners mirror this against frameWidth and
                        // frameHeight.
                        float cornerLength = cornerSize;
                        float cornerEnd = cornerLength + radius;
                        path.moveTo(0.0f, cornerEnd);
                        float backLength = -cornerSize;
                        path.rLineTo(0.0f, backLength);
                        path.quadTo(0.0f, 0.0f, radius, 0.0f);
                        path.rLineTo(cornerLength, 0.0f);
                        float bottom = frameHeight;
                        path.moveTo(cornerEnd, bottom);
                        path.rLineTo(backLength, 0.0f);
                        float bottomCurveEnd = bottom - radius;
                        path.quadTo(0.0f, bottom, 0.0f, bottomCurveEnd);
                        path.rLineTo(0.0f, backLength);
                        float rightStart = frameWidth - cornerSize - radius;
                        path.moveTo(rightStart, 0.0f);
                        path.rLineTo(cornerLength, 0.0f);
                        float right = frameWidth;
                        path.quadTo(right, 0.0f, right, radius);
                        path.rLineTo(0.0f, cornerLength);
                        path.moveTo(rightStart, bottom);
                        path.rLineTo(cornerLength, 0.0f);
                        path.quadTo(right, bottom, right, bottomCurveEnd);
                        path.rLineTo(0.0f, backLength);
                        // PathShape scales the path from frameWidth x frameHeight to the
                        // drawable's bounds.
                        rectShape = new PathShape(path, right, bottom);
                    }
                } else {
                    // With no inner rectangle the RoundRectShape is solid; the stroke paint style
                    // below turns it into an outline.
                    rectShape = new RoundRectShape(outerRadii, null, outerRadii);
                }
                View cropContainer = scanPreviewFragment.cropContainer;
                // For none the background is set to null, so no outline is drawn.
                if (!scaledTouchSlop.equals("none")) {
                    Paint.Cap strokeCap = scanPreviewFragment.strokeCap;
                    int frameMargin = scanPreviewFragment.frameMargin;
                    ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
                    Paint paint = shapeDrawable.getPaint();
                    if (strokeCap != null) {
                        paint.setStrokeCap(strokeCap);
                    }
                    paint.setStyle(Paint.Style.STROKE);
                    // The matrix ignores the source colour and writes red, green and blue as fixed
                    // offsets taken from the corresponding bytes of color, keeping the source
                    // alpha.
                    paint.setColorFilter(new ColorMatrixColorFilter(new float[]{0.0f, 0.0f, 0.0f, 0.0f, (float) ((borderWidth & 16711680) / 65535), 0.0f, 0.0f, 0.0f, 0.0f, (float) ((borderWidth & 65280) / 255), 0.0f, 0.0f, 0.0f, 0.0f, (float) (borderWidth & 255), 0.0f, 0.0f, 0.0f, 1.0f, 0.0f}));
                    paint.setStrokeWidth((float) frameMargin);
                    Drawable[] drawableArr = {shapeDrawable};
                    drawable = new LayerDrawable(drawableArr);
                    // The stroke is centred on the shape's edge, so insetting by half the stroke
                    // width keeps it inside the container: a frameMargin of 6 gives an inset of 3.
                    int inset = frameMargin / 2;
                    drawable.setLayerInset(0, inset, inset, inset, inset);
                }
                cropContainer.setBackground(drawable);
                scanPreviewFragment.maskView.setRadius(radii);
                // This is registered last, so the layout change caused by the new params triggers
                // the mask update.
                scanPreviewFragment.cropContainer.addOnLayoutChangeListener(scanPreviewFragment.touchListener);
                return;
        }
    }
}
