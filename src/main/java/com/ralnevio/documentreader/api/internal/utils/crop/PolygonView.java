/*
 * Keeps the four crop corners keyed 0 to 3 and draws the outline with a circle at each corner. A
 * finger that comes down within 60 px of a corner drags that corner. setPoints replaces all the
 * corners; until it is called, touches find nothing to drag.
 */
package com.ralnevio.documentreader.api.internal.utils.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The manual-crop outline: four corners (0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom)
 * that the user drags.
 */
public class PolygonView extends View {
    public final HashMap<Integer, PointF> points = new HashMap<>();
    private final Paint paint = new Paint();
    /**
     * -1 means no corner is held. Each ACTION_DOWN resets it.
     */
    private int dragged = -1;

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.CYAN);
        paint.setStrokeWidth(5);
    }

    public void setPoints(Map<Integer, PointF> corners) {
        points.clear();
        // putAll copies references, so dragging moves the caller's own PointF objects.
        points.putAll(corners);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing waits for all four corners, because every edge looks up two of them.
        if (points.size() < 4) {
            return;
        }
        // The edges go top, right, bottom, left in that order, so the outline runs round the
        // document rather than crossing it.
        int[][] edges = {{0, 1}, {1, 3}, {3, 2}, {2, 0}};
        for (int[] e : edges) {
            canvas.drawLine(points.get(e[0]).x, points.get(e[0]).y, points.get(e[1]).x, points.get(e[1]).y, paint);
        }
        for (PointF p : points.values()) {
            canvas.drawCircle(p.x, p.y, 20, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragged = -1;
            for (Map.Entry<Integer, PointF> p : points.entrySet()) {
                // Every corner is checked. When two lie within 60 px of the touch, the one
                // iterated last in HashMap order is taken.
                if (Math.hypot(p.getValue().x - event.getX(), p.getValue().y - event.getY()) < 60) {
                    dragged = p.getKey();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragged >= 0) {
            points.get(dragged).set(event.getX(), event.getY());
            invalidate();
        }
        // Returning true for every event keeps the ACTION_MOVE events of a gesture coming to this
        // view after its ACTION_DOWN.
        return true;
    }
}
