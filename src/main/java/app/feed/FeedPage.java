package app.feed;

import app.account.ComicRanking;

import kotlin.collections.CollectionsKt;

import java.util.List;

/**
 * What one catalog tab shows: the key its items belong to (the search query, the category path or
 * the rank board with its page), the items loaded so far and how to go on. MainActivity keeps one
 * for search (searchFeed), one for the category browse (categoryFeed), one for the library list
 * of the home tab (homeFeed), and one per rank board in rankingPages. A tab's live values are
 * MainActivity.items / pageNumber / hasMorePages / ranking; CatalogTabs stores them here when
 * the tab is left and puts them back when it is shown again.
 */
public final class FeedPage {
    public final String key;
    public List items;
    public int page;
    public boolean hasMore;
    public ComicRanking ranking;
    // Title of the card that had focus, so the grid opens on it again.
    public String focusTitle;
    // A load for this key is running; loaded: one has finished (an empty result counts).
    public boolean loading;
    public boolean loaded;

    public FeedPage(String key, int page) {
        this.key = key;
        this.page = page;
        this.items = CollectionsKt.emptyList();
        this.focusTitle = "";
    }
}
