package app.playback;

import android.app.ActivityManager;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;

import app.account.PlaybackSpeeds;
import app.account.FrameMode;
import app.account.PlaylistState;
import app.actions.LogCallable;
import app.actions.MainCallable;
import app.actions.MainScreens;
import app.choice.DanmakuView;
import app.dialog.ActionSheet;
import app.dialog.ButtonStyle;
import app.dialog.SliderView;
import app.media.MediaSessionHolder;
import app.player.SleepTimer;
import app.series.SeriesViewsKt;

import com.welrevel.star.MainActivity;

import java.util.Date;
import java.util.concurrent.Future;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

/**
 * The player screen's controls over the activity's ExoPlayer (MainActivity.playerController): the
 * remote and media-session transport (play, pause, seek, previous / next episode), the HUD (its
 * visibility, the auto-hide, the position, time and info texts), the error sheet with its
 * auto-retry, the sleep timer's stop and the next-episode preload's gates.
 *
 * The activity's tasks used here: hudAutoHideTask (MainRunnable 8) hides the HUD after HUD_TIMEOUT_MS;
 * hudProgressTask (MainRunnable 5) is the progress loop while the HUD shows; seekApplyTask (MainRunnable 6)
 * applies pendingSeekMs; retryTask (MainRunnable 4) is the auto-retry. Error state: errorShown is
 * true while a playback error is shown, autoRetry while auto-retry is on, retryWaiting while a retry
 * waits (for its delay or for the network), retryPositionMs / retryPlayWhenReady are the position and the
 * play intent a retry restarts with, and counter counts the automatic restarts (at most 3).
 * playIntended is the user's play intent (false once paused or stopped).
 */
public final class PlaybackControls {
    /** How long the HUD stays up without input while the video plays. */
    public static final long HUD_TIMEOUT_MS = 5000L;
    /** A held seek key's last event is applied this long after it arrives. */
    public static final long SEEK_APPLY_DELAY_MS = 400L;
    /** The first automatic retry waits this long; later ones wait a multiple of it. */
    public static final long RETRY_DELAY_MS = 3000L;
    /** At most this many automatic restarts follow one another without playback recovering. */
    public static final int MAX_AUTO_RETRIES = 3;

    private PlaybackControls() {
    }

    private static boolean onPlayer(MainActivity activity) {
        return Intrinsics.areEqual(activity.currentScreen, "player");
    }

    /** The position shown and restarted from: a seek still pending wins over the player's position. */
    public static long currentPosition(MainActivity activity) {
        Long pending = activity.pendingSeekMs;
        if (pending != null) {
            return pending.longValue();
        }
        ExoPlayer player = activity.playerController;
        if (player == null) {
            return 0L;
        }
        return Math.max(player.getCurrentPosition(), 0L);
    }

    // ---- transport

    /**
     * Plays the episode delta away in the playlist (+1 next, -1 previous; the media session's skip
     * passes the same values) from its start, like auto-next and the episode picker. At either end
     * of the playlist a toast says so and nothing changes.
     */
    public static void skipEpisode(MainActivity activity, int delta) {
        PlaylistState detail = activity.currentDetail;
        if (detail == null) {
            return;
        }
        int target = activity.currentEpisode + delta;
        if (target < 0 || target > CollectionsKt.getLastIndex(detail.episodes)) {
            activity.getTvTools().showToast(delta < 0 ? "已经是第一集" : "已经是最后一集");
            return;
        }
        // startPlayback saves the progress of the episode being left.
        MainScreens.startPlaybackWithDefaults(activity, target, 0L, false, 14);
    }

