package app.screen;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.os.HandlerCompat;

import app.account.AccountResult;
import app.account.AccountSyncPlan;
import app.account.CardAction;
import app.account.CardMenuItem;
import app.account.CategoryRegistry;
import app.account.Credentials;
import app.account.NovelClient;
import app.account.RankList;
import app.account.RecentSearch;
import app.account.Series;
import app.account.SessionIds;
import app.actions.ActionRunner;
import app.actions.ActivityTask;
import app.actions.ItemMenuAction;
import app.actions.MainActivityAction;
import app.actions.MainScreens;
import app.actions.ShelfLoadRunnable;
import app.feed.FeedPage;
import app.home.BoardLoader;
import app.home.BoardResultHandler;
import app.home.ErrorHandler;
import app.catalog.CatalogUtil;
import app.dialog.ActionButton;
import app.dialog.ButtonSize;
import app.dialog.ButtonStyles;
import app.dialog.SelectableChipView;
import app.dialog.ThemeColors;
import app.home.RelatedListView;
import app.home.ShelfGrid;
import app.home.ShelfItem;
import app.home.ShelfRow;
import app.store.LocalStore;
import app.tabs.CatalogTabs;
import app.util.ScreenUtils;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * What the catalog screen does between its views: opening the search, category, rank and library
 * tabs (the state MainScreens and CatalogTabs build from), the search box with its suggestions,
 * hot words and recent searches, focus moves between the top area and the content, the history
 * entry menu, the account session, and the login form's fields.
 *
 * Tabs are MainActivity.currentTab: 0 home shelves (a library list when libraryGroup is set),
 * 1 search, 2 category, 3 rank boards, 5 the account page.
 */
public final class MainScreenUtils {
    /** Tag of the row that shows suggestion and hot-word chips under the search box. */
    public static final String SEARCH_CHIPS = "search-chips";
    /** Token of the pending suggestion request on the main handler. */
    private static final Object SEARCH_TOKEN = new Object();
    /** Typed text waits this long before its suggestions are asked for. */
    private static final long SEARCH_DELAY_MS = 300L;
    /** Recent searches kept. */
    private static final int RECENT_LIMIT = 20;
    /** Account data younger than this is not fetched again unless forced. */
    private static final long ACCOUNT_REFRESH_MS = 5 * 60 * 1000L;

    private MainScreenUtils() {
    }

    // ---- tabs and lists -------------------------------------------------------------------------

    /** Opens a library list of the home tab: "history", "favorites" or "later". Back closes it. */
    public static void openLibraryList(MainActivity activity, String group) {
        if (!activity.getLibrary().isLoaded()) {
            return;
        }
        CatalogTabs.saveFeed(activity);
        activity.currentTab = 0;
        activity.libraryGroup = group;
        activity.filterLabel = MainScreens.libraryTitle(group);
        CatalogTabs.restoreFeed(activity);
        MainScreens.refresh(15, activity, false);
    }

    /**
     * Searches for query on the search tab, from its first page. The query goes to the front of
     * the recent searches (at most 20, each once). A blank query only asks for text.
     */
    public static void submitSearch(MainActivity activity, String query) {
        String text = StringsKt.trim(query == null ? "" : query).toString();
        if (text.length() == 0) {
            activity.getTvTools().showToast("请输入要搜索的剧名");
            return;
        }
        LocalStore library = activity.getLibrary();
        if (library.isLoaded()) {
            AccountSyncPlan plan = library.state();
            ArrayList recent = new ArrayList();
            recent.add(new RecentSearch(text));
            for (Object item : plan.searches) {
                if (!Intrinsics.areEqual(((RecentSearch) item).query, text)) {
                    recent.add(item);
                }
            }
            plan.searches = CollectionsKt.take(recent, RECENT_LIMIT);
            library.markDirty("searches");
        }
        CatalogTabs.saveFeed(activity);
        activity.currentTab = 1;
        activity.libraryGroup = null;
        activity.filterLabel = "";
        activity.searchQuery = text;
        activity.lastQuery = text;
        // Submitting again asks again, even for the same text.
        activity.searchFeed = null;
        activity.currentSeriesId = null;
        CatalogTabs.restoreFeed(activity);
        View input = activity.searchInput;
        if (input instanceof EditText && !text.equals(((EditText) input).getText().toString().trim())) {
            ((EditText) input).setText(text);
        }
        // Suggestions still on their way for the typed text are dropped: the results replace them.
        activity.mainHandler.removeCallbacksAndMessages(SEARCH_TOKEN);
        activity.requestCounter.incrementAndGet();
        // Bit 0 clear: the refresh fetches the first page.
        MainScreens.refresh(14, activity, true);
    }

