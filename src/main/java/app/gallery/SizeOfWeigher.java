/*
 * An LruCache whose entry weight depends on type. For type 0 a BitmapEntry weighs its bitmap bytes
 * (row bytes × height) plus its data length. For example, 400 × 300 + 1000 gives 121000, so the
 * size limit is in bytes. Other types count one per entry.
 */
package app.gallery;

import imaging.BitmapEntry;

import android.util.LruCache;

public final class SizeOfWeigher extends LruCache {
    public final int type;

    public SizeOfWeigher(final int size, final int type) {
        super(size);
        this.type = type;
    }

    @Override
    public int sizeOf(Object key, Object value) {
        switch (type) {
            case 0:
                final BitmapEntry entry = (BitmapEntry)value;
                final int bitmapSize = entry.bitmap.getRowBytes() * entry.bitmap.getHeight();
                return bitmapSize + entry.data.length;
        }
        return super.sizeOf(key, value);
    }
}
