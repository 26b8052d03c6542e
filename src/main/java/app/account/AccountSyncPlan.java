/*
 * Builds a size-capped view of backup data for syncing. Favorites, watch-later and history are
 * each deduplicated by series id, keeping the first occurrence, then cut to 500, 100 and 200
 * entries. History is sorted by update time first, so the copy kept for each series is its newest.
 * Id sets and the history map are derived from the capped lists. Favorite updates are then
 * filtered against favoriteIds, so the favorites must be built first.
 */
package app.account;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccountSyncPlan {
    public List favorites;
    public Set favoriteIds;
    public List later;
    public Set laterIds;
    public List history;
    public final LinkedHashMap historyById;
    public Set watchedIds;
    public Set hiddenIds;
    public List searches;
    public Map favoriteUpdates;
    public int updatedFavoriteCount;
    public PlayerSettings settings;

    public AccountSyncPlan(BackupData data, Map updates) {
        Intrinsics.checkNotNullParameter(updates, "updates");

        // Favorites, unique by series id
        Iterable source = data.favorites;
        HashSet seen = new HashSet();
        ArrayList dest = new ArrayList();
        for (Object item : source) {
            if (seen.add(((Series) item).id)) {
                dest.add(item);
            }
        }

        // Deduplication runs before the cap, so repeats do not use up the 500 slots.
        this.favorites = CollectionsKt.take(dest, 500);
        List kept = this.favorites;
        dest = new ArrayList(CollectionsKt.collectionSizeOrDefault(kept, 10));
        Iterator it = kept.iterator();

        while (it.hasNext()) {
            dest.add(((Series) it.next()).id);
        }

        this.favoriteIds = CollectionsKt.toSet(dest);

        // Watch-later entries, unique by series id
        source = data.later;
        seen = new HashSet();
        dest = new ArrayList();
        for (Object item : source) {
            if (seen.add(((Series) item).id)) {
                dest.add(item);
            }
        }

        this.later = CollectionsKt.take(dest, 100);
        kept = this.later;
        dest = new ArrayList(CollectionsKt.collectionSizeOrDefault(kept, 10));
        it = kept.iterator();

        while (it.hasNext()) {
            dest.add(((Series) it.next()).id);
        }

        this.laterIds = CollectionsKt.toSet(dest);

        // History, newest first, unique by series id
        source = CollectionsKt.sortedWith(data.history, new ItemComparator(11));
        seen = new HashSet();
        dest = new ArrayList();
        for (Object item : source) {
            if (seen.add(((BackupProgress) item).series.id)) {
                dest.add(item);
            }
        }

        this.history = CollectionsKt.take(dest, 200);
        kept = this.history;
        // Sized from the list length with a floor of 16; insertion order in the map matches the
        // order of history.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(kept, 10));
        if (capacity < 16) {
            capacity = 16;
        }

        LinkedHashMap byKey = new LinkedHashMap(capacity);
        it = kept.iterator();

        while (it.hasNext()) {
            Object item = it.next();
            byKey.put(((BackupProgress) item).series.id, item);
        }

        this.historyById = byKey;
        // watched has no cap. hidden is cut to 500 before the set is made, so duplicates among
        // those 500 leave fewer ids.
        this.watchedIds = CollectionsKt.toSet(data.watched);
        this.hiddenIds = CollectionsKt.toSet(CollectionsKt.take(data.hidden, 500));
        this.searches = CollectionsKt.take(data.searches, 20);

        // Keep only updates for series that are still favorites
        LinkedHashMap matching = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) updates.entrySet()) {
            String key = (String) entry.getKey();
            // favoriteIds reflects only the first 500 favorites, so an update for a series past
            // that cut is dropped too.
            if (this.favoriteIds.contains(key)) {
                matching.put(entry.getKey(), entry.getValue());
            }
        }

        this.favoriteUpdates = matching;
        Collection values = matching.values();
        int count = 0;
        if (values == null || !values.isEmpty()) {
            Iterator valueIt = values.iterator();

            while (valueIt.hasNext()) {
                // Counts favorites with at least one unseen item; the overflow check throws rather
                // than wrapping past Integer.MAX_VALUE.
                if (((FavoriteUpdate) valueIt.next()).getUnseenCount() > 0) {
                    count++;
                    if (count < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
            }
        }

        this.updatedFavoriteCount = count;
        this.settings = data.settings;
    }
}