    /** The search box's submit: its text, with the keyboard put away. */
    public static void onSearchSubmit(EditText input, MainActivity activity) {
        ScreenUtils.hideKeyboard(activity);
        submitSearch(activity, input.getText().toString());
    }

    /** Opens the category tab on a CategoryRegistry path (a group, or a tag in it). */
    public static void openCategory(MainActivity activity, String path) {
        CatalogTabs.saveFeed(activity);
        activity.currentTab = 2;
        activity.libraryGroup = null;
        activity.filterLabel = "";
        activity.categoryKey = path;
        activity.categoryTitle = CategoryRegistry.resolvePathLabel(path);
        showTab(activity);
    }

    /**
     * Shows a rank board on the rank tab. fromElsewhere (a home shelf's more / enter) also moves
     * focus to the rank tab; picking a board on the rank tab itself keeps focus where it is and
     * does nothing for the board already shown.
     */
    public static void selectBoard(MainActivity activity, RankList board, boolean fromElsewhere) {
        if (!fromElsewhere && activity.currentTab == 3 && activity.libraryGroup == null && activity.rankList == board) {
            return;
        }
        CatalogTabs.saveFeed(activity);
        activity.currentTab = 3;
        activity.libraryGroup = null;
        activity.filterLabel = "";
        activity.rankList = board;
        showTab(activity);
        if (fromElsewhere) {
            View tab = (View) CollectionsKt.getOrNull(activity.tabButtons, 3);
            if (tab != null) {
                requestFocusSafely(activity, tab);
            }
        }
    }

    /**
     * Shows the tab with what it held for its key, or fetches its first page when it held
     * nothing.
     */
    private static void showTab(MainActivity activity) {
        CatalogTabs.restoreFeed(activity);
        if (activity.items.isEmpty()) {
            MainScreens.refresh(14, activity, true);
        } else {
            MainScreens.refresh(15, activity, false);
        }
    }

    /**
     * Shows page (1-based) of the current list in place of what it shows: a library list pages
     * locally, a search, category or rank grid fetches that page.
     */
    public static void openPage(MainActivity activity, int page) {
        int tab = activity.currentTab;
        activity.pageNumber = page < 1 ? 1 : page;
        activity.focusTitle = "";
        String query = StringsKt.trim(activity.searchQuery).toString();
        if (tab < 1 || tab > 3 || activity.libraryGroup != null || (tab == 1 && query.length() == 0)) {
            MainScreens.refresh(15, activity, false);
            return;
        }
        String path = tab == 2 ? activity.categoryKey : null;
        RankList board = tab == 3 ? activity.rankList : null;
        activity.items = CollectionsKt.emptyList();
        activity.hasMorePages = true;
        activity.ranking = null;
        activity.loadMoreFailed = false;
        activity.loadRequestId++;
        CatalogTabs.setFeed(activity, new FeedPage(CatalogTabs.feedKey(activity), activity.pageNumber));
        MainScreens.refresh(15, activity, false);
        LinearLayout container = activity.contentLayout;
        int number = activity.pageNumber;
        MainScreens.runAsync(activity, new BoardLoader(tab, activity, board, number, query, path),
                new BoardResultHandler(tab, activity, container, board, false), new ErrorHandler(tab, activity, container, false, number));
    }

