/*
 * Limits an LruCache by bytes rather than entry count: each entry's size is the bitmap's
 * allocation byte count, so the maxSize given to the constructor is a byte budget.
 */
package app.choice;

import android.graphics.Bitmap;
import android.util.LruCache;

import kotlin.jvm.internal.Intrinsics;

/** Bitmap cache sized by the bytes each bitmap allocates. */
public final class BitmapCache extends LruCache {
    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override // android.util.LruCache
    public final int sizeOf(Object key, Object value) {
        String asset = (String) key;
        Bitmap bitmap = (Bitmap) value;
        Intrinsics.checkNotNullParameter(asset, "key");
        Intrinsics.checkNotNullParameter(bitmap, "value");
        // The allocation byte count can be larger than getByteCount when a bitmap reuses a bigger
        // buffer, so the real memory held is what gets counted.
        return bitmap.getAllocationByteCount();
    }
}
