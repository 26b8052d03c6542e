/*
 * A player listener created by PlayerSetupTask for one episode load, which keeps the activity's
 * controls, HUD, danmaku overlay and sleep timer in step with player events. Every callback first
 * calls isCurrentEpisode, so events from a replaced player, an older generation or a different
 * loaded item are ignored. Two one-shot flags are shared by reference with the task that built it:
 * pending is cleared on the first READY state, and resumeFlag on the first rendered frame. When an
 * episode ends, the listener saves progress, lets the sleep timer stop playback, then either
 * starts the next episode or pauses with an end message.
 */
package app.actions;

import app.account.CacheWriter;
import app.account.PlaylistState;
import app.player.SleepTimer;
import app.choice.DanmakuView;
import app.series.SeriesViewsKt;
import app.playback.PlaybackControls;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.welrevel.star.MainActivity;

public final class PlaybackListener implements Player.Listener {
    public final MainActivity activity;
    public final ExoPlayer player;
    /**
     * Compared with activity.destroyGeneration; a listener from an older generation goes silent.
     */
    public final int generation;
    public final String episodeId;
    /**
     * Shared with PlayerSetupTask, so clearing it here is visible to every holder of the same
     * reference.
     */
    public final Ref.BooleanRef pending;
    public final PlaylistState playlist;
    /**
     * Cleared by the first rendered frame of the current episode.
     */
    public final Ref.BooleanRef resumeFlag;

