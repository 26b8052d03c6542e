package app.actions;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.welrevel.star.MainActivity;

import app.account.AccountFavorite;
import app.account.AccountHistory;
import app.account.DanmakuMode;
import app.account.NovelClient;
import app.account.ProgressState;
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
     * Selects which branch get() runs; 0 to 28 have their own branch and any other value runs the
     * default branch.
     */
    public final int kind;
    public final MainActivity activity;

    public MainCallable(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    /**
     * The result type depends on kind: Boolean for 1, 6 and 21, Long for 20, a List for 14 and 15,
     * and Unit for every other kind.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                int i = MainActivity.CLASS_INIT;
                // Does nothing unless the catalog screen is current and the library reports its
                // catalog ready.
                if (Intrinsics.areEqual(mainActivity.currentScreen, "catalog") && mainActivity.getLibrary().isLoaded()) {
                    CatalogUtil.refreshCatalog(mainActivity);
                    TextView textView = mainActivity.subtitleText;
                    if (textView != null) {
                        textView.setText(mainActivity.getFavoriteMonitor().title);
                    }
                    RelatedListView relatedListView = mainActivity.gridAdapter;
                    // Sections are rebuilt only on the root catalog view (back stack depth 0, page
                    // 1, no pending path) and only when the page count differs from the cached
                    // pageSize. Storing the new count first makes a repeat call with the same
                    // count a no-op.
                    if (Intrinsics.areEqual(mainActivity.currentScreen, "catalog") && mainActivity.backStackDepth == 0 && mainActivity.pageNumber == 1 && mainActivity.pendingPath == null && relatedListView != null && mainActivity.getLibrary().state().updateCount != mainActivity.pageSize) {
                        mainActivity.pageSize = mainActivity.getLibrary().state().updateCount;
                        List<Shelf> buildSections = MainScreens.buildSections(mainActivity);
                        ArrayList arrayList = new ArrayList();
                        int i2 = 0;
                        int size = buildSections.size();
                        // Collect "shelf:item" keys to see whether the grid layout changed
                        while (i2 < size) {
                            Shelf shelf = buildSections.get(i2);
                            i2++;
                            Iterable shelfEntries = shelf.entries;
                            ArrayList keys = new ArrayList(CollectionsKt.collectionSizeOrDefault(shelfEntries, 10));
                            for (WatchEntry entry : (Iterable<WatchEntry>) shelfEntries) {
                                // Each key is the shelf name, a colon and the item id, so shelf
                                // "later" with item 7 gives "later:7".
                                keys.add(shelf.key + ":" + entry.series.id);
                            }
                            CollectionsKt.addAll(arrayList, keys);
                        }
                        // The comparison uses sets, so order and duplicates are ignored. The same
                        // keys in a new order take the updateItems path, and any key added or
                        // removed forces a full rebuild.
                        Set set = CollectionsKt.toSet(arrayList);
                        Set keySet = relatedListView.itemMap.keySet();
                        Intrinsics.checkNotNullExpressionValue(keySet, "<get-keys>(...)");
                        if (set.equals(CollectionsKt.toSet(keySet))) {
                            relatedListView.updateItems(buildSections);
                        } else {
                            RelatedListView.rebuild(relatedListView, buildSections);
                        }
                    }
                }
                return Unit.INSTANCE;
            case 1:
                MainActivity mainActivity2 = this.activity;
                boolean z = false;
                // True only while resumed, off the player screen, and with no action sheet
                // showing. A null sheet counts as not showing.
                if (mainActivity2.isResumed && !Intrinsics.areEqual(mainActivity2.currentScreen, "player")) {
                    ActionSheet actionSheet = mainActivity2.getTvTools().activeDialog;
                    if (actionSheet == null || !actionSheet.isShowing()) {
                        z = true;
                    }
                }
                return Boolean.valueOf(z);
            case 2:
                MainActivity mainActivity3 = this.activity;
                // Kinds 2 to 4 act only while resumed on the player screen, so a callback that
                // arrives after leaving the player does nothing.
                if (mainActivity3.isResumed && Intrinsics.areEqual(mainActivity3.currentScreen, "player")) {
                    PlaybackControls.setPlaying(mainActivity3, true);
                }
                return Unit.INSTANCE;
            case 3:
                MainActivity mainActivity4 = this.activity;
                if (mainActivity4.isResumed && Intrinsics.areEqual(mainActivity4.currentScreen, "player")) {
                    PlaybackControls.setPlaying(mainActivity4, false);
                }
                return Unit.INSTANCE;
            case 4:
                MainActivity mainActivity5 = this.activity;
                if (mainActivity5.isResumed && Intrinsics.areEqual(mainActivity5.currentScreen, "player")) {
                    mainActivity5.closePlayer(false);
                }
                return Unit.INSTANCE;
            case 5:
                MainScreenUtils.setFilterGroup(this.activity, "history");
                return Unit.INSTANCE;
            case 6:
                MainActivity mainActivity6 = this.activity;
                // Focuses the first history entry, or the previous view if there is none. The
                // result tells whether a target existed, not whether it took focus.
                View view = (View) CollectionsKt.firstOrNull(mainActivity6.historyEntries);
                if (view == null) {
                    view = MainScreenUtils.getPreviousView(mainActivity6);
                }
                if (view != null) {
                    MainScreenUtils.requestFocusSafely(mainActivity6, view);
                }
                return Boolean.valueOf(view != null);
            case 7:
                MainScreenUtils.setFilterGroup(this.activity, "history");
                return Unit.INSTANCE;
            case 8:
                MainScreenUtils.setFilterGroup(this.activity, "favorites");
                return Unit.INSTANCE;
            case 9:
                MainScreenUtils.setFilterGroup(this.activity, "favorites");
                return Unit.INSTANCE;
            case 10:
                MainScreenUtils.setFilterGroup(this.activity, "later");
                return Unit.INSTANCE;
            case 11:
                MainScreenUtils.setFilterGroup(this.activity, "later");
                return Unit.INSTANCE;
            case 12:
                MainActivity mainActivity7 = this.activity;
                // Shows a loading row in a fresh page layout before waiting for the player.
                // MainConsumer kind 6 also uses this kind as the retry action of its error row.
                MainScreens.addMessageRow(mainActivity7, MainScreens.createPageLayout(mainActivity7, null), "正在读取本机记录…");
                MainScreens.whenPlayerReady(mainActivity7);
                return Unit.INSTANCE;
            case 13:
                MainActivity mainActivity8 = this.activity;
                // Skipped once the activity is destroyed or while it is not resumed.
                if (!mainActivity8.isDestroyed() && mainActivity8.isResumed) {
                    NovelClient novelClient = mainActivity8.store;
                    SharedPreferences preferences = mainActivity8.getLibrary().preferences();
                    // getString may return null, and a blank value is turned into null, so the
                    // client gets either a non-blank token or null, never an empty string.
                    String string = preferences.getString("x-tt-token", "");
                    if (string == null) {
                        string = "";
                    }
                    if (StringsKt.isBlank(string)) {
                        string = null;
                    }
                    novelClient.token = string;
                    MainScreenUtils.refreshState(mainActivity8);
                    MainScreens.buildTopBar(14, mainActivity8, true);
                    FavoriteMonitor.refresh(mainActivity8.getFavoriteMonitor());
                    // The account is refreshed only after the token is applied and the store
                    // reports a login.
                    if (mainActivity8.store.isLoggedIn()) {
                        MainScreenUtils.refreshAccountIfNeeded(mainActivity8, false);
                    }
                }
                return Unit.INSTANCE;
            case 14:
                ProgressState progressState = this.activity.detailLoader;
                Object result = null;
                // Kinds 14 and 15 map each favorite or history entry to its series, keeping order
                // and duplicates. A missing loader or list yields EmptyList rather than null.
                if (progressState != null) {
                    Iterable iterable = progressState.favorites;
                    if (iterable != null) {
                        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                        result = arrayList2;
                        for (AccountFavorite favorite : (Iterable<AccountFavorite>) iterable) {
                            arrayList2.add(favorite.series);
                        }
                    }
                }
                return result == null ? CollectionsKt.emptyList() : result;
            case 15:
                ProgressState progressState2 = this.activity.detailLoader;
                Object result2 = null;
                if (progressState2 != null) {
                    Iterable iterable2 = progressState2.history;
                    if (iterable2 != null) {
                        ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
                        result2 = arrayList3;
                        for (AccountHistory history : (Iterable<AccountHistory>) iterable2) {
                            arrayList3.add(history.series);
                        }
                    }
                }
                return result2 == null ? CollectionsKt.emptyList() : result2;
            case 16:
                MainActivity mainActivity9 = this.activity;
                // Restarts the current episode at the last render position. Kind 17 does the same
                // after setting the cover width to 720 first.
                MainScreens.startPlaybackWithDefaults(mainActivity9, mainActivity9.currentEpisode, mainActivity9.lastRenderAt, mainActivity9.canRefresh, 8);
                return Unit.INSTANCE;
            case 17:
                MainActivity mainActivity10 = this.activity;
                mainActivity10.getLibrary().setQuality(720);
                MainScreens.startPlaybackWithDefaults(mainActivity10, mainActivity10.currentEpisode, mainActivity10.lastRenderAt, mainActivity10.canRefresh, 8);
                return Unit.INSTANCE;
            case 18:
                this.activity.closePlayer(true);
                return Unit.INSTANCE;
            case 19:
                MainActivity mainActivity11 = this.activity;
                PlaybackControls.stopAutoRetry(mainActivity11);
                mainActivity11.getPlaybackText().setText("自动重试已停止，观看位置已保留。");
                return Unit.INSTANCE;
            case 20:
                ExoPlayer exoPlayerImpl = this.activity.playerController;
                // Returns 0 when there is no player. Kind 21 likewise reports false when there is
                // no player.
                return Long.valueOf(exoPlayerImpl != null ? exoPlayerImpl.getCurrentPosition() : 0L);
            case 21:
                ExoPlayer playerControl = this.activity.playerController;
                return Boolean.valueOf(playerControl != null && playerControl.isPlaying());
            case 22:
                // Kinds 22 to 25 open the player menu at 0 to 3. Kind 26 opens 7 unless danmaku is
                // hidden, in which case it opens 4.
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
                MainActivity mainActivity12 = this.activity;
                DanmakuMode danmakuMode = mainActivity12.getLibrary().danmakuMode();
                // getClass throws NullPointerException if danmakuMode is null.
                danmakuMode.getClass();
                boolean z2 = danmakuMode != DanmakuMode.HIDDEN;
                SeriesViewsKt.showPlayerMenuAt(mainActivity12, z2 ? 7 : 4, 2);
                return Unit.INSTANCE;
            case 27:
                MainActivity mainActivity13 = this.activity;
                // Clears pendingError, forces an account refresh and then shows a status message.
                mainActivity13.pendingError = null;
                MainScreenUtils.refreshAccountIfNeeded(mainActivity13, true);
                mainActivity13.getTvTools().showToast("正在刷新账号信息…");
                return Unit.INSTANCE;
            case 28:
                MainActivity mainActivity14 = this.activity;
                LocalStore library = mainActivity14.getLibrary();
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background. The removal is therefore visible before the in-memory cookie is
                // cleared and the device reloaded.
                library.preferences().edit().remove("account-cookie").remove("account-device").remove("account-expires").apply();
                library.accountCookie = null;
                library.accountDevice = library.loadAccountDevice();
                // Any Throwable from enqueue is swallowed, so the state refresh and top bar
                // rebuild still run.
                try {
                    library.accountQueue.enqueue(MapsKt.mapOf(new Pair("account", new LogCallable(4))));
                } catch (Throwable unused) {
                }
                MainScreenUtils.refreshState(mainActivity14);
                MainScreens.buildTopBar(15, mainActivity14, false);
                return Unit.INSTANCE;
            default:
                // Same as kind 27 without the status message, but rebuilds the top bar afterwards.
                MainActivity mainActivity15 = this.activity;
                mainActivity15.pendingError = null;
                MainScreenUtils.refreshAccountIfNeeded(mainActivity15, true);
                MainScreens.buildTopBar(15, mainActivity15, false);
                return Unit.INSTANCE;
        }
    }
}
