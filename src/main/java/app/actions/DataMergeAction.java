/*
 * A two-argument callback whose mode picks its job: modes 0 and 3 open a series, and every other
 * mode merges restored backup data into the local store. The merge reads the store's current plan,
 * combines each list or set with the backup's copy, and caps the sizes. It then writes a new plan,
 * marks the changed fields dirty, queues the player settings and flushes, before resetting the
 * activity's caches and view state. showMenu is a separate entry that opens the episode menu for a
 * series. The favorite monitor is cancelled before the merge and refreshed after it.
 */
package app.actions;

import android.view.View;

import app.account.AccountSyncPlan;
import app.account.BackupData;
import app.account.BackupProgress;
import app.account.ItemComparator;
import app.account.PlayerSettings;
import app.account.Series;
import app.series.SeriesViewsKt;
import app.store.FieldReader;
import app.store.LocalStore;
import app.store.FavoriteMonitor;

import kotlin.jvm.functions.Function2;

import com.welrevel.star.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.Pair;
import kotlin.Unit;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class DataMergeAction implements Function2 {

    public final int mode;
    public final MainActivity activity;

    public DataMergeAction(final MainActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Every mode except 1 stores the series title as focusTitle before opening the episode menu.
     */
    public void showMenu(final Object item, final View anchor, final Object shelf) {
        switch (this.mode) {
            default: {
                // shelf is cast to String, so callers must pass one.
                final Series series = (Series)item;
                Intrinsics.checkNotNullParameter(series, "item");
                Intrinsics.checkNotNullParameter(anchor, "anchor");
                Intrinsics.checkNotNullParameter(shelf, "shelf");
                final MainActivity mainActivity = this.activity;
                Intrinsics.checkNotNullParameter(mainActivity, "<this>");
                final String title = series.title;
                Intrinsics.checkNotNullParameter(title, "<set-?>");
                mainActivity.focusTitle = title;
                MainScreens.showEpisodeMenu(mainActivity, series, anchor, (String)shelf);
                return;
            }
            case 1: {
                final Series series = (Series)item;
                Intrinsics.checkNotNullParameter(series, "item");
                Intrinsics.checkNotNullParameter(anchor, "anchor");
                Intrinsics.checkNotNullParameter(shelf, "shelf");
                MainScreens.showEpisodeMenu(this.activity, series, anchor, (String)shelf);
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(final Object argument, final Object flag) {
        final Unit unit = Unit.INSTANCE;
        final MainActivity activity = this.activity;
        final int mode = this.mode;
        switch (mode) {
            case 0: {
                final Series series = (Series)argument;
                // The flag must be a non-null Boolean, but its value is ignored; this mode always
                // opens with false and 6.
                Objects.requireNonNull((Boolean)flag);
                Intrinsics.checkNotNullParameter(series, "item");
                SeriesViewsKt.openSeriesDefault(activity, series, false, 6);
                return unit;
            }
            case 3: {
                final Series series = (Series)argument;
                final boolean fromHistory = (boolean)flag;
                Intrinsics.checkNotNullParameter(series, "item");
                Intrinsics.checkNotNullParameter(activity, "<this>");
                final String title = series.title;
                Intrinsics.checkNotNullParameter(title, "<set-?>");
                activity.focusTitle = title;
                // Unlike mode 0, this mode passes the flag through and sets focusTitle first.
                SeriesViewsKt.openSeriesDefault(activity, series, fromHistory, 4);
                return unit;
            }
            default: {
                // Merges a restored backup into the current local records
                final BackupData backupData = (BackupData)argument;
                // When useBackupSettings is true the backup's player settings are used; otherwise the
                // current settings are kept. Lists and sets are merged either way.
                final boolean useBackupSettings = (boolean)flag;
                Intrinsics.checkNotNullParameter(backupData, "data");
                // The same monitor is handed to FavoriteMonitor.refresh once the merged plan is persisted.
                activity.getFavoriteMonitor().cancel();
                final LocalStore library = activity.getLibrary();
                // The plan is read once here, and its collections form the local side of every
                // merge below.
                final AccountSyncPlan currentPlan = library.state();
                final List favorites = currentPlan.favorites;
                final Iterable history = currentPlan.history;
                final Set watched = currentPlan.watchedIds;
                final List searches = currentPlan.searches;
                final PlayerSettings settings = currentPlan.settings;
                final List later = currentPlan.later;
                final Set hidden = currentPlan.hiddenIds;
                Intrinsics.checkNotNullParameter(favorites, "favorites");
                Intrinsics.checkNotNullParameter(history, "history");
                Intrinsics.checkNotNullParameter(watched, "watched");
                Intrinsics.checkNotNullParameter(searches, "searches");
                Intrinsics.checkNotNullParameter(settings, "settings");
                Intrinsics.checkNotNullParameter(later, "later");
                Intrinsics.checkNotNullParameter(hidden, "hidden");
                final Set backupWatched = backupData.watched;
                // Local favorites come first, so when both sides hold an id the local entry is
                // kept. For local [A, B] and backup [B, C] the result is [A, B, C], and then the
                // first 500 are kept.
                final ArrayList mergedSeries = (ArrayList) CollectionsKt.plus(favorites, backupData.favorites);
                final HashSet seenSeries = new HashSet();
                final ArrayList distinctSeries = new ArrayList();
                for (final Object favoriteEntry : mergedSeries) {
                    if (seenSeries.add(((Series)favoriteEntry).id)) {
                        distinctSeries.add(favoriteEntry);
                    }
                }
                final List limitedSeries = CollectionsKt.take(distinctSeries, 500);
                final int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(history, 10));
                // This indexes local history by series id. If local history repeats an id, the id
                // keeps its first position but takes the later entry's value.
                final Map historyById = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                final Iterator iterator = history.iterator();
                while (iterator.hasNext()) {
                    final Object entry = iterator.next();
                    final BackupProgress progress = (BackupProgress)entry;
                    historyById.put(progress.series.id, entry);
                }
                final LinkedHashMap mergedHistory = (LinkedHashMap) MapsKt.toMutableMap(historyById);
                final Set mergedWatched = CollectionsKt.toMutableSet(watched);
                // Keeps the newer progress entry per series
                for (final BackupProgress backupEntry : (List<BackupProgress>)backupData.history) {
                    final String key = backupEntry.series.id;
                    final BackupProgress localEntry = (BackupProgress)mergedHistory.get(key);
                    if (localEntry != null) {
                        // Ties go to the local entry. With a local updatedAt of 100, a backup
                        // entry at 150 replaces it and takes its watched state from the backup. A
                        // backup entry at 100 or less is skipped, and the local watched state
                        // stays.
                        if (backupEntry.updatedAt <= localEntry.updatedAt) {
                            continue;
                        }
                    }
                    mergedHistory.put(key, backupEntry);
                    if (backupWatched.contains(key)) {
                        mergedWatched.add(key);
                    }
                    else {
                        mergedWatched.remove(key);
                    }
                }
                final ArrayList orphanWatched = new ArrayList();
                watchedLoop:
                for (final Object watchedEntry : backupWatched) {
                    final String watchedId = (String)watchedEntry;
                    if (mergedHistory.containsKey(watchedId)) {
                        continue;
                    }
                    // This check looks at the local favorites list only, not the merged one.
                    if (!favorites.isEmpty()) {
                        final Iterator favoriteIterator = favorites.iterator();
                        while (favoriteIterator.hasNext()) {
                            if (Intrinsics.areEqual(((Series)favoriteIterator.next()).id, watchedId)) {
                                continue watchedLoop;
                            }
                        }
                    }
                    orphanWatched.add(watchedEntry);
                }
                for (final Object orphan : orphanWatched) {
                    final String orphanId = (String)orphan;
                    mergedWatched.add(orphanId);
                }
                // History is ordered by ItemComparator(9) and cut at 200, so entries past the
                // first 200 in that order are dropped, along with their ids for the watched filter
                // below.
                final List keptHistory = CollectionsKt.take(CollectionsKt.sortedWith(mergedHistory.values(), new ItemComparator(9)), 200);
                final ArrayList favoriteIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(limitedSeries, 10));
                final Iterator favoriteIdIterator = limitedSeries.iterator();
                while (favoriteIdIterator.hasNext()) {
                    favoriteIds.add(((Series)favoriteIdIterator.next()).id);
                }
                final ArrayList historyIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(keptHistory, 10));
                final Iterator historyIdIterator = keptHistory.iterator();
                while (historyIdIterator.hasNext()) {
                    historyIds.add(((BackupProgress)historyIdIterator.next()).series.id);
                }
                final Set keptIds = CollectionsKt.toSet(CollectionsKt.plus(favoriteIds, historyIds));
                final Collection keptWatched = CollectionsKt.toMutableSet(mergedWatched);
                // Watched ids that are missing from keptIds are dropped. keptIds is built from the
                // ids of limitedSeries and keptHistory.
                keptWatched.retainAll(keptIds);
                // Because of that filter, an orphan id added above survives only if it is a backup
                // favorite within the first 500 merged favorites, since it has no history and is
                // not a local favorite. At most 500 watched ids are kept, taken in the set's
                // insertion order.
                final Set cappedWatched = CollectionsKt.toSet(CollectionsKt.take(keptWatched, 500));
                // Searches are joined local first, and the set removes duplicates while keeping
                // each value's first position; the first 20 remain.
                final List keptSearches = CollectionsKt.take(CollectionsKt.toList(CollectionsKt.toMutableSet(CollectionsKt.plus(searches, backupData.searches))), 20);
                PlayerSettings keptSettings;
                if (useBackupSettings) {
                    keptSettings = backupData.settings;
                }
                else {
                    keptSettings = settings;
                }
                // Watch-later entries are deduplicated by id the same way as favorites, local
                // first, and capped at 100.
                final ArrayList mergedLater = (ArrayList) CollectionsKt.plus(later, backupData.later);
                final HashSet seenLater = new HashSet();
                final ArrayList distinctLater = new ArrayList();
                for (final Object laterEntry : mergedLater) {
                    if (seenLater.add(((Series)laterEntry).id)) {
                        distinctLater.add(laterEntry);
                    }
                }
                final List keptLater = CollectionsKt.take(distinctLater, 100);
                final Collection hiddenUpdates = backupData.hidden;
                Intrinsics.checkNotNullParameter(hiddenUpdates, "elements");
                final int hiddenCount = hiddenUpdates.size();
                // Local hidden ids are inserted first and backup ids are appended. Since take
                // keeps the first 500 in that order, overflow drops backup-only ids before any
                // local one.
                final AbstractCollection mergedHidden = new LinkedHashSet(MapsKt.mapCapacity(hidden.size() + hiddenCount));
                mergedHidden.addAll(hidden);
                CollectionsKt.addAll(mergedHidden, hiddenUpdates);
                final Set keptHidden = CollectionsKt.toSet(CollectionsKt.take(mergedHidden, 500));
                final BackupData merged = new BackupData(limitedSeries, keptHistory, cappedWatched, keptSearches, keptSettings, keptLater, keptHidden);
                // Only the data is replaced; the plan's favoriteUpdates is carried over unchanged.
                library.syncPlan = new AccountSyncPlan(merged, library.state().favoriteUpdates);
                library.markDirty("favorites", "later", "progress", "watched", "hidden", "searches", "favoriteUpdates");
                // Each of the nine settings keys is paired with a FieldReader over the merged data
                // and an index from 0 to 8, and the map is queued on the store before the flush.
                library.queue.enqueue(MapsKt.mapOf(new Pair[] { new Pair("quality", new FieldReader(merged, 0)), new Pair("playbackSpeed", new FieldReader(merged, 1)), new Pair("autoNext", new FieldReader(merged, 2)), new Pair("frameMode", new FieldReader(merged, 3)), new Pair("danmakuMode", new FieldReader(merged, 4)), new Pair("danmakuScale", new FieldReader(merged, 5)), new Pair("danmakuAlpha", new FieldReader(merged, 6)), new Pair("danmakuSpeed", new FieldReader(merged, 7)), new Pair("keymap", new FieldReader(merged, 8)) }));
                library.flush();
                // These are cleared and reset only after the flush. The caches then hold nothing
                // from before the merge when the top bar is rebuilt with page 1 and an empty focus
                // title.
                activity.detailCache.clear();
                activity.cacheStore.clear();
                activity.focusTitle = "";
                activity.pageNumber = 1;
                MainScreens.buildTopBar(15, activity, false);
                // This pairs with the cancel at the start of the merge.
                FavoriteMonitor.refresh(activity.getFavoriteMonitor());
                activity.getTvTools().showToast("记录已合并恢复");
                return unit;
            }
        }
    }
}
