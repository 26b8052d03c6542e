package app.catalog;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.account.AccountSyncPlan;
import app.account.Series;
import app.actions.LayoutHolder;
import app.dialog.ActionButton;
import app.dialog.ButtonSize;
import app.dialog.ButtonStyle;
import app.dialog.ButtonStyles;
import app.dialog.SeriesCardView;
import app.home.BoardFetchTask;
import app.home.ShelfGrid;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * The view builders every screen and dialog shares: dp conversion, page padding, layouts, text
 * views, scroll views, rounded clipping and buttons. Sizes are given in dp and sp.
 *
 * Below them, the catalog grid helpers. The grid (MainActivity.gridLayout inside catalogScroll) is
 * a ShelfGrid: rows of six SeriesCardViews; each row is a LayoutHolder in MainActivity.gridRows
 * whose count is the row index, and MainActivity.displayItems holds the shown series in grid order,
 * so card index = row * 6 + column. A "page" of the grid is one such row. Later catalog pages are
 * fetched with BoardFetchTask, whose LoadMoreTask appends them here.
 */
public final class CatalogUtil {
    private CatalogUtil() {
    }

    /** dp to whole pixels, rounded. */
    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** dp (any Number) to pixels, unrounded. */
    public static float dpToPx(Context context, Number dp) {
        return dp.floatValue() * context.getResources().getDisplayMetrics().density;
    }

    /** Side padding of a page (48dp, the TV overscan margin). */
    public static int pagePadding(Context context) {
        return dp(context, 48);
    }

