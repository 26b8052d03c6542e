package app.actions;

import android.view.View;

import app.account.BackupCodec;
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

/**
 * Modes 0 and 3 open a series. Every other mode merges a backup into the local store.
 */
public final class DataMergeAction implements Function2 {

    public final int mode;
    public final MainActivity activity;

    public DataMergeAction(final MainActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Every mode except 1 stores the series title as detailTitle before opening the episode menu.
     */
    public void showMenu(final Object o, final View view, final Object o2) {
        switch (this.mode) {
            default: {
                final Series series2 = (Series)o;
                Intrinsics.checkNotNullParameter(series2, "item");
                Intrinsics.checkNotNullParameter(view, "anchor");
                Intrinsics.checkNotNullParameter(o2, "shelf");
                final MainActivity mainActivity = this.activity;
                Intrinsics.checkNotNullParameter(mainActivity, "<this>");
                final String id = series2.title;
                Intrinsics.checkNotNullParameter(id, "<set-?>");
                mainActivity.detailTitle = id;
                MainScreens.showEpisodeMenu(mainActivity, series2, view, (String)o2);
                return;
            }
            case 1: {
                final Series series3 = (Series)o;
                Intrinsics.checkNotNullParameter(series3, "item");
                Intrinsics.checkNotNullParameter(view, "anchor");
                Intrinsics.checkNotNullParameter(o2, "shelf");
                MainScreens.showEpisodeMenu(this.activity, series3, view, (String)o2);
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(final Object o, final Object o2) {
        final Unit unit = Unit.INSTANCE;
        final MainActivity activity = this.activity;
        final int mode = this.mode;
        switch (mode) {
            case 0: {
                final Series series2 = (Series)o;
                // The Boolean is only null-checked. The series always opens with false and 6.
                Objects.requireNonNull((Boolean)o2);
                Intrinsics.checkNotNullParameter(series2, "item");
                SeriesViewsKt.openSeriesDefault(activity, series2, false, 6);
                return unit;
            }
            case 3: {
                final Series series3 = (Series)o;
                final boolean bln = (boolean)o2;
                Intrinsics.checkNotNullParameter(series3, "item");
                final MainActivity mainActivity = this.activity;
                Intrinsics.checkNotNullParameter(mainActivity, "<this>");
                final String a = series3.title;
                Intrinsics.checkNotNullParameter(a, "<set-?>");
                mainActivity.detailTitle = a;
                // Unlike mode 0, this mode passes the flag through and sets detailTitle first.
                SeriesViewsKt.openSeriesDefault(activity, series3, bln, 4);
                return unit;
            }
            default: {
                // Merges a restored backup into the current local records
                final BackupData backupData = (BackupData)o;
                // When mergeData is true the backup's player settings are used; otherwise the
                // current settings are kept. Lists and sets are merged either way.
                final boolean mergeData = (boolean)o2;
                Intrinsics.checkNotNullParameter(backupData, "data");
                // The same monitor is handed to FavoriteMonitor.refresh once the merged plan is persisted.
                activity.getFavoriteMonitor().cancel();
                final LocalStore library = activity.getLibrary();
                final kotlin.text.Regex defaults = BackupCodec.pattern;
                final AccountSyncPlan currentPlan = library.state();
                final List seriesList = currentPlan.seriesList;
                final Iterable recentList = currentPlan.recentList;
                final Set reserveIds = currentPlan.reserveIds;
                final List historyList = currentPlan.historyList;
                final PlayerSettings profileUpdate = currentPlan.profileUpdate;
                final List episodeList = currentPlan.episodeList;
                final Set favoriteIds = currentPlan.favoriteIds;
                Intrinsics.checkNotNullParameter(seriesList, "favorites");
                Intrinsics.checkNotNullParameter(recentList, "history");
                Intrinsics.checkNotNullParameter(reserveIds, "watched");
                Intrinsics.checkNotNullParameter(historyList, "searches");
                Intrinsics.checkNotNullParameter(profileUpdate, "settings");
                Intrinsics.checkNotNullParameter(episodeList, "later");
                Intrinsics.checkNotNullParameter(favoriteIds, "hidden");
                final Set watched = backupData.watched;
                final ArrayList mergedSeries = (ArrayList) CollectionsKt.plus(seriesList, backupData.favorites);
                final HashSet seenSeries = new HashSet();
                final ArrayList distinctSeries = new ArrayList();
                // Only the first entry seen per series id is kept; later ones with the same id are
                // dropped.
                for (final Object next : mergedSeries) {
                    if (seenSeries.add(((Series)next).id)) {
                        distinctSeries.add(next);
                    }
                }
                final List limitedSeries = CollectionsKt.take(distinctSeries, 500);
                final int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(recentList, 10));
                final Map copyLinked = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                final Iterator iterator = recentList.iterator();
                // The current history fills this map in order. A later entry with the same series
                // id replaces the value but keeps the first position.
                while (iterator.hasNext()) {
                    final Object next2 = iterator.next();
                    final BackupProgress backupProgress = (BackupProgress)next2;
                    copyLinked.put(backupProgress.series.id, next2);
                }
                final LinkedHashMap m2 = (LinkedHashMap) MapsKt.toMutableMap(copyLinked);
                final Set value = CollectionsKt.toMutableSet(reserveIds);
                // Keeps the newer progress entry per series
                for (final BackupProgress backupProgress2 : (List<BackupProgress>)backupData.history) {
                    final String key = backupProgress2.series.id;
                    final BackupProgress backupProgress4 = (BackupProgress)m2.get(key);
                    if (backupProgress4 != null) {
                        // Ties keep the local entry, because the backup wins only when strictly
                        // newer. For example, local 1000 against backup 1000 keeps local, while
                        // backup 1001 replaces it.
                        if (backupProgress2.updatedAt <= backupProgress4.updatedAt) {
                            continue;
                        }
                    }
                    m2.put(key, backupProgress2);
                    // When the backup entry wins, its watched state wins too. The id is added if
                    // it is in the backup's watched set and removed otherwise.
                    if (watched.contains(key)) {
                        value.add(key);
                    }
                    else {
                        value.remove(key);
                    }
                }
                final ArrayList destination = new ArrayList();
                // Backup watched ids that have no progress entry and are absent from the current
                // favorites are collected and added below.
                watchedLoop:
                for (final Object next4 : watched) {
                    final String s = (String)next4;
                    if (m2.containsKey(s)) {
                        continue;
                    }
                    // With no current favorites, every such id is collected.
                    if (!seriesList.isEmpty()) {
                        final Iterator iterator4 = seriesList.iterator();
                        while (iterator4.hasNext()) {
                            if (Intrinsics.areEqual(((Series)iterator4.next()).id, s)) {
                                continue watchedLoop;
                            }
                        }
                    }
                    destination.add(next4);
                }
                for (final Object next6 : destination) {
                    final String s2 = (String)next6;
                    value.add(s2);
                }
                final List take = CollectionsKt.take(CollectionsKt.sortedWith(m2.values(), new ItemComparator(9)), 200);
                final ArrayList collectionSizeOrDefault = new ArrayList(CollectionsKt.collectionSizeOrDefault(limitedSeries, 10));
                final Iterator iterator7 = limitedSeries.iterator();
                while (iterator7.hasNext()) {
                    collectionSizeOrDefault.add(((Series)iterator7.next()).id);
                }
                final ArrayList collectionSizeOrDefault2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(take, 10));
                final Iterator iterator8 = take.iterator();
                while (iterator8.hasNext()) {
                    collectionSizeOrDefault2.add(((BackupProgress)iterator8.next()).series.id);
                }
                final Set set = CollectionsKt.toSet(CollectionsKt.plus(collectionSizeOrDefault, collectionSizeOrDefault2));
                final Collection keptWatched = CollectionsKt.toMutableSet(value);
                // Watched ids that are missing from set are dropped. set is built from the ids of
                // limitedSeries and take.
                keptWatched.retainAll(set);
                final Set take2 = CollectionsKt.toSet(CollectionsKt.take(keptWatched, 500));
                final List take3 = CollectionsKt.take(CollectionsKt.toList(CollectionsKt.toMutableSet(CollectionsKt.plus(historyList, backupData.searches))), 20);
                PlayerSettings copy;
                if (mergeData) {
                    copy = backupData.settings;
                }
                else {
                    copy = profileUpdate;
                }
                final ArrayList mergedLater = (ArrayList) CollectionsKt.plus(episodeList, backupData.later);
                final HashSet seenLater = new HashSet();
                final ArrayList distinctLater = new ArrayList();
                // This uses the same first-wins dedup by series id as the favorites.
                for (final Object next7 : mergedLater) {
                    if (seenLater.add(((Series)next7).id)) {
                        distinctLater.add(next7);
                    }
                }
                final List take4 = CollectionsKt.take(distinctLater, 100);
                final Collection hiddenUpdates = backupData.hidden;
                Intrinsics.checkNotNullParameter(hiddenUpdates, "elements");
                final int hiddenCount = hiddenUpdates.size();
                // Current hidden ids go in first and keep their order. As a set, repeated ids from
                // the backup keep one entry.
                final AbstractCollection mergedHidden = new LinkedHashSet(MapsKt.mapCapacity(favoriteIds.size() + hiddenCount));
                mergedHidden.addAll(favoriteIds);
                CollectionsKt.addAll(mergedHidden, hiddenUpdates);
                final Set unmodifiableSetCopy = CollectionsKt.toSet(CollectionsKt.take(mergedHidden, 500));
                final BackupData merged = new BackupData(limitedSeries, take, take2, take3, copy, take4, unmodifiableSetCopy);
                // Only the data is replaced; the plan's updatedMap is carried over unchanged.
                library.syncPlan = new AccountSyncPlan(merged, library.state().updatedMap);
                library.markDirty("favorites", "later", "progress", "watched", "hidden", "searches", "favoriteUpdates");
                // Each settings key is paired with a FieldReader over merged. The index given must
                // stay matched to its key name.
                library.queue.enqueue(MapsKt.mapOf(new Pair[] { new Pair("quality", new FieldReader(merged, 0)), new Pair("playbackSpeed", new FieldReader(merged, 1)), new Pair("autoNext", new FieldReader(merged, 2)), new Pair("frameMode", new FieldReader(merged, 3)), new Pair("danmakuMode", new FieldReader(merged, 4)), new Pair("danmakuScale", new FieldReader(merged, 5)), new Pair("danmakuAlpha", new FieldReader(merged, 6)), new Pair("danmakuSpeed", new FieldReader(merged, 7)), new Pair("keymap", new FieldReader(merged, 8)) }));
                library.flush();
                // The caches are cleared after persisting and before the top bar is rebuilt on
                // page 1, so screens reload from the merged store.
                activity.detailCache.clear();
                activity.cacheStore.clear();
                final MainActivity activity2 = activity;
                activity2.detailTitle = "";
                activity2.pageNumber = 1;
                MainScreens.buildTopBar(15, activity2, false);
                FavoriteMonitor.refresh(activity2.getFavoriteMonitor());
                activity2.getTvTools().showToast("记录已合并恢复");
                return unit;
            }
        }
    }
}
