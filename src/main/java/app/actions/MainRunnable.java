/*
 * Holds the Runnables that MainActivity posts or runs, and run picks the branch by kind. The
 * branches hand a picked URI to the worker pool and shut down the HTTP client. They refresh the
 * HUD and top area, apply a deferred seek, and run automatic playback retry with a limit of three
 * restarts. They also react to network changes, refresh account and favorites data, and post the
 * device-profile result back to the main thread as a StateRunnable. Most branches first check
 * isResumed and currentScreen because they may run after the user has left that screen.
 */
package app.actions;

import app.account.AccountCache;
import app.account.Counter;
import app.account.NovelClient;
import app.store.FavoriteMonitor;
import app.playback.PlaybackControls;
import kotlin.jvm.internal.Intrinsics;
import androidx.media3.exoplayer.ExoPlayer;
import app.screen.MainScreenUtils;

import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import com.welrevel.star.MainActivity;

import player.PlayerTask;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runnables posted by {@link MainActivity}, selected by {@link #kind}.
 */
public final class MainRunnable implements Runnable {
    /**
     * Chooses the branch in run; the long-argument constructor always sets 13.
     */
    public final int kind;
    public final MainActivity activity;

    public MainRunnable(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * The long argument is not stored; this constructor always builds kind 13.
     */
    public MainRunnable(MainActivity activity, long ignored) {
        this.kind = 13;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                Uri uri = mainActivity.pickedUri;
                if (uri != null) {
                    // pickedUri is cleared before submitting, so running this again does not
                    // submit the same URI twice.
                    mainActivity.pickedUri = null;
                    mainActivity.workerPool.submit(new PlayerTask(mainActivity, uri, 5));
                    return;
                }
                return;
            case 1:
                NovelClient novelClient = this.activity.client;
                // Cancels queued and running calls and evicts pooled connections, then shuts down
                // the dispatcher's executor, after which it rejects new asynchronous calls. The
                // cast throws if the executor is not a ThreadPoolExecutor.
                novelClient.httpClient.dispatcher().cancelAll();
                novelClient.httpClient.connectionPool().evictAll();
                ((ThreadPoolExecutor) novelClient.httpClient.dispatcher().executorService()).shutdown();
                return;
            case 2:
                this.activity.refreshTopArea();
                return;
            case 3:
                MainActivity searchActivity = this.activity;
                // Clears the last search query and hides the empty-result text.
                searchActivity.lastQuery = null;
                View view = searchActivity.emptyText;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    return;
                }
                return;
            case 4:
                MainActivity retryActivity = this.activity;
                // retryWaiting is cleared first, whether or not a retry follows.
                retryActivity.retryWaiting = false;
                Counter counter = retryActivity.counter;
                // Retries only while resumed on the player screen with the error shown and
                // auto-retry on. Without network access it reloads the stream instead.
                if (retryActivity.isResumed && Intrinsics.areEqual(retryActivity.currentScreen, "player") && retryActivity.errorShown && retryActivity.autoRetry) {
                    if (!PlaybackControls.hasNetworkAccess(retryActivity)) {
                        PlaybackControls.reloadStream(retryActivity);
                        return;
                    }
                    int restarts = counter.count;
                    // Caps restarts at three: counts 0, 1 and 2 each restart and become 1, 2 and
                    // 3, and at 3 the branch does nothing.
                    if (restarts < 3) {
                        counter.count = restarts + 1;
                        long renderPosition = retryActivity.retryPositionMs;
                        // Restarts the current episode at the saved render position with the saved
                        // play-when-ready flag.
                        MainScreens.startPlayback(retryActivity, retryActivity.currentEpisode, renderPosition, retryActivity.retryPlayWhenReady, true);
                        return;
                    }
                    return;
                }
                return;
            case 5:
                MainActivity hudActivity = this.activity;
                // The HUD updates only on the player screen without an input lock, and only while
                // the player is actively playing with no error shown.
                if (Intrinsics.areEqual(hudActivity.currentScreen, "player") && !hudActivity.inputLocked) {
                    ExoPlayer player = hudActivity.playerController;
                    if (player != null && player.isPlaying() && !hudActivity.errorShown) {
                        PlaybackControls.updateHud(hudActivity);
                        return;
                    }
                    return;
                }
                return;
            case 6:
                MainActivity seekActivity = this.activity;
                Number pendingSeek = seekActivity.pendingSeekMs;
                if (pendingSeek != null) {
                    long seekMs = pendingSeek.longValue();
                    ExoPlayer seekPlayer = seekActivity.playerController;
                    if (seekPlayer != null) {
                        seekPlayer.seekTo(seekMs);
                    }
                }
                // pendingSeekMs is cleared even when there is no player, so a stale seek is never
                // applied later.
                seekActivity.pendingSeekMs = null;
                return;
            case 7:
                PlaybackControls.showPlayerHud(this.activity);
                return;
            case 8:
                PlaybackControls.hideHud(this.activity);
                return;
            case 9:
                MainActivity networkActivity = this.activity;
                // A metered network or no network access triggers retryLoad. The reload check
                // below runs independently, so both actions can happen in one run.
                if (networkActivity.getConnectivity().isActiveNetworkMetered() || !PlaybackControls.hasNetworkAccess(networkActivity)) {
                    PlaybackControls.retryLoad(networkActivity);
                }
                if (networkActivity.isResumed && Intrinsics.areEqual(networkActivity.currentScreen, "player") && networkActivity.errorShown && networkActivity.autoRetry) {
                    PlaybackControls.reloadStream(networkActivity);
                    return;
                }
                return;
            case 10:
                MainActivity accountActivity = this.activity;
                if (accountActivity.isDestroyed() || !accountActivity.isResumed) {
                    return;
                }
                // Refreshes every account cache section, only while the activity is alive and
                // resumed.
                MainScreenUtils.refreshForChanges(accountActivity, AccountCache.SECTION_NAMES);
                return;
            case 11:
                MainActivity profileActivity = this.activity;
                // ensureDeviceProfile runs on the thread that runs this runnable. Its result is
                // posted to the main handler as StateRunnable kind 0.
                boolean profileReady = MainScreenUtils.ensureDeviceProfile(profileActivity);
                profileActivity.mainHandler.post(new StateRunnable(profileActivity, profileReady, 0));
                return;
            case 12:
                SystemClock.elapsedRealtime();
                return;
            case 13:
                SystemClock.elapsedRealtime();
                return;
            default:
                MainActivity favoritesActivity = this.activity;
                // Refreshes favorites only while resumed on the catalog screen.
                if (favoritesActivity.isResumed && Intrinsics.areEqual(favoritesActivity.currentScreen, "catalog")) {
                    FavoriteMonitor.refresh(favoritesActivity.getFavoriteMonitor());
                    return;
                }
                return;
        }
    }
}
