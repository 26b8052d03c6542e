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
    public final int kind;
    public final MainActivity activity;

    public MainRunnable(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    /**
     * The long argument is ignored; this constructor always yields kind 13.
     */
    public MainRunnable(MainActivity mainActivity, long j) {
        this.kind = 13;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                int i = MainActivity.CLASS_INIT;
                Uri uri = mainActivity.pickedUri;
                if (uri != null) {
                    // The uri is cleared before submitting, so a repeated run hands it to the
                    // worker only once.
                    mainActivity.pickedUri = null;
                    mainActivity.workerPool.submit(new PlayerTask(mainActivity, uri, 5));
                    return;
                }
                return;
            case 1:
                NovelClient novelClient = this.activity.store;
                // Stops and releases the HTTP client, then shuts the executor down. It finishes
                // queued tasks but accepts no new ones.
                novelClient.httpClient.dispatcher().cancelAll();
                novelClient.httpClient.connectionPool().evictAll();
                ((ThreadPoolExecutor) novelClient.httpClient.dispatcher().executorService()).shutdown();
                return;
            case 2:
                int i2 = MainActivity.CLASS_INIT;
                this.activity.refreshTopArea();
                return;
            case 3:
                MainActivity mainActivity2 = this.activity;
                mainActivity2.lastQuery = null;
                View view = mainActivity2.emptyText;
                if (view != null) {
                    // 8 is View.GONE.
                    view.setVisibility(8);
                    return;
                }
                return;
            case 4:
                MainActivity mainActivity3 = this.activity;
                mainActivity3.isPaused = false;
                Counter counter = mainActivity3.counter;
                // Retries only while resumed on the player screen with the HUD locked and
                // refreshing. Without network access it reloads the stream instead.
                if (mainActivity3.isResumed && Intrinsics.areEqual(mainActivity3.currentScreen, "player") && mainActivity3.hudLocked && mainActivity3.refreshing) {
                    if (!PlaybackControls.hasNetworkAccess(mainActivity3)) {
                        PlaybackControls.reloadStream(mainActivity3);
                        return;
                    }
                    int i3 = counter.count;
                    // Allows at most three restarts: counts 0, 1 and 2 retry, and from 3 nothing
                    // happens. The count is not reset here.
                    if (i3 < 3) {
                        counter.count = i3 + 1;
                        long j = mainActivity3.lastRenderAt;
                        MainScreens.startPlayback(mainActivity3, mainActivity3.currentEpisode, j, mainActivity3.canRefresh, true);
                        return;
                    }
                    return;
                }
                return;
            case 5:
                MainActivity mainActivity4 = this.activity;
                // Updates the HUD only on an unlocked player screen that is playing with the HUD
                // not locked.
                if (Intrinsics.areEqual(mainActivity4.currentScreen, "player") && !mainActivity4.inputLocked) {
                    ExoPlayer playerControl = mainActivity4.playerController;
                    if (playerControl != null && playerControl.isPlaying() && !mainActivity4.hudLocked) {
                        PlaybackControls.updateHud(mainActivity4);
                        return;
                    }
                    return;
                }
                return;
            case 6:
                MainActivity mainActivity5 = this.activity;
                Number number = mainActivity5.pendingSeekMs;
                if (number != null) {
                    long longValue = number.longValue();
                    ExoPlayer playerControl2 = mainActivity5.playerController;
                    if (playerControl2 != null) {
                        playerControl2.seekTo(longValue);
                    }
                }
                // Cleared even with no player, so a deferred seek runs at most once.
                mainActivity5.pendingSeekMs = null;
                return;
            case 7:
                int i4 = MainActivity.CLASS_INIT;
                PlaybackControls.showPlayerHud(this.activity);
                return;
            case 8:
                int i5 = MainActivity.CLASS_INIT;
                PlaybackControls.hideHud(this.activity);
                return;
            case 9:
                MainActivity mainActivity6 = this.activity;
                // Retries the load on a metered or missing network, then separately reloads the
                // stream under the same player conditions as kind 4.
                if (mainActivity6.getConnectivity().isActiveNetworkMetered() || !PlaybackControls.hasNetworkAccess(mainActivity6)) {
                    PlaybackControls.retryLoad(mainActivity6);
                }
                if (mainActivity6.isResumed && Intrinsics.areEqual(mainActivity6.currentScreen, "player") && mainActivity6.hudLocked && mainActivity6.refreshing) {
                    PlaybackControls.reloadStream(mainActivity6);
                    return;
                }
                return;
            case 10:
                MainActivity mainActivity7 = this.activity;
                if (mainActivity7.isDestroyed() || !mainActivity7.isResumed) {
                    return;
                }
                MainScreenUtils.refreshForChanges(mainActivity7, AccountCache.SECTION_NAMES);
                return;
            case 11:
                MainActivity mainActivity8 = this.activity;
                // The profile is computed on the calling thread, and the result is posted to the
                // main handler.
                boolean ensureDeviceProfile = MainScreenUtils.ensureDeviceProfile(mainActivity8);
                mainActivity8.mainHandler.post(new StateRunnable(mainActivity8, ensureDeviceProfile, 0));
                return;
            case 12:
                boolean hasNetwork = this.activity.hasNetwork;
                SystemClock.elapsedRealtime();
                return;
            case 13:
                boolean hasNetwork2 = this.activity.hasNetwork;
                SystemClock.elapsedRealtime();
                return;
            default:
                // Syncs favorites only while resumed on the catalog screen.
                MainActivity mainActivity9 = this.activity;
                if (mainActivity9.isResumed && Intrinsics.areEqual(mainActivity9.currentScreen, "catalog")) {
                    FavoriteMonitor.refresh(mainActivity9.getFavoriteMonitor());
                    return;
                }
                return;
        }
    }
}
