package app.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.account.ComicRanking;
import app.account.RankPosition;
import app.account.Series;
import app.actions.CoverLoadAction;
import app.actions.LayoutHolder;
import app.actions.MainScreens;
import app.catalog.CatalogUtil;
import app.dialog.ActionButton;
import app.dialog.ButtonSize;
import app.dialog.ButtonStyle;
import app.dialog.ButtonStyles;
import app.dialog.SeriesCardView;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * The grid of series cards on the search, category and rank tabs: rows of six SeriesCardViews in
 * a vertical scroll view, and below them the load-more footer. It shows the activity's catalog
 * (search text, category, rank board, as the MainScreenUtils openers set it) and appends the next
 * page through BoardFetchTask and LoadMoreTask.
 *
 * Building a grid makes it the activity's current one: shelfGrid, catalogScroll (the top area
 * collapses as it scrolls), gridLayout, displayItems, moreButton and gridRows (one
 * LayoutHolder per row, count = row index), which the card listeners use for paging and focus.
 */
public final class ShelfGrid extends FrameLayout {
    /** Cards per row. */
    public static final int COLUMNS = 6;

    public final MainActivity activity;
    public final ScrollView scrollView;
    /** The rows, one LinearLayout each. */
    public final LinearLayout gridLayout;
    public final ArrayList<ShelfRow> rows = new ArrayList<>();
    /** The series shown, in order. */
    public final ArrayList<Series> items = new ArrayList<>();
    /** "加载更多", or its loading / failed / end state. */
    public final ActionButton moreButton;
    /** The footer text: how many are shown, or the end of the list. */
    public final TextView footerText;
    public final int cardWidth;
    public final int coverHeight;

