/*
 * Runs a TV app's single screen host for browsing series and playing episodes: it builds its
 * collaborators and root layout in onCreate, then routes remote keys, back presses and lifecycle
 * events to helper classes such as MainScreens, PlaybackControls, SeriesViewsKt and CatalogTabs,
 * which read and write its public fields directly. Most behaviour waits until
 * getLibrary().isLoaded() is true; before that, back asks to confirm exit and resume can show only
 * a load error. onPause and onStop cancel loads, stop the update checker and release or pause the
 * player, and onResume restores whichever screen currentScreen names. The catalog's top-area rows
 * collapse or expand according to scroll offset and focus, with their heights tracked in three
 * view-keyed maps. onDestroy tears down every executor, queue and session this class owns.
 */
package com.welrevel.star;

import app.account.KeyAction;
import app.account.CacheFactory;
import app.account.CacheWriter;
import app.account.CatalogFilters;
import app.account.CategoryGroup;
import app.account.CategoryRegistry;
import app.account.CategoryTag;
import app.account.ComicRanking;
import app.account.ContentType;
import app.account.Counter;
import app.account.DeclineState;
import app.account.NovelClient;
import app.account.PlaylistState;
import app.account.AccountState;
import app.account.RankList;
import app.account.RelatedWorks;
import app.account.KeyBinding;
import app.account.ResultSlot;
import app.account.Series;

import app.actions.AnimationEndListener;
import app.actions.DeferredUi;
import app.actions.FocusTracker;
import app.actions.LambdaMapper;
import app.actions.LogCallable;
import app.actions.MainCallable;
import app.actions.MainConsumer;
import app.actions.MainRunnable;
import app.actions.MainScreens;
import app.actions.NetworkChangeCallback;
import app.actions.PlaybackListener;
import app.actions.ViewAnimUpdate;
import app.actions.ViewTask;

import app.dialog.ActionSheet;
import app.dialog.ImageCache;
import app.dialog.SliderView;
import app.dialog.ButtonStyles;
import app.dialog.ThemeColors;
import app.dialog.TvTools;

import app.feed.FeedPage;

import app.home.RelatedListView;
import app.home.ShelfGrid;
import app.home.ShelfItem;
import app.home.ShelfRow;

import app.input.SeekAccelerator;

import app.media.MediaSessionHolder;

import app.playback.PlaybackControls;

import app.player.SleepTimer;

import androidx.media3.exoplayer.ExoPlayer;

import app.series.SeriesViewsKt;

import app.store.BitmapLoadTask;
import app.store.CleanupRunnable;
import app.store.FavoriteMonitor;
import app.store.ImageLoader;
import app.store.LocalStore;
import app.store.UpdateController;

import app.tabs.CatalogTabs;

import app.tasks.DispatchTask;

import app.catalog.CatalogUtil;
import app.util.ScreenUtils;

import androidx.media3.ui.PlayerView;

import okhttp3.OkHttpClient;

import app.choice.ChoiceGroupView;
import app.choice.DanmakuView;
import app.choice.RequestBuilder;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Single-activity TV front end that switches between the "catalog", "detail" and "player" screens
 * by the value of currentScreen. The getters for fields assigned in onCreate throw
 * UninitializedPropertyAccessException if they are read before onCreate runs.
 */
