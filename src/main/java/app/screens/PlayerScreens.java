package app.screens;

import com.welrevel.star.MainActivity;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.Future;

/**
 * The parts of the player screen's teardown (SeriesViewsKt.releasePlayer) that are neither the
 * HUD's nor the player's own (those are PlaybackControls').
 */
public final class PlayerScreens {
    private PlayerScreens() {
    }

    /**
     * Puts the transport keys back at rest: a seek key still held does not carry its acceleration
     * into the next player, and no seek stays pending.
     */
    public static void resetSeekState(MainActivity activity) {
        activity.seekAccelerator.reset();
        activity.seekRepeat = 0;
        activity.seekPending = false;
    }

    /** Forgets which episode the episode picker had focused; the next picker starts at the current one. */
    public static void clearEpisodeFocus(MainActivity activity) {
        activity.focusedEpisode = -1;
    }

    /**
     * Ends the work a player screen held on to (playbackToken): a running task is cancelled, an
     * open resource closed. Other values, and null, need nothing.
     */
    public static void releaseToken(MainActivity activity, Object token) {
        if (token instanceof Future) {
            ((Future) token).cancel(true);
        } else if (token instanceof Closeable) {
            try {
                ((Closeable) token).close();
            } catch (IOException ignored) {
                // Closing on the way out; nothing is left to tell.
            }
        }
    }
}
