/*
 * Gathers the MainActivity's single-argument callbacks in one Function1. invoke casts the argument
 * to the type its branch expects (Long, Integer, Map, String, Float or Throwable), so a value of
 * the wrong type throws ClassCastException. The branches seek, skip or pick episodes, request an
 * account with a device profile, collapse the top area, show load errors, report errors, and save
 * and apply the danmaku text scale and alpha. Most branches return Unit. Kind 2 returns the
 * account or null, and kind 11 returns the search input view. Kind 12 and the default branch
 * repeat kinds 8 and 9.
 */
package app.actions;

import android.app.Dialog;

import com.welrevel.star.MainActivity;

import app.account.AccountResult;
import app.account.NovelClient;
import app.choice.DanmakuView;
import app.choice.RequestBuilder;
import kotlin.Unit;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.functions.Function1;
import app.ui.ActivityUtils;
import app.playback.PlaybackControls;
import kotlin.jvm.internal.Intrinsics;
import app.series.SeriesViewsKt;

import java.util.Map;

/**
 * Single-argument callbacks of {@link MainActivity}, selected by {@link #kind}.
 */
public final class MainConsumer implements Function1 {
    /**
     * Selects which branch invoke runs; 0 to 12 have their own branch and any other value runs
     * the default branch.
     */
    public final int kind;
    /**
     * The activity every branch reads or changes.
     */
    public final MainActivity activity;

    public MainConsumer(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                long position = ((Long) obj).longValue();
                // Seeks only when resumed on the player screen, with a player present, the
                // isPlaying flag set and a known positive duration.
                if (mainActivity.isResumed && Intrinsics.areEqual(mainActivity.currentScreen, "player")) {
                    ExoPlayer player = mainActivity.playerController;
                    if (player != null && mainActivity.isPlaying && player.getDuration() > 0) {
                        // Cancels any deferred seek so that a pending seekApplyTask cannot later
                        // override this position.
                        mainActivity.mainHandler.removeCallbacks(mainActivity.seekApplyTask);
                        mainActivity.pendingSeekMs = null;
                        // Clamps the target to the range 0 to duration minus 500. With a duration
                        // of 60000, a request of 70000 seeks to 59500 and -2000 seeks to 0; with a
                        // duration of 300 the upper bound floors at 0.
                        long duration = player.getDuration() - 500;
                        player.seekTo(kotlin.ranges.RangesKt.coerceIn(position, 0L, duration < 0 ? 0L : duration));
                        PlaybackControls.refreshControls(mainActivity);
                        PlaybackControls.refreshHud(mainActivity);
                        PlaybackControls.refreshHud(mainActivity);
                    }
                }
                return unit;
            case 1:
                int delta = ((Integer) obj).intValue();
                PlaybackControls.skipEpisode(mainActivity, delta);
                return unit;
            case 2:
                Map map = (Map) obj;
                Intrinsics.checkNotNullParameter(map, "profile");
                Intrinsics.checkNotNullParameter(mainActivity, "<this>");
                NovelClient novelClient = mainActivity.client;
                // The profile's custom params are set before the request so that the request uses
                // them.
                novelClient.setCustomParams(map);
                Object result;
                try {
                    // Any throwable becomes a Result.Failure and then null, so callers get null
                    // instead of an exception.
                    result = novelClient.requestAccount();
                } catch (Throwable failure) {
                    result = new kotlin.Result.Failure(failure);
                }
                AccountResult account = (AccountResult) (result instanceof kotlin.Result.Failure ? null : result);
                if (account != null) {
                    // On success the cookie and device are saved first, then the client's device
                    // params are reloaded from the stored accountParams.
                    mainActivity.getLibrary().saveAccount(account.cookie, account.device);
                    Map accountParams = mainActivity.getLibrary().accountParams();
                    novelClient.setDeviceParams(accountParams);
                }
                return account;
            case 3:
                String selection = (String) obj;
                Intrinsics.checkNotNullParameter(selection, "it");
                mainActivity.getClass();
                mainActivity.lastSelection = selection;
                return unit;
            case 4:
                MainActivity.applyTopAreaState(mainActivity, (Integer) obj);
                return unit;
            case 5:
                int scrollY = ((Integer) obj).intValue();
                mainActivity.getClass();
                // shouldCollapseTopArea decides from the scroll offset whether the top area
                // collapses; the change is made with false as the second argument.
                mainActivity.setTopAreaCollapsed(mainActivity.shouldCollapseTopArea(scrollY), false);
                return unit;
            case 6:
                Throwable loadError = (Throwable) obj;
                Intrinsics.checkNotNullParameter(loadError, "problem");
                // The error is stored even while paused, but the error row is drawn only when
                // resumed. Its retry action is MainCallable kind 12, which reloads local data.
                if (!mainActivity.isDestroyed()) {
                    mainActivity.loadError = loadError;
                    if (mainActivity.isResumed) {
                        MainScreens.addErrorRow(mainActivity, MainScreens.createPageLayout(mainActivity, null), loadError, new MainCallable(mainActivity, 12));
                    }
                }
                return unit;
            case 7:
                int episode = ((Integer) obj).intValue();
                // Picking the current episode only closes the dialog. Any other episode closes it
                // and starts that episode at position 0 with false for play-when-ready.
                if (episode == mainActivity.currentEpisode) {
                    RequestBuilder dialog = mainActivity.episodeDialog;
                    if (dialog != null) {
                        ((Dialog) dialog.target).dismiss();
                    }
                } else {
                    RequestBuilder dialog = mainActivity.episodeDialog;
                    if (dialog != null) {
                        ((Dialog) dialog.target).dismiss();
                    }
                    MainScreens.startPlaybackWithDefaults(mainActivity, episode, 0L, false, 14);
                }
                return unit;
            case 8:
                float floatValue = ((Float) obj).floatValue();
                // The value is saved before the view is updated, so it persists even when no
                // danmaku view exists.
                mainActivity.getLibrary().saveTextScale(floatValue);
                DanmakuView danmakuView = mainActivity.danmakuView;
                if (danmakuView != null) {
                    danmakuView.setTextScale(floatValue);
                }
                return unit;
            case 9:
                float floatValue2 = ((Float) obj).floatValue();
                mainActivity.getLibrary().saveTextAlpha(floatValue2);
                DanmakuView danmakuView2 = mainActivity.danmakuView;
                if (danmakuView2 != null) {
                    danmakuView2.setTextAlpha(floatValue2);
                }
                return unit;
            case 10:
                Throwable error = (Throwable) obj;
                Intrinsics.checkNotNullParameter(error, "problem");
                ActivityUtils.reportError(mainActivity, error);
                return unit;
            case 11:
                ((Integer) obj).intValue();
                // The Integer argument is only cast; the search input view is returned whatever
                // its value.
                return mainActivity.searchInput;
            case 12:
                float floatValue3 = ((Float) obj).floatValue();
                mainActivity.getLibrary().saveTextScale(floatValue3);
                DanmakuView danmakuView3 = mainActivity.danmakuView;
                if (danmakuView3 != null) {
                    danmakuView3.setTextScale(floatValue3);
                }
                return unit;
            default:
                float floatValue4 = ((Float) obj).floatValue();
                mainActivity.getLibrary().saveTextAlpha(floatValue4);
                DanmakuView danmakuView4 = mainActivity.danmakuView;
                if (danmakuView4 != null) {
                    danmakuView4.setTextAlpha(floatValue4);
                }
                return unit;
        }
    }
}
