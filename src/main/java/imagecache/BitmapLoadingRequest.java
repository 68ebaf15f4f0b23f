package imagecache;

import holder.ObjectTriple;

/**
 * An image download: its callback holds the listener (first), the cache key (second) and a triple
 * whose third is the image cache.
 */
public final class BitmapLoadingRequest {
    public ObjectTriple callback;
}
