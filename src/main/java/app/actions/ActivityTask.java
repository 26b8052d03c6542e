package app.actions;

import android.os.Looper;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;

import com.welrevel.star.MainActivity;

/** Runnable selected by `kind`; `index` and `payload` are that kind's arguments. */
public final class ActivityTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final int index;
    public boolean ready;

    /**
     * For kind 0, `index` is passed unchanged to TaskRunnable together with the fetched result.
     */
    public ActivityTask(int index, int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.index = index;
    }

    /**
     * This constructor always builds kind 1.
     */
    public ActivityTask(ExoPlayer player, int index, boolean rendererReady) {
        kind = 1;
        this.payload = player;
        this.index = index;
        this.ready = rendererReady;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                // Loads the account data off the main thread and posts the result back.
                MainActivity activity = (MainActivity) payload;
                Object result;
                try {
                    // Any Throwable is caught, so the main thread always receives a result, either
                    // data or the error.
                    result = activity.client.fetchAccountData();
                } catch (Throwable error) {
                    result = new kotlin.Result.Failure(error);
                }
                activity.mainHandler.post(new TaskRunnable(index, 0, activity, result));
                return;
            }
            case 1: {
                ExoPlayer player = (ExoPlayer) payload;
                AnalyticsCollector analytics = player.getAnalyticsCollector();
                int rendererType = player.getRendererType(index);
                analytics.onRendererReadyChanged(index, rendererType, ready);
                return;
            }
            default: {
                AudioRendererEventListener listener = (AudioRendererEventListener) payload;
                listener.onAudioSessionIdChanged(index);
                return;
            }
        }
    }
}