    /** True on the search, category and rank tabs of the catalog (where pages load). */
    public static boolean isTopLevelScreen(MainActivity activity) {
        int tab = activity.currentTab;
        return Intrinsics.areEqual(activity.currentScreen, "catalog") && activity.libraryGroup == null && tab >= 1 && tab <= 3;
    }

    // ---- search box -------------------------------------------------------------------------------

    /**
     * Called on every change of the search text. Blank text shows the recent searches and hot
     * words; other text asks for suggestions once typing pauses. requestCounter marks the newest
     * request, so late answers are dropped.
     */
    public static void scheduleSearch(MainActivity activity, String text) {
        String query = StringsKt.trim(text).toString();
        long request = activity.requestCounter.incrementAndGet();
        // Only the last change within the delay asks (player.PlayerTask 7 -> PostedTask 1).
        activity.mainHandler.removeCallbacksAndMessages(SEARCH_TOKEN);
        if (query.length() == 0) {
            activity.workerPool.submit(new ShelfLoadRunnable(activity, request));
            return;
        }
        HandlerCompat.postDelayed(activity.mainHandler, new player.PlayerTask(activity, query, 7), SEARCH_TOKEN, SEARCH_DELAY_MS);
    }

    /** Suggestions for the typed text, as chips that search for themselves. */
    public static void showSuggestions(MainActivity activity, List labels) {
        LinearLayout row = chipRow(activity);
        if (row == null) {
            return;
        }
        row.removeAllViews();
        if (labels.isEmpty()) {
            return;
        }
        addChipTitle(activity, row, "猜你想搜");
        for (Object label : labels) {
            addChip(activity, row, (String) label);
        }
    }

    /**
     * Under an empty search box: the recent searches (the newest eight) and then the hot words,
     * given as (text, code) pairs; each text once, every chip searches for itself.
     */
    public static void showSearchChips(MainActivity activity, List pairs) {
        LinearLayout row = chipRow(activity);
        if (row == null) {
            return;
        }
        row.removeAllViews();
        ArrayList shown = new ArrayList();
        LocalStore library = activity.getLibrary();
        if (library.isLoaded()) {
            for (Object item : CollectionsKt.take(library.state().searches, 8)) {
                String query = ((RecentSearch) item).query;
                if (!shown.contains(query)) {
                    shown.add(query);
                    addChip(activity, row, query);
                }
            }
        }
        boolean titled = false;
        for (Object pair : pairs) {
            String word = (String) ((Pair) pair).getFirst();
            if (shown.contains(word)) {
                continue;
            }
            if (!titled) {
                addChipTitle(activity, row, "热门搜索");
                titled = true;
            }
            shown.add(word);
            addChip(activity, row, word);
        }
    }

    private static void addChip(MainActivity activity, LinearLayout row, String word) {
        // ActionRunner kind 5 puts the word into the search box and searches it.
        SelectableChipView chip = new SelectableChipView(activity, word, false, ButtonSize.COMPACT, new ActionRunner(activity, word, 5));
        row.addView(chip, chipParams(activity, row));
    }

    private static void addChipTitle(MainActivity activity, LinearLayout row, String title) {
        TextView label = CatalogUtil.textView(activity, title, 16.0f, ButtonStyles.secondaryTextColor());
        row.addView(label, chipParams(activity, row));
    }

