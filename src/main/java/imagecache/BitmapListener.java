package imagecache;

import imaging.BitmapEntry;

/**
 * Receives a downloaded image (DispatchAdapter kind 5 hands the decoded entry to it).
 */
public interface BitmapListener {
    void onBitmapLoaded(BitmapEntry bitmapEntry, boolean forceLoad);
}
