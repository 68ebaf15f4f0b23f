package app.clustering;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;

/**
 * Marker listener of the cluster renderer: a tap on a cluster's marker goes to the cluster click
 * listener; info-window taps are not handled.
 */
public final class MarkerEventListener implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnInfoWindowLongClickListener {
    public final ClusterIconRenderer renderer;

    public MarkerEventListener(ClusterIconRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return renderer.clusterListener != null
                && renderer.clusterListener.onClusterClick((Cluster) renderer.clusterMarkers.markers.get(marker));
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onInfoWindowLongClick(Marker marker) {
    }
}
