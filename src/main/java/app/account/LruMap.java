package app.account;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LinkedHashMap that holds at most maxSize entries and drops the eldest one beyond that. With
 * accessOrder true, "eldest" is the least recently used. Not synchronized.
 */
public final class LruMap extends LinkedHashMap {
    public final int maxSize;

    public LruMap(int maxSize, float loadFactor, boolean accessOrder) {
        super(maxSize, loadFactor, accessOrder);
        this.maxSize = maxSize;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxSize;
    }
}
