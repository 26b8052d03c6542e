package player;

import androidx.media3.exoplayer.source.MediaPeriod;

/**
 * Runnable running one of three actions on a MediaPeriod, chosen by taskType.
 */
public final class PlayerFlagTask implements Runnable {
    public final int taskType;
    public final MediaPeriod period;

    public PlayerFlagTask(MediaPeriod period, int taskType) {
        this.taskType = taskType;
        this.period = period;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                // ProgressiveMediaPeriod.maybeFinishPrepare() is private in Media3; nothing public
                // does it.
                break;
            case 1:
                // The period's callback.onContinueLoadingRequested(period), skipped once released,
                // is reachable only inside Media3.
                /* Library internals this stood for (not public):
                PlaybackEngine player1 = this.player;
                // Eviction is skipped once the engine is released.
                if (!player1.released) {
                    BitmapLruCache cache = player1.cache;
                    cache.evict(player1);
                }
                */
                break;
            // Any taskType other than 0 or 1 marks the period's length as known.
            default:
                // Its isLengthKnown flag is private in Media3; nothing public sets it.
                break;
        }
    }
}