    /**
     * Moves the position by one seek step in direction (-1 back, +1 forward). The target is kept in
     * pendingSeekMs and applied by seekApplyTask once the key rests for SEEK_APPLY_DELAY_MS, so a held
     * key moves the HUD's position smoothly and the player seeks once. The target stays within
     * [0, duration - 500], as the media session's seek does.
     */
    public static void seek(MainActivity activity, int direction, int repeatCount) {
        ExoPlayer player = activity.playerController;
        if (player == null || activity.errorShown) {
            return;
        }
        long duration = player.getDuration();
        // An unknown duration (C.TIME_UNSET) is negative: nothing to seek in yet.
        if (duration <= 0L) {
            return;
        }
        long step = activity.seekAccelerator.step(repeatCount);
        activity.seekRepeat = repeatCount;
        long upper = Math.max(duration - 500L, 0L);
        long target = currentPosition(activity) + direction * step;
        activity.pendingSeekMs = Math.min(Math.max(target, 0L), upper);
        Handler handler = activity.mainHandler;
        handler.removeCallbacks(activity.seekApplyTask);
        handler.postDelayed(activity.seekApplyTask, SEEK_APPLY_DELAY_MS);
        showPlayerHud(activity);
    }

    /** OK / play-pause: pauses a playing (or buffering) episode, plays a paused or ended one; on an error it retries now. */
    public static void togglePlayPause(MainActivity activity) {
        if (activity.errorShown) {
            new MainCallable(activity, 16).invoke();
            return;
        }
        ExoPlayer player = activity.playerController;
        if (player == null) {
            return;
        }
        boolean playing = player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
        setPlaying(activity, !playing);
    }

    /**
     * Plays or pauses (media keys, the media session). Playing an ended episode starts it again,
     * and a stopped player is prepared again. Pausing saves the position and keeps the HUD up.
     */
    public static void setPlaying(MainActivity activity, boolean play) {
        activity.playIntended = play;
        ExoPlayer player = activity.playerController;
        if (player == null) {
            return;
        }
        if (play) {
            int state = player.getPlaybackState();
            if (state == Player.STATE_ENDED) {
                player.seekTo(0L);
            } else if (state == Player.STATE_IDLE) {
                player.prepare();
            }
            player.play();
            scheduleHudHide(activity);
        } else {
            player.pause();
            SeriesViewsKt.saveWatchProgress(activity, false);
            showPlayerHud(activity);
        }
        refreshControls(activity);
    }

    // ---- HUD

    /** Shows the HUD because the user asked for it: Back then hides it before leaving the player. */
    public static void showHud(MainActivity activity) {
        if (revealHud(activity)) {
            activity.hudAutoShown = false;
        }
    }

    /**
     * Shows the HUD on the player's behalf (a seek, a pause, the episode's end, an error): Back
     * then leaves the player at once. A HUD the user opened stays the user's.
     */
    public static void showPlayerHud(MainActivity activity) {
        LinearLayout hud = activity.hud;
        boolean wasVisible = hud != null && hud.getVisibility() == View.VISIBLE;
        if (revealHud(activity) && !wasVisible) {
            activity.hudAutoShown = true;
        }
    }

    private static boolean revealHud(MainActivity activity) {
        LinearLayout hud = activity.hud;
        if (!onPlayer(activity) || hud == null) {
            return false;
        }
        hud.setVisibility(View.VISIBLE);
        // An open menu or episode dialog keeps the controls hidden and the screen dimmed.
        if (activity.openMenu == null && activity.episodeDialog == null) {
            LinearLayout controls = activity.controls;
            if (controls != null) {
                controls.setVisibility(View.VISIBLE);
            }
            View dim = activity.dimOverlay;
            if (dim != null) {
                dim.setVisibility(View.GONE);
            }
        }
        refreshControls(activity);
        startProgressUpdates(activity);
        scheduleHudHide(activity);
        return true;
    }

