package app.media;

import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import app.actions.MainCallable;
import app.actions.MainConsumer;
import app.choice.MediaSessionCallback;

import com.welrevel.star.MainActivity;

/**
 * The activity's media session: remote controls, headset buttons and other apps reach the player
 * through it. Its callback (MediaSessionCallback) hands play, pause, seek (a Long position in ms),
 * skip (+1 next, -1 previous) and stop to the activity's callables on the main thread. The
 * session's playback state and active flag are kept up to date by PlaybackControls while the
 * player screen is shown; releasePlayer and onPause deactivate it, onDestroy releases it.
 */
public final class MediaSessionHolder {
    /** The transport controls the session offers; a media button outside them is ignored. */
    public static final long ACTIONS = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
            | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SEEK_TO
            | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
            | PlaybackState.ACTION_STOP;

    public final MediaSession session;

    public MediaSessionHolder(MainActivity activity, MainCallable play, MainCallable pause, MainConsumer seek, MainConsumer skip, MainCallable stop) {
        MediaSession mediaSession = new MediaSession(activity, "player");
        // Callbacks run on the main thread, like the key handling they share with the activity.
        mediaSession.setCallback(new MediaSessionCallback(play, pause, seek, skip, stop), activity.mainHandler);
        mediaSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(ACTIONS)
                .setState(PlaybackState.STATE_NONE, 0L, 1.0f)
                .build());
        this.session = mediaSession;
    }
}
