/*
 * Caches bitmaps keyed by CacheKey in an Android LruCache and counts capacity in bytes: sizeOf
 * returns each bitmap's allocation size, so maxSize is a byte budget. When an entry is evicted to
 * make room, entryRemoved only takes the loader's stats lock.
 */
package app.store;

import android.graphics.Bitmap;
import android.util.LruCache;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapLruCache extends LruCache {

   public final ImageLoader imageLoader;

   public BitmapLruCache(ImageLoader imageLoader, int maxSize) {
      super(maxSize);
      this.imageLoader = imageLoader;
   }

   @Override
   public final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
      CacheKey cacheKey = (CacheKey) key;
      Bitmap bitmap = (Bitmap) oldValue;

      Intrinsics.checkNotNullParameter(cacheKey, "key");
      Intrinsics.checkNotNullParameter(bitmap, "oldValue");

      // evicted is false when put replaces an entry or remove deletes one, and those cases do
      // nothing here.
      if (evicted) {
         LoadStats stats = imageLoader.stats;
         synchronized (stats.lock) {
            // only takes the stats lock
         }
      }
   }

   @Override
   public final int sizeOf(Object key, Object value) {
      CacheKey cacheKey = (CacheKey) key;
      Bitmap bitmap = (Bitmap) value;

      Intrinsics.checkNotNullParameter(cacheKey, "key");
      Intrinsics.checkNotNullParameter(bitmap, "value");

      // For example, a 100 by 100 ARGB_8888 bitmap counts as 40000 bytes, and a reused bitmap can
      // count more than its pixels need.
      return bitmap.getAllocationByteCount();
   }
}