    /** Hides the HUD and closes the player menu if one is open (Back, the auto-hide, the episode dialog's close). */
    public static void hideHud(MainActivity activity) {
        Handler handler = activity.mainHandler;
        handler.removeCallbacks(activity.hudAutoHideTask);
        handler.removeCallbacks(activity.hudProgressTask);
        if (activity.openMenu != null || activity.playbackMenuShell != null) {
            dismissPlaybackMenu(activity);
        }
        LinearLayout hud = activity.hud;
        if (hud != null) {
            hud.setVisibility(View.GONE);
        }
        if (activity.episodeDialog == null) {
            View dim = activity.dimOverlay;
            if (dim != null) {
                dim.setVisibility(View.GONE);
            }
        }
        activity.hudAutoShown = false;
    }

    /**
     * Closes the player menu (showPlayerMenu's panel in playbackMenuShell): the control bar comes
     * back, the dim goes unless the episode dialog is open, and the keys drive the player again.
     */
    public static void dismissPlaybackMenu(MainActivity activity) {
        View shell = activity.playbackMenuShell;
        if (shell != null && shell.getParent() instanceof ViewGroup) {
            ((ViewGroup) shell.getParent()).removeView(shell);
        }
        activity.playbackMenuShell = null;
        activity.openMenu = null;
        // While the menu is open (inputLocked) the D-pad moves in it instead of driving the player.
        activity.inputLocked = false;
        // The menu hid the control bar; it belongs back in the HUD, shown or not.
        LinearLayout controls = activity.controls;
        if (controls != null) {
            controls.setVisibility(View.VISIBLE);
        }
        if (activity.episodeDialog == null) {
            View dim = activity.dimOverlay;
            if (dim != null) {
                dim.setVisibility(View.GONE);
            }
        }
        scheduleHudHide(activity);
    }

    /**
     * (Re)starts the HUD's auto-hide. It runs only while the video is meant to play, no menu or
     * episode dialog is open and no error is shown; otherwise the HUD stays until hidden.
     */
    public static void scheduleHudHide(MainActivity activity) {
        Handler handler = activity.mainHandler;
        handler.removeCallbacks(activity.hudAutoHideTask);
        ExoPlayer player = activity.playerController;
        LinearLayout hud = activity.hud;
        if (player != null && player.getPlayWhenReady() && hud != null && hud.getVisibility() == View.VISIBLE
                && activity.openMenu == null && activity.episodeDialog == null && !activity.errorShown) {
            handler.postDelayed(activity.hudAutoHideTask, HUD_TIMEOUT_MS);
        }
    }

    /**
     * Refreshes what changes with the player's state: the speed label, the keep-awake flag and the
     * media session's playback state; then the position (refreshHud).
     */
    public static void refreshControls(MainActivity activity) {
        ExoPlayer player = activity.playerController;
        int state = player != null ? player.getPlaybackState() : Player.STATE_IDLE;
        boolean playing = player != null && player.getPlayWhenReady() && state != Player.STATE_ENDED && state != Player.STATE_IDLE;
        // The screen stays on only while an episode is meant to play.
        SeriesViewsKt.setKeepAwake(activity, playing && onPlayer(activity));
        // Playback that got going again ends the run of automatic restarts.
        if (state == Player.STATE_READY && activity.isPlaying) {
            activity.counter.count = 0;
        }
        TextView speed = activity.speedText;
        if (speed != null && player != null) {
            // The normal speed shows no label, as on the player screen when it is built.
            float rate = player.getPlaybackParameters().speed;
            speed.setText(rate == 1.0f ? "" : PlaybackSpeeds.formatSpeed(rate));
        }
        MediaSessionHolder holder = activity.mediaSession;
        if (holder != null && onPlayer(activity)) {
            int sessionState;
            if (player == null) {
                sessionState = PlaybackState.STATE_NONE;
            } else if (activity.errorShown) {
                sessionState = PlaybackState.STATE_ERROR;
            } else if (state == Player.STATE_BUFFERING && player.getPlayWhenReady()) {
                sessionState = PlaybackState.STATE_BUFFERING;
            } else if (state == Player.STATE_ENDED) {
                sessionState = PlaybackState.STATE_STOPPED;
            } else {
                sessionState = player.getPlayWhenReady() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
            }
            float rate = player != null ? player.getPlaybackParameters().speed : 1.0f;
            MediaSession session = holder.session;
            session.setPlaybackState(new PlaybackState.Builder()
                    .setActions(MediaSessionHolder.ACTIONS)
                    .setState(sessionState, currentPosition(activity), rate)
                    .build());
            // A paused activity keeps its session inactive (onPause turns it off before pausing
            // the player, whose events land here).
            if (activity.isResumed) {
                session.setActive(true);
            }
        }
        if (playing && activity.hud != null && activity.hud.getVisibility() == View.VISIBLE) {
            startProgressUpdates(activity);
        }
        refreshHud(activity);
    }

