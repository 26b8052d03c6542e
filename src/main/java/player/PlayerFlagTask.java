package player;

/**
 * Runnable running one of three actions on a PlaybackEngine, chosen by taskType.
 */
public final class PlayerFlagTask implements Runnable {
    public final int taskType;
    public final PlaybackEngine player;

    public PlayerFlagTask(PlaybackEngine player, int taskType) {
        this.taskType = taskType;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                this.player.resolveSeek();
                break;
            case 1:
                PlaybackEngine player1 = this.player;
                // Eviction is skipped once the engine is released.
                if (!player1.released) {
                    BitmapLruCache cache = player1.cache;
                    cache.evict(player1);
                }
                break;
            // Any taskType other than 0 or 1 marks the engine live.
            default:
                this.player.live = true;
                break;
        }
    }
}