    private static LinearLayout.LayoutParams chipParams(MainActivity activity, LinearLayout row) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (row.getChildCount() > 0) {
            params.leftMargin = CatalogUtil.dp(activity, 12);
        }
        return params;
    }

    /**
     * The chip row of the search tab: the view tagged SEARCH_CHIPS (a LinearLayout, or a
     * HorizontalScrollView holding one). Null off the search tab.
     */
    private static LinearLayout chipRow(MainActivity activity) {
        if (activity.isDestroyed() || !Intrinsics.areEqual(activity.currentScreen, "catalog") || activity.currentTab != 1) {
            return null;
        }
        View tagged = activity.getRoot().findViewWithTag(SEARCH_CHIPS);
        if (tagged instanceof HorizontalScrollView && ((HorizontalScrollView) tagged).getChildCount() > 0) {
            tagged = ((HorizontalScrollView) tagged).getChildAt(0);
        }
        return tagged instanceof LinearLayout ? (LinearLayout) tagged : null;
    }

    /**
     * A single-line text field of the TV theme: rounded card colour, an accent outline while
     * focused, at most maxLength characters. label names it for accessibility.
     */
    public static EditText createSearchEditText(MainActivity activity, String label, String hint, int maxLength) {
        EditText edit = new EditText(activity);
        ThemeColors theme = ButtonStyles.theme;
        edit.setId(View.generateViewId());
        edit.setSingleLine(true);
        edit.setHint(hint);
        edit.setContentDescription(label);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        edit.setTextColor(theme.textColor);
        edit.setHintTextColor(ButtonStyles.disabledTextColor());
        edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        if (maxLength > 0) {
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        int padH = CatalogUtil.dp(activity, 18);
        int padV = CatalogUtil.dp(activity, 12);
        edit.setPadding(padH, padV, padH, padV);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_focused}, fieldBackground(activity, theme.cardColor, theme.accentColor, 2));
        background.addState(new int[0], fieldBackground(activity, theme.cardColor, ButtonStyles.outlineColor(), 1));
        edit.setBackground(background);
        edit.setMinHeight(CatalogUtil.dp(activity, 56));
        return edit;
    }

    private static GradientDrawable fieldBackground(MainActivity activity, int fill, int stroke, int strokeDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(CatalogUtil.dpToPx(activity, 12));
        drawable.setStroke(CatalogUtil.dp(activity, strokeDp), stroke);
        return drawable;
    }

    /**
     * A form row: the label, the field taking the rest of the width, and button (or, without one,
     * an empty slot of the same buttonWidth, so the fields of the rows line up).
     */
    public static LinearLayout buildFieldRow(MainActivity activity, String label, EditText field, ActionButton button, int buttonWidth) {
        LinearLayout row = CatalogUtil.horizontalLayout(activity);
        TextView name = CatalogUtil.textView(activity, label, 18.0f, ButtonStyles.secondaryTextColor());
        row.addView(name, new LinearLayout.LayoutParams(CatalogUtil.dp(activity, 88), ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        fieldParams.weight = 1.0f;
        row.addView(field, fieldParams);
        LinearLayout.LayoutParams slotParams = new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        slotParams.leftMargin = CatalogUtil.dp(activity, 12);
        row.addView(button != null ? button : new View(activity), slotParams);
        return row;
    }

    // ---- focus ----------------------------------------------------------------------------------------

    /**
     * Gives view focus if it can take it (attached, shown, focusable). A view in the collapsed top
     * area opens the top area first.
     */
    public static void requestFocusSafely(MainActivity activity, View view) {
        if (view == null || !view.isAttachedToWindow() || !view.isShown() || !view.isFocusable()) {
            return;
        }
        if (activity.topAreaCollapsed) {
            for (Object row : activity.topAreaRows) {
                View top = (View) row;
                if (top == view || isInside(view, top)) {
                    activity.setTopAreaCollapsed(false, true);
                    break;
                }
            }
        }
        view.requestFocus();
    }

    private static boolean isInside(View view, View ancestor) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where UP from the content goes: the selected (else the first) focusable view of the top
     * area's lowest row, else the current tab's button, else the search box.
     */
    public static View getDefaultFocusView(MainActivity activity) {
        ArrayList rows = activity.topAreaRows;
        for (int index = rows.size() - 1; index >= 0; index--) {
            View row = (View) rows.get(index);
            if (row.getVisibility() != View.VISIBLE || !row.isAttachedToWindow()) {
                continue;
            }
            ArrayList<View> focusables = row.getFocusables(View.FOCUS_DOWN);
            if (row.isFocusable()) {
                focusables.add(0, row);
            }
            if (focusables.isEmpty()) {
                continue;
            }
            for (View candidate : focusables) {
                if (candidate.isSelected() || (candidate instanceof ActionButton && ((ActionButton) candidate).selectedState)) {
                    return candidate;
                }
            }
            return focusables.get(0);
        }
        View tab = (View) CollectionsKt.getOrNull(activity.tabButtons, activity.currentTab);
        return tab != null ? tab : activity.searchInput;
    }

    /** The view focus came to the content from: the current tab's button, else the top area's. */
    public static View getPreviousView(MainActivity activity) {
        View tab = (View) CollectionsKt.getOrNull(activity.tabButtons, activity.currentTab);
        if (tab != null && tab.isAttachedToWindow() && tab.isShown()) {
            return tab;
        }
        return getDefaultFocusView(activity);
    }

    /** The card shown for a series id (grid first, then the shelves), else a view tagged key. */
    public static View findViewByKey(MainActivity activity, String key) {
        if (key == null) {
            return null;
        }
        ShelfGrid grid = activity.shelfGrid;
        if (grid != null && grid.isAttachedToWindow()) {
            for (ShelfRow row : grid.rows) {
                for (ShelfItem item : row.items) {
                    if (Intrinsics.areEqual(item.key, key)) {
                        return item.view;
                    }
                }
            }
        }
        RelatedListView shelves = activity.homeShelves;
        if (shelves != null && shelves.isAttachedToWindow()) {
            for (ShelfItem item : shelves.itemMap.values()) {
                if (item.entry != null && Intrinsics.areEqual(item.entry.series.id, key)) {
                    return item.view;
                }
            }
        }
        return activity.getRoot().findViewWithTag(key);
    }

    // ---- menus ------------------------------------------------------------------------------------------

    /**
     * The menu of one history entry (the card menu's "管理历史", the history manager's pick):
     * delete it, resume it, or see its detail; the extra button clears the whole history.
     */
    public static void showSeriesMenu(MainActivity activity, Series series, View anchor) {
        ArrayList items = new ArrayList();
        items.add(new CardMenuItem("删除这条观看记录", CardAction.DELETE_HISTORY));
        items.add(new CardMenuItem("继续观看", CardAction.RESUME));
        items.add(new CardMenuItem("查看详情", CardAction.DETAIL));
        ArrayList labels = new ArrayList();
        for (Object item : items) {
            labels.add(((CardMenuItem) item).label);
        }
        activity.getTvTools().showChoice(series.title, labels, anchor, new ItemMenuAction(items, activity, series, anchor),
                "清空全部记录", new MainActivityAction(activity, 5));
    }

    // ---- account ---------------------------------------------------------------------------------------

    /**
     * Applies the stored account to the content client: the signed-in session (or none), the
     * imported account's cookies and device params. Without a session the account data shown is
     * dropped.
     */
    public static void applyAccountSession(MainActivity activity) {
        LocalStore library = activity.getLibrary();
        NovelClient client = activity.client;
        Credentials saved = library.loadCredentials();
        client.setSession(saved.isValid() ? saved : null);
        Map cookies = library.accountCookies();
        if (!saved.isValid()) {
            client.cookies.putAll(cookies);
        }
        if (library.isReady()) {
            client.setDeviceParams(library.accountParams());
        }
        if (!client.isLoggedIn()) {
            activity.accountState = null;
            activity.pendingError = null;
            activity.autoRetry = false;
        }
    }

    /**
     * Loads the account's profile and lists off the main thread (ActivityTask 0, applied by
     * TaskRunnable 0) when signed in: when forced, when nothing is loaded yet, or when the data is
     * older than five minutes. One load at a time unless forced; accountRequestId drops older answers.
     */
    public static void refreshAccountIfNeeded(MainActivity activity, boolean force) {
        if (activity.isDestroyed() || !activity.client.isLoggedIn()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!force && (activity.autoRetry || (activity.accountState != null && now - activity.lastRefresh < ACCOUNT_REFRESH_MS))) {
            return;
        }
        activity.autoRetry = true;
        activity.lastRefresh = now;
        activity.accountRequestId++;
        activity.workerPool.submit(new ActivityTask(activity.accountRequestId, 0, activity));
    }

    /**
     * Account sections (资料, 收藏, 历史, 点赞, 预约) changed: the account page or a library list
     * shown is rebuilt, and the home shelves take the new lists.
     */
    public static void refreshForChanges(MainActivity activity, Collection sections) {
        if (activity.isDestroyed() || sections.isEmpty() || !Intrinsics.areEqual(activity.currentScreen, "catalog")) {
            return;
        }
        if (activity.currentTab == 5 || activity.libraryGroup != null) {
            MainScreens.buildTopBar(15, activity, false);
            return;
        }
        RelatedListView shelves = activity.homeShelves;
        if (activity.currentTab == 0 && shelves != null && shelves.isAttachedToWindow()) {
            shelves.updateItems(MainScreens.buildSections(activity));
        }
    }

    /**
     * Makes sure the content client has a device: the stored account device, or a new device
     * registration (kept like an imported account's). Runs the registration on the calling
     * thread, so callers call it off the main thread. True when the client has one.
     */
    public static boolean ensureDeviceProfile(MainActivity activity) {
        synchronized (activity.lock) {
            LocalStore library = activity.getLibrary();
            NovelClient client = activity.client;
            if (library.isReady()) {
                client.setDeviceParams(library.accountParams());
                return true;
            }
            if (!client.deviceParams.isEmpty()) {
                return true;
            }
            try {
                AccountResult result = client.requestAccount();
                library.saveAccount(result.cookie, result.device);
                client.setDeviceParams(library.accountParams());
                return true;
            } catch (Throwable failure) {
                return false;
            }
        }
    }

    /** A cookie pair in pasted text: name=value up to ';', a quote, a tag or whitespace. */
    private static final Pattern COOKIE_PAIR = Pattern.compile("([A-Za-z0-9_\\-]+)=([^;\\s\"'<>&]+)");
    /** A cookie in a saved cookie store: name="…" and value="…" of one element. */
    private static final Pattern STORE_COOKIE = Pattern.compile("name=\"([^\"]+)\"[^>]*?value=\"([^\"]*)\"");

    /**
     * Reads an imported account text into a session: a Cookie header ("sessionid=…; uid_tt=…"), a
     * saved cookie store (XML), or a bare sessionid. Fails when no well-formed sessionid is found.
     */
    public static Credentials parseSessionCookie(MainActivity activity, String text) {
        String source = text == null ? "" : StringsKt.trim(text).toString()
                .replace("&quot;", "\"").replace("&amp;", "&").replace("&#61;", "=").replace("&#59;", ";");
        LinkedHashMap cookies = new LinkedHashMap();
        Matcher stored = STORE_COOKIE.matcher(source);
        while (stored.find()) {
            cookies.put(stored.group(1), stored.group(2));
        }
        Matcher pairs = COOKIE_PAIR.matcher(source);
        while (pairs.find()) {
            String name = pairs.group(1);
            if (!"name".equals(name) && !"value".equals(name) && !cookies.containsKey(name)) {
                cookies.put(name, pairs.group(2));
            }
        }
        Object sessionId = cookies.get("sessionid");
        String normalized = SessionIds.normalize(sessionId != null ? (String) sessionId : source);
        cookies.put("sessionid", normalized);
        Credentials credentials = new Credentials(cookies);
        if (!credentials.isValid()) {
            throw new IllegalArgumentException("没有找到有效的 sessionid（32 位十六进制）");
        }
        return credentials;
    }
}
