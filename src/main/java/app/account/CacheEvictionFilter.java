package app.account;

import app.store.CacheEntry;

import java.util.Map;

import kotlin.Triple;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Predicate over cache entries. The timestamp field is the reference time each entry's savedAt
 * is measured against.
 */
public final class CacheEvictionFilter implements Function1 {
    public final long timestamp;
    public final int type;
    public final ContentType target;
    public final String key;

    public CacheEvictionFilter(long timestamp, int type, ContentType target, String key) {
        this.timestamp = timestamp;
        this.type = type;
        this.target = target;
        this.key = key;
    }

    // Matches entries older than five minutes, or, for type 1, entries of the given target and key.
    @Override
    public final Object invoke(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        long savedAt = ((CacheEntry) entry.getValue()).savedAt;
        // An age of exactly 300000 ms is kept, and a savedAt later than timestamp gives a
        // negative age that never expires. For types other than 1, only age counts.
        long age = this.timestamp - savedAt;
        return Boolean.valueOf(age > 300000L || (this.type == 1 && ((Triple) entry.getKey()).getFirst() == this.target && Intrinsics.areEqual(((Triple) entry.getKey()).getSecond(), this.key)));
    }
}