public final class MainActivity extends Activity {
    public PlaybackListener playbackListener;
    public FavoriteMonitor favoriteMonitor;
    public boolean historyLoaded;
    public TextView titleText;
    public TextView statusText;
    public boolean historyDirty;
    public ActionSheet playbackOverlay;
    public TextView subtitleText;
    public DanmakuView danmakuView;
    public boolean danmakuEnabled;
    public Long pendingSeekMs;
    public View playbackTopBar;
    public Future searchFuture;
    public boolean hudAutoShown;
    public long lastInteraction;
    public boolean detailLoading;
    public boolean returnToCatalog;
    public boolean detailReady;
    public String libraryGroup;
    public long resumePosition;
    /**
     * elapsedRealtime of the last unconfirmed back press, read by confirmExit; 0 means no press is
     * waiting for its second half.
     */
    public long lastBackPress;
    public long lastRefresh;
    public ScrollView catalogScroll;
    public boolean isResumed;
    public View profileHeadRow;
    public LinearLayout catalogList;
    public ConnectivityManager connectivity;
    public RelatedListView homeShelves;
    public boolean networkCallbackRegistered;
    public AccountState accountState;
    public View searchInput;
    /**
     * Set by onActivityResult for request 81; onResume posts a MainRunnable whenever it is
     * non-null.
     */
    public Uri pickedUri;
    public FrameLayout root;
    public Throwable detailError;
    /**
     * Incremented by both onStop and onDestroy, before MainScreens.cancelLoads runs.
     */
    public int destroyGeneration;
    public boolean detailFavorite;
    public HorizontalScrollView tabScroll;
    public int detailSelection;
    public int currentTab;
    public LinearLayout tabRow;
    public boolean searchActive;
    public int searchSelection;
    public Future rankingTask;
    public boolean rankingLoaded;
    public String focusTitle;
    public View historyManage;
    public TextView emptyText;
    public ComicRanking ranking;
    public PlaylistState currentDetail;
    public int currentEpisode;
    public boolean playerPrepared;
    public boolean categoryLoaded;
    public boolean playerBuffering;
    public String categoryTitle;
    public RelatedWorks relatedWorks;
    public TextView categoryText;
    public boolean relatedLoaded;
    public View moreButton;
    public boolean seekPending;
    /**
     * Target state of the top-area rows as last set by setTopAreaCollapsed; registerTopAreaRow
     * reads it so rows added later match the rows already registered.
     */
    public boolean topAreaCollapsed;
    public String profileName;
    public boolean profileLoaded;
    public LinearLayout profileList;
    public Future playerTask;
    /**
     * elapsedRealtime before which applyTopAreaState ignores scroll events, so a running collapse
     * or expand is not undone halfway by the scrolling it causes.
     */
    public long topAreaLockedUntil;
    public ScrollView profileScroll;
    public FeedPage homeFeed;
    public LinearLayout profileRows;
    public ExoPlayer playerController;
    public FeedPage categoryFeed;
    public long lastScrollTime;
    public int scrollOffset;
    public TextView profileHint;
    public CacheWriter episodeCache;
    public ShelfGrid shelfGrid;
    public boolean gridReady;
    public boolean playerReleased;
    public Future catalogTask;
    public boolean catalogLoading;
    public LinearLayout gridContainer;
    /**
     * Set by onPause. onConfigurationChanged reads it so a configuration change while paused does
     * not restart playback as playing.
     */
    public boolean lifecyclePaused;
    public CacheFactory catalogCache;
    public int gridColumns;
    public View gridTopSpacer;
    public LinearLayout hud;
    public long catalogLoadedAt;
    public View gridBottomSpacer;
    public TextView playbackText;
    public boolean catalogFailed;
    public boolean gridScrolling;
    public SliderView progressBar;
    public CacheWriter catalogWriter;
    public LocalStore library;
    public int historySelection;
    public LinearLayout controls;
    public FeedPage searchFeed;
    public TvTools tvTools;
    public ImageView coverImage;
    public ImageLoader artwork;
    public MediaSessionHolder mediaSession;
    public boolean historyEditing;
    public TextView episodeTitle;
    public DeferredUi deferredUi;
    public UpdateController appUpdater;
    public TextView timeText;
    public TextView clockText;
    /**
     * Set in onStop and cleared in onResume, where it selects the branch that rebuilds the screen
     * named by currentScreen.
     */
    public boolean needsRestore;
    public boolean playbackStarted;
    public int historyCount;
    public TextView speedText;
    public Series currentSeries;
    public PlayerView playerView;
    public int historyOffset;
    public RequestBuilder episodeDialog;
    public int searchOffset;
    public boolean inputLocked;
    public TextView sleepTimerText;
    public Throwable loadError;
    public ChoiceGroupView openMenu;
    public CacheFactory searchCache;
    public boolean searchLoading;
    public boolean searchFailed;
    public View playbackMenuShell;
    public Future relatedTask;
    public int searchPage;
    public int seekRepeat;
    public final LinkedHashMap detailCache = new LinkedHashMap<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Three worker threads, stopped with shutdownNow in onDestroy, so running tasks get
     * interrupted there.
     */
    public final ExecutorService workerPool = Executors.newFixedThreadPool(3);
    public final NovelClient client;
    /**
     * Each of these three executors runs one task at a time in submission order. In onDestroy,
     * only saveExecutor gets shutdown instead of shutdownNow, so its queued tasks still run to
     * completion.
     */
    public final ExecutorService saveExecutor;
    public final ExecutorService artworkExecutor;
    public final ExecutorService playerExecutor;
    public final AtomicLong requestCounter;
    public final ResultSlot cacheStore;
    public boolean firstResume;
    public boolean visible;
    public final SimpleDateFormat clockFormat;
    public String historySection;
    public final int historyLimit;
    public String lastQuery;
    public int focusedEpisode;
    public final Object lock;
    public final MainRunnable refreshTask;
    /**
     * Keyed by a non-blank string and capped at 24 entries by rememberPosition; insertion order
     * decides which entry is evicted.
     */
    public final LinkedHashMap scrollPositions;
    /**
     * Rows registered through registerTopAreaRow. They share collapse state, and
     * setTopAreaCollapsed uses them as the keys of the three maps below.
     */
    public final ArrayList topAreaRows;
    /**
     * Positive heights measured or taken from layout params by measureRowHeight. Expanding a row
     * reuses them without measuring it again.
     */
    public final LinkedHashMap measuredHeights;
    /**
     * The layout-params height each row had when it was registered; it may be WRAP_CONTENT or
     * MATCH_PARENT. applyCollapsed restores it when a row expands.
     */
    public final LinkedHashMap layoutHeights;
    /**
     * The height animator running for each row. setTopAreaCollapsed cancels it before starting a
     * new one, so two animators never fight over one row's height.
     */
    public final LinkedHashMap heightAnimators;
    public long createdAt;
    public final SeekAccelerator seekAccelerator;
    public String relatedSeriesId;
    public int detailFocus;
    public final Counter counter;
    public boolean foreground;
    public boolean autoRefresh;
    public final NetworkChangeCallback networkCallback;
    public final MainRunnable retryTask;
    /**
     * One of "catalog", "detail" or "player"; every check compares it with Intrinsics.areEqual, so
     * a different spelling matches no branch.
     */
    public String currentScreen;
    public int pageNumber;
    public String searchQuery;
    public List items;
    public String filterLabel;
    public ContentType contentType;
    public LinkedHashMap rankBoards;
    public List rankingItems;
    public int rankingFocus;
    public final ArrayList historyEntries;
    public final ArrayList favoriteItems;
    public boolean hasMorePages;
    public final LinkedHashMap categoryPages;
    public final LinkedHashMap categoryFocus;
    public final LinkedHashSet seenKeys;
    public final ArrayList profileItems;
    public final LinkedHashMap episodeProgress;
    public final LinkedHashMap episodeTitles;
    public String categoryKey;
    public final LinkedHashMap rankingPages;
    public final LinkedHashMap rankingFocusMap;
    public final ArrayList tabButtons;
    public final ArrayList menuItems;
    public final AtomicLong playerGeneration;
    public final AtomicReference pendingFrame;
    public final AtomicLong seekGeneration;
    public String lastError;
    public final List sleepTimerOptions;
    public String sleepTimerLabel;
    public final DispatchTask clockTick;
    public final MainRunnable hudProgressTask;
    public final MainRunnable seekApplyTask;
    public final MainRunnable seekTask;
    public final MainRunnable hudAutoHideTask;
    // Catalog state used by the app.actions and app.home loaders and views.
    public LinearLayout gridLayout;
    public LinearLayout contentLayout;
    public View categoryScroll;
    public List displayItems;
    public final ArrayList gridRows;
    public final LinkedHashMap themeButtons;
    public final LinkedHashMap accountViews;
    public final LinkedHashMap categoryViews;
    public String currentChannel;
    public String currentSeriesId;
    public String pendingFocusId;
    public String selectedAccount;
    public String catalogSource;
    public String catalogQuery;
    public String catalogFilter;
    public String catalogTag;
    public int catalogSort;
    public RankList rankList;
    public CatalogFilters catalogFilters;
    public boolean catalogEnd;
    public int loadRequestId;
    public int loadingPage;
    public boolean isLoading;
    public boolean isPageLoading;
    public boolean isLoadingMore;
    public boolean loadMoreFailed;
    public int autoLoadCount;
    public int pageSize;
    public boolean isTvMode;
    public boolean tabsEnabled;
    public int coverHeight;
    public int focusIndex;
    public String lastSelection;
    public ActionSheet updateJob;
    public Throwable pendingError;
    public int accountRequestId;
    public final AtomicLong searchGeneration;
    // Detail screen: the related-list load (token, running, failed) and the two toggles.
    public final AtomicLong relatedRequestId;
    public boolean relatedLoading;
    public boolean relatedFailed;
    public boolean relatedShown;
    public boolean synopsisExpanded;
    // Player state used by the playback listener, the HUD tasks and the once-a-second tick.
    public boolean playIntended;
    public boolean retryPlayWhenReady;
    public long retryPositionMs;
    public boolean isPlaying;
    public boolean retryWaiting;
    public boolean errorShown;
    public boolean autoRetry;
    public boolean isRestored;
    public boolean hasNetwork;
    public long startedAt;
    public long lastProgressSaveAt;
    public String streamName;
    public String playbackSource;
    public int playbackIndex;
    public Object playbackItem;
    public Object playbackToken;
    public View dimOverlay;
    public boolean menuBlocked;
    public final SleepTimer sleepTimer;
    public int sleepTimerOption;
    public final AtomicLong sequence;
    public boolean isStarted;
    public int focusedIndex;
    public boolean danmakuSuspended;
    // Next-episode preload (DispatchTask): the running load, its client and cache, and attempts.
    public Future loadFuture;
    public OkHttpClient httpClient;
    public CacheFactory navigator;
    public int preloadAttempts;
    public long lastPreloadAt;

