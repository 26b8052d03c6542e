/*
 * Applies the result of a catalog page request to the activity. A result whose request id is no
 * longer current is dropped. Otherwise the task clears loading flags and reports a failed load. On
 * success it appends the page's series not already shown, merges filter options, updates paging
 * state and chooses where focus goes. After appending it may start one more prefetch while the
 * grid still needs items.
 */
package app.home;

import app.account.CatalogFilters;
import app.account.CatalogPage;
import app.account.RankList;
import app.account.Series;
import app.catalog.CatalogUtil;
import app.screen.MainScreenUtils;

import com.welrevel.star.MainActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LoadMoreTask implements Runnable {
    public final MainActivity activity;
    public final String filter;
    public final int page;
    /**
     * Compared with activity.loadRequestId; any newer request makes this result obsolete.
     */
    public final int requestId;
    public final CatalogPage result;
    public final RankList source;
    public final int sort;
    public final String tag;
    public final String query;

    public LoadMoreTask(MainActivity activity, int requestId, int page, CatalogPage result, long timestamp, String query, int sort, String filter, RankList source, String tag) {
        this.activity = activity;
        this.requestId = requestId;
        this.page = page;
        this.result = result;
        this.query = query;
        this.sort = sort;
        this.filter = filter;
        this.source = source;
        this.tag = tag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A destroyed activity or a superseded request makes the task do nothing, not even clear
        // flags.
        if (activity.isDestroyed() || activity.loadRequestId != this.requestId) {
            return;
        }
        // The loading flags are cleared only when this page is the one the activity is waiting
        // for; an older page leaves them to the newer request.
        if (activity.loadingPage == page) {
            activity.isLoading = false;
            activity.isPageLoading = false;
        }
        // The load-more flag is always cleared here. Its earlier value decides whether a failure
        // shows a toast and whether focus moves to the new items.
        boolean wasLoadingMore = activity.isLoadingMore;
        activity.isLoadingMore = false;
        // A null result counts as a failed request: loadMoreFailed is set and the loading display
        // is refreshed, whether or not a toast appeared.
        if (result == null) {
            if (wasLoadingMore) {
                activity.getTvTools().showToast(
                        "\u52a0\u8f7d\u66f4\u591a\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
            }
            activity.loadMoreFailed = true;
            CatalogUtil.updateLoadingState(activity);
            return;
        }
        // The page is only applied while the catalog still shows the query it was requested for.
        if (Intrinsics.areEqual(this.query, activity.catalogQuery) && this.sort == activity.catalogSort
                && Intrinsics.areEqual(this.filter, activity.catalogFilter) && activity.rankList == this.source
                && (this.sort != 2 || Intrinsics.areEqual(activity.catalogTag, this.tag))
                && Intrinsics.areEqual(activity.currentScreen, "catalog") && activity.gridLayout != null) {
            // Even for a matching query, nothing is appended when no more pages were expected or
            // the screen is not top level. The task then returns without refreshing the loading
            // state.
            if (activity.hasMorePages && MainScreenUtils.isTopLevelScreen(activity) && activity.gridLayout != null) {
                ArrayList newItems = new ArrayList<>();
                Iterator iterator = ((Iterable) result.items).iterator();
                outer:
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    Series series = (Series) next;
                    List existing = activity.items;
                    if (!existing.isEmpty()) {
                        Iterator existingIterator = existing.iterator();
                        while (existingIterator.hasNext()) {
                            if (Intrinsics.areEqual(((Series) existingIterator.next()).title, series.title)) {
                                continue outer;
                            }
                        }
                    }
                    newItems.add(next);
                }
                // plus builds a new list, so activity.items is replaced rather than changed in
                // place.
                activity.items = CollectionsKt.plus(activity.items, newItems);
                CatalogFilters filters = activity.catalogFilters;
                CatalogFilters received = result.filters;
                // The first filters received are taken whole. Later pages keep the received
                // filters, but with options merged from the old and the new.
                if (filters == null) {
                    filters = received;
                } else if (received != null) {
                    filters = CatalogFilters.withOptions(received, CatalogUtil.mergeOptions(filters.options, received.options));
                }
                activity.catalogFilters = filters;
                activity.hasMorePages = result.hasMore;
                // pageNumber advances only once the page has actually been applied.
                activity.pageNumber = page;
                String focusKey;
                // For a load-more, focus goes to the first newly added title. It goes to the
                // load:more key when no new item was added or the first one has no title. Other
                // appends pass null.
                if (wasLoadingMore) {
                    Series picked = (Series) CollectionsKt.firstOrNull(newItems);
                    if (picked != null) {
                        focusKey = picked.title;
                        if (focusKey == null) {
                            focusKey = "load:more";
                        }
                    } else {
                        focusKey = "load:more";
                    }
                } else {
                    focusKey = null;
                }
                if (wasLoadingMore) {
                    String title = null;
                    Series picked = (Series) CollectionsKt.firstOrNull(newItems);
                    if (picked != null) {
                        title = picked.title;
                    }
                    // focusTitle is never set to null; it becomes an empty string instead.
                    activity.focusTitle = title == null ? "" : title;
                }
                CatalogUtil.appendItems(activity, newItems, focusKey);
                // Keep loading automatically, at most twice, while the grid still needs items.
                if (activity.hasMorePages && CatalogUtil.needsMoreItems(activity) && ++activity.autoLoadCount < 2) {
                    // autoLoadCount is raised before it is compared, and only when the first two
                    // conditions hold. Starting from 0, the first pass raises it to 1 and
                    // prefetches; the next raises it to 2 and stops.
                    CatalogUtil.prefetchMore(activity);
                }
            }
            return;
        }
        // A result for a different query, sort, filter or rank list, for a different tag when sort
        // is 2, or on another screen is discarded. Only the loading state is refreshed.
        CatalogUtil.updateLoadingState(activity);
    }
}
