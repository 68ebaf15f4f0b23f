/*
 * A Robolectric test of ClusterIconRenderer that runs without the maps module. The answering
 * helper builds dynamic proxies that implement the maps interfaces, and one of them is installed
 * as BitmapDescriptorFactory's delegate so that icons can be built and unwrapped back to bitmaps.
 * The test then checks that cluster icons are cached per size range and coloured by size, that
 * findNearestItem applies a distance cutoff and handles a null list, and that a lone snippet
 * becomes the marker title.
 */
package app.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.geometry.Point;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClusterIconRendererTest {
    /** An interface whose methods answer from name to value (the rest null). */
    static <T> T answering(Class<T> type, Object... namesAndValues) {
        // namesAndValues alternates method name and return value, and the first matching name
        // wins. An unmatched method returns null, except the one below.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (p, m, a) -> {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                if (namesAndValues[i].equals(m.getName())) {
                    return namesAndValues[i + 1];
                }
            }
            // Any method named zzg returns its first argument wrapped in ObjectWrapper, so a
            // descriptor can be unwrapped back to the bitmap it was built from.
            return m.getName().equals("zzg") ? ObjectWrapper.wrap(a[0]) : null;
        }));
    }

    @Test // icons per size bucket, coloured by size; nearest point; marker titles
    public void clusterIconsTitlesAndNearestItem() {
        // what Play services' maps module installs on a device: descriptors wrapping the bitmap
        BitmapDescriptorFactory.zza(answering(zzi.class));
        Context context = RuntimeEnvironment.getApplication();
        // The renderer is built with a null second argument and a ClusterManager that has no map.
        ClusterIconRenderer renderer = new ClusterIconRenderer(context, null, new ClusterManager(context, null));

        BitmapDescriptor small = renderer.getClusterIcon(answering(Cluster.class, "getSize", 5));
        assertTrue(((Bitmap) ObjectWrapper.unwrap(small.zza())).getWidth() > 0);
        // Sizes 37 and 45 get the very same descriptor object, so the icon is cached and reused,
        // while size 5 gets a different one.
        BitmapDescriptor twenty = renderer.getClusterIcon(answering(Cluster.class, "getSize", 37));
        assertSame(twenty, renderer.getClusterIcon(answering(Cluster.class, "getSize", 45)));
        assertNotSame(small, twenty);
        renderer.getClusterIcon(answering(Cluster.class, "getSize", 5000));
        // After a 5000-item cluster, the background is HSV hue 0, saturation 1, value 0.6, a dark
        // red.
        assertEquals(Color.HSVToColor(new float[] {0, 1, 0.6f}), renderer.backgroundDrawable.getPaint().getColor());

        // A raw list, matching the raw types findNearestItem accepts.
        ArrayList points = new ArrayList(Arrays.asList(new Point(0, 0), new Point(3, 4)));
        // From (3,3), the point (3,4) is at distance 1 and (0,0) at about 4.24, so (3,4) wins.
        // From (300,300) both points are beyond the cutoff, and a null list also yields null.
        assertSame(points.get(1), ClusterIconRenderer.findNearestItem(renderer, points, new Point(3, 3)));
        assertNull(ClusterIconRenderer.findNearestItem(renderer, points, new Point(300, 300)));
        assertNull(ClusterIconRenderer.findNearestItem(renderer, null, new Point(0, 0)));

        MarkerOptions options = new MarkerOptions();
        // The item answers only getSnippet; its title is null, so the snippet moves into the title
        // and no snippet is set.
        renderer.applyMarkerTitles(answering(ClusterItem.class, "getSnippet", "only snippet"), options);
        assertEquals("only snippet", options.getTitle());
        assertNull(options.getSnippet());
    }
}