    public MainActivity() {
        // The client's logger is set before the client is published to the field, so no other code
        // sees it without one.
        NovelClient client = new NovelClient(null, 3);
        client.logger = new LambdaMapper(0);
        this.client = client;
        saveExecutor = Executors.newSingleThreadExecutor();
        artworkExecutor = Executors.newSingleThreadExecutor();
        playerExecutor = Executors.newSingleThreadExecutor();
        requestCounter = new AtomicLong(0L);
        cacheStore = new ResultSlot(new LogCallable(0));
        firstResume = true;
        visible = true;
        // Uses 24-hour hours and minutes in the device's default locale.
        clockFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        historySection = "history";
        historyLimit = 100;
        lastQuery = "";
        // -1 here and in detailFocus, rankingFocus and playbackIndex means nothing is focused or
        // selected yet.
        focusedEpisode = -1;
        lock = new Object();
        refreshTask = new MainRunnable(this, 3);
        scrollPositions = new LinkedHashMap<>();
        topAreaRows = new ArrayList<>();
        measuredHeights = new LinkedHashMap<>();
        layoutHeights = new LinkedHashMap<>();
        heightAnimators = new LinkedHashMap<>();
        // elapsedRealtime is monotonic, so later comparisons with this timestamp are unaffected by
        // wall-clock changes.
        createdAt = SystemClock.elapsedRealtime();
        seekAccelerator = new SeekAccelerator(new LogCallable(1));
        relatedSeriesId = "";
        detailFocus = -1;
        counter = new Counter();
        foreground = true;
        autoRefresh = true;
        networkCallback = new NetworkChangeCallback(this);
        retryTask = new MainRunnable(this, 4);
        currentScreen = "catalog";
        pageNumber = 1;
        searchQuery = "";
        items = CollectionsKt.emptyList();
        filterLabel = "";
        contentType = ContentType.COMIC;
        rankBoards = new LinkedHashMap<>();
        rankingItems = CollectionsKt.emptyList();
        rankingFocus = -1;
        historyEntries = new ArrayList<>();
        favoriteItems = new ArrayList<>();
        hasMorePages = true;
        categoryPages = new LinkedHashMap<>();
        categoryFocus = new LinkedHashMap<>();
        seenKeys = new LinkedHashSet<>();
        profileItems = new ArrayList<>();
        episodeProgress = new LinkedHashMap<>();
        episodeTitles = new LinkedHashMap<>();
        // Defaults the category to the path of the first tag in the first registry group.
        // CollectionsKt.first throws NoSuchElementException if GROUPS or that group's tags is
        // empty, so an empty registry makes constructing the activity fail.
        categoryKey = ((CategoryTag) CollectionsKt.first(((CategoryGroup) CollectionsKt.first(CategoryRegistry.GROUPS)).tags)).path;
        rankingPages = new LinkedHashMap<>();
        rankingFocusMap = new LinkedHashMap<>();
        tabButtons = new ArrayList<>();
        menuItems = new ArrayList<>();
        playerGeneration = new AtomicLong(0L);
        pendingFrame = new AtomicReference<>(null);
        seekGeneration = new AtomicLong(0L);
        lastError = "";
        // Eight display labels held as a fixed list, in a fixed order.
        sleepTimerOptions = CollectionsKt.listOf(new String[]{"\u5173\u95ed", "15 \u5206\u949f", "30 \u5206\u949f", "60 \u5206\u949f",
                "90 \u5206\u949f", "\u672c\u96c6\u64ad\u5b8c", "\u518d 3 \u96c6", "\u518d 5 \u96c6"});
        sleepTimerLabel = "";
        clockTick = new DispatchTask(1, this);
        hudProgressTask = new MainRunnable(this, 5);
        seekApplyTask = new MainRunnable(this, 6);
        seekTask = new MainRunnable(this, 7);
        hudAutoHideTask = new MainRunnable(this, 8);
        displayItems = CollectionsKt.emptyList();
        gridRows = new ArrayList<>();
        themeButtons = new LinkedHashMap<>();
        accountViews = new LinkedHashMap<>();
        categoryViews = new LinkedHashMap<>();
        catalogQuery = "";
        catalogFilter = "";
        searchGeneration = new AtomicLong(0L);
        relatedRequestId = new AtomicLong(0L);
        streamName = "";
        playbackSource = "";
        playbackIndex = -1;
        sleepTimer = new SleepTimer(new LogCallable(0));
        sequence = new AtomicLong(0L);
    }

    /**
     * Static entry point for scroll callbacks. While topAreaLockedUntil is still in the future the
     * call does nothing, so the keyboard also stays up in that window. Example: a 200 ms collapse
     * that starts at t=5000 blocks this method until t=5320.
     */
    public static void applyTopAreaState(MainActivity activity, int scrollY) {
        if (SystemClock.elapsedRealtime() >= activity.topAreaLockedUntil) {
            // Animated, so a scroll-driven change fades and resizes the rows instead of jumping.
            activity.setTopAreaCollapsed(activity.shouldCollapseTopArea(scrollY), true);
            // Scrolling past the lock dismisses an open soft keyboard, apart from any change of
            // collapse state.
            if (ScreenUtils.isKeyboardVisible(activity)) {
                ScreenUtils.hideKeyboard(activity);
            }
        }
    }