    public PlaybackListener(
            MainActivity activity,
            ExoPlayer player,
            int index,
            String episodeId,
            Ref.BooleanRef pending,
            CacheWriter remote,
            boolean autoPlay,
            long delayMs,
            PlaylistState catalog,
            Ref.BooleanRef resumeFlag) {
        this.activity = activity;
        this.player = player;
        this.generation = index;
        this.episodeId = episodeId;
        this.pending = pending;
        this.playlist = catalog;
        this.resumeFlag = resumeFlag;
    }


    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Intrinsics.checkNotNullParameter(playbackParameters, "parameters");
        // Speed changes only refresh the controls; listeners for episodes no longer loaded do
        // nothing.
        if (this.isCurrentEpisode()) {
            PlaybackControls.refreshControls(activity);
        }
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        if (this.isCurrentEpisode()) {
            MainActivity mainActivity = this.activity;
            // The HUD is re-shown only if it is already visible, so a play or pause change never
            // opens it by itself.
            if (mainActivity.getHud().getVisibility() == View.VISIBLE) {
                PlaybackControls.showPlayerHud(mainActivity);
            }
            PlaybackControls.refreshControls(mainActivity);
            // The overlay is redrawn only when playback starts, not when it stops.
            if (isPlaying) {
                DanmakuView danmakuView = mainActivity.danmakuView;
                if (danmakuView != null) {
                    danmakuView.invalidate();
                }
            }
        }
    }


    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        if (this.isCurrentEpisode()) {
            MainActivity mainActivity = this.activity;

            PlaybackControls.refreshControls(mainActivity);
            DanmakuView danmakuView = mainActivity.danmakuView;
            if (danmakuView != null) {
                // The position jumped, so the overlay's cursor fields go back to their start
                // values (indices 0, lastTimeMillis -1) before the redraw below.
                danmakuView.firstVisible = 0;
                danmakuView.spanIndex = 0;
                danmakuView.lastTimeMillis = -1L;
            }
            if (danmakuView != null) {
                danmakuView.invalidate();
            }
        }
    }



    @Override
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        if (this.isCurrentEpisode()) {
            // Errors from a stale player or episode are dropped rather than shown over the current
            // one.
            PlaybackControls.showPlaybackError(activity, error);
        }
    }

    // True while this listener's player and episode are still the ones the activity is playing.
    public final boolean isCurrentEpisode() {
        MainActivity mainActivity = this.activity;
        // All three must hold: the same player, destroyGeneration equal to generation, and the loaded
        // item's id equal to episodeId. An empty timeline leaves mediaItem null for that
        // comparison.
        if (mainActivity.playerController == this.player && mainActivity.destroyGeneration == this.generation) {
            ExoPlayer player = this.player;
            Timeline timeline = player.getCurrentTimeline();
            MediaItem mediaItem = null;
            if (!timeline.isEmpty()) {
                // A fresh Window is filled for the current item index to read that item's
                // MediaItem.
                mediaItem = timeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window()).mediaItem;
            }
            if (Intrinsics.areEqual(mediaItem != null ? mediaItem.mediaId : null, this.episodeId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onRenderedFirstFrame() {
        if (this.isCurrentEpisode()) {
            Ref.BooleanRef flag = this.resumeFlag;
            // Runs only once per load: the flag is cleared on the first frame, and later frames
            // skip this branch.
            if (flag.element) {
                flag.element = false;

                SystemClock.elapsedRealtime();
            }
        }
    }


    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        if (this.isCurrentEpisode()) {
            ExoPlayer exoPlayer = this.player;
            MainActivity mainActivity = this.activity;
            if (playbackState == Player.STATE_READY) {
                // A READY state with no playable video track is reported as an unsupported-format
                // decoding error. The early return skips isPlaying, hiding the loading and message
                // views, and refreshControls.
                if (!exoPlayer.getCurrentTracks().isTypeSupported(C.TRACK_TYPE_VIDEO)) {
                    Bundle extras = Bundle.EMPTY;
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    PlaybackControls.showPlaybackError(mainActivity, new PlaybackException("资源没有可解码的视频轨道", null, PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED, extras));
                    return;
                }

                mainActivity.isPlaying = true;
                PlaybackControls.hideLoading(mainActivity);
                PlaybackControls.hideMessage(mainActivity);

                // startedAt is recorded only on the first READY after a load. A later READY, for
                // example after rebuffering, leaves it unchanged.
                if (this.pending.element) {
                    this.pending.element = false;

                    mainActivity.startedAt = SystemClock.elapsedRealtime();
                }

                if (mainActivity.getHud().getVisibility() == View.VISIBLE) {
                    PlaybackControls.scheduleHudHide(mainActivity);
                }
            }
            // Reached for every state change of the current episode except the no-video READY case
            // above.
            PlaybackControls.refreshControls(mainActivity);
            if (playbackState == Player.STATE_ENDED) {
                // Progress is saved before any sleep-timer decision, so it is kept even when the
                // timer stops playback.
                SeriesViewsKt.saveWatchProgress(mainActivity, true);
                SleepTimer timer = mainActivity.sleepTimer;
                Long deadline = timer.deadline;
                // With a deadline of 1000 and a clock reading of 1200, the timer is cancelled and
                // playback stops. Before the deadline, the code falls through to the episode count
                // below.
                if (deadline != null) {

                    long deadlineMs = deadline;
                    long now = ((Number) timer.clock.invoke()).longValue();

                    if (now >= deadlineMs) {
                        timer.cancel();
                        PlaybackControls.stopForSleepTimer(mainActivity);
                        return;
                    }
                }
                // remainingEpisodes counts the episode ends still to play. At 1, this end takes it
                // to 0 and stops playback; at 0 or below, the count is not used.
                if (timer.remainingEpisodes > 0) {
                    timer.remainingEpisodes -= 1;

                    if (timer.remainingEpisodes == 0) {
                        PlaybackControls.stopForSleepTimer(mainActivity);
                        return;
                    }
                }
                // Moves on to the next episode only if the activity is resumed, play is intended,
                // it is not lifecycle-paused and auto-next is on. With 5 episodes, index 3 starts
                // index 4 at position 0; index 4 falls through to the pause.
                if (mainActivity.isResumed) {
                    if (mainActivity.playIntended) {
                        if (!mainActivity.lifecyclePaused) {
                            if (mainActivity.getLibrary().isAutoNext()) {
                                if (mainActivity.currentEpisode < kotlin.collections.CollectionsKt.getLastIndex(this.playlist.episodes)) {
                                    MainScreens.startPlaybackWithDefaults(mainActivity, mainActivity.currentEpisode + 1, 0L, false, 14);
                                    return;
                                }
                            }
                        }
                    }
                }
                // Setting playIntended to false also keeps shouldRun false in PlayerSetupTask until
                // it is set again.
                mainActivity.playIntended = false;
                // Playback pauses, the fixed end text is put in the playback label and the HUD is
                // shown.
                exoPlayer.pause();
                mainActivity.getPlaybackText().setText("本集已结束");
                PlaybackControls.showPlayerHud(mainActivity);
                return;
            }
        }
    }

}
