package app.player;

import app.actions.LogCallable;

/**
 * The player's sleep timer (the "定时" row of the player menu). It runs either until a deadline on
 * clock (the minutes options) or for a number of episode ends (the episode options), never both:
 * every option cancels the previous one first. The once-a-second tick (DispatchTask kind 1) and
 * the episode-end listener (PlaybackListener) compare the deadline with clock and count the
 * episode ends down; when either fires, playback stops (PlaybackControls.stopForSleepTimer).
 */
public final class SleepTimer {
    /** Milliseconds on the monotonic clock (LogCallable kind 0, SystemClock.elapsedRealtime). */
    public final LogCallable clock;

    /** The clock value at which playback stops, or null when no minutes option is running. */
    public Long deadline;

    /** Episode ends still to play before playback stops; 0 or less when no episode option runs. */
    public int remainingEpisodes;

    public SleepTimer(LogCallable clock) {
        this.clock = clock;
    }

    /** Stops both kinds of timer. */
    public final void cancel() {
        this.deadline = null;
        this.remainingEpisodes = 0;
    }
}
