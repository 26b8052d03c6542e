package app.dialog;

import java.util.LinkedHashMap;

/**
 * Process-wide cache of bezel renderings shared by all BezelDrawable instances.
 */
public abstract class ImageCache {
    /**
     * Part of every cache key, so changing it makes existing entries miss.
     */
    public static float scale = 1.0f;

    /**
     * Running sum of byteSize over all entries. It is updated on every insert and eviction.
     */
    public static int totalBytes;

    // Access-ordered so iteration starts at the least recently used entry.
    public static final LinkedHashMap entries = new LinkedHashMap<String, CacheEntry>(32, 0.75f, true);

}
