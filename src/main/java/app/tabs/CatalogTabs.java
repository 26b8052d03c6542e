package app.tabs;

import android.view.View;

import app.account.RankList;
import app.actions.MainScreens;
import app.feed.FeedPage;

import com.welrevel.star.MainActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * The catalog's tabs. MainActivity.currentTab is the tab shown: 0 home shelves, 1 search,
 * 2 category browse, 3 rank boards, 4 settings, 5 "我的" (the account). Each grid tab keeps what it showed in a FeedPage
 * (search: searchFeed, category: categoryFeed, rank: rankingPages per board, the home tab's
 * library list: homeFeed), so going back to a tab shows it as it was left.
 */
public final class CatalogTabs {
    private CatalogTabs() {
    }

    /**
     * Shows tab. The tab left keeps its items, page and focused card; the tab shown gets back its
     * own, or loads when it has none for its current key. A library list open on the home tab is
     * closed.
     */
    public static void selectTab(MainActivity activity, int tab) {
        if (!activity.getLibrary().isLoaded()) {
            return;
        }
        saveFeed(activity);
        activity.currentTab = tab;
        activity.libraryGroup = null;
        activity.filterLabel = "";
        if (tab == 3 && activity.rankList == null) {
            activity.rankList = RankList.HOT;
        }
        restoreFeed(activity);
        // A tab with nothing to show (and nothing on its way) fetches its content.
        boolean empty;
        if (tab == 0) {
            empty = activity.rankBoards.isEmpty() && !activity.catalogLoading;
        } else {
            empty = tab <= 3 && activity.items.isEmpty();
        }
        MainScreens.buildTopBar(empty ? 14 : 15, activity, empty);
        // Focus stays on the tab row, so LEFT/RIGHT keep moving between tabs.
        View button = (View) CollectionsKt.getOrNull(activity.tabButtons, tab);
        if (button != null) {
            button.requestFocus();
        }
    }

    /** True while the current tab's content is still being fetched. */
    public static boolean isTabLoading(MainActivity activity) {
        if (activity.currentTab == 0 && activity.libraryGroup == null) {
            return activity.catalogLoading;
        }
        FeedPage feed = feedFor(activity);
        return feed != null && feed.loading;
    }

    /**
     * The key the current tab's items belong to: the search query, the category path, the rank
     * board, or on the home tab the library list shown (null for the shelves).
     */
    public static String feedKey(MainActivity activity) {
        switch (activity.currentTab) {
            case 0:
                return activity.libraryGroup;
            case 1:
                return StringsKt.trim(activity.searchQuery).toString();
            case 2:
                return activity.categoryKey;
            case 3:
                return activity.rankList != null ? activity.rankList.key : null;
            default:
                return null;
        }
    }

    /** The FeedPage of the current tab (of the current board on the rank tab), or null. */
    public static FeedPage feedFor(MainActivity activity) {
        switch (activity.currentTab) {
            case 0:
                return activity.libraryGroup != null ? activity.homeFeed : null;
            case 1:
                return activity.searchFeed;
            case 2:
                return activity.categoryFeed;
            case 3:
                return activity.rankList != null ? (FeedPage) activity.rankingPages.get(activity.rankList) : null;
            default:
                return null;
        }
    }

    /** Makes feed the current tab's FeedPage (on the rank tab, the current board's). */
    public static void setFeed(MainActivity activity, FeedPage feed) {
        switch (activity.currentTab) {
            case 0:
                activity.homeFeed = feed;
                break;
            case 1:
                activity.searchFeed = feed;
                break;
            case 2:
                activity.categoryFeed = feed;
                break;
            case 3:
                if (activity.rankList != null) {
                    activity.rankingPages.put(activity.rankList, feed);
                }
                break;
            default:
                break;
        }
    }

    /** Stores the live grid values in the current tab's FeedPage when its key still matches. */
    public static void saveFeed(MainActivity activity) {
        FeedPage feed = feedFor(activity);
        if (feed == null || !Intrinsics.areEqual(feed.key, feedKey(activity))) {
            return;
        }
        feed.items = activity.items;
        feed.page = activity.pageNumber;
        feed.hasMore = activity.hasMorePages;
        feed.ranking = activity.ranking;
        feed.focusTitle = activity.focusTitle != null ? activity.focusTitle : "";
    }

    /** Puts the current tab's stored values back, or empties the grid when there are none. */
    public static void restoreFeed(MainActivity activity) {
        FeedPage feed = feedFor(activity);
        if (feed != null && Intrinsics.areEqual(feed.key, feedKey(activity))) {
            activity.items = feed.items;
            activity.pageNumber = feed.page;
            activity.hasMorePages = feed.hasMore;
            activity.ranking = feed.ranking;
            activity.focusTitle = feed.focusTitle;
            return;
        }
        activity.items = CollectionsKt.emptyList();
        activity.pageNumber = 1;
        activity.hasMorePages = false;
        activity.ranking = null;
        activity.focusTitle = "";
    }
}
