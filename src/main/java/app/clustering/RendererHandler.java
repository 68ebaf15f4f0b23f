package app.clustering;

import android.os.Handler;
import android.os.Looper;

/**
 * The cluster renderer's main-thread handler: rendering work is posted through it.
 */
public final class RendererHandler extends Handler {
    public final ClusterIconRenderer renderer;

    public RendererHandler(ClusterIconRenderer renderer) {
        super(Looper.getMainLooper());
        this.renderer = renderer;
    }
}
