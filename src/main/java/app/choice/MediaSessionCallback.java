/*
 * Forwards media session transport commands to five handlers given at construction. Play, pause
 * and stop call their handler with no argument, and seek passes the requested position on
 * unchanged. Skip to next and skip to previous share one handler, which receives +1 for next and
 * -1 for previous.
 */
package app.choice;

import android.media.session.MediaSession;

import app.actions.MainCallable;
import app.actions.MainConsumer;

public final class MediaSessionCallback extends MediaSession.Callback {

    public final MainCallable play;

    public final MainCallable pause;

    public final MainConsumer seek;

    public final MainConsumer skip;

    public final MainCallable stop;

    public MediaSessionCallback(MainCallable play, MainCallable pause, MainConsumer seek, MainConsumer skip, MainCallable stop) {
        this.play = play;
        this.pause = pause;
        this.seek = seek;
        this.skip = skip;
        this.stop = stop;
    }

    @Override
    public final void onPause() {
        this.pause.invoke();
    }

    @Override
    public final void onPlay() {
        this.play.invoke();
    }

    @Override
    public final void onSeekTo(long position) {
        this.seek.invoke(position);
    }

    @Override
    public final void onSkipToNext() {
        this.skip.invoke(1);
    }

    @Override
    public final void onSkipToPrevious() {
        this.skip.invoke(-1);
    }

    @Override
    public final void onStop() {
        this.stop.invoke();
    }
}