    /**
     * Sets a top-area row to its final state without animation. A collapsed row gets height 0 and
     * alpha 0. An expanded row gets back the layout height recorded at registration, or
     * WRAP_CONTENT if none was recorded.
     */
    public final void applyCollapsed(View view, boolean collapsed) {
        ViewGroup group;
        if (view instanceof ViewGroup) {
            group = (ViewGroup) view;
        } else {
            group = null;
        }
        if (group != null) {
            // Clipping is on only while collapsed, so a zero-height row draws nothing, while an
            // expanded row lets its children draw outside its bounds.
            group.setClipChildren(collapsed);
            group.setClipToPadding(collapsed);
        }
        // Cancels any running alpha animation first; otherwise its later frames would overwrite
        // the alpha set on the next line.
        view.animate().cancel();
        view.setAlpha(collapsed ? 0.0F : 1.0F);
        Integer layoutHeight = (Integer) layoutHeights.get(view);
        int height = layoutHeight != null ? layoutHeight.intValue() : ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = collapsed ? 0 : height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Exit needs two back presses at most 2000 ms apart. Example: a press at t=10000 stores 10000
     * and shows a toast; a press at t=11500 is 1500 ms later, so lastBackPress is reset to 0 and
     * the activity finishes. A second press at t=12500 instead would be 2500 ms later, so it only
     * becomes the new first press.
     */
    public final void confirmExit() {
        long now = SystemClock.elapsedRealtime();
        long last = lastBackPress;
        if (last != 0L && now - last <= 2000L) {
            lastBackPress = 0L;
            finish();
            return;
        }
        lastBackPress = now;
        getTvTools().showToast("\u518d\u6309\u4e00\u6b21\u8fd4\u56de\u952e\u9000\u51fa");
    }

    /**
     * Returns the height a row should expand to. The order is: a cached positive measurement, then
     * a positive height from layout params (cached), then a real measure pass, then the current
     * height. WRAP_CONTENT (-2) and MATCH_PARENT (-1) both fail the height > 0 test, so those rows
     * are always measured.
     */
    public final int measureRowHeight(View view) {
        Integer layoutHeight = (Integer) layoutHeights.get(view);
        int height;
        if (layoutHeight != null) {
            height = layoutHeight;
        } else {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        Integer cached = (Integer) measuredHeights.get(view);
        if (cached != null && cached.intValue() > 0) {
            return cached.intValue();
        }
        if (height > 0) {
            measuredHeights.put(view, height);
            return height;
        }
        int width;
        if (view.getWidth() > 0) {
            width = view.getWidth();
        } else {
            // When the row is not laid out yet, the width is estimated as the screen width minus
            // twice the difference between page padding and grid inset. Example: 1920 px wide with
            // padding 48 and inset 8 gives 1920 - 80 = 1840. The result is clamped to at least 1
            // for the exact MeasureSpec.
            width = getResources().getDisplayMetrics().widthPixels - (CatalogUtil.pagePadding(this) - ScreenUtils.gridInset(this)) * 2;
            if (width < 1) {
                width = 1;
            }
        }
        // Measures at an exact width with unconstrained height, so wrapped text and children
        // report their natural height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredHeight = view.getMeasuredHeight();
        if (measuredHeight > 0) {
            measuredHeights.put(view, measuredHeight);
            return measuredHeight;
        }
        // Reached only when measuring gives 0. The value is not cached, so the next call tries
        // again, and an unlaid-out view returns 0 here.
        return view.getHeight();
    }

    public final ImageLoader getArtwork() {
        ImageLoader artwork = this.artwork;
        if (artwork == null) {
            Intrinsics.throwUninitializedPropertyAccessException("artwork");
            throw null;
        }
        return artwork;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only the player screen intercepts keys; on the catalog and detail screens every event
        // goes to the default dispatch.
        if (Intrinsics.areEqual(currentScreen, "player")) {
            int keyCode = event.getKeyCode();
            // Both the down and the up of BACK are consumed, and handleBack runs only on the up,
            // so one press acts once and the down never reaches onBackPressed.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    handleBack();
                    return true;
                }
                return true;
            }
            // Media keys of a remote or headset
            if (CollectionsKt.listOf(new Integer[]{KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE,
                    KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_STOP,
                    KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_REWIND}).contains(keyCode)) {
                // Media keys act only on the first down (repeat 0). Their repeats and ups are
                // still consumed so nothing else handles them.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY) {
                        if (keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_MEDIA_STOP:
                                    closePlayer(false);
                                    return true;
                                case KeyEvent.KEYCODE_MEDIA_NEXT:
                                    PlaybackControls.skipEpisode(this, 1);
                                    return true;
                                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                    PlaybackControls.skipEpisode(this, -1);
                                    return true;
                                case KeyEvent.KEYCODE_MEDIA_REWIND:
                                    PlaybackControls.seek(this, -1, 0);
                                    return true;
                                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                                    PlaybackControls.seek(this, 1, 0);
                                    return true;
                                // The default branch is KEYCODE_MEDIA_PLAY_PAUSE, the one list
                                // entry without its own case.
                                default:
                                    PlaybackControls.togglePlayPause(this);
                                    return true;
                            }
                        }
                        PlaybackControls.setPlaying(this, false);
                        return true;
                    }
                    PlaybackControls.setPlaying(this, true);
                    return true;
                }
                return true;
            }
            // While inputLocked is set, navigation and OK keys fall through to the default
            // dispatch; BACK and media keys above are handled either way.
            if (!inputLocked) {
                KeyAction action;
                // ENTER and DPAD_CENTER both map through the OK binding. User key
                // bindings decide which action a physical key triggers.
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        action = getLibrary().keyBindings().actionFor(KeyBinding.MENU);
                    } else {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                action = getLibrary().keyBindings().actionFor(KeyBinding.UP);
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                action = getLibrary().keyBindings().actionFor(KeyBinding.DOWN);
                                break;
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                action = getLibrary().keyBindings().actionFor(KeyBinding.LEFT);
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                action = getLibrary().keyBindings().actionFor(KeyBinding.RIGHT);
                                break;
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                action = getLibrary().keyBindings().actionFor(KeyBinding.OK);
                                break;
                            default:
                                action = null;
                                break;
                        }
                    }
                } else {
                    action = getLibrary().keyBindings().actionFor(KeyBinding.OK);
                }
                // Once a key maps to a non-null action, every event for it (down, repeat, up) is
                // consumed even when the branch does nothing. Keys without a binding fall through
                // to the default dispatch.
                if (action != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Branches on the KeyAction enum's declaration order, so reordering its
                        // constants changes which behaviour each binding triggers. Ordinal 8
                        // deliberately does nothing, and any other ordinal throws.
                        switch (action.ordinal()) {
                            // Unlike its neighbours, this case does not return; it falls through
                            // to the return true after the switch.
                            case 0:
                                if (event.getRepeatCount() == 0) {
                                    SeriesViewsKt.showPlayerMenuAt(this, 0, 3);
                                }
                                break;
                            case 1:
                                if (event.getRepeatCount() == 0) {
                                    SeriesViewsKt.showPlayerDialog(this, getHud());
                                    return true;
                                }
                                break;
                            case 2:
                                if (event.getRepeatCount() == 0) {
                                    // Toggles the HUD: visible hides it, anything else shows it.
                                    if (getHud().getVisibility() == View.VISIBLE) {
                                        PlaybackControls.hideHud(this);
                                        return true;
                                    }
                                    PlaybackControls.showHud(this);
                                    return true;
                                }
                                break;
                            case 3:
                                if (event.getRepeatCount() == 0) {
                                    PlaybackControls.togglePlayPause(this);
                                    return true;
                                }
                                break;
                            case 4:
                                // Seeks run on every down, including auto-repeats, and pass the
                                // repeat count so a held key keeps seeking.
                                PlaybackControls.seek(this, -1, event.getRepeatCount());
                                return true;
                            case 5:
                                PlaybackControls.seek(this, 1, event.getRepeatCount());
                                return true;
                            case 6:
                                if (event.getRepeatCount() == 0) {
                                    PlaybackControls.skipEpisode(this, -1);
                                    return true;
                                }
                                break;
                            case 7:
                                if (event.getRepeatCount() == 0) {
                                    PlaybackControls.skipEpisode(this, 1);
                                    return true;
                                }
                                break;
                            case 8:
                                break;
                            default:
                                throw new NoWhenBranchMatchedException();
                        }
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public final ConnectivityManager getConnectivity() {
        ConnectivityManager manager = connectivity;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectivity");
            throw null;
        }
        return manager;
    }

    public final LinearLayout getControls() {
        LinearLayout controls = this.controls;
        if (controls == null) {
            Intrinsics.throwUninitializedPropertyAccessException("controls");
            throw null;
        }
        return controls;
    }

    public final FavoriteMonitor getFavoriteMonitor() {
        FavoriteMonitor monitor = favoriteMonitor;
        if (monitor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("favoriteMonitor");
            throw null;
        }
        return monitor;
    }

    public final LinearLayout getHud() {
        LinearLayout hud = this.hud;
        if (hud == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hud");
            throw null;
        }
        return hud;
    }

    public final LocalStore getLibrary() {
        LocalStore library = this.library;
        if (library == null) {
            Intrinsics.throwUninitializedPropertyAccessException("library");
            throw null;
        }
        return library;
    }

    public final MediaSessionHolder getMediaSession() {
        MediaSessionHolder mediaSession = this.mediaSession;
        if (mediaSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        return mediaSession;
    }

    public final TextView getPlaybackText() {
        TextView playbackText = this.playbackText;
        if (playbackText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playbackText");
            throw null;
        }
        return playbackText;
    }

    public final SliderView getProgressBar() {
        SliderView progressBar = this.progressBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        return progressBar;
    }

    public final FrameLayout getRoot() {
        FrameLayout layout = root;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        return layout;
    }

    public final TvTools getTvTools() {
        TvTools tvTools = this.tvTools;
        if (tvTools == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTools");
            throw null;
        }
        return tvTools;
    }

    /**
     * Resolves back in order: library not loaded, player, detail, an open library group, a tab
     * other than the first, and finally the double-press exit.
     */
    public final void handleBack() {
        if (!getLibrary().isLoaded()) {
            confirmExit();
            return;
        }
        String current = currentScreen;
        if (Intrinsics.areEqual(current, "player")) {
            // Closes the player only when no menu is open and the HUD is hidden or was shown
            // automatically. A HUD the user opened gets hidden first, so that back needs a second
            // press to leave.
            if (openMenu == null && (getHud().getVisibility() != View.VISIBLE || hudAutoShown)) {
                closePlayer(false);
                return;
            }
            PlaybackControls.hideHud(this);
            return;
        }
        if (Intrinsics.areEqual(current, "detail")) {
            // Leaves the detail screen through the same buildTopBar call that closePlayer uses to
            // return to the catalog.
            MainScreens.buildTopBar(15, this, false);
            return;
        }
        // Leaving a library group also clears its filter label before the catalog is rebuilt.
        if (libraryGroup != null) {
            libraryGroup = null;
            filterLabel = "";
            MainScreens.buildTopBar(15, this, false);
            return;
        }
        if (currentTab != 0) {
            CatalogTabs.selectTab(this, 0);
            return;
        }
        confirmExit();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 81 with RESULT_OK stores the URI. A null intent stores null; a
        // cancelled or other request leaves the previous value as it was.
        if (requestCode == 81 && resultCode == RESULT_OK) {
            pickedUri = intent != null ? intent.getData() : null;
        }
    }

    @Override
    public final void onBackPressed() {
        handleBack();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds whichever screen is current so its layout matches the new configuration; before
        // the library loads, nothing is rebuilt.
        if (getLibrary().isLoaded()) {
            String current = currentScreen;
            if (Intrinsics.areEqual(current, "player")) {
                long position = PlaybackControls.currentPosition(this);
                ExoPlayer player = this.playerController;
                // Playback continues after the rebuild only if the player is playing and the
                // activity is not paused. Example: a rotation while paused in the background
                // restarts at the same position without playing.
                boolean playing = player != null && player.isPlaying() && !lifecyclePaused;
                MainScreens.startPlaybackWithDefaults(this, currentEpisode, position, playing, 8);
                return;
            }
            if (!Intrinsics.areEqual(current, "detail")) {
                MainScreens.buildTopBar(15, this, false);
                return;
            }
            // The detail screen is rebuilt only if its data is already loaded; otherwise nothing
            // happens here.
            if (currentDetail != null) {
                SeriesViewsKt.showDetailPage(this, false, null);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The same stored base URL goes both to this client and to NovelClient.defaultBaseUrl, a
        // static shared by every client that reads it.
        client.baseUrl = NovelClient.defaultBaseUrl = getSharedPreferences("native-server-v1", MODE_PRIVATE).getString("baseUrl", "");
        // Immersive sticky mode hides the navigation and status bars and lets them reappear only
        // briefly on a swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        String savedTheme = getSharedPreferences("native-theme-v1", MODE_PRIVATE).getString("theme", null);
        Iterator iterator = ThemeColors.entries.iterator();
        Object match;
        // Finds the saved theme by id. A missing or unknown id falls back to ThemeColors.DEFAULT.
        do {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }
            match = iterator.next();
        } while (!((ThemeColors) match).key.equals(savedTheme));
        ThemeColors theme = (ThemeColors) match;
        if (theme == null) {
            theme = ThemeColors.DEFAULT;
        }
        // ImageCache is cleared only when the chosen theme differs from the current static one, so
        // a restart with the same theme keeps cached images.
        if (ButtonStyles.theme != theme) {
            ButtonStyles.theme = theme;
            ImageCache.entries.clear();
            ImageCache.totalBytes = 0;
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(ButtonStyles.theme.background));
        ActivityManager activityManager = getSystemService(ActivityManager.class);
        // Low-RAM devices turn off animations and use 0.7 image scale. The same flag also
        // sets top-area animation durations to 0.
        ButtonStyles.animationsEnabled = !(activityManager != null && activityManager.isLowRamDevice());
        // The image scale is tied to the same low-RAM test as animations: 1.0 normally and 0.7 on
        // low-RAM devices.
        ImageCache.scale = ButtonStyles.animationsEnabled ? 1.0F : 0.7F;
        // These three are assigned before anything calls their throwing getters; later steps in
        // this method and in the lifecycle callbacks depend on that.
        library = new LocalStore(this);
        artwork = new ImageLoader(this);
        tvTools = new TvTools(this);
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(ButtonStyles.theme.background);
        layout.setClipChildren(false);
        layout.setClipToPadding(false);
        root = layout;
        setContentView(getRoot());
        getRoot().getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusTracker(this));
        connectivity = getSystemService(ConnectivityManager.class);
        // Registration failure is swallowed; networkCallbackRegistered then stays false, so
        // onDestroy does not try to unregister a callback that was never registered.
        try {
            getConnectivity().registerDefaultNetworkCallback(networkCallback);
            networkCallbackRegistered = true;
        } catch (Throwable ignored) {}
        LocalStore library = getLibrary();
        MainCallable favoritesChanged = new MainCallable(this, 0);
        favoriteMonitor = new FavoriteMonitor(library, client, favoritesChanged);
        MainCallable updateCallback = new MainCallable(this, 1);
        appUpdater = new UpdateController(this, updateCallback);
        MainCallable play = new MainCallable(this, 2);
        MainCallable pause = new MainCallable(this, 3);
        MainConsumer seek = new MainConsumer(this, 0);
        MainConsumer skip = new MainConsumer(this, 1);
        MainCallable stop = new MainCallable(this, 4);
        // Media-session commands reach this activity through five callbacks: play, pause, seek,
        // skip and stop.
        mediaSession = new MediaSessionHolder(this, play, pause, seek, skip, stop);
        // A message row stays on screen until loadLocalData finishes. Until then, isLoaded() is
        // false and back, resume and configuration changes behave in their not-loaded way.
        MainScreens.addMessageRow(this, MainScreens.createPageLayout(this, null), "\u6b63\u5728\u8bfb\u53d6\u672c\u673a\u8bb0\u5f55\u2026");
        MainScreens.loadLocalData(this);
    }

    @Override
    public final void onDestroy() {
        // Raising the generation before cancelling loads lets callbacks still in flight tell that
        // they belong to an earlier generation.
        destroyGeneration++;
        MainScreens.cancelLoads(this);
        if (networkCallbackRegistered) {
            getConnectivity().unregisterNetworkCallback(networkCallback);
        }
        FavoriteMonitor monitor = getFavoriteMonitor();
        // Sets stopped before cancel, so work that notices the cancellation also sees the monitor
        // as stopped.
        monitor.stopped = true;
        monitor.cancel();
        monitor.executor.shutdownNow();
        TvTools tools = getTvTools();
        tools.stop();
        tools.cancelTasks();
        tools.executor.shutdownNow();
        UpdateController updater = this.appUpdater;
        if (updater == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appUpdater");
            throw null;
        }
        // The same update-checker stop sequence as onPause, plus the executor shutdown and a
        // cleanup thread afterwards, because the activity will not resume.
        updater.active = false;
        updater.handler.removeCallbacks(updater.checkTask);
        updater.generation++;
        Future checkFuture = updater.checkFuture;
        if (checkFuture != null) {
            checkFuture.cancel(true);
        }
        updater.checkFuture = null;
        // Cancels every queued and running call on the updater host's HTTP client, not just the
        // update check.
        updater.host.client.dispatcher().cancelAll();
        updater.checking = false;
        ActionSheet statusDialog = updater.dialog;
        if (statusDialog != null) {
            statusDialog.dismiss();
        }
        updater.executor.shutdownNow();
        new Thread(new CleanupRunnable(updater, 0), "hgtv-update-cleanup").start();
        SeriesViewsKt.setKeepAwake(this, false);
        SeriesViewsKt.releasePlayer(this);
        LocalStore library = getLibrary();
        // The released flag makes this teardown run once; callbacks are cleared first so no later
        // result is delivered to a destroyed activity.
        if (!library.released) {
            library.released = true;
            library.successCallbacks.clear();
            library.errorCallbacks.clear();
            // shutdown rather than shutdownNow, so tasks already queued on the library executor
            // still run.
            library.executor.shutdown();
            ArrayList closedStores = LocalStore.closedStores;
            // The three queues are closed and recorded under the lock of the static closedStores
            // list, which every instance shares.
            synchronized (closedStores) {
                library.queue.close();
                library.homeQueue.close();
                library.accountQueue.close();
                closedStores.add(library.queue);
                closedStores.add(library.homeQueue);
                closedStores.add(library.accountQueue);
                while (true) {
                    // Keeps only the newest six closed queues, which is two instances' worth at
                    // three each. Example: 9 entries after adding loses its 3 oldest.
                    if (closedStores.size() <= 6) {
                        break;
                    }
                    closedStores.remove(0);
                }
            }
        }
        ImageLoader loader = getArtwork();
        // The paused flag guards this block so a second teardown does nothing. notifyAll wakes any
        // thread waiting on the loader's lock so it can see the paused state and stop.
        if (!loader.paused) {
            loader.paused = true;
            loader.clearRequests(true);
            synchronized (loader.lock) {
                loader.lock.notifyAll();
            }
            loader.executor.shutdownNow();
            new Thread(new BitmapLoadTask(loader, 1), "hgtv-artwork-cleanup").start();
        }
        MainScreens.releaseViews(this);
        getMediaSession().session.release();
        // Drops every pending runnable and message on the main handler, including the clock tick
        // and the MainRunnable tasks posted from here.
        mainHandler.removeCallbacksAndMessages(null);
        workerPool.shutdownNow();
        artworkExecutor.shutdownNow();
        playerExecutor.shutdownNow();
        saveExecutor.shutdown();
        // The last background cleanup runs on its own thread, so onDestroy does not block on it.
        new Thread(new MainRunnable(this, 1), "hgtv-network-cleanup").start();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        isResumed = false;
        // Stops the clock tick; onResume posts it again.
        mainHandler.removeCallbacks(clockTick);
        PlaybackControls.stopProgressUpdates(this);
        PlaybackControls.trimBuffers(this);
        // Marks the media session inactive while paused; nothing in onResume sets it active again.
        getMediaSession().session.setActive(false);
        UpdateController updater = this.appUpdater;
        if (updater == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appUpdater");
            throw null;
        }
        // Stops the update checker and bumps its generation so a check already running is ignored;
        // its executor stays alive so onResume can schedule checks again.
        updater.active = false;
        updater.handler.removeCallbacks(updater.checkTask);
        updater.generation++;
        Future checkFuture = updater.checkFuture;
        if (checkFuture != null) {
            checkFuture.cancel(true);
        }
        updater.checkFuture = null;
        updater.host.client.dispatcher().cancelAll();
        updater.checking = false;
        ActionSheet statusDialog = updater.dialog;
        if (statusDialog != null) {
            statusDialog.dismiss();
        }
        // Resets seek acceleration so a held key from before the pause does not continue at its
        // sped-up rate after resume.
        seekAccelerator.reset();
        seekRepeat = 0;
        getFavoriteMonitor().cancel();
        visible = false;
        foreground = false;
        lifecyclePaused = true;
        ExoPlayer player = this.playerController;
        if (player != null) {
            // Only pauses; the player is released in onStop, and onResume reads the position saved
            // there.
            player.pause();
        }
        SeriesViewsKt.setKeepAwake(this, false);
        // Flushes pending library writes before the process can be stopped.
        getLibrary().flush();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        boolean showEmpty = true;
        isResumed = true;
        Handler handler = this.mainHandler;
        // Removing before posting keeps exactly one clock tick chain even if onResume runs twice
        // without an onPause.
        handler.removeCallbacks(clockTick);
        handler.post(clockTick);
        UpdateController updater = this.appUpdater;
        if (updater == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appUpdater");
            throw null;
        }
        DispatchTask checkTask = updater.checkTask;
        Handler updateHandler = updater.handler;
        updater.active = true;
        DeclineState decline = updater.readDeclineState();
        // A declined state is kept only when its declinedAt equals 35; any other declined state is
        // replaced with (-1, false), and the result is written back to prefs.
        if (decline.declined && decline.declinedAt != 35L) {
            decline = new DeclineState(-1L, false);
        }
        updater.prefs.edit().putBoolean("declined", decline.declined).putLong("declined_at", decline.declinedAt).apply();
        updateHandler.removeCallbacks(checkTask);
        // The first update check runs 8000 ms after resume; removing first keeps only one check
        // scheduled.
        updateHandler.postDelayed(checkTask, 8000L);
        // Handles a return from the install-permission screen: it prompts again if installs are
        // now allowed, and otherwise shows a status message with a close action.
        if (updater.awaitingInstallPermission) {
            updater.awaitingInstallPermission = false;
            if (updater.activity.getPackageManager().canRequestPackageInstalls()) {
                updater.showPrompt();
            } else {
                updater.statusMessage = "\u5b89\u88c5\u6743\u9650\u672a\u5f00\u542f\uff0c\u53ef\u5728\u8bbe\u7f6e\u91cc\u518d\u6b21\u5b89\u88c5";
                updater.dismissWith(updater.statusView, "\u5173\u95ed", false);
            }
        }
        if (getLibrary().isLoaded()) {
            // Only the first branch that applies runs: first resume, then restore after onStop,
            // then any deferred UI update.
            if (firstResume) {
                MainScreens.buildTopBar(14, this, true);
            } else if (needsRestore) {
                needsRestore = false;
                String current = currentScreen;
                if (Intrinsics.areEqual(current, "player")) {
                    // Restarts at the position saved in onStop, passing false where
                    // onConfigurationChanged passes the live playing state; resumePlayback below
                    // then handles resuming.
                    MainScreens.startPlaybackWithDefaults(this, currentEpisode, resumePosition, false, 8);
                } else if (Intrinsics.areEqual(current, "detail")) {
                    if (currentDetail != null) {
                        SeriesViewsKt.showDetailPage(this, false, null);
                    } else {
                        // With no detail data loaded, the series is reopened, and the saved
                        // returnToCatalog is passed along so back still leads to the same place.
                        Series series = this.currentSeries;
                        if (series != null) {
                            SeriesViewsKt.openSeries(this, series, returnToCatalog, false);
                        } else {
                            MainScreens.buildTopBar(15, this, false);
                        }
                    }
                } else {
                    // Decide whether the restored tab should show its empty state
                    if (!CatalogTabs.isTabLoading(this)) {
                        int tab = currentTab;
                        if (tab == 0) {
                            showEmpty = rankBoards.isEmpty();
                        } else if (tab == 3) {
                            showEmpty = items.isEmpty();
                        } else if (tab == 2) {
                            showEmpty = items.isEmpty();
                        } else if (tab != 1 || StringsKt.isBlank(searchQuery) || !items.isEmpty()) {
                            showEmpty = false;
                        }
                    } else {
                        showEmpty = false;
                    }
                    MainScreens.buildTopBar(14, this, showEmpty);
                }
            } else {
                // The deferred update is taken out of the field before it runs, so it runs at most
                // once even if it sets a new one.
                DeferredUi pending = this.deferredUi;
                this.deferredUi = null;
                if (pending != null) {
                    pending.apply.invoke();
                }
            }
            if (Intrinsics.areEqual(currentScreen, "catalog")) {
                FavoriteMonitor.refresh(getFavoriteMonitor());
            }
            if (Intrinsics.areEqual(currentScreen, "player")) {
                PlaybackControls.resumePlayback(this);
            }
        } else {
            // When local data failed to load, the error page is shown with a MainCallable that
            // takes over its action; with no error, the loading message stays.
            Throwable error = loadError;
            if (error != null) {
                MainScreens.showError(this, MainScreens.createPageLayout(this, null), error, new MainCallable(this, 12));
            }
        }
        // Handled through a post, so the picked URI is processed after the resume work above has
        // finished.
        if (pickedUri != null) {
            handler.post(new MainRunnable(this, 0));
        }
    }

    @Override
    public final void onStop() {
        // Marks that onResume must rebuild the screen, since loads are cancelled and the player
        // released below.
        needsRestore = true;
        destroyGeneration++;
        MainScreens.cancelLoads(this);
        getTvTools().stop();
        if (Intrinsics.areEqual(currentScreen, "player")) {
            // The position must be read before releasePlayer, because after release there is no
            // player left to ask.
            resumePosition = PlaybackControls.currentPosition(this);
            SeriesViewsKt.setKeepAwake(this, false);
            SeriesViewsKt.releasePlayer(this);
        }
        getArtwork().clearRequests(true);
        getLibrary().flush();
        super.onStop();
    }

    /**
     * Higher levels, such as TRIM_MEMORY_UI_HIDDEN, also pass these checks.
     */
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_RUNNING_LOW and higher empty the shared ImageCache; the bitmap memory cache
        // is trimmed below by its own thresholds.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            ImageCache.entries.clear();
            ImageCache.totalBytes = 0;
        }
        // Checks the field directly, because getArtwork throws if onCreate has not assigned it
        // yet.
        if (artwork != null) {
            LruCache memoryCache = getArtwork().memoryCache;
            if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
                memoryCache.evictAll();
            } else if (level >= TRIM_MEMORY_RUNNING_LOW) {
                // 67108864 is 64 × 1024 × 1024, in the LruCache's own size units; at the critical
                // level the cache is emptied entirely instead.
                memoryCache.trimToSize(67108864);
            }
        }
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            PlaybackControls.trimBuffers(this);
        }
    }

    /**
     * Returns false whenever any top-area row holds focus. Near the top (scrollY at most 12 dp) it
     * collapses only when the focused grid row is the second or later; further down it always
     * collapses.
     */
    public final boolean shouldCollapseTopArea(int scrollY) {
        ArrayList rows = this.topAreaRows;
        // Never collapse while focus is inside the top area
        if (rows == null || !rows.isEmpty()) {
            int size = rows.size();
            for (int index = 0; index < size; index++) {
                if (((View) rows.get(index)).findFocus() != null) {
                    return false;
                }
            }
        }
        if (scrollY <= CatalogUtil.dp(this, 12)) {
            ShelfGrid grid = this.shelfGrid;
            // -1 means no focused item was found, and it keeps the area expanded the same way the
            // first row (0) does.
            int focusedRow = -1;
            if (grid != null) {
                ArrayList gridRows = grid.rows;
                int size = gridRows.size();
                rowLoop:
                for (int rowIndex = 0; rowIndex < size; rowIndex++) {
                    ArrayList items = ((ShelfRow) gridRows.get(rowIndex)).items;
                    int itemCount = items.size();
                    for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                        if (((ShelfItem) items.get(itemIndex)).view.hasFocus()) {
                            focusedRow = rowIndex;
                            break rowLoop;
                        }
                    }
                }
            } else {
                Integer focusedIndex = CatalogUtil.getSelectedIndex(this);
                if (focusedIndex != null) {
                    // Without a ShelfGrid, the selected flat index is divided by ShelfGrid.COLUMNS
                    // to get its row, so only the first COLUMNS indices count as row 0.
                    focusedRow = focusedIndex.intValue() / ShelfGrid.COLUMNS;
                }
            }
            if (focusedRow < 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * A blank key is ignored. Once 24 distinct keys are stored, a new key evicts the one inserted
     * earliest; updating an existing key evicts nothing and keeps its place in the order. Example:
     * with 24 keys, adding a 25th removes the first and leaves 24.
     */
    public final void rememberPosition(int position, String key) {
        if (StringsKt.isBlank(key)) {
            return;
        }
        LinkedHashMap positions = this.scrollPositions;
        if (!positions.containsKey(key) && positions.size() >= 24) {
            String oldest = (String) CollectionsKt.firstOrNull(positions.keySet());
            if (oldest != null) {
                positions.remove(oldest);
            }
        }
        positions.put(key, position);
    }

    public final void registerTopAreaRow(View row) {
        topAreaRows.add(row);
        ViewGroup.LayoutParams layoutParams = row.getLayoutParams();
        // A row without layout params is recorded as WRAP_CONTENT, so it gets measured later
        // instead of being given a fixed height.
        Integer height = layoutParams != null ? layoutParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutHeights.put(row, height);
        // When the area is already collapsed, the row is measured while it still has its natural
        // height and only then collapsed, so a later expand has a height to grow back to.
        if (topAreaCollapsed) {
            measureRowHeight(row);
            applyCollapsed(row, true);
            return;
        }
        // An expanded row gets a ViewTask posted for after the next layout pass, the same task
        // that setTopAreaCollapsed posts after an instant expand.
        row.post(new ViewTask(this, row, 1));
    }

    /**
     * Leaves playback: it resets seek state, flushes the library, leaves the player screen and
     * releases the player, then shows either the catalog or the detail page. With stayInDetail
     * true, or when returnToCatalog is false, the detail page opens and returnToCatalog is
     * cleared.
     */
    public final void closePlayer(boolean stayInDetail) {
        seekAccelerator.reset();
        seekRepeat = 0;
        playbackStarted = false;
        SeriesViewsKt.setKeepAwake(this, false);
        getLibrary().flush();
        MainScreens.leavePlayer(this);
        SeriesViewsKt.releasePlayer(this);
        if (returnToCatalog && !stayInDetail) {
            MainScreens.buildTopBar(15, this, false);
            return;
        }
        returnToCatalog = false;
        SeriesViewsKt.showDetailPage(this, true, null);
    }

    public final void setGridBottomSpacer(View gridBottomSpacer) {
        this.gridBottomSpacer = gridBottomSpacer;
    }

    public final void setGridTopSpacer(View gridTopSpacer) {
        this.gridTopSpacer = gridTopSpacer;
    }

    public final void setHistoryManage(View view) {
        historyManage = view;
    }

    public final void setMoreButton(View moreButton) {
        this.moreButton = moreButton;
    }

    public final void setPlaybackMenuShell(View playbackMenuShell) {
        this.playbackMenuShell = playbackMenuShell;
    }

    public final void setPlaybackTopBar(View view) {
        playbackTopBar = view;
    }

    public final void setProfileHeadRow(View view) {
        profileHeadRow = view;
    }

    public final void setSearchButton(View view) {
        searchButton = view;
    }

    public final void setSearchInput(View view) {
        searchInput = view;
    }

    public View searchButton;

    /**
     * Does nothing when the state is unchanged or no rows are registered; in that case
     * topAreaCollapsed is not updated either. Durations are 200 ms when animated with animations
     * enabled and 0 otherwise, and the scroll lock lasts 120 ms past the duration. Example: an
     * animated call at t=5000 locks until 5320, an instant one until 5120.
     */
    public final void setTopAreaCollapsed(boolean collapsed, boolean animate) {
        if (this.topAreaCollapsed != collapsed) {
            ArrayList rows = this.topAreaRows;
            if (!rows.isEmpty()) {
                this.topAreaCollapsed = collapsed;
                long duration;
                if (animate && ButtonStyles.animationsEnabled) {
                    duration = 200L;
                } else {
                    duration = 0L;
                }
                topAreaLockedUntil = SystemClock.elapsedRealtime() + duration + 120;
                int size = rows.size();
                int index = 0;
                while (index < size) {
                    Object row = rows.get(index);
                    index++;
                    View view = (View) row;
                    // The current on-screen height is the animation's start, so a reversal midway
                    // continues from where the row is instead of jumping.
                    int height = view.getHeight();
                    int targetHeight;
                    if (collapsed) {
                        targetHeight = 0;
                    } else {
                        targetHeight = measureRowHeight(view);
                    }
                    ValueAnimator running = (ValueAnimator) heightAnimators.remove(view);
                    if (running != null) {
                        running.cancel();
                    }
                    view.animate().cancel();
                    view.animate().alpha(collapsed ? 0.0F : 1.0F).setDuration(duration).start();
                    ViewGroup group;
                    if (view instanceof ViewGroup) {
                        group = (ViewGroup) view;
                    } else {
                        group = null;
                    }
                    if (group != null) {
                        group.setClipChildren(collapsed);
                        group.setClipToPadding(collapsed);
                    }
                    // A height animator is used only when there is time to animate and the height
                    // actually changes. Otherwise the row is snapped to its final state with
                    // applyCollapsed, and an expanded row also gets a ViewTask posted.
                    if (duration != 0L && height != targetHeight) {
                        ValueAnimator animator = ValueAnimator.ofInt(height, targetHeight);
                        animator.setDuration(duration);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.addUpdateListener(new ViewAnimUpdate(view, 0));
                        // The end listener receives the animator and the direction, so it can
                        // settle the row in its final state once the animation stops.
                        animator.addListener(new AnimationEndListener(this, view, animator, collapsed));
                        animator.start();
                        // Recorded so the next state change can cancel this animator before
                        // starting its own.
                        heightAnimators.put(view, animator);
                        continue;
                    }
                    applyCollapsed(view, collapsed);
                    if (!collapsed) {
                        view.post(new ViewTask(this, view, 0));
                    }
                }
            }
        }
    }

    /**
     * Snaps the rows, without animation, to match the current scroll offset of the grid's scroll
     * view or, without a grid, of catalogScroll. It does nothing off the catalog screen, with no
     * rows registered, or when neither scroll view exists.
     */
    public final void refreshTopArea() {
        if (Intrinsics.areEqual(currentScreen, "catalog") && !topAreaRows.isEmpty()) {
            ShelfGrid grid = this.shelfGrid;
            int scrollY;
            if (grid != null) {
                scrollY = grid.scrollView.getScrollY();
            } else {
                View view = catalogScroll;
                if (view == null) {
                    return;
                }
                scrollY = view.getScrollY();
            }
            setTopAreaCollapsed(shouldCollapseTopArea(scrollY), false);
        }
    }
}
