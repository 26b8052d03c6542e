/*
 * Collects image-loading statistics behind its own lock, separate from the loader's queue lock.
 * Several record methods only enter and leave the lock. recordSize counts requests per "WxH"
 * string in one of two buckets, chosen by exact, and recordMax keeps a running maximum in
 * peakValue.
 */
package app.store;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class LoadStats {
    public final Object lock = new Object();
    public final LinkedHashMap exactSizes = new LinkedHashMap();
    public final LinkedHashMap sizes = new LinkedHashMap();
    public final ArrayList timings = new ArrayList(512);
    public long peakValue;
    public int maxDeliveryMs;
    public volatile Object listener;

    public final void recordDecode(long elapsedTimeMs) {
        synchronized (this.lock) {
        }
    }

    public final void recordDownload(long elapsedTimeMs) {
        synchronized (this.lock) {
        }
    }

    public final void onCacheHit() {
        synchronized (this.lock) {
        }
    }

    public final void onCacheMiss() {
        synchronized (this.lock) {
        }
    }

    public final void onStop() {
        synchronized (this.lock) {
        }
    }

    public final void recordSize(int width, int height, boolean exact) {
        synchronized (this.lock) {
            LinkedHashMap bucket;
            if (exact) {
                bucket = this.exactSizes;
            } else {
                bucket = this.sizes;
            }
            // Once 12 distinct sizes are in a bucket, later calls change nothing, even for sizes
            // already counted.
            if (bucket.size() < 12) {
                String key = width + "x" + height;
                Integer current = (Integer) bucket.get(key);
                bucket.put(key, (current != null ? current : 0) + 1);
            }
        }
    }

    public final void recordMax(long value) {
        synchronized (this.lock) {
            // peakValue starts at 0, so zero or negative values never change it.
            if (value > this.peakValue) {
                this.peakValue = value;
            }
        }
    }
}