    /**
     * Refreshes what changes with time: the progress bar, "position / duration", the clock and the
     * sleep timer's label (sleepTimerLabel, shown in sleepTimerText while a timer runs).
     */
    public static void refreshHud(MainActivity activity) {
        ExoPlayer player = activity.playerController;
        long position = currentPosition(activity);
        long duration = player != null ? player.getDuration() : -1L;
        SliderView bar = activity.progressBar;
        if (bar != null) {
            bar.setProgress(duration > 0L ? Math.min(Math.max((float) position / (float) duration, 0.0f), 1.0f) : 0.0f);
        }
        TextView time = activity.timeText;
        if (time != null) {
            // Hours show only for episodes of an hour or more.
            boolean hours = duration >= 3600000L;
            String shown = hours ? SeriesViewsKt.formatHms(activity, position) : SeriesViewsKt.formatMinSec(activity, position);
            if (duration > 0L) {
                shown = shown + " / " + (hours ? SeriesViewsKt.formatHms(activity, duration) : SeriesViewsKt.formatMinSec(activity, duration));
            }
            time.setText(shown);
        }
        TextView clock = activity.clockText;
        if (clock != null) {
            clock.setText(activity.clockFormat.format(new Date()));
        }
        SleepTimer timer = activity.sleepTimer;
        String label;
        Long deadline = timer.deadline;
        if (deadline != null) {
            long left = deadline.longValue() - ((Number) timer.clock.invoke()).longValue();
            label = "定时  " + SeriesViewsKt.formatMinSec(activity, Math.max(left, 0L));
        } else if (timer.remainingEpisodes == 1) {
            label = "定时  本集播完";
        } else if (timer.remainingEpisodes > 1) {
            label = "定时  还剩 " + timer.remainingEpisodes + " 集";
        } else {
            label = "";
        }
        activity.sleepTimerLabel = label;
        TextView timerText = activity.sleepTimerText;
        if (timerText != null) {
            timerText.setText(label);
            timerText.setVisibility(label.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /** One step of the HUD's progress loop (hudProgressTask): refresh, and again in 500 ms while the HUD shows. */
    public static void updateHud(MainActivity activity) {
        refreshHud(activity);
        LinearLayout hud = activity.hud;
        if (hud != null && hud.getVisibility() == View.VISIBLE) {
            Handler handler = activity.mainHandler;
            handler.removeCallbacks(activity.hudProgressTask);
            handler.postDelayed(activity.hudProgressTask, 500L);
        }
    }

    private static void startProgressUpdates(MainActivity activity) {
        Handler handler = activity.mainHandler;
        handler.removeCallbacks(activity.hudProgressTask);
        handler.postDelayed(activity.hudProgressTask, 500L);
    }

    /** Ends the HUD's progress loop (the activity is paused). */
    public static void stopProgressUpdates(MainActivity activity) {
        activity.mainHandler.removeCallbacks(activity.hudProgressTask);
    }

    /** The PlayerView resize mode for the screen mode in the settings. */
    public static int currentResizeMode(MainActivity activity) {
        FrameMode mode = activity.getLibrary().screenMode();
        if (mode == FrameMode.FILL) {
            return AspectRatioFrameLayout.RESIZE_MODE_FILL;
        }
        if (mode == FrameMode.ZOOM) {
            return AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
        }
        return AspectRatioFrameLayout.RESIZE_MODE_FIT;
    }

    // ---- lifecycle

    /** Back from the background on the player screen: plays on if the user had it playing. */
    public static void resumePlayback(MainActivity activity) {
        if (!onPlayer(activity)) {
            return;
        }
        activity.lifecyclePaused = false;
        ExoPlayer player = activity.playerController;
        if (player != null && activity.playIntended && !activity.errorShown) {
            player.play();
        }
        refreshControls(activity);
        scheduleHudHide(activity);
    }

    /**
     * Frees what can be loaded again (onPause, low memory): the next episode's preload, running or
     * finished, and the danmaku text cache.
     */
    public static void trimBuffers(MainActivity activity) {
        cancelPreload(activity);
        DanmakuView danmaku = activity.danmakuView;
        if (danmaku != null) {
            danmaku.textCache.clear();
        }
    }

    // ---- errors and retry

    /**
     * Shows a playback error: the message on the HUD and a sheet with 重试, a 720P retry (when the
     * quality is above it), 停止自动重试 (while auto-retry runs) and 退出播放. Up to MAX_AUTO_RETRIES
     * restarts follow on their own (retryTask), RETRY_DELAY_MS apart and growing, from the
     * position the error left.
     */
    public static void showPlaybackError(MainActivity activity, PlaybackException error) {
        if (!onPlayer(activity)) {
            return;
        }
        // Before the episode's stream reaches the player (episodeCache is set then), the player
        // still holds the previous episode's position: keep the start position startPlayback set.
        if (activity.episodeCache != null) {
            activity.retryPositionMs = currentPosition(activity);
        }
        activity.retryPlayWhenReady = activity.playIntended;
        activity.errorShown = true;
        activity.isPlaying = false;
        Handler handler = activity.mainHandler;
        handler.removeCallbacks(activity.hudAutoHideTask);
        int retries = activity.counter.count;
        boolean auto = retries < MAX_AUTO_RETRIES;
        activity.autoRetry = auto;
        handler.removeCallbacks(activity.retryTask);
        if (auto) {
            activity.retryWaiting = true;
            handler.postDelayed(activity.retryTask, RETRY_DELAY_MS * (retries + 1));
        }
        String reason = error.getMessage();
        if (reason == null || reason.isEmpty()) {
            reason = error.getErrorCodeName();
        }
        String message = "播放出错（" + error.errorCode + "）：" + reason;
        activity.lastError = message;
        TextView text = activity.playbackText;
        if (text != null) {
            text.setText(auto ? message + "，稍后自动重试" : message);
        }
        showPlayerHud(activity);
        refreshControls(activity);
        ActionSheet previous = activity.playbackOverlay;
        activity.playbackOverlay = null;
        if (previous != null) {
            previous.dismiss();
        }
        if (!activity.isResumed || activity.isFinishing()) {
            return;
        }
        ActionSheet sheet = new ActionSheet(activity, "播放出错");
        sheet.addDefaultMessage(auto ? message + "\n" + (RETRY_DELAY_MS * (retries + 1) / 1000L) + " 秒后自动重试，观看位置会保留。" : message);
        sheet.addButton("重试", ButtonStyle.PRIMARY, false, new MainCallable(activity, 16));
        if (activity.getLibrary().getQuality() > 720) {
            sheet.addButton("720P 重试", ButtonStyle.SECONDARY, false, new MainCallable(activity, 17));
        }
        if (auto) {
            sheet.addButton("停止自动重试", ButtonStyle.SECONDARY, false, new MainCallable(activity, 19));
        }
        sheet.addButton("退出播放", ButtonStyle.SECONDARY, false, new MainCallable(activity, 18));
        activity.playbackOverlay = sheet;
        sheet.show(activity.hud, new LogCallable(2));
    }

    /** Clears the loading / status line once the episode is ready. */
    public static void hideLoading(MainActivity activity) {
        TextView text = activity.playbackText;
        if (text != null) {
            text.setText("");
        }
    }

    /** Takes an error down (the episode is ready, or the player closes): the sheet, the lock and a pending retry. */
    public static void hideMessage(MainActivity activity) {
        ActionSheet sheet = activity.playbackOverlay;
        activity.playbackOverlay = null;
        if (sheet != null) {
            sheet.dismiss();
        }
        activity.errorShown = false;
        activity.retryWaiting = false;
        activity.mainHandler.removeCallbacks(activity.retryTask);
    }

    /** 停止自动重试: the error stays, no restart follows on its own. */
    public static void stopAutoRetry(MainActivity activity) {
        activity.autoRetry = false;
        activity.retryWaiting = false;
        activity.mainHandler.removeCallbacks(activity.retryTask);
    }

    /**
     * The retry of a waiting error. Without a network it keeps waiting (the network callback calls
     * it again when one comes back); with one, a waiting retry restarts the episode at once from
     * where the error left it. Several network callbacks in a row restart it once.
     */
    public static void reloadStream(MainActivity activity) {
        if (!hasNetworkAccess(activity)) {
            activity.retryWaiting = true;
            activity.mainHandler.removeCallbacks(activity.retryTask);
            TextView text = activity.playbackText;
            if (text != null) {
                text.setText("网络已断开，恢复后自动重试");
            }
            return;
        }
        if (!activity.retryWaiting) {
            return;
        }
        activity.retryWaiting = false;
        activity.mainHandler.removeCallbacks(activity.retryTask);
        MainScreens.startPlayback(activity, activity.currentEpisode, activity.retryPositionMs, activity.retryPlayWhenReady, true);
    }

    /** The network went away or became metered: the next episode's preload stops. */
    public static void retryLoad(MainActivity activity) {
        cancelPreload(activity);
    }

    /** Whether the device has a connected network. */
    public static boolean hasNetworkAccess(MainActivity activity) {
        ConnectivityManager connectivity = activity.connectivity;
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- sleep timer

    /**
     * The sleep timer fired (its deadline passed, or its last episode ended): the episode pauses
     * with its position saved, the HUD says why, and the screen may sleep.
     */
    public static void stopForSleepTimer(MainActivity activity) {
        activity.sleepTimer.cancel();
        activity.sleepTimerOption = 0;
        activity.playIntended = false;
        ExoPlayer player = activity.playerController;
        if (player != null) {
            player.pause();
        }
        SeriesViewsKt.saveWatchProgress(activity, false);
        TextView text = activity.playbackText;
        if (text != null) {
            text.setText("定时已到，播放已停止");
        }
        showPlayerHud(activity);
        refreshControls(activity);
    }

    // ---- next-episode preload (DispatchTask kind 1)

    /** Whether a preload may start now: a connected network and no low-memory state. */
    public static boolean canPreload(MainActivity activity) {
        if (!hasNetworkAccess(activity)) {
            return false;
        }
        ActivityManager manager = activity.getSystemService(ActivityManager.class);
        if (manager != null) {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memory);
            return !memory.lowMemory;
        }
        return true;
    }

    /**
     * A new preload replaces the previous one's client: its idle connections are closed. Calls in
     * flight are left alone, since the episode playing may read through that client.
     */
    public static void beginPreload(MainActivity activity) {
        OkHttpClient previous = activity.httpClient;
        if (previous != null) {
            previous.connectionPool().evictAll();
        }
    }

    private static void cancelPreload(MainActivity activity) {
        Future future = activity.loadFuture;
        activity.loadFuture = null;
        if (future != null && !future.isDone()) {
            future.cancel(true);
        }
        // Bumps the slot's generation, so a load still running is closed instead of stored, and
        // closes a stored one.
        activity.cacheStore.clear();
    }
}
