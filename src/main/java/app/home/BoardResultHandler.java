/*
 * Applies a loaded board map to MainActivity in one of two modes chosen by kind. Kind 0 treats the
 * map as the full home page. It replaces rankBoards, stores a trimmed copy of each non-empty board
 * in the LocalStore and its persistence queue, and then either rebuilds the home shelves in place
 * or redraws the container. Any other kind reads the page stored under board and either appends
 * deduplicated items (append true) or replaces the list, updating ranking, hasMorePages, the
 * status text and focus before rebuilding the content.
 */
package app.home;

import app.account.ComicRanking;
import app.account.CatalogPage;
import app.account.PersistenceQueue;
import app.account.RankList;
import app.account.Series;
import app.actions.MainScreens;
import app.catalog.CatalogUtil;
import app.store.CacheEntry;
import app.store.LocalStore;
import kotlin.text.StringsKt;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BoardResultHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;
    public final LinearLayout container;
    public final RankList board;
    public final boolean append;

    public BoardResultHandler(int kind, MainActivity activity, LinearLayout container, RankList board, boolean append) {
        this.kind = kind;
        this.activity = activity;
        this.container = container;
        this.board = board;
        this.append = append;
    }

    @Override
    public final Object invoke(Object result) {
        Map map = (Map) result;
        switch (kind) {
            case 0:
                // This is captured before rankBoards is replaced, because it decides below whether
                // the shelves can be rebuilt in place.
                boolean wasEmpty = activity.rankBoards.isEmpty();

                // 替换首页完整缓存
                activity.rankBoards = new LinkedHashMap(map);

                // 每个榜单最多缓存 30 部并写入持久化队列
                Iterator boardIterator = map.entrySet().iterator();
                while (boardIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) boardIterator.next();
                    RankList rankList = (RankList) entry.getKey();
                    CatalogPage catalogPage = (CatalogPage) entry.getValue();
                    // ensureLoaded is called before the pages and updatedAt maps of the library
                    // are written.
                    LocalStore library = activity.getLibrary();
                    List items = (List) catalogPage.items;
                    boolean hasMore = catalogPage.hasMore;
                    library.ensureLoaded();
                    // A board with no items leaves its earlier cached page and timestamp
                    // untouched.
                    if (!items.isEmpty()) {
                        // One timestamp per board is written to both updatedAt and the queued
                        // CacheEntry.
                        long now = System.currentTimeMillis();
                        // Example: a board with 45 items caches its first 30, and a board with 12
                        // caches all 12. In both cases hasMore is copied from the page.
                        List series = CollectionsKt.take(items, 30);
                        ArrayList normalized = new ArrayList(CollectionsKt.collectionSizeOrDefault(series, 10));
                        Iterator seriesIterator = series.iterator();
                        while (seriesIterator.hasNext()) {
                            Series s = (Series) seriesIterator.next();
                            // Each cached copy carries its description cut to its first 1500
                            // characters.
                            normalized.add(Series.copy(s, null, null, null, StringsKt.take(s.description, 1500), null, null, 55));
                        }
                        // The in-memory page holds only the trimmed list and hasMore, and its
                        // third field is left null.
                        library.pages.put(rankList, new CatalogPage(normalized, hasMore, null));
                        library.updatedAt.put(rankList, Long.valueOf(now));
                        PersistenceQueue queue = library.homeQueue;
                        // Each board gets one queue key, its key prefixed with "home-", so the
                        // queued cache entry for a board always uses the same key.
                        String queueKey = "home-".concat(rankList.key);
                        CacheEntry cacheEntry = new CacheEntry(normalized, hasMore, now);
                        queue.enqueue(MapsKt.mapOf(new Pair(queueKey, cacheEntry)));
                    }
                }

                ArrayList historyEntries = activity.historyEntries;
                // Records whether any history entry view holds focus, so the fresh build below can
                // be told to keep it.
                boolean hasFocus = false;
                if (historyEntries != null && !historyEntries.isEmpty()) {
                    Iterator historyIter = historyEntries.iterator();
                    while (true) {
                        if (!historyIter.hasNext()) {
                            break;
                        }
                        View historyEntry = (View) historyIter.next();
                        if (historyEntry.hasFocus()) {
                            hasFocus = true;
                            break;
                        }
                    }
                }
                RelatedListView adapter = activity.homeShelves;
                // isTvMode is cleared on every home load, whichever redraw path runs.
                activity.isTvMode = false;

                // The shelves are rebuilt in place only when boards existed before and the shelf
                // adapter exists. A first load, or a missing adapter, clears the container and
                // builds the content from scratch.
                if (!wasEmpty && adapter != null) {
                    RelatedListView.rebuild(adapter, MainScreens.buildSections(activity));
                } else {
                    container.removeAllViews();
                    MainScreens.buildContent(activity, container, hasFocus, null, false, 124);
                }
                break;

            default:
                // A map without this board is treated as an empty page with no more pages after
                // it.
                CatalogPage catalogPage = (CatalogPage) map.get(board);
                if (catalogPage == null) {
                    catalogPage = new CatalogPage(CollectionsKt.emptyList(), false, null);
                }
                boolean hasMore = catalogPage.hasMore;
                ComicRanking totalRanking = catalogPage.ranking;
                List items = (List) catalogPage.items;
                if (append) {
                    // A new item is kept only if no item already in activity.items has the same
                    // id. Example: current ids [a, b] and page ids [b, c] add only c. New items
                    // are checked only against activity.items and not against each other.
                    ArrayList dedupedItems = new ArrayList();
                    Iterator<Series> itemIterator = ((Iterable<Series>) items).iterator();
                    while (itemIterator.hasNext()) {
                        Series item = itemIterator.next();
                        List currentItems = activity.items;
                        boolean duplicate = false;
                        if (currentItems != null && !currentItems.isEmpty()) {
                            Iterator<Series> existingIter = currentItems.iterator();
                            while (true) {
                                if (!existingIter.hasNext()) {
                                    break;
                                }
                                if (Intrinsics.areEqual(existingIter.next().id, item.id)) {
                                    duplicate = true;
                                    break;
                                }
                            }
                        }
                        if (!duplicate) {
                            dedupedItems.add(item);
                        }
                    }
                    // The pending channel is read and cleared before the append, then handed to
                    // appendItems as the scroll target.
                    String scrollTarget = activity.currentChannel;
                    activity.currentChannel = null;
                    activity.items = CollectionsKt.plus(activity.items, dedupedItems);
                    // Position maps are merged, and MapsKt.plus lets the new page's positions
                    // override the old ones on shared keys. With no new ranking the previous one
                    // is kept, and with no previous ranking the new one is used even if it is
                    // null.
                    ComicRanking mergedRanking = totalRanking;
                    ComicRanking previousRanking = activity.ranking;
                    if (previousRanking != null) {
                        mergedRanking = totalRanking == null ? previousRanking : ComicRanking.withPositions(totalRanking, (LinkedHashMap) MapsKt.plus(previousRanking.positions, totalRanking.positions));
                    }
                    activity.ranking = mergedRanking;
                    activity.hasMorePages = hasMore;
                    TextView status = activity.statusText;
                    if (status != null) {
                        String info;
                        // The status shows the ranking's updated text when it is present and not
                        // blank, and otherwise the title of the content type.
                        if (mergedRanking == null || (info = mergedRanking.updatedText) == null || StringsKt.isBlank(info)) {
                            info = activity.contentType.title;
                        }
                        status.setText(info);
                    }
                    // Items are appended into the existing grid only when the grid exists and this
                    // container is the current content layout. Otherwise the whole content is
                    // rebuilt.
                    if (activity.gridLayout != null && activity.contentLayout == container) {
                        CatalogUtil.appendItems(activity, dedupedItems, scrollTarget);
                    } else {
                        container.removeAllViews();
                        MainScreens.buildContent(activity, container, false, null, false, 124);
                    }
                } else {
                    activity.items = items;
                    activity.ranking = totalRanking;
                    activity.hasMorePages = hasMore;
                    TextView status = activity.statusText;
                    if (status != null) {
                        String info;
                        if (totalRanking == null || (info = totalRanking.updatedText) == null || StringsKt.isBlank(info)) {
                            info = activity.contentType.title;
                        }
                        status.setText(info);
                    }
                    // isTvMode is read before it is cleared. isSearch is true whenever
                    // currentSeriesId is set.
                    boolean preserveFocus = activity.isTvMode;
                    activity.isTvMode = false;
                    boolean isSearch = activity.currentSeriesId != null;
                    boolean keepFocus = false;
                    // keepFocus becomes true only when neither flag is set and some history entry
                    // currently holds focus.
                    if (!isSearch && !preserveFocus) {
                        ArrayList listEntries = activity.historyEntries;
                        if (listEntries != null && !listEntries.isEmpty()) {
                            Iterator<View> historyIter = listEntries.iterator();
                            while (true) {
                                if (!historyIter.hasNext()) {
                                    break;
                                }
                                View listEntry = historyIter.next();
                                if (listEntry.hasFocus()) {
                                    keepFocus = !isSearch && !preserveFocus;
                                    break;
                                }
                            }
                        }
                    }
                    container.removeAllViews();
                    MainScreens.buildContent(activity, container, keepFocus, null, isSearch, 60);
                    // currentSeriesId is cleared after the rebuild has used it, and
                    // focusPendingSeries runs only in the isSearch case.
                    activity.currentSeriesId = null;
                    if (isSearch) {
                        CatalogUtil.focusPendingSeries(activity);
                    }
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
