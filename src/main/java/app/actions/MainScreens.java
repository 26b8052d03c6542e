package app.actions;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import app.account.AccountFavorite;
import app.account.AccountSyncPlan;
import app.account.BackupProgress;
import app.account.CacheFactory;
import app.account.CacheWriter;
import app.account.CardAction;
import app.account.CardMenuItem;
import app.account.CatalogPage;
import app.account.CategoryGroup;
import app.account.CategoryRegistry;
import app.account.CategoryTag;
import app.account.DanmakuMode;
import app.account.FavoriteUpdate;
import app.account.HomeColumn;
import app.account.PlaybackSpeeds;
import app.account.FrameMode;
import app.account.PlaylistState;
import app.account.AccountState;
import app.account.RankList;
import app.account.RecentSearch;
import app.account.ResultSlot;
import app.account.Series;
import app.account.SourceCatalog;
import app.catalog.CatalogUtil;
import app.choice.DanmakuView;
import app.dialog.ActionButton;
import app.dialog.ButtonSize;
import app.dialog.ButtonStyle;
import app.dialog.ButtonStyles;
import app.dialog.SectionHeaderView;
import app.dialog.SelectableChipView;
import app.dialog.SliderView;
import app.dialog.ThemeColors;
import app.feed.FeedPage;
import app.home.BoardLoader;
import app.home.BoardResultHandler;
import app.home.FocusRestoreTask;
import app.home.RelatedListView;
import app.home.Shelf;
import app.home.ShelfGrid;
import app.home.WatchEntry;
import app.screen.MainScreenUtils;
import app.series.SeriesViewsKt;
import app.store.AttachStateListener;
import app.store.ImageLoader;
import app.store.LocalStore;
import app.store.ViewRequest;
import app.tabs.CatalogTabs;
import app.util.ScreenUtils;

import com.welrevel.star.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * The screens of MainActivity that are built in code: the start (loading, local records, errors
 * with a retry), the catalog (top bar with its tabs, home shelves, search / category / rank grids,
 * library lists, settings) and the player screen (video, danmaku, HUD) with the start and end of
 * playback. Every member is static and takes the activity; several carry a Kotlin default mask
 * (bit n set: parameter n after the activity takes its default).
 *
 * The catalog's state lives in MainActivity: currentTab is the tab (0 home, 1 search,
 * 2 category, 3 rank, 4 settings, 5 "我的", the account), libraryGroup the library list open on
 * the home tab, items / pageNumber / hasMorePages / ranking the grid of a
 * search, category or rank tab, rankBoards the home rank boards. To show a tab: set its state and call buildTopBar; a
 * reload (buildTopBar(14, a, true)) also fetches its content.
 */
public final class MainScreens {
    /** Tab titles, in tab order. */
    private static final String[] TABS = {"首页", "搜索", "分类", "排行", "设置", "我的"};
    /** Cards per page of a library list (four grid rows). */
    private static final int LIBRARY_PAGE = 24;
    /** Cards per home shelf; the whole list is one "查看全部" away. */
    private static final int SHELF_LIMIT = 20;

    private MainScreens() {
    }

    // ---- colours

