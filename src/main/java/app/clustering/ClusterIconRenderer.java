/*
 * Draws and caches the round count badges used as cluster marker icons, and wires marker click
 * handling for a ClusterManager. The constructor builds one IconGenerator whose content is a
 * padded square label and whose background is two stacked ovals. getClusterIcon recolours the top
 * oval's shared paint and then has the generator draw the label, so the colour must be set right
 * before each drawing. Sizes are rounded to a bucket, and each bucket's bitmap is kept in
 * bucketIcons. findNearestItem picks the closest point within the clustering distance, and
 * setListeners hooks handlers onto both marker collections.
 */
package app.clustering;

import media.queue.ContentHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.google.maps.android.ui.RotationLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.R;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import app.dispatch.DispatchAdapter;

public class ClusterIconRenderer {
    public final IconGenerator iconGenerator;
    public final int minClusterSize = 4;
    public final ShapeDrawable backgroundDrawable;
    public final MarkerCache clusterMarkers;
    public final ClusterManager clusterSettings;
    public final long animationDuration;
    /**
     * Ascending size thresholds that getClusterIcon walks in order, so they must stay sorted and
     * keep seven entries to match its index bound of 6.
     */
    public static final int[] BUCKETS = new int[]{10, 20, 50, 100, 200, 500, 1000};
    public final RendererHandler renderListener;
    public static final DecelerateInterpolator INTERPOLATOR = new DecelerateInterpolator();
    public Set clusters;
    public float zoomFactor;
    public ClusterManager.OnClusterClickListener clusterListener;
    public ClusterManager.OnClusterItemClickListener itemClickListener;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public Set markersInProgress = Collections.newSetFromMap(new ConcurrentHashMap());
    public final GoogleMap clusterManager;
    /**
     * Cache of drawn icons keyed by bucket value; sizes below 10 each get their own key.
     */
    public final SparseArray bucketIcons = new SparseArray();
    public final MarkerCache markerCache = new MarkerCache(0);
    public final boolean animate;

    public void onBeforeClusterItemRendered(ClusterItem clusterItem, MarkerOptions markerOptions) {
    }

