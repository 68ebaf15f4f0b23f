/*
 * Fragment that shows a captured page image for manual cropping under a four-corner polygon. When
 * its view is created it loads a stored graphic from the shared results. If no document position
 * exists yet, it adds a default quadrilateral to the shared results. A main-thread handler posts
 * ViewReadyRunnable 300 ms after onViewCreated. onDestroyView cancels pending posts and drops the
 * handler, and onViewCreated recreates it.
 */
package com.ralnevio.documentreader.api;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.ralnevio.documentreader.api.internal.utils.DocReaderBitmap;
import com.ralnevio.documentreader.api.internal.utils.crop.PolygonView;

import java.util.HashMap;

import geometry.Point;
import model.PositionInfo;

public class CropFragment extends Fragment {
    public ImageView imageView;
    public PolygonView polygonView;
    public Bitmap bitmap;
    public ProgressBar progressBar;
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * computeCorners divides x and y by these. At 1 the positions pass through unchanged, and
     * neither may be zero.
     */
    public float scaleX = 1, scaleY = 1;

    /**
     * Keys the corners as 0 left-top, 1 right-top, 2 left-bottom and 3 right-bottom. With scaleX 2
     * and scaleY 4, a left-top at (400, 800) becomes (200, 200).
     */
    public final HashMap<Integer, PointF> computeCorners(PositionInfo positionInfo) {
        float x0 = positionInfo.leftTop.x / scaleX;
        float x1 = positionInfo.rightTop.x / scaleX;
        float x2 = positionInfo.leftBottom.x / scaleX;
        float x3 = positionInfo.rightBottom.x / scaleX;
        float y0 = positionInfo.leftTop.y / scaleY;
        float y1 = positionInfo.rightTop.y / scaleY;
        float y2 = positionInfo.leftBottom.y / scaleY;
        float y3 = positionInfo.rightBottom.y / scaleY;
        HashMap<Integer, PointF> pointFHashMap = new HashMap<>();
        pointFHashMap.put(0, new PointF(x0, y0));
        pointFHashMap.put(1, new PointF(x1, y1));
        pointFHashMap.put(2, new PointF(x2, y2));
        pointFHashMap.put(3, new PointF(x3, y3));
        return pointFHashMap;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(2131492911, null);
        imageView = inflate.findViewById(2131296893);
        polygonView = inflate.findViewById(2131296795);
        progressBar = inflate.findViewById(2131296803);

        // The four arguments select one graphic from the shared results. When it or its bitmap is
        // missing, the view is returned with no image and no default position is added.
        DocReaderBitmap docReaderBitmap = DocumentReaderCore.getInstance().results.findGraphic(207, 1, 0, 6);
        if (docReaderBitmap != null && (bitmap = docReaderBitmap.getBitmap()) != null) {
            // Without a detected position, start with a frame inset by 20% on each side
            if (DocumentReaderCore.getInstance().results.docPositions.size() == 0) {
                PositionInfo positionInfo = new PositionInfo();
                // For a 1000×500 bitmap the int casts give left-top (200,100), left-bottom
                // (200,400), right-top (800,100) and right-bottom (800,400).
                positionInfo.leftTop = new Point((int) (bitmap.getWidth() * 0.2), (int) (bitmap.getHeight() * 0.2), 3);
                positionInfo.leftBottom = new Point((int) (bitmap.getWidth() * 0.2), bitmap.getHeight() - (int) (bitmap.getHeight() * 0.2), 3);
                positionInfo.rightTop = new Point(bitmap.getWidth() - (int) (bitmap.getWidth() * 0.2), (int) (bitmap.getHeight() * 0.2), 3);
                positionInfo.rightBottom = new Point(bitmap.getWidth() - (int) (bitmap.getWidth() * 0.2), bitmap.getHeight() - (int) (bitmap.getHeight() * 0.2), 3);
                // The default goes into the shared results list, so it stays there after this
                // fragment is gone.
                DocumentReaderCore.getInstance().results.docPositions.add(positionInfo);
            }

            imageView.setImageBitmap(bitmap);
        }
        return inflate;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Pending delayed work is dropped so ViewReadyRunnable does not run after the view is gone.
        // The handler is recreated when the view is created again.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // ViewReadyRunnable runs 300 ms after the view exists, unless onDestroyView removes it
        // first.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new ViewReadyRunnable(this, 1), 300);
    }
}