    public ShelfGrid(MainActivity activity, List series) {
        super(activity);
        this.activity = activity;
        // Six cards across the page, which is inset by the page padding on both sides.
        int pad = CatalogUtil.pagePadding(activity);
        this.cardWidth = (activity.getResources().getDisplayMetrics().widthPixels - 2 * pad) / COLUMNS;
        // Covers are 7:10 inside the card padding and frame margins.
        this.coverHeight = Math.max(CatalogUtil.dp(activity, 60), (this.cardWidth - CatalogUtil.dp(activity, 20)) * 10 / 7);
        setClipChildren(false);
        setClipToPadding(false);
        this.scrollView = new ScrollView(activity);
        CatalogUtil.styleScrollView(this.scrollView);
        LinearLayout column = CatalogUtil.verticalLayout(activity);
        column.setClipChildren(false);
        column.setClipToPadding(false);
        // The catalog page already keeps the page padding on both sides.
        column.setPadding(0, CatalogUtil.dp(activity, 8), 0, CatalogUtil.dp(activity, 32));
        this.gridLayout = CatalogUtil.verticalLayout(activity);
        this.gridLayout.setClipChildren(false);
        this.gridLayout.setClipToPadding(false);
        column.addView(this.gridLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout footer = CatalogUtil.horizontalLayout(activity);
        footer.setPadding(0, CatalogUtil.dp(activity, 16), 0, 0);
        this.moreButton = new ActionButton(activity, "加载更多", ButtonSize.NORMAL, ButtonStyle.SECONDARY, () -> {
            loadMore();
            return Unit.INSTANCE;
        });
        footer.addView(this.moreButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.footerText = CatalogUtil.textView(activity, "", 16.0f, ButtonStyles.secondaryTextColor());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = CatalogUtil.dp(activity, 16);
        footer.addView(this.footerText, textParams);
        column.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.scrollView.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(this.scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.scrollView.setOnScrollChangeListener(new ScrollChangeListener(activity, this.scrollView));
        activity.shelfGrid = this;
        activity.catalogScroll = this.scrollView;
        activity.gridLayout = this.gridLayout;
        activity.moreButton = this.moreButton;
        activity.gridRows.clear();
        activity.displayItems = new ArrayList(this.items);
        // A load-more still running for the grid this one replaces is dropped.
        activity.loadRequestId++;
        activity.isLoadingMore = false;
        activity.loadMoreFailed = false;
        activity.autoLoadCount = 0;
        syncCatalog();
        appendItems(series, null);
    }

    /**
     * Adds cards for series after the last one, filling the last row first. With focusKey, the
     * first new card of that title takes focus ("load:more" keeps it on the footer).
     */
    public final void appendItems(List series, String focusKey) {
        SeriesCardView focusTarget = null;
        for (Object object : series) {
            Series item = (Series) object;
            ShelfRow row = this.rows.isEmpty() ? null : this.rows.get(this.rows.size() - 1);
            LayoutHolder holder = row == null ? null : (LayoutHolder) activity.gridRows.get(row.index);
            if (row == null || row.items.size() >= COLUMNS) {
                LinearLayout line = new LinearLayout(activity);
                line.setOrientation(LinearLayout.HORIZONTAL);
                line.setClipChildren(false);
                line.setClipToPadding(false);
                this.gridLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new LayoutHolder(line);
                holder.count = this.rows.size();
                activity.gridRows.add(holder);
                row = new ShelfRow("row-" + holder.count, line, null, new ArrayList<>(), holder.count);
                this.rows.add(row);
            }
            SeriesCardView card = new SeriesCardView(activity, this.coverHeight,
                    new CoverLoadAction(2, activity, MainScreens.class, "loadCover", "loadCover(Lcom/welrevel/star/MainActivity;Landroid/widget/ImageView;Ljava/lang/String;)V", 0, 0, 0));
            bind(card, item);
            card.setOnClickListener(new SeriesClickListener(card, activity));
            card.setOnFocusChangeListener(new SeriesFocusListener(card, activity));
            card.setOnKeyListener(new SeriesKeyListener(card, activity));
            card.setOnLongClickListener(new SeriesLongClickListener(card, activity));
            holder.container.addView(card, new LinearLayout.LayoutParams(this.cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.items.add(card);
            ShelfItem shelfItem = new ShelfItem(item.id, card, null);
            shelfItem.tile = card;
            shelfItem.image = card.getImage();
            row.items.add(shelfItem);
            this.items.add(item);
            if (focusTarget == null && focusKey != null && Intrinsics.areEqual(item.title, focusKey)) {
                focusTarget = card;
            }
        }
        activity.displayItems = new ArrayList(this.items);
        updateLoadingState();
        if (focusTarget != null) {
            focusTarget.requestFocus();
        } else if ("load:more".equals(focusKey) && this.moreButton.getVisibility() == View.VISIBLE) {
            this.moreButton.requestFocus();
        }
    }

    /**
     * A card shows the series title; on a rank board its place as badge and its heat as status,
     * elsewhere the episode badge or tags as status.
     */
    private void bind(SeriesCardView card, Series series) {
        String badge = "";
        String status = !StringsKt.isBlank(series.badge) ? series.badge : series.tags;
        ComicRanking ranking = this.activity.ranking;
        Object position = ranking != null && ranking.positions != null ? ranking.positions.get(series.id) : null;
        if (position instanceof RankPosition) {
            RankPosition place = (RankPosition) position;
            if (place.rank != null) {
                badge = "No." + place.rank;
            }
            if (!StringsKt.isBlank(place.heat)) {
                status = place.heat;
            }
        }
        boolean favorite = this.activity.getLibrary().isLoaded() && this.activity.getLibrary().state().favoriteIds.contains(series.id);
        card.bind(series, status, badge, null, favorite, false);
    }

    /** Footer: "加载更多" while more pages exist, loading / failed states, or the end of the list. */
    public final void updateLoadingState() {
        boolean more = activity.hasMorePages;
        this.moreButton.setVisibility(more || activity.loadMoreFailed ? View.VISIBLE : View.GONE);
        if (activity.isLoadingMore) {
            this.moreButton.setLabel("正在加载…");
        } else if (activity.loadMoreFailed) {
            this.moreButton.setLabel("加载失败，重试");
        } else {
            this.moreButton.setLabel("加载更多");
        }
        int count = this.items.size();
        this.footerText.setText(count == 0 ? "" : (more ? "已显示 " + count + " 部" : "已经到底了 · 共 " + count + " 部"));
    }

    /**
     * Points the catalog fields that BoardFetchTask reads and LoadMoreTask compares at the tab
     * shown: kind 1 search (its text), 2 category (its path), 3 rank (rankList). False on any
     * other tab, which has no pages to fetch.
     */
    private boolean syncCatalog() {
        int kind = activity.currentTab;
        if (kind < 1 || kind > 3 || activity.libraryGroup != null) {
            return false;
        }
        activity.catalogSort = kind;
        activity.catalogQuery = null;
        activity.catalogFilter = kind == 1 ? StringsKt.trim(activity.searchQuery).toString() : "";
        activity.catalogTag = kind == 2 ? activity.categoryKey : null;
        return true;
    }

    /**
     * Loads the next page (activity.pageNumber + 1) of the tab shown (search text, category path
     * or rank board) off the main thread; LoadMoreTask appends it, or marks the load failed. One
     * load at a time, and none past the end.
     */
    public final void loadMore() {
        if (activity.isLoadingMore || !(activity.hasMorePages || activity.loadMoreFailed)) {
            return;
        }
        if (!syncCatalog()) {
            return;
        }
        activity.isLoadingMore = true;
        activity.loadMoreFailed = false;
        CatalogUtil.requestNextPage(activity);
        updateLoadingState();
    }
}
