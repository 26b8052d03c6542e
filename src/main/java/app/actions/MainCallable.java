/*
 * Gathers the MainActivity's no-argument callbacks in one Function0, and invoke picks the branch
 * by kind. The branches refresh the catalog and home shelves, answer focus and availability
 * checks, and control the player only while it is resumed and on screen. They also open library
 * lists, reload or clear the account session, restart playback, read ExoPlayer state and open
 * player menu entries. Every branch reads or writes fields of the captured activity. Query
 * branches return a Boolean, Long or List and the rest return Unit. Kind 12 also serves as the
 * retry action that MainConsumer attaches to load-error rows.
 */
package app.actions;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.welrevel.star.MainActivity;

import app.account.AccountFavorite;
import app.account.AccountHistory;
import app.account.DanmakuMode;
import app.account.NovelClient;
import app.account.AccountState;
import app.dialog.ActionSheet;
import app.home.RelatedListView;
import app.home.Shelf;
import app.home.WatchEntry;
import app.store.FavoriteMonitor;
import app.store.LocalStore;
import app.catalog.CatalogUtil;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.Unit;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.functions.Function0;
import app.playback.PlaybackControls;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import app.screen.MainScreenUtils;
import app.series.SeriesViewsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * No-argument callbacks of {@link MainActivity}, selected by {@link #kind}.
 */
public final class MainCallable implements Function0 {
    /**
     * Selects which branch invoke() runs; 0 to 28 have their own branch and any other value runs the
     * default branch.
     */
    public final int kind;
    /**
     * The activity whose screen, player and library fields every branch reads or changes.
     */
    public final MainActivity activity;

    public MainCallable(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                // Runs only while the catalog is showing and the library has loaded.
                if (Intrinsics.areEqual(mainActivity.currentScreen, "catalog") && mainActivity.getLibrary().isLoaded()) {
                    CatalogUtil.refreshCatalog(mainActivity);
                    TextView textView = mainActivity.subtitleText;
                    if (textView != null) {
                        textView.setText(mainActivity.getFavoriteMonitor().title);
                    }
                    RelatedListView relatedListView = mainActivity.homeShelves;
                    // Shelves are rebuilt only on page 1 of tab 0 with no library group, and only
                    // when updatedFavoriteCount differs from the cached pageSize. For example,
                    // with pageSize 3 and a count of 4, the shelves are redrawn and pageSize
                    // becomes 4; a later call that still sees 4 skips this block.
                    if (Intrinsics.areEqual(mainActivity.currentScreen, "catalog") && mainActivity.currentTab == 0 && mainActivity.pageNumber == 1 && mainActivity.libraryGroup == null && relatedListView != null && mainActivity.getLibrary().state().updatedFavoriteCount != mainActivity.pageSize) {
                        mainActivity.pageSize = mainActivity.getLibrary().state().updatedFavoriteCount;
                        List<Shelf> sections = MainScreens.buildSections(mainActivity);
                        ArrayList shelfKeys = new ArrayList();
                        int shelfIndex = 0;
                        int size = sections.size();
                        // Collect "shelf:item" keys to see whether the grid layout changed
                        while (shelfIndex < size) {
                            Shelf shelf = sections.get(shelfIndex);
                            shelfIndex++;
                            Iterable shelfEntries = shelf.entries;
                            ArrayList keys = new ArrayList(CollectionsKt.collectionSizeOrDefault(shelfEntries, 10));
                            for (WatchEntry entry : (Iterable<WatchEntry>) shelfEntries) {
                                // Keys take the form "shelfKey:seriesId", so series 42 on shelf
                                // "recent" gives "recent:42".
                                keys.add(shelf.key + ":" + entry.series.id);
                            }
                            CollectionsKt.addAll(shelfKeys, keys);
                        }
                        Set newKeys = CollectionsKt.toSet(shelfKeys);
                        Set keySet = relatedListView.itemMap.keySet();
                        Intrinsics.checkNotNullExpressionValue(keySet, "<get-keys>(...)");
                        // If the set of keys is unchanged, the existing rows are updated in place.
                        // Any added or removed item, or an item that moved to another shelf,
                        // forces a full rebuild. Set comparison ignores order and collapses
                        // duplicates, so a reorder within the same keys is handled by updateItems.
                        if (newKeys.equals(CollectionsKt.toSet(keySet))) {
                            relatedListView.updateItems(sections);
                        } else {
                            RelatedListView.rebuild(relatedListView, sections);
                        }
                    }
                }
                return Unit.INSTANCE;
            case 1:
                MainActivity sheetActivity = this.activity;
                boolean available = false;
                // True only when the activity is resumed, the player is not showing and no
                // action-sheet dialog is open.
                if (sheetActivity.isResumed && !Intrinsics.areEqual(sheetActivity.currentScreen, "player")) {
                    ActionSheet actionSheet = sheetActivity.getTvTools().activeDialog;
                    if (actionSheet == null || !actionSheet.isShowing()) {
                        available = true;
                    }
                }
                return Boolean.valueOf(available);
            case 2:
                MainActivity resumeActivity = this.activity;
                // Kinds 2, 3 and 4 act only when the activity is resumed on the player screen;
                // otherwise they do nothing and return Unit.
                if (resumeActivity.isResumed && Intrinsics.areEqual(resumeActivity.currentScreen, "player")) {
                    PlaybackControls.setPlaying(resumeActivity, true);
                }
                return Unit.INSTANCE;
            case 3:
                MainActivity pauseActivity = this.activity;
                if (pauseActivity.isResumed && Intrinsics.areEqual(pauseActivity.currentScreen, "player")) {
                    PlaybackControls.setPlaying(pauseActivity, false);
                }
                return Unit.INSTANCE;
            case 4:
                MainActivity closeActivity = this.activity;
                if (closeActivity.isResumed && Intrinsics.areEqual(closeActivity.currentScreen, "player")) {
                    closeActivity.closePlayer(false);
                }
                return Unit.INSTANCE;
            case 5:
                // Kinds 5 and 7 open history, 8 and 9 open favorites, and 10 and 11 open "later";
                // each pair behaves identically.
                MainScreenUtils.openLibraryList(this.activity, "history");
                return Unit.INSTANCE;
            case 6:
                MainActivity historyActivity = this.activity;
                // Focus goes to the first history entry view, or else to the previous view. The
                // Boolean result says whether a view was found, not whether focus actually moved.
                View view = (View) CollectionsKt.firstOrNull(historyActivity.historyEntries);
                if (view == null) {
                    view = MainScreenUtils.getPreviousView(historyActivity);
                }
                if (view != null) {
                    MainScreenUtils.requestFocusSafely(historyActivity, view);
                }
                return Boolean.valueOf(view != null);
            case 7:
                MainScreenUtils.openLibraryList(this.activity, "history");
                return Unit.INSTANCE;
            case 8:
                MainScreenUtils.openLibraryList(this.activity, "favorites");
                return Unit.INSTANCE;
            case 9:
                MainScreenUtils.openLibraryList(this.activity, "favorites");
                return Unit.INSTANCE;
            case 10:
                MainScreenUtils.openLibraryList(this.activity, "later");
                return Unit.INSTANCE;
            case 11:
                MainScreenUtils.openLibraryList(this.activity, "later");
                return Unit.INSTANCE;
            case 12:
                MainActivity loadingActivity = this.activity;
                // Shows a loading message row on a fresh page layout before the local data reload
                // starts.
                MainScreens.addMessageRow(loadingActivity, MainScreens.createPageLayout(loadingActivity, null), "正在读取本机记录…");
                MainScreens.reloadLocalData(loadingActivity);
                return Unit.INSTANCE;
            case 13:
                MainActivity tokenActivity = this.activity;
                // Skipped when the activity is destroyed or not resumed.
                if (!tokenActivity.isDestroyed() && tokenActivity.isResumed) {
                    NovelClient novelClient = tokenActivity.client;
                    SharedPreferences preferences = tokenActivity.getLibrary().preferences();
                    // A stored "x-tt-token" that is missing, empty or only whitespace becomes null
                    // on the client, so the client holds no token.
                    String token = preferences.getString("x-tt-token", "");
                    if (token == null) {
                        token = "";
                    }
                    if (StringsKt.isBlank(token)) {
                        token = null;
                    }
                    novelClient.token = token;
                    // After the token is applied, the session is reapplied, the top bar rebuilt
                    // and favorites refreshed. The account is then refreshed, not forced, only if
                    // the client reports it is logged in.
                    MainScreenUtils.applyAccountSession(tokenActivity);
                    MainScreens.buildTopBar(14, tokenActivity, true);
                    FavoriteMonitor.refresh(tokenActivity.getFavoriteMonitor());
                    if (tokenActivity.client.isLoggedIn()) {
                        MainScreenUtils.refreshAccountIfNeeded(tokenActivity, false);
                    }
                }
                return Unit.INSTANCE;
            case 14:
                // Kinds 14 and 15 map account favorites or history to their series, keeping the
                // order. A null account state or a null list gives an empty list.
                AccountState favoritesState = this.activity.accountState;
                Object favoritesResult = null;
                if (favoritesState != null) {
                    Iterable favoriteEntries = favoritesState.favorites;
                    if (favoriteEntries != null) {
                        ArrayList favoriteSeries = new ArrayList(CollectionsKt.collectionSizeOrDefault(favoriteEntries, 10));
                        favoritesResult = favoriteSeries;
                        for (AccountFavorite favorite : (Iterable<AccountFavorite>) favoriteEntries) {
                            favoriteSeries.add(favorite.series);
                        }
                    }
                }
                return favoritesResult == null ? CollectionsKt.emptyList() : favoritesResult;
            case 15:
                AccountState historyState = this.activity.accountState;
                Object historyResult = null;
                if (historyState != null) {
                    Iterable historyEntries = historyState.history;
                    if (historyEntries != null) {
                        ArrayList historySeries = new ArrayList(CollectionsKt.collectionSizeOrDefault(historyEntries, 10));
                        historyResult = historySeries;
                        for (AccountHistory history : (Iterable<AccountHistory>) historyEntries) {
                            historySeries.add(history.series);
                        }
                    }
                }
                return historyResult == null ? CollectionsKt.emptyList() : historyResult;
            case 16:
                MainActivity restartActivity = this.activity;
                // Restarts the current episode at the last render position. Kind 17 does the same
                // after setting the quality to 720 first.
                MainScreens.startPlaybackWithDefaults(restartActivity, restartActivity.currentEpisode, restartActivity.retryPositionMs, restartActivity.retryPlayWhenReady, 8);
                return Unit.INSTANCE;
            case 17:
                MainActivity qualityActivity = this.activity;
                // The quality is stored before the restart so that the new playback picks up 720.
                qualityActivity.getLibrary().setQuality(720);
                MainScreens.startPlaybackWithDefaults(qualityActivity, qualityActivity.currentEpisode, qualityActivity.retryPositionMs, qualityActivity.retryPlayWhenReady, 8);
                return Unit.INSTANCE;
            case 18:
                // Closes the player with true and no resumed or screen check, unlike kind 4, which
                // is guarded and passes false.
                this.activity.closePlayer(true);
                return Unit.INSTANCE;
            case 19:
                MainActivity retryActivity = this.activity;
                // Auto-retry is stopped before the status text is shown.
                PlaybackControls.stopAutoRetry(retryActivity);
                retryActivity.getPlaybackText().setText("自动重试已停止，观看位置已保留。");
                return Unit.INSTANCE;
            case 20:
                ExoPlayer player = this.activity.playerController;
                // Position in milliseconds, or 0 when there is no player.
                return Long.valueOf(player != null ? player.getCurrentPosition() : 0L);
            case 21:
                ExoPlayer playingPlayer = this.activity.playerController;
                // False when there is no player.
                return Boolean.valueOf(playingPlayer != null && playingPlayer.isPlaying());
            case 22:
                // Kinds 22 to 25 open the player menu at positions 0 to 3.
                SeriesViewsKt.showPlayerMenuAt(this.activity, 0, 2);
                return Unit.INSTANCE;
            case 23:
                SeriesViewsKt.showPlayerMenuAt(this.activity, 1, 2);
                return Unit.INSTANCE;
            case 24:
                SeriesViewsKt.showPlayerMenuAt(this.activity, 2, 2);
                return Unit.INSTANCE;
            case 25:
                SeriesViewsKt.showPlayerMenuAt(this.activity, 3, 2);
                return Unit.INSTANCE;
            case 26:
                MainActivity danmakuActivity = this.activity;
                DanmakuMode danmakuMode = danmakuActivity.getLibrary().danmakuMode();
                // getClass() throws NullPointerException if danmakuMode() returns null.
                danmakuMode.getClass();
                boolean danmakuShown = danmakuMode != DanmakuMode.HIDDEN;
                // Opens menu position 7 when danmaku is shown (mode not HIDDEN) and position 4
                // otherwise.
                SeriesViewsKt.showPlayerMenuAt(danmakuActivity, danmakuShown ? 7 : 4, 2);
                return Unit.INSTANCE;
            case 27:
                MainActivity accountActivity = this.activity;
                // Clears pendingError, then forces an account refresh (true) and shows a toast.
                // The default branch does the same but rebuilds the top bar instead of showing a
                // toast.
                accountActivity.pendingError = null;
                MainScreenUtils.refreshAccountIfNeeded(accountActivity, true);
                accountActivity.getTvTools().showToast("正在刷新账号信息…");
                return Unit.INSTANCE;
            case 28:
                MainActivity logoutActivity = this.activity;
                LocalStore library = logoutActivity.getLibrary();
                // Logout removes the three account keys. apply() updates the in-memory preferences
                // at once and writes them to disk in the background. The in-memory cookie is then
                // cleared and the device reloaded through loadAccountDevice.
                library.preferences().edit().remove("account-cookie").remove("account-device").remove("account-expires").apply();
                library.accountCookie = null;
                library.accountDevice = library.loadAccountDevice();
                try {
                    // The queued account change carries LogCallable kind 4, which returns null.
                    // Any throwable from enqueue is caught, so the session and top bar are still
                    // updated afterwards.
                    library.accountQueue.enqueue(MapsKt.mapOf(new Pair("account", new LogCallable(4))));
                } catch (Throwable unused) {
                }
                MainScreenUtils.applyAccountSession(logoutActivity);
                MainScreens.buildTopBar(15, logoutActivity, false);
                return Unit.INSTANCE;
            default:
                MainActivity refreshActivity = this.activity;
                refreshActivity.pendingError = null;
                MainScreenUtils.refreshAccountIfNeeded(refreshActivity, true);
                MainScreens.buildTopBar(15, refreshActivity, false);
                return Unit.INSTANCE;
        }
    }
}