    public static LinearLayout.LayoutParams layoutParams(Context context, int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static LinearLayout verticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /** A row whose children are centred vertically. */
    public static LinearLayout horizontalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    public static TextView textView(Context context, String text, float sizeSp, int color) {
        return textView(context, text, sizeSp, color, false);
    }

    public static TextView textView(Context context, String text, float sizeSp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    /** A frame holding scrollView at full size; callers size the frame. */
    public static FrameLayout wrapInFrame(Context context, ScrollView scrollView) {
        FrameLayout frame = new FrameLayout(context);
        frame.setClipChildren(false);
        frame.setClipToPadding(false);
        frame.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    /** No scroll bars, no overscroll glow, and focused children may draw outside the padding. */
    public static void styleScrollView(ScrollView scrollView) {
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setClipChildren(false);
        scrollView.setClipToPadding(false);
        scrollView.setSmoothScrollingEnabled(true);
    }

    /** Clips view and its children to a rounded rectangle of radiusDp. */
    public static void roundClip(View view, int radiusDp) {
        final float radius = dpToPx(view.getContext(), radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View target, Outline outline) {
                outline.setRoundRect(0, 0, target.getWidth(), target.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * Adds an ActionButton to a row, 12dp after the previous child. size null is NORMAL; style is
     * a ButtonStyle ordinal. mask is the Kotlin default mask of the call and changes nothing here.
     */
    public static ActionButton addButton(MainActivity activity, LinearLayout parent, String label, ButtonSize size, int style, Function0 onClick, int mask) {
        ActionButton button = new ActionButton(activity, label, size == null ? ButtonSize.NORMAL : size, ButtonStyle.values()[style], onClick);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (parent.getChildCount() > 0) {
            params.leftMargin = dp(activity, 12);
        }
        parent.addView(button, params);
        return button;
    }
    // ---- catalog grid

    /** The index of the focused grid card (row * 6 + column), or null when no card has focus. */
    public static Integer getSelectedIndex(MainActivity activity) {
        ArrayList rows = activity.gridRows;
        for (int r = 0; r < rows.size(); r++) {
            LayoutHolder holder = (LayoutHolder) rows.get(r);
            ArrayList cards = holder.items;
            for (int column = 0; column < cards.size(); column++) {
                if (((View) cards.get(column)).hasFocus()) {
                    return Integer.valueOf(holder.count * ShelfGrid.COLUMNS + column);
                }
            }
        }
        return null;
    }

    /** The number of grid rows ("pages") built so far. */
    public static int getPageCount(MainActivity activity) {
        return activity.gridRows.size();
    }

    /** The number of cards in the grid. */
    public static int itemCount(MainActivity activity) {
        int count = 0;
        ArrayList rows = activity.gridRows;
        for (int r = 0; r < rows.size(); r++) {
            count += ((LayoutHolder) rows.get(r)).items.size();
        }
        return count;
    }

    /** The card at index, or null when the grid has none there. */
    private static SeriesCardView cardAt(MainActivity activity, int index) {
        if (index < 0) {
            return null;
        }
        int row = index / ShelfGrid.COLUMNS;
        ArrayList rows = activity.gridRows;
        if (row >= rows.size()) {
            return null;
        }
        ArrayList cards = ((LayoutHolder) rows.get(row)).items;
        int column = index % ShelfGrid.COLUMNS;
        return column < cards.size() ? (SeriesCardView) cards.get(column) : null;
    }

    /** Focuses the card at index (key navigation; the caller has checked the range). */
    public static void selectItem(int index, MainActivity activity, boolean smooth) {
        SeriesCardView card = cardAt(activity, index);
        if (card != null) {
            scrollToPage(index / ShelfGrid.COLUMNS, activity, smooth);
            card.requestFocus();
        }
    }

    /** Focuses the card at index, clamped to the grid; nothing happens on an empty grid. */
    public static void focusItem(int index, MainActivity activity, boolean smooth) {
        int count = itemCount(activity);
        if (count == 0) {
            return;
        }
        selectItem(Math.max(0, Math.min(index, count - 1)), activity, smooth);
    }

    /**
     * Brings back a saved scroll position of the catalog (a value MainActivity.rememberPosition
     * keeps) and focuses the first card of the row shown there. Before the grid is laid out the
     * restore waits for one layout pass.
     */
    public static void focusPosition(Integer position, MainActivity activity, boolean smooth) {
        ScrollView scroll = activity.catalogScroll;
        if (position == null || scroll == null) {
            focusItem(0, activity, smooth);
            return;
        }
        if (!scroll.isLaidOut()) {
            scroll.post(() -> {
                if (activity.catalogScroll == scroll && scroll.isLaidOut()) {
                    focusPosition(position, activity, smooth);
                }
            });
            return;
        }
        int y = position.intValue();
        if (smooth) {
            scroll.smoothScrollTo(0, y);
        } else {
            scroll.scrollTo(0, y);
        }
        ArrayList rows = activity.gridRows;
        for (int r = 0; r < rows.size(); r++) {
            LayoutHolder holder = (LayoutHolder) rows.get(r);
            View row = holder.container;
            // The first row whose lower edge is below the restored top is the first one in view.
            if (rowTop(scroll, row) + row.getHeight() > y && !holder.items.isEmpty()) {
                ((View) holder.items.get(0)).requestFocus();
                return;
            }
        }
        focusItem(0, activity, smooth);
    }

    /**
     * Shows the row holding the card at index and focuses that card (index clamped to the grid),
     * e.g. the card of the series last opened.
     */
    public static void showPage(int index, MainActivity activity, boolean smooth) {
        focusItem(index, activity, smooth);
    }

    /** The top of row within the scroll view's content. */
    private static int rowTop(ScrollView scroll, View row) {
        Rect rect = new Rect();
        row.getDrawingRect(rect);
        scroll.offsetDescendantRectToMyCoords(row, rect);
        return rect.top;
    }

    /** Scrolls the catalog so that grid row `page` sits in the middle of the view. */
    public static void scrollToPage(int page, MainActivity activity, boolean smooth) {
        ScrollView scroll = activity.catalogScroll;
        ArrayList rows = activity.gridRows;
        if (scroll == null || page < 0 || page >= rows.size()) {
            return;
        }
        View row = ((LayoutHolder) rows.get(page)).container;
        if (row.getParent() == null || !row.isLaidOut()) {
            return;
        }
        int target = Math.max(0, rowTop(scroll, row) - (scroll.getHeight() - row.getHeight()) / 2);
        if (smooth && ButtonStyles.animationsEnabled) {
            scroll.smoothScrollTo(0, target);
        } else {
            scroll.scrollTo(0, target);
        }
    }

    /** Remembers the focused card as the catalog's focus; a user move also ends an auto-load run. */
    public static void markFocus(MainActivity activity) {
        Integer index = getSelectedIndex(activity);
        if (index != null) {
            activity.focusIndex = index.intValue();
            activity.autoLoadCount = 0;
        }
    }

    /** After a search result is built: focus the pending series' card, else the first card. */
    public static void focusPendingSeries(MainActivity activity) {
        String id = activity.pendingFocusId;
        activity.pendingFocusId = null;
        List items = activity.displayItems;
        int index = 0;
        if (id != null) {
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(((Series) items.get(i)).id)) {
                    index = i;
                    break;
                }
            }
        }
        focusItem(index, activity, false);
    }

    /** The views that focus moving down from the category chips should land on: the grid's cards. */
    public static List categoryViews(MainActivity activity) {
        ArrayList views = new ArrayList();
        ArrayList rows = activity.gridRows;
        for (int r = 0; r < rows.size(); r++) {
            views.addAll(((LayoutHolder) rows.get(r)).items);
        }
        if (views.isEmpty() && activity.moreButton != null) {
            views.add(activity.moreButton);
        }
        return views;
    }

    /** Filter options of two pages, current ones first, each option once. */
    public static List mergeOptions(List current, List received) {
        LinkedHashSet merged = new LinkedHashSet(current);
        merged.addAll(received);
        return new ArrayList(merged);
    }

    /**
     * Appends series to the current grid (ShelfGrid.appendItems: the last row is filled first).
     * focusKey, when given, is the title of the card to focus afterwards; "load:more" keeps focus
     * on the load-more button.
     */
    public static void appendItems(MainActivity activity, List items, String focusKey) {
        ShelfGrid grid = activity.shelfGrid;
        if (grid != null) {
            grid.appendItems(items, focusKey);
        }
    }

    /**
     * Rebinds every grid card in place after the local records changed (a favorite added or
     * removed, new episodes counted): the favorite mark follows the library; the texts, progress
     * and season tag the card shows stay.
     */
    public static void refreshCatalog(MainActivity activity) {
        if (!activity.getLibrary().isLoaded()) {
            return;
        }
        AccountSyncPlan plan = activity.getLibrary().state();
        ArrayList rows = activity.gridRows;
        for (int r = 0; r < rows.size(); r++) {
            ArrayList cards = ((LayoutHolder) rows.get(r)).items;
            for (int c = 0; c < cards.size(); c++) {
                SeriesCardView card = (SeriesCardView) cards.get(c);
                Series series = card.getSeries();
                if (series == null) {
                    continue;
                }
                // A hidden badge or season tag binds as "" / false again.
                String badge = card.badge.getVisibility() == View.VISIBLE ? card.badge.getText().toString() : "";
                Integer progress = card.progress >= 0 ? Integer.valueOf(card.progress) : null;
                card.bind(series, card.getStatus().getText().toString(), badge, progress, plan.favoriteIds.contains(series.id), card.seasonLabel.getVisibility() == View.VISIBLE);
            }
        }
        updateLoadingState(activity);
    }

    /**
     * True while fewer than two rows of cards lie below the focused card (or below the start of
     * the grid when nothing in it has focus): the grid still needs items.
     */
    public static boolean needsMoreItems(MainActivity activity) {
        Integer index = getSelectedIndex(activity);
        return itemCount(activity) - (index != null ? index.intValue() : 0) <= ShelfGrid.COLUMNS * 2;
    }

    /**
     * Loads the next catalog page in the background when the grid needs items. Unlike the user's
     * load-more (ShelfGrid.loadMore) it is not a "load more" for LoadMoreTask: focus stays where it
     * is and a failure shows no toast, only stops further prefetching until the user retries.
     */
    public static void prefetchMore(MainActivity activity) {
        if (activity.shelfGrid == null || !activity.hasMorePages || activity.isLoading || activity.isLoadingMore
                || activity.loadMoreFailed || !needsMoreItems(activity)) {
            return;
        }
        requestNextPage(activity);
        updateLoadingState(activity);
    }

    /**
     * Fetches page pageNumber + 1 of the tab shown (search text, category path or rank board) off
     * the main thread under a new request id; LoadMoreTask takes the result on the main thread.
     */
    public static void requestNextPage(MainActivity activity) {
        int page = activity.pageNumber + 1;
        int requestId = activity.loadRequestId + 1;
        activity.loadRequestId = requestId;
        activity.loadingPage = page;
        activity.isLoading = true;
        activity.isPageLoading = true;
        activity.workerPool.submit(new BoardFetchTask(activity, activity.catalogSort, activity.catalogQuery, activity.catalogFilter, page, activity.catalogTag, activity.rankList, requestId, SystemClock.elapsedRealtime()));
    }

    /** The user asked for more (DOWN past the last row): the grid's load-more, which also retries a failed page. */
    public static void loadNextPage(MainActivity activity) {
        activity.autoLoadCount = 0;
        ShelfGrid grid = activity.shelfGrid;
        if (grid != null) {
            grid.loadMore();
        }
    }

    /** Shows the paging state (loading, failed, more, end) on the grid's footer. */
    public static void updateLoadingState(MainActivity activity) {
        activity.catalogEnd = !activity.hasMorePages;
        ShelfGrid grid = activity.shelfGrid;
        if (grid != null) {
            grid.updateLoadingState();
        }
    }

    // ---- the catalog's top area and page layout

    /**
     * The full height of the catalog's top-area rows, measured afresh (cached heights are dropped
     * first, since this runs after the page was resized).
     */
    public static int measureTopArea(MainActivity activity) {
        activity.measuredHeights.clear();
        int height = 0;
        ArrayList rows = activity.topAreaRows;
        for (int i = 0; i < rows.size(); i++) {
            height += activity.measureRowHeight((View) rows.get(i));
        }
        return height;
    }

    /**
     * Shows (or hides) the top area at once, without animation. height is the area's height as
     * measureTopArea found it; the rows take their own registered heights, so it is not applied.
     */
    public static void setTopAreaVisibility(MainActivity activity, boolean visible, int height) {
        activity.setTopAreaCollapsed(!visible, false);
        if (visible) {
            // The rows may still have their old heights from before the resize.
            ArrayList rows = activity.topAreaRows;
            for (int i = 0; i < rows.size(); i++) {
                activity.applyCollapsed((View) rows.get(i), false);
            }
        }
    }

    /** Lays the catalog grid out again after its cards were resized. */
    public static void refreshPageLayout(MainActivity activity) {
        LinearLayout grid = activity.gridLayout;
        if (grid == null) {
            return;
        }
        ArrayList rows = activity.gridRows;
        for (int r = 0; r < rows.size(); r++) {
            ((LayoutHolder) rows.get(r)).container.requestLayout();
        }
        grid.requestLayout();
    }

    /**
     * Keeps the top bar's scroll state in step with the catalog scroll (called on every scroll
     * before the collapse rule runs): the offset and the time of the last scroll. anchor and mask
     * are the Kotlin default-argument form and change nothing.
     */
    public static void recordScroll(MainActivity activity, View anchor, int mask) {
        ScrollView scroll = activity.catalogScroll;
        if (scroll == null) {
            return;
        }
        activity.scrollOffset = scroll.getScrollY();
        activity.lastScrollTime = SystemClock.uptimeMillis();
    }
}