    /**
     * Returns the closest of the points that lie strictly nearer than the algorithm's maximum
     * clustering distance. Returns null for a null or empty list, or when no point is that close.
     * Squared distances are compared, which keeps the order without taking roots.
     */
    public static Point findNearestItem(ClusterIconRenderer clusterIconRenderer, ArrayList arrayList, Point point) {
        Point result = null;
        if (arrayList != null) {
            if (arrayList.isEmpty() ^ true) {
                // The threshold starts at the squared maximum distance and drops to each better
                // match: a maximum of 100 gives 10000, and a point offset by (30, 40) scores 2500
                // and becomes the new bar.
                double minClusterSize = ((double) (clusterIconRenderer.clusterSettings.getAlgorithm().getMaxDistanceBetweenClusteredItems() * clusterIconRenderer.clusterSettings.getAlgorithm().getMaxDistanceBetweenClusteredItems()));
                for (Point item : (ArrayList<Point>) arrayList) {
                    double d = item.x - point.x;
                    double d2 = item.y - point.y;
                    double sqrt = (d * d) + (d2 * d2);
                    // The comparison is strict, so a point exactly at the maximum distance is not
                    // taken, and among equally close points the first one wins.
                    if (sqrt < minClusterSize) {
                        result = item;
                        minClusterSize = sqrt;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the badge template once; getClusterIcon later changes only its colour and text. Sizes
     * scale with screen density: at density 2.0 the padding is 24 px and the ring is 6 px.
     */
    public ClusterIconRenderer(Context context, GoogleMap clusterManager, ClusterManager clusterSettings) {
        this.clusterMarkers = new MarkerCache(0);
        RendererHandler renderListener = new RendererHandler(this);
        this.renderListener = renderListener;
        this.clusterManager = clusterManager;
        this.animate = true;
        this.animationDuration = 300;
        float mDensity = context.getResources().getDisplayMetrics().density;
        this.iconGenerator = new IconGenerator(context);
        SquareTextView squareTextView = new SquareTextView(context);
        // -2 is WRAP_CONTENT in both directions, so the badge sizes itself to its label plus
        // padding.
        squareTextView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        squareTextView.setId(2131296344);
        int padding = (int) (12.0f * mDensity);
        squareTextView.setPadding(padding, padding, padding, padding);
        // The generator finds its label by that id in the content view.
        this.iconGenerator.setContentView(squareTextView);
        this.iconGenerator.setTextAppearance(context, R.style.amu_ClusterIcon_TextAppearance);
        this.backgroundDrawable = new ShapeDrawable(new OvalShape());
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(-2130706433);
        // Layers draw in array order: the fixed-colour oval below, and the recolourable
        // backgroundDrawable on top.
        Drawable[] drawableArr = new Drawable[]{shapeDrawable, this.backgroundDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
        int i = (int) (mDensity * 3.0f);
        // Shrinks the top layer by 3 dp on every side so the lower oval shows as a ring around it.
        layerDrawable.setLayerInset(1, i, i, i, i);
        this.iconGenerator.setBackground(layerDrawable);
        this.clusterSettings = clusterSettings;
    }

    /**
     * If both item fields are set, both are copied. If only one is set, it goes into the title. If
     * neither is set, the marker is left unchanged.
     */
    public void applyMarkerTitles(ClusterItem item, MarkerOptions marker) {
        if (item.getTitle() != null && item.getSnippet() != null) {
            marker.title(item.getTitle());
            marker.snippet(item.getSnippet());
        } else if (item.getTitle() != null) {
            marker.title(item.getTitle());
        } else if (item.getSnippet() != null) {
            marker.title(item.getSnippet());
        }
    }

    /**
     * Rounds the cluster size to a bucket and returns that bucket's cached badge, drawing it on
     * first request. A size of 75 passes 20 and 50 but not 100, so it gets bucket 50, labelled
     * "50+". A size of 5000 stops at index 6 and gets bucket 1000. A size of exactly 10 is not
     * above the first threshold, so it keeps 10 but is labelled "10+". Sizes below 10 show the
     * plain number.
     */
    public final BitmapDescriptor getClusterIcon(Cluster cluster) {
        int[] buckets = BUCKETS;
        int bucket = cluster.getSize();
        // Round the size down to the largest bucket it reaches
        if (bucket > buckets[0]) {
            int index = 0;
            while (index < 6 && bucket >= buckets[index + 1]) {
                index++;
            }
            bucket = buckets[index];
        }
        BitmapDescriptor descriptor = (BitmapDescriptor) this.bucketIcons.get(bucket);
        if (descriptor == null) {
            Paint paint = this.backgroundDrawable.getPaint();
            // The hue falls from 220 toward 0 as the bucket grows and reaches 0 at 300: bucket 10
            // gives about 206, bucket 50 about 153, and buckets 500 and 1000 give 0. Saturation 1
            // and value 0.6 never change.
            float min = 300.0f - Math.min((float) bucket, 300.0f);
            paint.setColor(Color.HSVToColor(new float[]{(min * min) / 90000.0f * 220.0f, 1.0f, 0.6f}));
            IconGenerator generator = this.iconGenerator;
            // Reapplied before every drawing so each badge uses the same text style.
            generator.setTextAppearance(R.style.amu_ClusterIcon_TextAppearance);
            String clusterText = bucket < buckets[0] ? String.valueOf(bucket) : bucket + "+";
            // The label is measured, laid out and drawn into a transparent bitmap.
            descriptor = BitmapDescriptorFactory.fromBitmap(generator.makeIcon(clusterText));
            this.bucketIcons.put(bucket, descriptor);
        }
        return descriptor;
    }

    /**
     * Installs fresh listener instances on the item and cluster marker collections. Calling this
     * again replaces the earlier ones.
     */
    public final void setListeners() {
        // Single-item markers get three handlers built around this renderer, and cluster markers
        // get three separate MarkerEventListener instances.
        ContentHolder areaClickListener = new ContentHolder(this, 2);
        this.clusterSettings.getMarkerCollection().setOnMarkerClickListener(areaClickListener);
        DispatchAdapter infoWindowListener = new DispatchAdapter(this, 3);
        this.clusterSettings.getMarkerCollection().setOnInfoWindowClickListener(infoWindowListener);
        this.clusterSettings.getMarkerCollection().setOnInfoWindowLongClickListener(new MarkerEventListener(this));
        MarkerEventListener clusterClickListener = new MarkerEventListener(this);
        this.clusterSettings.getClusterMarkerCollection().setOnMarkerClickListener(clusterClickListener);
        MarkerEventListener dataProcessor = new MarkerEventListener(this);
        this.clusterSettings.getClusterMarkerCollection().setOnInfoWindowClickListener(dataProcessor);
        MarkerEventListener postProcessor = new MarkerEventListener(this);
        this.clusterSettings.getClusterMarkerCollection().setOnInfoWindowLongClickListener(postProcessor);
    }
}