    /** color with its alpha replaced by round(alpha * 255), clamped to 0..255. */
    public static int withAlpha(float alpha, int color) {
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0f)));
        return (a << 24) | (color & 0xFFFFFF);
    }

    /** Per channel from + (to - from) * t, fully opaque. */
    public static int blendColors(float t, int from, int to) {
        int r = Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t);
        int g = Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t);
        int b = Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t);
        return Color.rgb(Math.max(0, Math.min(255, r)), Math.max(0, Math.min(255, g)), Math.max(0, Math.min(255, b)));
    }

    // ---- covers

    /** Loads url into view through the activity's ImageLoader (memory, disk, then network). */
    public static void loadCover(MainActivity activity, ImageView view, String url) {
        requestCover(activity, view, url, 1);
    }

    /** loadCover for the focused card: its request goes ahead of the others waiting. */
    public static void loadFocusedCover(MainActivity activity, ImageView view, String url) {
        requestCover(activity, view, url, 0);
    }

    /**
     * Binds view to url: a view already bound to the same url keeps its request (and moves up to
     * priority), another url replaces it. The request loads once the view is laid out and
     * attached, and is dropped when the view is detached. priority: lower loads first.
     */
    private static void requestCover(MainActivity activity, ImageView view, String url, int priority) {
        ImageLoader loader = activity.getArtwork();
        ViewRequest current = (ViewRequest) loader.viewTargets.get(view);
        if (url == null || StringsKt.isBlank(url)) {
            if (current != null) {
                loader.clearTarget(current);
            }
            view.setImageDrawable(null);
            return;
        }
        if (current != null && current.generation == loader.generation && url.equals(current.url)) {
            if (priority < current.priority) {
                current.priority = priority;
            }
            loader.loadInto(current);
            return;
        }
        if (current != null) {
            loader.clearTarget(current);
        }
        view.setImageDrawable(null);
        ViewRequest request = new ViewRequest(view, loader.generation, url, priority);
        // Before layout the view has no size and loadInto waits; the first layout (or a resize)
        // asks again.
        request.layoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                loader.loadInto(request);
            }
        };
        request.attachListener = new AttachStateListener(loader, request);
        view.addOnLayoutChangeListener(request.layoutListener);
        view.addOnAttachStateChangeListener(request.attachListener);
        loader.viewTargets.put(view, request);
        loader.loadInto(request);
    }

    /**
     * Empties the screen. A toast that is showing stays, above whatever is built next (it goes
     * away on its own).
     */
    private static FrameLayout clearRoot(MainActivity activity) {
        FrameLayout root = activity.getRoot();
        View toast = activity.tvTools != null ? activity.tvTools.overlayView : null;
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            if (root.getChildAt(i) != toast) {
                root.removeViewAt(i);
            }
        }
        if (toast != null && toast.getParent() == root) {
            root.post(toast::bringToFront);
        }
        return root;
    }

    /** The (ImageView, url) function the cards take. */
    private static Function2 coverLoader(MainActivity activity) {
        return new CoverLoadAction(2, activity, MainScreens.class, "loadCover", "loadCover(Lcom/welrevel/star/MainActivity;Landroid/widget/ImageView;Ljava/lang/String;)V", 1, 0, 0);
    }

    // ---- pages, loading rows and errors

    /**
     * Replaces the screen with an empty scrolling page and returns its column; title, if not
     * blank, heads it.
     */
    public static LinearLayout createPageLayout(MainActivity activity, String title) {
        resetOverlays(activity);
        FrameLayout root = clearRoot(activity);
        ScrollView scroll = new ScrollView(activity);
        CatalogUtil.styleScrollView(scroll);
        scroll.setFillViewport(true);
        LinearLayout page = CatalogUtil.verticalLayout(activity);
        int pad = CatalogUtil.pagePadding(activity);
        page.setPadding(pad, CatalogUtil.dp(activity, 36), pad, CatalogUtil.dp(activity, 36));
        page.setClipChildren(false);
        page.setClipToPadding(false);
        if (title != null && !StringsKt.isBlank(title)) {
            TextView heading = CatalogUtil.textView(activity, title, 30.0f, ButtonStyles.primaryTextColor(), true);
            heading.setPadding(0, 0, 0, CatalogUtil.dp(activity, 18));
            page.addView(heading, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        scroll.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        root.addView(scroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return page;
    }

    /** Adds a loading row (tagged "loading") with text to page. */
    public static void addMessageRow(MainActivity activity, LinearLayout page, String text) {
        LinearLayout row = CatalogUtil.horizontalLayout(activity);
        row.setTag("loading");
        row.setPadding(0, CatalogUtil.dp(activity, 24), 0, CatalogUtil.dp(activity, 24));
        android.widget.ProgressBar spinner = new android.widget.ProgressBar(activity);
        spinner.setIndeterminate(true);
        int size = CatalogUtil.dp(activity, 28);
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(size, size);
        spinnerParams.rightMargin = CatalogUtil.dp(activity, 16);
        row.addView(spinner, spinnerParams);
        row.addView(CatalogUtil.textView(activity, text, 18.0f, ButtonStyles.secondaryTextColor()), CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        page.addView(row, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces page's loading row with the error: what failed, why, and a 重试 button that runs
     * retry. Returns the button (focused), so callers can link focus to it.
     */
    public static View showError(MainActivity activity, LinearLayout page, Throwable error, Function0 retry) {
        View loading = page.findViewWithTag("loading");
        if (loading != null && loading.getParent() instanceof ViewGroup) {
            ((ViewGroup) loading.getParent()).removeView(loading);
        }
        LinearLayout box = CatalogUtil.verticalLayout(activity);
        box.setTag("error");
        box.setPadding(0, CatalogUtil.dp(activity, 24), 0, CatalogUtil.dp(activity, 24));
        box.addView(CatalogUtil.textView(activity, "加载失败", 22.0f, ButtonStyles.primaryTextColor(), true), CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView reason = CatalogUtil.textView(activity, describe(error), 16.0f, ButtonStyles.secondaryTextColor());
        reason.setPadding(0, CatalogUtil.dp(activity, 8), 0, CatalogUtil.dp(activity, 18));
        box.addView(reason, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = CatalogUtil.horizontalLayout(activity);
        ActionButton retryButton = CatalogUtil.addButton(activity, buttons, "重试", null, 0, retry, 0);
        box.addView(buttons, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        page.addView(box, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        retryButton.requestFocus();
        return retryButton;
    }

    /** The same as showError. */
    public static View addErrorRow(MainActivity activity, LinearLayout page, Throwable error, Function0 retry) {
        return showError(activity, page, error, retry);
    }

    /** The same as showError (a detail page whose playlist failed). */
    public static View showLoadError(MainActivity activity, LinearLayout page, Throwable error, Function0 retry) {
        return showError(activity, page, error, retry);
    }

    /** The message of an error, or a plain one when it has none. */
    private static String describe(Throwable error) {
        String message = error != null ? error.getMessage() : null;
        if (message != null && !StringsKt.isBlank(message)) {
            return message;
        }
        if (error instanceof IOException) {
            return "网络连接失败，请检查网络后重试";
        }
        return error != null ? error.getClass().getSimpleName() : "未知错误";
    }

    // ---- the start, background jobs and teardown

    /**
     * Reads the local records. When they are in: the load error is cleared, the content client
     * gets the signed-in session and the device parameters back, the account lists and the
     * cached home boards are taken over, and MainCallable 13 restores the token and shows the
     * catalog. A failure goes to MainConsumer 6 (error with 重试, which comes back here).
     */
    public static void loadLocalData(MainActivity activity) {
        activity.getLibrary().load(() -> {
            if (activity.isDestroyed()) {
                return Unit.INSTANCE;
            }
            LocalStore library = activity.getLibrary();
            activity.loadError = null;
            activity.accountState = library.account != null ? library.account.state : null;
            if (activity.rankBoards.isEmpty()) {
                activity.rankBoards = new LinkedHashMap(library.pages);
            }
            MainScreenUtils.applyAccountSession(activity);
            return new MainCallable(activity, 13).invoke();
        }, new MainConsumer(activity, 6));
    }

    /** The same as loadLocalData (MainCallable 12, the retry). */
    public static void reloadLocalData(MainActivity activity) {
        loadLocalData(activity);
    }

    /**
     * Runs job on the worker pool; its result goes to onSuccess, or its exception to onError, on
     * the main thread, unless the activity was destroyed or stopped (destroyGeneration) since.
     */
    public static Future runAsync(MainActivity activity, Function0 job, Function1 onSuccess, Function1 onError) {
        return submit(activity, activity.workerPool, job, onSuccess, onError);
    }

    private static Future submit(MainActivity activity, ExecutorService executor, Function0 job, Function1 onSuccess, Function1 onError) {
        return executor.submit(new BackgroundTask(new CacheFactory(), job, activity, activity.destroyGeneration, onSuccess, onError));
    }

    /** Stops the catalog loads that are running; their results are not waited for. */
    public static void cancelLoads(MainActivity activity) {
        Future[] running = {activity.catalogTask, activity.searchFuture, activity.rankingTask, activity.playerTask};
        for (Future future : running) {
            if (future != null) {
                future.cancel(true);
            }
        }
        activity.catalogTask = null;
        activity.searchFuture = null;
        activity.rankingTask = null;
        activity.playerTask = null;
        activity.catalogLoading = false;
        activity.searchLoading = false;
        activity.isLoading = false;
        activity.isPageLoading = false;
        activity.isLoadingMore = false;
        // Late pages and suggestions see a newer id and are dropped.
        activity.loadRequestId++;
        activity.requestCounter.incrementAndGet();
        activity.mainHandler.removeCallbacks(activity.refreshTask);
        // A grid whose first page was cut off loads again when it is shown.
        if (activity.items.isEmpty() && activity.hasMorePages) {
            FeedPage feed = CatalogTabs.feedFor(activity);
            if (feed != null) {
                CatalogTabs.setFeed(activity, null);
            }
        }
    }

    /** Drops every view of the screens and what refers to them (the activity is going away). */
    public static void releaseViews(MainActivity activity) {
        resetOverlays(activity);
        if (activity.root != null) {
            activity.root.removeAllViews();
        }
        activity.playerView = null;
        activity.danmakuView = null;
        activity.dimOverlay = null;
        activity.playbackTopBar = null;
    }

    // ---- leaving a screen

    /** Ends playback when a player is open (progress saved, player released). */
    public static void stopPlayback(MainActivity activity) {
        if (activity.playerController != null || activity.playerView != null || activity.playbackStarted) {
            leavePlayer(activity);
            SeriesViewsKt.releasePlayer(activity);
            activity.playbackStarted = false;
        }
        SeriesViewsKt.setKeepAwake(activity, false);
    }

    /**
     * Puts the keyboard away and forgets the catalog's views and top-area rows, so tasks posted
     * for the old screen find nothing to act on. A grid's scroll offset is remembered first.
     */
    public static void resetOverlays(MainActivity activity) {
        ScrollView scroll = activity.catalogScroll;
        int tab = activity.currentTab;
        if (scroll != null && tab >= 1 && tab <= 3 && activity.libraryGroup == null && Intrinsics.areEqual(activity.currentScreen, "catalog")) {
            String key = CatalogTabs.feedKey(activity);
            if (key != null) {
                activity.rememberPosition(scroll.getScrollY(), key);
            }
        }
        if (ScreenUtils.isKeyboardVisible(activity)) {
            ScreenUtils.hideKeyboard(activity);
        }
        activity.catalogScroll = null;
        activity.catalogList = null;
        activity.homeShelves = null;
        activity.shelfGrid = null;
        activity.contentLayout = null;
        activity.gridLayout = null;
        activity.moreButton = null;
        activity.searchInput = null;
        activity.searchButton = null;
        activity.emptyText = null;
        activity.statusText = null;
        activity.subtitleText = null;
        activity.titleText = null;
        activity.categoryScroll = null;
        activity.categoryText = null;
        activity.tabRow = null;
        activity.tabScroll = null;
        activity.historyManage = null;
        activity.gridRows.clear();
        activity.tabButtons.clear();
        activity.historyEntries.clear();
        activity.categoryViews.clear();
        activity.themeButtons.clear();
        activity.accountViews.clear();
        activity.displayItems = CollectionsKt.emptyList();
        for (Object animator : new ArrayList<Object>(activity.heightAnimators.values())) {
            ((android.animation.ValueAnimator) animator).cancel();
        }
        activity.heightAnimators.clear();
        activity.topAreaRows.clear();
        activity.layoutHeights.clear();
        activity.measuredHeights.clear();
        activity.topAreaCollapsed = false;
        activity.topAreaLockedUntil = 0L;
    }

    // ---- the catalog

    /**
     * Shows the catalog for the current tab. reload (bit 0 of mask clear) fetches the tab's
     * content again: the home rank boards, or the first page of the search / category / rank
     * grid. Without it the content shown is what the activity holds.
     */
    public static void buildTopBar(int mask, MainActivity activity, boolean reload) {
        if ((mask & 1) != 0) {
            reload = false;
        }
        activity.firstResume = false;
        if (activity.isDestroyed() || !activity.getLibrary().isLoaded()) {
            return;
        }
        int tab = activity.currentTab;
        Integer shown = activity.tabRow != null && Intrinsics.areEqual(activity.currentScreen, "catalog") ? (Integer) activity.tabRow.getTag() : null;
        // A tab change drops what the old tab was still loading, so it cannot land in this one.
        if (shown != null && shown.intValue() != tab) {
            activity.destroyGeneration++;
            cancelLoads(activity);
        }
        ArrayList focusPath = topAreaFocus(activity);
        stopPlayback(activity);
        resetOverlays(activity);
        activity.currentScreen = "catalog";
        if (tab == 0 && activity.libraryGroup == null) {
            activity.pageNumber = 1;
        }
        if (tab == 3 && activity.rankList == null) {
            activity.rankList = RankList.HOT;
        }
        FrameLayout root = clearRoot(activity);
        LinearLayout page = CatalogUtil.verticalLayout(activity);
        int pad = CatalogUtil.pagePadding(activity);
        page.setPadding(pad, CatalogUtil.dp(activity, 24), pad, 0);
        page.setClipChildren(false);
        page.setClipToPadding(false);
        root.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        activity.catalogList = page;
        buildTopArea(activity, page);
        LinearLayout content = CatalogUtil.verticalLayout(activity);
        content.setClipChildren(false);
        content.setClipToPadding(false);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        contentParams.weight = 1.0f;
        page.addView(content, contentParams);
        activity.contentLayout = content;
        // The tab this screen shows, for the tab-change check above.
        activity.tabRow.setTag(Integer.valueOf(tab));
        buildContent(activity, content, false, null, false, 124);
        if (reload) {
            loadTab(activity);
        }
        // Focus that was in the top area goes back to the view in the same place (the chip just
        // picked, say).
        if (focusPath != null) {
            restoreTopAreaFocus(activity, focusPath);
        }
        // The home shelves bring focus back to their card themselves; elsewhere, with nothing
        // focused once the content is up, the lowest row of the top area takes it.
        root.post(() -> {
            RelatedListView shelves = activity.homeShelves;
            if (shelves != null && !shelves.itemMap.isEmpty()) {
                return;
            }
            if (activity.contentLayout == content && activity.getRoot().findFocus() == null) {
                View entry = MainScreenUtils.getDefaultFocusView(activity);
                if (entry != null) {
                    entry.requestFocus();
                }
            }
        });
    }

    /**
     * Where focus is in the top area: the row's index, then the child index at each level down to
     * the focused view. Null when focus is elsewhere or the catalog is not shown.
     */
    private static ArrayList topAreaFocus(MainActivity activity) {
        if (!Intrinsics.areEqual(activity.currentScreen, "catalog") || activity.root == null) {
            return null;
        }
        View focused = activity.root.findFocus();
        if (focused == null) {
            return null;
        }
        ArrayList rows = activity.topAreaRows;
        for (int i = 0; i < rows.size(); i++) {
            View row = (View) rows.get(i);
            ArrayList path = new ArrayList();
            View view = focused;
            while (view != null && view != row) {
                android.view.ViewParent parent = view.getParent();
                if (!(parent instanceof ViewGroup)) {
                    view = null;
                    break;
                }
                path.add(0, Integer.valueOf(((ViewGroup) parent).indexOfChild(view)));
                view = (View) parent;
            }
            if (view == row) {
                path.add(0, Integer.valueOf(i));
                return path;
            }
        }
        return null;
    }

    private static void restoreTopAreaFocus(MainActivity activity, ArrayList path) {
        int index = ((Integer) path.get(0)).intValue();
        if (index >= activity.topAreaRows.size()) {
            return;
        }
        View view = (View) activity.topAreaRows.get(index);
        for (int i = 1; i < path.size() && view != null; i++) {
            int child = ((Integer) path.get(i)).intValue();
            view = view instanceof ViewGroup && child < ((ViewGroup) view).getChildCount() ? ((ViewGroup) view).getChildAt(child) : null;
        }
        if (view != null && view.isFocusable()) {
            view.requestFocus();
        }
    }

    /** The same as buildTopBar. */
    public static void refresh(int mask, MainActivity activity, boolean reload) {
        buildTopBar(mask, activity, reload);
    }

    /** The same as buildTopBar. */
    public static void buildTopBar$default(int mask, MainActivity activity, boolean reload) {
        buildTopBar(mask, activity, reload);
    }

    /** The same as buildTopBar. */
    public static void refreshCatalog(int mask, MainActivity activity, boolean reload) {
        buildTopBar(mask, activity, reload);
    }

    /**
     * The top area: a title row, the tab row and the current tab's own rows (search box, category
     * chips, rank boards, library list header). Every row collapses when the content scrolls.
     */
    private static void buildTopArea(MainActivity activity, LinearLayout page) {
        int tab = activity.currentTab;
        ArrayList rows = new ArrayList();
        // Title row: the tab (or library list) and the favourites' new-episode line.
        LinearLayout header = CatalogUtil.horizontalLayout(activity);
        header.setPadding(0, 0, 0, CatalogUtil.dp(activity, 12));
        String title = tab < TABS.length ? TABS[tab] : TABS[0];
        if (tab == 0 && activity.libraryGroup != null) {
            title = StringsKt.isBlank(activity.filterLabel) ? libraryTitle(activity.libraryGroup) : activity.filterLabel;
        }
        TextView titleView = CatalogUtil.textView(activity, title, 30.0f, ButtonStyles.primaryTextColor(), true);
        header.addView(titleView, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.titleText = titleView;
        TextView subtitle = CatalogUtil.textView(activity, favoriteLine(activity), 16.0f, ButtonStyles.theme.accentColor);
        subtitle.setPadding(CatalogUtil.dp(activity, 20), 0, 0, 0);
        header.addView(subtitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        activity.subtitleText = subtitle;
        page.addView(header, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rows.add(header);
        // Tab row.
        HorizontalScrollView tabScroll = new HorizontalScrollView(activity);
        tabScroll.setHorizontalScrollBarEnabled(false);
        tabScroll.setFocusable(false);
        tabScroll.setClipChildren(false);
        tabScroll.setClipToPadding(false);
        LinearLayout tabRow = CatalogUtil.horizontalLayout(activity);
        tabRow.setClipChildren(false);
        tabRow.setClipToPadding(false);
        tabRow.setPadding(0, CatalogUtil.dp(activity, 4), 0, CatalogUtil.dp(activity, 12));
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            SelectableChipView chip = new SelectableChipView(activity, TABS[i], i == tab, ButtonSize.COMPACT, () -> {
                CatalogTabs.selectTab(activity, index);
                return Unit.INSTANCE;
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                params.leftMargin = CatalogUtil.dp(activity, 12);
            }
            tabRow.addView(chip, params);
            activity.tabButtons.add(chip);
        }
        tabScroll.addView(tabRow);
        page.addView(tabScroll, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rows.add(tabScroll);
        activity.tabRow = tabRow;
        activity.tabScroll = tabScroll;
        // The tab's own rows.
        switch (tab) {
            case 1:
                buildSearchRows(activity, page, rows);
                break;
            case 2:
                buildCategoryRows(activity, page, rows);
                break;
            case 3:
                buildRankRows(activity, page, rows);
                break;
            case 0:
                if (activity.libraryGroup != null) {
                    buildLibraryRows(activity, page, rows);
                }
                break;
            case 5:
                buildAccountRows(activity, page, rows);
                break;
            default:
                break;
        }
        // Status line of the grid tabs (BoardResultHandler and ErrorHandler write into it).
        if (tab >= 1 && tab <= 3) {
            TextView status = CatalogUtil.textView(activity, statusLine(activity), 16.0f, ButtonStyles.secondaryTextColor());
            status.setPadding(0, 0, 0, CatalogUtil.dp(activity, 8));
            page.addView(status, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            rows.add(status);
            activity.statusText = status;
        }
        for (Object row : rows) {
            activity.registerTopAreaRow((View) row);
        }
        // Up from the content goes to the row just above it.
        if (activity.historyEntries.isEmpty()) {
            activity.historyEntries.add(activity.tabButtons.get(Math.min(tab, activity.tabButtons.size() - 1)));
        }
    }

    /** The search box with its buttons, then a row for suggestion chips. */
    private static void buildSearchRows(MainActivity activity, LinearLayout page, ArrayList rows) {
        LinearLayout row = CatalogUtil.horizontalLayout(activity);
        row.setClipChildren(false);
        row.setClipToPadding(false);
        row.setPadding(0, 0, 0, CatalogUtil.dp(activity, 12));
        EditText input = MainScreenUtils.createSearchEditText(activity, "搜索", "输入剧名搜索", 40);
        input.setText(activity.searchQuery);
        input.setSelection(input.getText().length());
        input.setOnEditorActionListener(new SearchSubmitListener(input, activity));
        input.addTextChangedListener(new SearchTextWatcher(activity));
        row.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        activity.setSearchInput(input);
        ActionButton search = CatalogUtil.addButton(activity, row, "搜索", ButtonSize.COMPACT, 0, new SearchClearAction(input, activity), 0);
        activity.setSearchButton(search);
        if (!activity.getLibrary().state().searches.isEmpty()) {
            CatalogUtil.addButton(activity, row, "清空搜索历史", ButtonSize.COMPACT, 1, new SearchClearAction(activity, input), 0);
        }
        page.addView(row, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rows.add(row);
        activity.historyEntries.add(input);
        // The chips under the box: recent searches and hot words while it is empty, suggestions
        // while typing (MainScreenUtils fills the row tagged "search-chips").
        HorizontalScrollView chipScroll = new HorizontalScrollView(activity);
        chipScroll.setTag(MainScreenUtils.SEARCH_CHIPS);
        chipScroll.setHorizontalScrollBarEnabled(false);
        chipScroll.setFocusable(false);
        chipScroll.setClipChildren(false);
        chipScroll.setClipToPadding(false);
        LinearLayout chips = CatalogUtil.horizontalLayout(activity);
        chips.setClipChildren(false);
        chips.setClipToPadding(false);
        chips.setPadding(0, 0, 0, CatalogUtil.dp(activity, 12));
        chipScroll.addView(chips);
        page.addView(chipScroll, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rows.add(chipScroll);
        if (StringsKt.isBlank(activity.searchQuery)) {
            activity.workerPool.submit(new ShelfLoadRunnable(activity, activity.requestCounter.incrementAndGet()));
        }
    }

    /** The category groups (漫剧 / 真人 / AI剧), then the tags of the current group. */
    private static void buildCategoryRows(MainActivity activity, LinearLayout page, ArrayList rows) {
        CategoryGroup current = CategoryRegistry.findGroupByPath(activity.categoryKey);
        LinearLayout groups = CatalogUtil.horizontalLayout(activity);
        groups.setClipChildren(false);
        groups.setClipToPadding(false);
        groups.setPadding(0, 0, 0, CatalogUtil.dp(activity, 10));
        for (Object item : CategoryRegistry.GROUPS) {
            CategoryGroup group = (CategoryGroup) item;
            SelectableChipView chip = addChip(activity, groups, group.label, group == current, new ActionRunner(activity, group, 10));
            activity.categoryViews.put(group, chip);
        }
        page.addView(groups, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rows.add(groups);
        HorizontalScrollView tagScroll = new HorizontalScrollView(activity);
        tagScroll.setHorizontalScrollBarEnabled(false);
        tagScroll.setFocusable(false);
        tagScroll.setClipChildren(false);
        tagScroll.setClipToPadding(false);
        LinearLayout tags = CatalogUtil.horizontalLayout(activity);
        tags.setClipChildren(false);
        tags.setClipToPadding(false);
        tags.setPadding(0, 0, 0, CatalogUtil.dp(activity, 12));
        ArrayList tagViews = new ArrayList();
        if (current != null) {
            for (Object item : current.tags) {
                CategoryTag tag = (CategoryTag) item;
                tagViews.add(addChip(activity, tags, tag.label, Intrinsics.areEqual(tag.path, activity.categoryKey), new ActionRunner(activity, tag, 11)));
            }
        }
        tagScroll.addView(tags);
        page.addView(tagScroll, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rows.add(tagScroll);
        activity.categoryScroll = tagScroll;
        // Once the grid is there, down from a tag goes to its first card.
        tagScroll.post(new BackgroundTask2(activity, tagScroll, tagViews, 2));
        View first = (View) CollectionsKt.firstOrNull(tagViews);
        if (first != null) {
            activity.historyEntries.add(first);
        }
    }

    /**
     * The "我的" tab: who is signed in (or how to sign in), then one chip per account list
     * (LibrarySections: 历史 / 收藏 / 点赞 / 预约; ActionRunner 12 picks one).
     */
    private static void buildAccountRows(MainActivity activity, LinearLayout page, ArrayList rows) {
        boolean signedIn = activity.client.isLoggedIn();
        AccountState account = activity.accountState;
        LinearLayout head = CatalogUtil.horizontalLayout(activity);
        head.setClipChildren(false);
        head.setClipToPadding(false);
        head.setPadding(0, 0, 0, CatalogUtil.dp(activity, 12));
        String who;
        if (!signedIn) {
            who = "未登录 · 登录或导入账号后，这里显示账号里的历史、收藏、点赞和预约";
        } else if (account != null && account.profile != null) {
            String name = account.profile.nickname;
            who = (name == null || StringsKt.isBlank(name) ? "已登录" : name)
                    + (account.profile.displayId == null || StringsKt.isBlank(account.profile.displayId) ? "" : " · " + account.profile.displayId);
        } else {
            who = "已登录 · 正在读取账号信息…";
        }
        TextView name = CatalogUtil.textView(activity, who, 18.0f, ButtonStyles.primaryTextColor(), signedIn);
        head.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        ArrayList buttons = new ArrayList();
        if (signedIn) {
            buttons.add(CatalogUtil.addButton(activity, head, "刷新账号", ButtonSize.COMPACT, 1, new MainCallable(activity, 27), 0));
            buttons.add(settingsButton(activity, head, "退出登录", 2));
        } else {
            buttons.add(settingsButton(activity, head, "手机号登录", 0));
            buttons.add(settingsButton(activity, head, "导入账号参数", 1));
        }
        page.addView(head, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rows.add(head);
        activity.setProfileHeadRow(head);
        activity.historyEntries.add(buttons.get(0));
        if (!signedIn) {
            return;
        }
        LinearLayout sections = CatalogUtil.horizontalLayout(activity);
        sections.setClipChildren(false);
        sections.setClipToPadding(false);
        sections.setPadding(0, 0, 0, CatalogUtil.dp(activity, 12));
        if (activity.selectedAccount == null) {
            activity.selectedAccount = "history";
        }
        for (Object item : LibrarySections.SECTIONS) {
            kotlin.Pair section = (kotlin.Pair) item;
            String key = (String) section.getFirst();
            SelectableChipView chip = addChip(activity, sections, (String) section.getSecond(), key.equals(activity.selectedAccount), new ActionRunner(activity, section, 12));
            activity.accountViews.put(key, chip);
        }
        page.addView(sections, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rows.add(sections);
        activity.historyEntries.add(0, activity.accountViews.get(activity.selectedAccount));
    }

    /** The series of the account list picked on the "我的" tab. */
    private static List accountItems(MainActivity activity) {
        AccountState account = activity.accountState;
        ArrayList series = new ArrayList();
        if (account == null) {
            return series;
        }
        String key = activity.selectedAccount;
        List source = Intrinsics.areEqual(key, "favorites") ? account.favorites : Intrinsics.areEqual(key, "likes") ? account.likes
                : Intrinsics.areEqual(key, "reserves") ? account.reserves : account.history;
        if (source == null) {
            return series;
        }
        for (Object item : source) {
            if (item instanceof AccountFavorite) {
                series.add(((AccountFavorite) item).series);
            } else if (item instanceof app.account.AccountHistory) {
                series.add(((app.account.AccountHistory) item).series);
            } else if (item instanceof app.account.AccountLike) {
                series.add(((app.account.AccountLike) item).series);
            } else if (item instanceof app.account.AccountReserve) {
                series.add(((app.account.AccountReserve) item).series);
            }
        }
        return series;
    }

    /** The "我的" tab's content: the picked account list as a grid (the account is read if needed). */
    private static void buildAccountList(MainActivity activity, LinearLayout container) {
        if (!activity.client.isLoggedIn()) {
            return;
        }
        if (activity.accountState == null) {
            // A failed read shows its error; 重试 reads again and rebuilds (MainCallable's last kind).
            Throwable failed = activity.pendingError;
            if (failed != null) {
                showError(activity, container, failed, new MainCallable(activity, 29));
                return;
            }
            addMessageRow(activity, container, "正在读取账号信息…");
            MainScreenUtils.refreshAccountIfNeeded(activity, false);
            return;
        }
        List items = accountItems(activity);
        if (items.isEmpty()) {
            showEmpty(activity, container, "这里还没有剧集");
            return;
        }
        boolean more = activity.hasMorePages;
        activity.hasMorePages = false;
        addGrid(activity, container, items);
        activity.hasMorePages = more;
        postFocusRestore(activity, false);
    }

    /** One chip per rank board. */
    private static void buildRankRows(MainActivity activity, LinearLayout page, ArrayList rows) {
        LinearLayout boards = CatalogUtil.horizontalLayout(activity);
        boards.setClipChildren(false);
        boards.setClipToPadding(false);
        boards.setPadding(0, 0, 0, CatalogUtil.dp(activity, 12));
        View selected = null;
        for (Object item : RankList.entries) {
            RankList board = (RankList) item;
            SelectableChipView chip = addChip(activity, boards, board.title, board == activity.rankList, new PlayAction(activity, board, 2));
            if (board == activity.rankList) {
                selected = chip;
            }
        }
        page.addView(boards, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rows.add(boards);
        if (selected != null) {
            activity.historyEntries.add(selected);
        }
    }

    /** The library list's header: back, paging and, for the history, manage and clear. */
    private static void buildLibraryRows(MainActivity activity, LinearLayout page, ArrayList rows) {
        LinearLayout row = CatalogUtil.horizontalLayout(activity);
        row.setClipChildren(false);
        row.setClipToPadding(false);
        row.setPadding(0, 0, 0, CatalogUtil.dp(activity, 12));
        ActionButton back = CatalogUtil.addButton(activity, row, "返回首页", ButtonSize.COMPACT, 1, () -> {
            activity.handleBack();
            return Unit.INSTANCE;
        }, 0);
        activity.historyEntries.add(back);
        int total = libraryItems(activity).size();
        int pages = Math.max(1, (total + LIBRARY_PAGE - 1) / LIBRARY_PAGE);
        if (pages > 1) {
            CatalogUtil.addButton(activity, row, "上一页", ButtonSize.COMPACT, 1, new MainActivityAction(activity, 3), 0).setEnabled(activity.pageNumber > 1);
            CatalogUtil.addButton(activity, row, "下一页", ButtonSize.COMPACT, 1, new MainActivityAction(activity, 4), 0).setEnabled(activity.pageNumber < pages);
        }
        if (Intrinsics.areEqual(activity.libraryGroup, "history") && total > 0) {
            ActionButton manage = CatalogUtil.addButton(activity, row, "管理记录", ButtonSize.COMPACT, 1, new MainActivityAction(activity, 10), 0);
            activity.setHistoryManage(manage);
            CatalogUtil.addButton(activity, row, "清空记录", ButtonSize.COMPACT, 1, new MainActivityAction(activity, 5), 0);
        }
        TextView count = CatalogUtil.textView(activity, total == 0 ? "" : "共 " + total + " 部 · 第 " + activity.pageNumber + " / " + pages + " 页", 16.0f, ButtonStyles.secondaryTextColor());
        count.setPadding(CatalogUtil.dp(activity, 16), 0, 0, 0);
        row.addView(count, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        page.addView(row, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rows.add(row);
    }

    private static SelectableChipView addChip(MainActivity activity, LinearLayout row, String label, boolean active, Function0 onClick) {
        SelectableChipView chip = new SelectableChipView(activity, label, active, ButtonSize.COMPACT, onClick);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (row.getChildCount() > 0) {
            params.leftMargin = CatalogUtil.dp(activity, 10);
        }
        row.addView(chip, params);
        return chip;
    }

    /** The title of a library list (history, favorites, later) or of a source's path. */
    public static String libraryTitle(String path) {
        switch (path) {
            case "history":
                return "观看历史";
            case "favorites":
                return "我的收藏";
            case "later":
                return "稍后再看";
            default:
                return SourceCatalog.labelFor(path);
        }
    }

    /** The favourites' new-episode line, e.g. "收藏有 2 部更新". */
    private static String favoriteLine(MainActivity activity) {
        int updates = activity.getLibrary().state().updatedFavoriteCount;
        return updates > 0 ? "收藏有 " + updates + " 部更新" : "";
    }

    /** What a grid tab shows before its first page arrives. */
    private static String statusLine(MainActivity activity) {
        switch (activity.currentTab) {
            case 1:
                return StringsKt.isBlank(activity.searchQuery) ? "输入剧名，或从热门搜索里挑一个" : "“" + StringsKt.trim(activity.searchQuery).toString() + "” 的搜索结果";
            case 2:
                return CategoryRegistry.resolvePathLabel(activity.categoryKey);
            default:
                RankList board = activity.rankList;
                return board != null ? board.title : "";
        }
    }

    /**
     * Builds the current tab's content into container (the activity's contentLayout; any other
     * container is a stale one and is left alone). restoreFocus: a top-area entry had focus and
     * gets it back. focusKey (default null, bits 2-5): the title of the card to focus.
     * focusPending (default false, bit 6): the caller focuses a pending series itself.
     */
    public static void buildContent(MainActivity activity, LinearLayout container, boolean restoreFocus, String focusKey, boolean focusPending, int mask) {
        if ((mask & 4) != 0) {
            focusKey = null;
        }
        if ((mask & 64) != 0) {
            focusPending = false;
        }
        if (container != activity.contentLayout || activity.isDestroyed()) {
            return;
        }
        container.removeAllViews();
        activity.homeShelves = null;
        activity.shelfGrid = null;
        activity.gridLayout = null;
        activity.moreButton = null;
        activity.emptyText = null;
        activity.gridRows.clear();
        activity.displayItems = CollectionsKt.emptyList();
        int tab = activity.currentTab;
        if (tab == 0 && activity.libraryGroup == null) {
            buildHome(activity, container);
        } else if (tab == 0) {
            buildLibraryList(activity, container);
        } else if (tab >= 1 && tab <= 3) {
            buildGrid(activity, container, focusKey, focusPending);
        } else if (tab == 5) {
            buildAccountList(activity, container);
        } else {
            buildSettings(activity, container);
        }
        if (restoreFocus) {
            View entry = (View) CollectionsKt.firstOrNull(activity.historyEntries);
            if (entry != null) {
                entry.requestFocus();
            }
        }
    }

    /** The home shelves, with a loading line while the rank boards are on their way. */
    private static void buildHome(MainActivity activity, LinearLayout container) {
        if (activity.rankBoards.isEmpty() && activity.catalogLoading) {
            addMessageRow(activity, container, "正在加载热门榜单…");
        }
        View anchor = (View) CollectionsKt.getOrNull(activity.tabButtons, 0);
        RelatedListView list = new RelatedListView(activity, anchor, CatalogUtil.pagePadding(activity), coverLoader(activity), new DataMergeAction(activity, 3), new DataMergeAction(activity, 0), new MainConsumer(activity, 3));
        list.scrollCallback = new MainConsumer(activity, 4);
        list.settledCallback = new MainConsumer(activity, 5);
        list.canHandleUp = new MainCallable(activity, 6);
        if (activity.lastSelection != null) {
            list.focusKey = activity.lastSelection;
        }
        container.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        activity.homeShelves = list;
        activity.catalogScroll = list.content;
        List shelves = buildSections(activity);
        activity.pageSize = activity.getLibrary().state().updatedFavoriteCount;
        RelatedListView.rebuild(list, shelves);
    }

    /**
     * The home shelves: history, favourites and watch-later from the local records, then one
     * shelf per rank board held in rankBoards (hidden series left out). Each offers its whole
     * list through "查看全部": the library lists (MainCallable 5 / 8 / 10) or the rank tab
     * (PlayAction). Empty library shelves are left out.
     */
    public static List<Shelf> buildSections(MainActivity activity) {
        ArrayList<Shelf> shelves = new ArrayList<>();
        AccountSyncPlan plan = activity.getLibrary().state();
        for (Object column : SourceCatalog.sources) {
            HomeColumn source = (HomeColumn) column;
            ArrayList entries = new ArrayList();
            switch (source.key) {
                case "history":
                    for (Object item : plan.history) {
                        if (entries.size() >= SHELF_LIMIT) {
                            break;
                        }
                        entries.add(historyEntry(activity, (BackupProgress) item));
                    }
                    if (!entries.isEmpty()) {
                        shelves.add(new Shelf("history", "继续观看", entries, new MainCallable(activity, 5), new MainCallable(activity, 7)));
                    }
                    break;
                case "favorites":
                    for (Object item : plan.favorites) {
                        if (entries.size() >= SHELF_LIMIT) {
                            break;
                        }
                        Series series = (Series) item;
                        FavoriteUpdate update = (FavoriteUpdate) plan.favoriteUpdates.get(series.id);
                        int unseen = update == null ? 0 : update.getUnseenCount();
                        entries.add(new WatchEntry(series, series.tags, false, null, "", unseen > 0 ? "更新 " + unseen + " 集" : "", 0));
                    }
                    if (!entries.isEmpty()) {
                        shelves.add(new Shelf("favorites", "我的收藏", entries, new MainCallable(activity, 8), new MainCallable(activity, 9)));
                    }
                    break;
                case "later":
                    for (Object item : plan.later) {
                        if (entries.size() >= SHELF_LIMIT) {
                            break;
                        }
                        Series series = (Series) item;
                        entries.add(new WatchEntry(series, series.tags, false, null, "", "", 0));
                    }
                    if (!entries.isEmpty()) {
                        shelves.add(new Shelf("later", "稍后再看", entries, new MainCallable(activity, 10), new MainCallable(activity, 11)));
                    }
                    break;
                default:
                    RankList board = source.rank;
                    CatalogPage boardPage = board != null ? (CatalogPage) activity.rankBoards.get(board) : null;
                    if (boardPage == null) {
                        break;
                    }
                    int rank = 0;
                    for (Object item : (List) boardPage.items) {
                        Series series = (Series) item;
                        rank++;
                        if (plan.hiddenIds.contains(series.id)) {
                            continue;
                        }
                        if (entries.size() >= SHELF_LIMIT) {
                            break;
                        }
                        String badge = StringsKt.isBlank(series.badge) ? "TOP " + rank : series.badge;
                        entries.add(new WatchEntry(series, series.tags, false, null, "", badge, 0));
                    }
                    shelves.add(new Shelf(source.key, source.title, entries, new PlayAction(activity, board, 0), new PlayAction(activity, board, 1)));
                    break;
            }
        }
        return shelves;
    }

    /** A history card: the episode reached, how far into it, and when. */
    private static WatchEntry historyEntry(MainActivity activity, BackupProgress progress) {
        String label = progress.completed ? "第 " + (progress.episodeIndex + 1) + " 集 · 已看完" : "看到第 " + (progress.episodeIndex + 1) + " 集";
        Integer percent = null;
        if (progress.duration > 0L) {
            percent = Integer.valueOf((int) Math.max(0L, Math.min(100L, progress.position * 100L / progress.duration)));
        }
        return new WatchEntry(progress.series, label, true, percent, sinceText(progress.updatedAt), "", 0);
    }

    /** "刚刚", "5 分钟前", "3 小时前", "2 天前", or the date. */
    private static String sinceText(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000L;
        if (time <= 0L) {
            return "";
        }
        if (minutes < 1L) {
            return "刚刚";
        }
        if (minutes < 60L) {
            return minutes + " 分钟前";
        }
        if (minutes < 1440L) {
            return (minutes / 60L) + " 小时前";
        }
        if (minutes < 43200L) {
            return (minutes / 1440L) + " 天前";
        }
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new Date(time));
    }

    /** The series of the open library list, newest first. */
    private static List libraryItems(MainActivity activity) {
        AccountSyncPlan plan = activity.getLibrary().state();
        String path = activity.libraryGroup;
        if (Intrinsics.areEqual(path, "history")) {
            ArrayList series = new ArrayList();
            for (Object item : plan.history) {
                series.add(((BackupProgress) item).series);
            }
            return series;
        }
        if (Intrinsics.areEqual(path, "favorites")) {
            return plan.favorites;
        }
        if (Intrinsics.areEqual(path, "later")) {
            return plan.later;
        }
        return CollectionsKt.emptyList();
    }

    /** One page of the open library list as a grid (上一页 / 下一页 in the header). */
    private static void buildLibraryList(MainActivity activity, LinearLayout container) {
        List all = libraryItems(activity);
        int pages = Math.max(1, (all.size() + LIBRARY_PAGE - 1) / LIBRARY_PAGE);
        activity.pageNumber = Math.max(1, Math.min(activity.pageNumber, pages));
        int from = (activity.pageNumber - 1) * LIBRARY_PAGE;
        List slice = all.subList(Math.min(from, all.size()), Math.min(from + LIBRARY_PAGE, all.size()));
        FeedPage feed = activity.homeFeed;
        if (feed == null || !Intrinsics.areEqual(feed.key, activity.libraryGroup)) {
            feed = new FeedPage(activity.libraryGroup, activity.pageNumber);
            activity.homeFeed = feed;
        }
        feed.items = slice;
        feed.page = activity.pageNumber;
        if (slice.isEmpty()) {
            showEmpty(activity, container, "这里还没有剧集");
            activity.hasMorePages = false;
            return;
        }
        // The grid's load-more button is for fetched pages; a local list pages with the header.
        activity.hasMorePages = false;
        addGrid(activity, container, slice);
        activity.hasMorePages = activity.pageNumber < pages;
        postFocusRestore(activity, false);
    }

    /** The grid of a search, category or rank tab: loading, empty, or the cards. */
    private static void buildGrid(MainActivity activity, LinearLayout container, String focusKey, boolean focusPending) {
        List items = activity.items;
        FeedPage feed = CatalogTabs.feedFor(activity);
        String key = CatalogTabs.feedKey(activity);
        if (key != null && !StringsKt.isBlank(key) && (feed == null || !Intrinsics.areEqual(feed.key, key))) {
            CatalogTabs.setFeed(activity, new FeedPage(key, activity.pageNumber));
        }
        if (items.isEmpty()) {
            if (activity.currentTab == 1 && StringsKt.isBlank(activity.searchQuery)) {
                showEmpty(activity, container, "输入剧名开始搜索，或从上面的热门搜索里挑一个");
            } else if (activity.hasMorePages) {
                addMessageRow(activity, container, "正在加载…");
            } else {
                showEmpty(activity, container, activity.currentTab == 1 ? "没有找到相关短剧，换个关键词试试" : "这里暂时没有剧集");
            }
            return;
        }
        addGrid(activity, container, items);
        if (focusKey != null) {
            for (int i = 0; i < activity.displayItems.size(); i++) {
                if (Intrinsics.areEqual(((Series) activity.displayItems.get(i)).title, focusKey)) {
                    CatalogUtil.focusItem(i, activity, false);
                    return;
                }
            }
        }
        postFocusRestore(activity, focusPending);
    }

    private static void addGrid(MainActivity activity, LinearLayout container, List items) {
        ShelfGrid grid = new ShelfGrid(activity, items);
        container.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        ScrollView scroll = grid.scrollView;
        // Covers shrink when a row would not fit the space the grid gets; then the saved offset
        // comes back.
        String key = CatalogTabs.feedKey(activity);
        Integer saved = key != null ? (Integer) activity.scrollPositions.get(key) : null;
        scroll.post(new PlayerTask(activity, scroll, grid.coverHeight, saved));
    }

    /**
     * After a rebuild, focus goes back into the grid when it was lost: to the load-more button or
     * last card after a failed load-more, else to the card last opened (MainActivityAction 8).
     */
    private static void postFocusRestore(MainActivity activity, boolean skip) {
        ScrollView scroll = activity.catalogScroll;
        if (scroll == null) {
            return;
        }
        String action = activity.currentChannel;
        activity.currentChannel = null;
        scroll.post(new FocusRestoreTask(activity, scroll, skip, false, action, null));
    }

    private static void showEmpty(MainActivity activity, LinearLayout container, String text) {
        TextView empty = CatalogUtil.textView(activity, text, 18.0f, ButtonStyles.secondaryTextColor());
        empty.setPadding(0, CatalogUtil.dp(activity, 32), 0, CatalogUtil.dp(activity, 32));
        container.addView(empty, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.emptyText = empty;
    }

    /**
     * Fetches the current tab's content: the home rank boards (all at once), or the first page
     * of the search / category / rank grid (nothing for an empty search).
     */
    private static void loadTab(MainActivity activity) {
        int tab = activity.currentTab;
        if (tab == 0) {
            if (activity.libraryGroup != null) {
                return;
            }
            LinearLayout container = activity.contentLayout;
            activity.catalogLoading = true;
            activity.catalogFailed = false;
            activity.catalogTask = runAsync(activity, new BoardLoader(0, activity, null, 1, null, null), (Function1) result -> {
                activity.catalogLoading = false;
                activity.catalogLoadedAt = System.currentTimeMillis();
                return new BoardResultHandler(0, activity, container, null, false).invoke(result);
            }, (Function1) error -> {
                activity.catalogLoading = false;
                activity.catalogFailed = true;
                return new app.home.ErrorHandler(0, activity, container, false, 1).invoke(error);
            });
            if (activity.rankBoards.isEmpty() && container != null) {
                buildContent(activity, container, false, null, false, 124);
            }
            return;
        }
        if (tab > 3) {
            return;
        }
        String query = StringsKt.trim(activity.searchQuery).toString();
        if (tab == 1 && StringsKt.isBlank(query)) {
            return;
        }
        RankList board = tab == 3 ? activity.rankList : null;
        String path = tab == 2 ? activity.categoryKey : null;
        activity.items = CollectionsKt.emptyList();
        activity.hasMorePages = true;
        activity.ranking = null;
        activity.pageNumber = 1;
        activity.loadMoreFailed = false;
        activity.autoLoadCount = 0;
        // What ShelfGrid's load-more and LoadMoreTask check the next pages against.
        activity.catalogSort = tab;
        activity.catalogFilter = tab == 1 ? query : "";
        activity.catalogTag = path;
        activity.loadRequestId++;
        CatalogTabs.setFeed(activity, new FeedPage(CatalogTabs.feedKey(activity), 1));
        LinearLayout container = activity.contentLayout;
        if (container != null) {
            buildContent(activity, container, false, null, false, 124);
        }
        Future future = runAsync(activity, new BoardLoader(tab, activity, board, 1, query, path), new BoardResultHandler(tab, activity, container, board, false), new app.home.ErrorHandler(tab, activity, container, false, 1));
        if (tab == 1) {
            activity.searchFuture = future;
        } else if (tab == 3) {
            activity.rankingTask = future;
        } else {
            activity.catalogTask = future;
        }
    }

    /** The settings tab: the theme, playback defaults and the account, each a row of buttons. */
    private static void buildSettings(MainActivity activity, LinearLayout container) {
        ScrollView scroll = new ScrollView(activity);
        CatalogUtil.styleScrollView(scroll);
        scroll.setFocusable(false);
        LinearLayout list = CatalogUtil.verticalLayout(activity);
        list.setClipChildren(false);
        list.setClipToPadding(false);
        list.setPadding(0, 0, 0, CatalogUtil.dp(activity, 36));
        scroll.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        container.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        activity.catalogScroll = scroll;
        scroll.setOnScrollChangeListener(new app.home.ScrollChangeListener(activity, scroll));
        LocalStore library = activity.getLibrary();

        list.addView(new SectionHeaderView(activity, "主题"), CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout themes = settingsRow(activity, list);
        for (Object item : ThemeColors.entries) {
            ThemeColors theme = (ThemeColors) item;
            SelectableChipView chip = addChip(activity, themes, theme.isDark ? "夜间" : "日间", theme == ButtonStyles.theme, new ActionRunner(activity, theme, 6));
            activity.themeButtons.put(theme, chip);
        }

        list.addView(new SectionHeaderView(activity, "播放"), CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout playback = settingsRow(activity, list);
        settingsButton(activity, playback, "默认清晰度  ·  " + library.getQuality() + "P", 3);
        settingsButton(activity, playback, "默认倍速  ·  " + PlaybackSpeeds.formatSpeed(library.getPlaybackSpeed()), 8);
        LinearLayout picture = settingsRow(activity, list);
        settingsButton(activity, picture, "画面模式  ·  " + library.screenMode().label, 9);
        settingsButton(activity, picture, "自动连播  ·  " + (library.isAutoNext() ? "开启" : "关闭"), 10);
        LinearLayout danmaku = settingsRow(activity, list);
        // The display mode's button; the settings that matter only while danmaku shows follow it.
        Ref.ObjectRef modeButton = new Ref.ObjectRef();
        Ref.ObjectRef danmakuSpeed = new Ref.ObjectRef();
        Ref.ObjectRef[] unused = {new Ref.ObjectRef(), new Ref.ObjectRef(), new Ref.ObjectRef(), new Ref.ObjectRef(), new Ref.ObjectRef(), new Ref.ObjectRef()};
        modeButton.element = CatalogUtil.addButton(activity, danmaku, app.ui.ActivityUtils.labelWithDanmakuMode(activity, "弹幕显示  ·  "), ButtonSize.COMPACT, 1, null, 32);
        ((View) modeButton.element).setOnClickListener(new DanmakuModeClickListener(activity, modeButton, danmakuSpeed, unused[0], unused[1], unused[2], unused[3], unused[4], unused[5]));
        danmakuSpeed.element = settingsButton(activity, danmaku, "弹幕速度  ·  " + library.state().settings.danmakuSpeed.label, 7);
        app.ui.ActivityUtils.applyDependencies(activity, danmakuSpeed, unused[0], unused[1], unused[2], unused[3], unused[4], unused[5], modeButton);
        settingsButton(activity, danmaku, "恢复隐藏的剧集  ·  " + library.state().hiddenIds.size() + " 部", 4);

        // The remote's keys on the player screen: the header counts the changed ones, a button per
        // key opens its action list, and the last one resets them all.
        SectionHeaderView keysHeader = new SectionHeaderView(activity, "遥控器按键");
        list.addView(keysHeader, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Ref.ObjectRef keyButtons = new Ref.ObjectRef();
        Ref.ObjectRef summary = new Ref.ObjectRef();
        keyButtons.element = new LinkedHashMap();
        summary.element = keysHeader.getChildAt(0);
        LinearLayout keys = null;
        for (Object item : app.account.KeyBinding.VALUES) {
            if (keys == null || keys.getChildCount() == 3) {
                keys = settingsRow(activity, list);
            }
            ActionButton keyButton = CatalogUtil.addButton(activity, keys, ((app.account.KeyBinding) item).label, ButtonSize.COMPACT, 1, null, 32);
            keyButton.setOnClickListener(new ActionMenuClickListener(activity, (app.account.KeyBinding) item, keyButton, keyButtons, summary));
            ((LinkedHashMap) keyButtons.element).put(item, keyButton);
        }
        CatalogUtil.addButton(activity, settingsRow(activity, list), "恢复默认按键", ButtonSize.COMPACT, 1, new ShowTitleAction(activity, keyButtons, summary), 0);
        app.ui.ActivityUtils.showTitles(activity, keyButtons, summary);

        list.addView(new SectionHeaderView(activity, "本机记录"), CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout records = settingsRow(activity, list);
        settingsButton(activity, records, "手机备份与恢复", 11);
        list.addView(new SectionHeaderView(activity, "关于"), CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout about = settingsRow(activity, list);
        settingsButton(activity, about, activity.appUpdater != null && activity.appUpdater.hasUpdate ? "软件更新  ·  有新版本" : "软件更新", 5);
        settingsButton(activity, about, "开源许可", 6);
        View first = (View) CollectionsKt.firstOrNull(activity.themeButtons.values());
        if (first != null) {
            activity.historyEntries.add(0, first);
        }
    }

    private static LinearLayout settingsRow(MainActivity activity, LinearLayout list) {
        LinearLayout row = CatalogUtil.horizontalLayout(activity);
        row.setClipChildren(false);
        row.setClipToPadding(false);
        row.setPadding(0, CatalogUtil.dp(activity, 4), 0, CatalogUtil.dp(activity, 16));
        list.addView(row, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** A settings button whose SettingsAction finds the button through its ref. */
    private static ActionButton settingsButton(MainActivity activity, LinearLayout row, String label, int action) {
        Ref.ObjectRef ref = new Ref.ObjectRef();
        ActionButton button = CatalogUtil.addButton(activity, row, label, ButtonSize.COMPACT, 1, new SettingsAction(activity, ref, action), 0);
        ref.element = button;
        return button;
    }

    // ---- card menu and the library

    /**
     * The card menu of series: resume or play, favourite, watch later, details, and where it
     * applies delete from history, hide from the hot boards, manage the history.
     */
    public static void showEpisodeMenu(MainActivity activity, Series series, View anchor, String shelfKey) {
        LocalStore library = activity.getLibrary();
        AccountSyncPlan plan = library.state();
        BackupProgress progress = library.progressFor(series.id);
        ArrayList items = new ArrayList();
        items.add(new CardMenuItem(progress != null ? "继续播放 · 第 " + (progress.episodeIndex + 1) + " 集" : "立即播放", CardAction.RESUME));
        items.add(new CardMenuItem(isFavorited(activity, series.id) ? "取消收藏" : "加入收藏", CardAction.FAVORITE));
        items.add(new CardMenuItem(plan.laterIds.contains(series.id) ? "移出稍后再看" : "稍后再看", CardAction.LATER));
        items.add(new CardMenuItem("查看详情", CardAction.DETAIL));
        if (progress != null) {
            items.add(new CardMenuItem("删除观看记录", CardAction.DELETE_HISTORY));
        }
        boolean hot = (shelfKey != null && shelfKey.startsWith("rank-")) || (activity.currentTab == 3 && Intrinsics.areEqual(activity.currentScreen, "catalog"));
        if (hot) {
            items.add(new CardMenuItem("不再推荐", CardAction.HIDE_FROM_HOT));
        }
        if (Intrinsics.areEqual(shelfKey, "history") || Intrinsics.areEqual(activity.libraryGroup, "history")) {
            items.add(new CardMenuItem("管理观看记录", CardAction.MANAGE_HISTORY));
        }
        ArrayList labels = new ArrayList();
        for (Object item : items) {
            labels.add(((CardMenuItem) item).label);
        }
        activity.getTvTools().showChoice(series.title, labels, anchor, new ItemMenuAction(items, activity, series, anchor), null, null);
    }

    /** A local favourite, or one of the signed-in account's. */
    public static boolean isFavorited(MainActivity activity, String id) {
        if (activity.getLibrary().state().favoriteIds.contains(id)) {
            return true;
        }
        AccountState account = activity.accountState;
        if (account != null && account.favorites != null) {
            for (Object item : account.favorites) {
                if (Intrinsics.areEqual(((AccountFavorite) item).series.id, id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After a card's series changed (favourite, watch later, hidden, history): the home shelves are
     * brought up to date; removed (it left the list shown) takes its card out of a grid or list.
     */
    public static void refreshForChangedItem(MainActivity activity, String id, boolean removed) {
        if (!Intrinsics.areEqual(activity.currentScreen, "catalog") || !activity.getLibrary().isLoaded()) {
            return;
        }
        RelatedListView list = activity.homeShelves;
        if (activity.currentTab == 0 && activity.libraryGroup == null && list != null) {
            list.updateItems(buildSections(activity));
            return;
        }
        if (!removed) {
            CatalogUtil.refreshCatalog(activity);
            return;
        }
        // A library list reads the records again, header (count, pages) included.
        if (activity.currentTab == 0) {
            buildTopBar(15, activity, false);
            return;
        }
        if (activity.currentTab <= 3) {
            ArrayList kept = new ArrayList();
            for (Object item : activity.items) {
                if (!Intrinsics.areEqual(((Series) item).id, id)) {
                    kept.add(item);
                }
            }
            activity.items = kept;
        }
        LinearLayout container = activity.contentLayout;
        if (container != null) {
            buildContent(activity, container, false, null, false, 124);
        }
    }

    // ---- the player

    /**
     * startPlayback with Kotlin defaults: bit 1 of mask position 0, bit 2 playWhenReady true;
     * retry is always false here.
     */
    public static void startPlaybackWithDefaults(MainActivity activity, int episode, long position, boolean playWhenReady, int mask) {
        if ((mask & 2) != 0) {
            position = 0L;
        }
        if ((mask & 4) != 0) {
            playWhenReady = true;
        }
        startPlayback(activity, episode, position, playWhenReady, false);
    }

    /** The same as startPlaybackWithDefaults. */
    public static void startPlaybackWithDefaults$default(MainActivity activity, int episode, long position, boolean playWhenReady, int mask) {
        startPlaybackWithDefaults(activity, episode, position, playWhenReady, mask);
    }

    /**
     * Plays episode (an index into the open playlist) from position: shows the player screen if it
     * is not up, saves the progress of the episode being left, then opens the episode's stream
     * (the preloaded one when the next-episode preload has it, else CacheOpenTask on the player
     * thread) and hands it to PlayerSetupTask. playWhenReady false leaves it paused. retry (the
     * automatic retry after an error) keeps the retry count.
     */
    public static void startPlayback(MainActivity activity, int episode, long position, boolean playWhenReady, boolean retry) {
        PlaylistState detail = activity.currentDetail;
        if (detail == null || detail.episodes.isEmpty()) {
            if (!Intrinsics.areEqual(activity.currentScreen, "player")) {
                buildTopBar(15, activity, false);
            }
            return;
        }
        int index = Math.max(0, Math.min(episode, detail.episodes.size() - 1));
        boolean screenUp = Intrinsics.areEqual(activity.currentScreen, "player") && activity.playerView != null && activity.hud != null;
        if (screenUp && activity.playbackStarted && index != activity.currentEpisode) {
            SeriesViewsKt.saveWatchProgress(activity, false);
        }
        if (!screenUp) {
            buildPlayerScreen(activity);
        }
        // The episode shown so far stops; its listener and stream go with it.
        ExoPlayer player = activity.playerController;
        if (player != null) {
            PlaybackListener listener = activity.playbackListener;
            if (listener != null) {
                player.removeListener(listener);
            }
            player.stop();
        }
        activity.playbackListener = null;
        CacheWriter previous = activity.episodeCache;
        activity.episodeCache = null;
        if (previous != null) {
            previous.close();
        }
        // A stream still being opened for an earlier start is dropped (and closed) when it
        // arrives: it no longer carries the current generation.
        Future running = activity.playerTask;
        if (running != null && !running.isDone()) {
            running.cancel(false);
            activity.destroyGeneration++;
        }
        String episodeId = detail.episodes.get(index);
        activity.currentEpisode = index;
        activity.playbackStarted = true;
        activity.playIntended = playWhenReady;
        activity.retryPlayWhenReady = playWhenReady;
        activity.retryPositionMs = position;
        activity.isPlaying = false;
        activity.startedAt = 0L;
        activity.lastProgressSaveAt = SystemClock.elapsedRealtime();
        activity.errorShown = false;
        activity.autoRetry = false;
        activity.isRestored = false;
        activity.preloadAttempts = 0;
        activity.lastPreloadAt = 0L;
        activity.playbackSource = episodeId;
        activity.playbackIndex = index;
        if (activity.isResumed) {
            activity.lifecyclePaused = false;
        }
        if (!retry) {
            activity.counter.count = 0;
        }
        activity.episodeTitle.setText(detail.series.title + " · 第 " + (index + 1) + " 集");
        activity.getPlaybackText().setText("正在加载第 " + (index + 1) + " 集…");
        activity.timeText.setText("00:00 / 00:00");
        activity.getProgressBar().setProgress(0.0f);
        activity.getHud().setVisibility(View.VISIBLE);
        activity.hudAutoShown = true;
        SeriesViewsKt.setKeepAwake(activity, true);
        ((MediaSession) activity.getMediaSession().session).setActive(true);
        DanmakuView danmakuView = activity.danmakuView;
        if (danmakuView != null) {
            danmakuView.setDanmaku(CollectionsKt.emptyList());
        }
        if (activity.getLibrary().danmakuMode() != DanmakuMode.HIDDEN && !activity.danmakuSuspended) {
            loadDanmaku(activity, episodeId, detail.series.id);
        }
        int quality = activity.getLibrary().getQuality();
        CacheWriter preloaded = takePreloaded(activity, episodeId + ":" + quality);
        Ref.BooleanRef pending = new Ref.BooleanRef();
        pending.element = true;
        Ref.BooleanRef firstFrame = new Ref.BooleanRef();
        firstFrame.element = true;
        PlayerSetupTask setup = new PlayerSetupTask(activity, episodeId, position, activity.destroyGeneration, pending, preloaded, playWhenReady, 0L, detail, firstFrame);
        if (preloaded != null) {
            setup.invoke(preloaded);
            return;
        }
        activity.playerTask = submit(activity, activity.playerExecutor, new CacheOpenTask(activity.client.httpClient, activity.client, episodeId, quality, new Ref.ObjectRef()), setup, new MainConsumer(activity, 10));
    }

    /** The next-episode preload's stream for key ("episodeId:quality") if it is fresh (2 min). */
    private static CacheWriter takePreloaded(MainActivity activity, String key) {
        ResultSlot slot = activity.cacheStore;
        synchronized (slot) {
            if (slot.resource == null || !slot.key.equals(key)) {
                return null;
            }
            long age = ((Number) slot.clock.invoke()).longValue() - slot.savedAt;
            if (age < 0L || age > 120000L) {
                return null;
            }
            CacheWriter writer = (CacheWriter) slot.resource;
            // Taken out of the slot, so clear() cannot close it under the player.
            slot.resource = null;
            slot.key = "";
            slot.generation++;
            return writer;
        }
    }

    /**
     * The player screen: the video, the danmaku over it, a dim layer for menus and the HUD (title
     * and clock on top; status, progress, time and the menu buttons below).
     */
    private static void buildPlayerScreen(MainActivity activity) {
        resetOverlays(activity);
        FrameLayout root = clearRoot(activity);
        activity.currentScreen = "player";
        LocalStore library = activity.getLibrary();

        PlayerView video = new PlayerView(activity);
        video.setUseController(false);
        video.setKeepContentOnPlayerReset(true);
        video.setShutterBackgroundColor(Color.BLACK);
        video.setBackgroundColor(Color.BLACK);
        video.setFocusable(false);
        FrameMode mode = library.screenMode();
        video.setResizeMode(mode == FrameMode.FILL ? AspectRatioFrameLayout.RESIZE_MODE_FILL : mode == FrameMode.ZOOM ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM : AspectRatioFrameLayout.RESIZE_MODE_FIT);
        if (activity.playerController != null) {
            video.setPlayer(activity.playerController);
        }
        root.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        activity.playerView = video;

        DanmakuView danmaku = new DanmakuView(activity);
        danmaku.setMode(library.danmakuMode());
        danmaku.setSpeed(library.state().settings.danmakuSpeed);
        danmaku.setTextScale(library.state().settings.danmakuScale);
        danmaku.setTextAlpha(library.state().settings.danmakuAlpha);
        danmaku.setPositionMillis(new MainCallable(activity, 20));
        danmaku.setPlaying(new MainCallable(activity, 21));
        root.addView(danmaku, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        activity.danmakuView = danmaku;

        View dim = new View(activity);
        dim.setBackgroundColor(0x99000000);
        dim.setVisibility(View.GONE);
        root.addView(dim, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        activity.dimOverlay = dim;

        int pad = CatalogUtil.pagePadding(activity);
        LinearLayout hud = CatalogUtil.verticalLayout(activity);
        hud.setClipChildren(false);
        hud.setClipToPadding(false);
        hud.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xB3000000, Color.TRANSPARENT, Color.TRANSPARENT, 0xCC000000}));
        hud.setPadding(pad, CatalogUtil.dp(activity, 28), pad, CatalogUtil.dp(activity, 28));
        int white = Color.WHITE;
        int soft = 0xCCFFFFFF;

        LinearLayout top = CatalogUtil.horizontalLayout(activity);
        TextView title = CatalogUtil.textView(activity, "", 24.0f, white, true);
        title.setSingleLine(true);
        top.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        activity.episodeTitle = title;
        TextView speed = CatalogUtil.textView(activity, speedLabel(library.getPlaybackSpeed()), 18.0f, soft);
        speed.setPadding(CatalogUtil.dp(activity, 16), 0, 0, 0);
        top.addView(speed, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.speedText = speed;
        TextView sleep = CatalogUtil.textView(activity, activity.sleepTimerLabel, 18.0f, soft);
        sleep.setPadding(CatalogUtil.dp(activity, 16), 0, 0, 0);
        top.addView(sleep, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.sleepTimerText = sleep;
        TextView clock = CatalogUtil.textView(activity, activity.clockFormat.format(new Date()), 20.0f, white, true);
        clock.setPadding(CatalogUtil.dp(activity, 16), 0, 0, 0);
        top.addView(clock, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.clockText = clock;
        hud.addView(top, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.setPlaybackTopBar(top);

        View spacer = new View(activity);
        hud.addView(spacer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        TextView status = CatalogUtil.textView(activity, "", 18.0f, white);
        status.setPadding(0, 0, 0, CatalogUtil.dp(activity, 12));
        hud.addView(status, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.playbackText = status;

        SliderView bar = new SliderView(activity);
        bar.setFocusable(false);
        hud.addView(bar, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, CatalogUtil.dp(activity, 10)));
        activity.progressBar = bar;

        TextView time = CatalogUtil.textView(activity, "00:00 / 00:00", 16.0f, soft);
        time.setPadding(0, CatalogUtil.dp(activity, 8), 0, CatalogUtil.dp(activity, 16));
        hud.addView(time, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.timeText = time;

        LinearLayout controls = CatalogUtil.horizontalLayout(activity);
        controls.setClipChildren(false);
        controls.setClipToPadding(false);
        ActionButton episodes = new ActionButton(activity, "选集", ButtonSize.COMPACT, ButtonStyle.SECONDARY, null);
        episodes.setOnClickListener(new MainClickListener(activity, 0));
        controls.addView(episodes, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        CatalogUtil.addButton(activity, controls, "清晰度", ButtonSize.COMPACT, 1, new MainCallable(activity, 22), 0);
        CatalogUtil.addButton(activity, controls, "倍速", ButtonSize.COMPACT, 1, new MainCallable(activity, 23), 0);
        CatalogUtil.addButton(activity, controls, "画面", ButtonSize.COMPACT, 1, new MainCallable(activity, 24), 0);
        CatalogUtil.addButton(activity, controls, "弹幕", ButtonSize.COMPACT, 1, new MainCallable(activity, 25), 0);
        CatalogUtil.addButton(activity, controls, "弹幕设置", ButtonSize.COMPACT, 1, new MainCallable(activity, 26), 0);
        hud.addView(controls, CatalogUtil.layoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.controls = controls;

        root.addView(hud, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
        activity.hud = hud;
    }

    private static String speedLabel(float speed) {
        return speed == 1.0f ? "" : PlaybackSpeeds.formatSpeed(speed);
    }

    /**
     * Leaving the player: the position is saved, the HUD and seek tasks stop, danmaku and the
     * next-episode preload are dropped, and results of work still running are ignored.
     */
    public static void leavePlayer(MainActivity activity) {
        ExoPlayer player = activity.playerController;
        // MainActivity.closePlayer has cleared playbackStarted already; a loaded episode is saved
        // all the same.
        if (player != null && player.getDuration() > 0L) {
            boolean started = activity.playbackStarted;
            activity.playbackStarted = true;
            SeriesViewsKt.saveWatchProgress(activity, false);
            activity.playbackStarted = started;
            activity.getLibrary().flush();
        }
        Handler handler = activity.mainHandler;
        handler.removeCallbacks(activity.hudProgressTask);
        handler.removeCallbacks(activity.seekApplyTask);
        handler.removeCallbacks(activity.seekTask);
        handler.removeCallbacks(activity.hudAutoHideTask);
        handler.removeCallbacks(activity.retryTask);
        activity.destroyGeneration++;
        activity.sequence.incrementAndGet();
        Future opening = activity.playerTask;
        if (opening != null) {
            opening.cancel(true);
        }
        activity.playerTask = null;
        Future preload = activity.loadFuture;
        if (preload != null) {
            preload.cancel(true);
        }
        activity.loadFuture = null;
        activity.cacheStore.clear();
        activity.danmakuView = null;
        activity.isPlaying = false;
        activity.playIntended = false;
        activity.hudAutoShown = false;
        activity.inputLocked = false;
        activity.errorShown = false;
        activity.autoRetry = false;
        activity.pendingSeekMs = null;
    }

    /**
     * Fetches the danmaku of an episode on the worker pool (UiUpdateTask 1); partial pages and the
     * whole list reach the danmaku view unless another episode started since (sequence).
     */
    public static void loadDanmaku(MainActivity activity, String episodeId, String seriesId) {
        long request = activity.sequence.incrementAndGet();
        activity.isStarted = false;
        activity.focusedIndex = 0;
        activity.workerPool.submit(new UiUpdateTask(activity, episodeId, seriesId, request));
    }
}
