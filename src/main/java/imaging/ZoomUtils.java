package imaging;

import java.util.List;

import camera.CameraFragment;

/**
 * Pinch scale to the camera's zoom steps.
 */
public final class ZoomUtils {
    /** The index of the zoom level nearest to the current level times scale. */
    public static int scaleToZoomIndex(CameraFragment fragment, float scale, int currentIndex) {
        List<Integer> levels = fragment.zoomLevels;
        if (levels == null || levels.isEmpty()) {
            return 0;
        }
        float target = levels.get(Math.min(currentIndex, levels.size() - 1)) * scale;
        int best = 0;
        for (int i = 1; i < levels.size(); i++) {
            if (Math.abs(levels.get(i) - target) < Math.abs(levels.get(best) - target)) {
                best = i;
            }
        }
        return best;
    }
}
