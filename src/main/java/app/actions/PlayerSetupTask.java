/*
 * A callback that receives the episode's CacheWriter and loads that episode into the activity's
 * player. It stores the writer and its video name on the activity, then builds the single
 * ExoPlayer if none exists yet and applies the saved speed. It registers a new PlaybackListener
 * that carries the same generation, episode id and shared flags. Finally it sets a progressive MP4
 * source whose bytes are read through EncryptedVideoSource, seeks, prepares, and starts playing
 * only when the activity's lifecycle flags allow it.
 */
package app.actions;

import app.account.CacheWriter;
import app.account.PlaylistState;
import app.choice.EncryptedVideoSource;

import android.net.Uri;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.PlayerView;

import com.welrevel.star.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class PlayerSetupTask implements Function1 {
    public final MainActivity activity;
    public final String episodeId;
    public final long startPosition;
    /**
     * Passed to the listener, which compares it with activity.destroyGeneration.
     */
    public final int generation;
    /**
     * The same reference object goes to the listener, so both see the same flag value.
     */
    public final Ref.BooleanRef pending;
    public final CacheWriter remote;
    public final boolean autoPlay;
    public final long delayMs;
    public final PlaylistState playlist;
    public final Ref.BooleanRef resumeFlag;

    public PlayerSetupTask(MainActivity activity,
                                     String episodeId,
                                     long startPosition,
                                     int generation,
                                     Ref.BooleanRef pending,
                                     CacheWriter remote,
                                     boolean autoPlay,
                                     long delayMs,
                                     PlaylistState playlist,
                                     Ref.BooleanRef resumeFlag) {
        this.activity = activity;
        this.episodeId = episodeId;
        this.startPosition = startPosition;
        this.generation = generation;
        this.pending = pending;
        this.remote = remote;
        this.autoPlay = autoPlay;
        this.delayMs = delayMs;
        this.playlist = playlist;
        this.resumeFlag = resumeFlag;
    }

    @Override
    public final Object invoke(Object result) {

        // A result that is not a CacheWriter throws ClassCastException, and a null result fails
        // the check below.
        CacheWriter video=(CacheWriter)result;
        Intrinsics.checkNotNullParameter(video, "remote");
        MainActivity activity = this.activity;
        // The writer and the stream name are stored before the player is touched, so they are set
        // even when a player already exists.
        activity.episodeCache = video;
        String name = video.video.name;
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        activity.streamName = name;

        ExoPlayer exoPlayer = activity.playerController;
        if (exoPlayer == null) {
            // Create the player once, with custom buffer sizes.
            DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
            // Min buffer 15000 ms, max 30000 ms, 1000 ms buffered before playback starts and 2000
            // ms before it resumes after a rebuffer.
            loadControlBuilder.setBufferDurationsMs(15000, 30000, 1000, 2000);
            // Target buffer of 12582912 bytes, which is 12 × 1024 × 1024 = 12 MiB.
            loadControlBuilder.setTargetBufferBytes(12582912);
            DefaultLoadControl loadControl = loadControlBuilder.build();
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
            // If a decoder fails to initialise, the player tries the next one instead of failing
            // right away.
            renderersFactory.setEnableDecoderFallback(true);
            ExoPlayer.Builder builder = new ExoPlayer.Builder(activity, renderersFactory);
            builder.setLoadControl(loadControl);
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build();
            // The true flag makes the player manage audio focus itself.
            builder.setAudioAttributes(audioAttributes, true);
            // Playback pauses when audio output becomes noisy, such as when headphones are
            // unplugged.
            builder.setHandleAudioBecomingNoisy(true);
            exoPlayer = builder.build();
            activity.playerController = exoPlayer;
            PlayerView playerView = activity.playerView;
            // With no PlayerView, the player is still created and stored, just not attached to a
            // view.
            if (playerView != null) {
                playerView.setPlayer(exoPlayer);
            }
        }

        // Only the speed is replaced; the pitch of the current parameters carries over.
        float speed = activity.getLibrary().getPlaybackSpeed();

        PlaybackParameters playbackParameters = exoPlayer.getPlaybackParameters();
        exoPlayer.setPlaybackParameters(new PlaybackParameters(speed, playbackParameters.pitch));
        // A new listener is added on every call; startPlayback removed the previous one first,
        // and isCurrentEpisode still ignores events for episodes no longer loaded.
        PlaybackListener listener = activity.playbackListener = new PlaybackListener(activity,exoPlayer,this.generation, this.episodeId, this.pending,this.remote, this.autoPlay,this.delayMs,this.playlist,this.resumeFlag);
        exoPlayer.addListener(listener);


        // Each DataSource the player asks for is a new EncryptedVideoSource over the captured
        // video.
        final DataSource.Factory dataSourceFactory = () -> new EncryptedVideoSource(video);
        String episodeId = this.episodeId;
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // Throws NullPointerException if episodeId is null.
        episodeId.getClass();
        String uriString =  "player://episode/".concat(episodeId);
        // The mediaId is set to episodeId, which is the value PlaybackListener.isCurrentEpisode
        // matches against the loaded item.
        MediaItem mediaItem = new MediaItem.Builder().setMediaId(episodeId).setUri(Uri.parse(uriString)).setMimeType("video/mp4").build();
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaItem);
        exoPlayer.setMediaSource(mediaSource);
        long position = this.startPosition;
        // A negative start is clamped to 0; for example, -500 becomes 0.
        if (position < 0) {
            position = 0;
        }
        // The seek happens before prepare, so loading begins at the requested position.
        exoPlayer.seekTo(position);
        exoPlayer.prepare();
        // The episode is always prepared, but it plays only if all three lifecycle conditions
        // hold; otherwise it waits paused.
        boolean shouldRun = activity.isResumed && activity.playIntended && !activity.lifecyclePaused;
        exoPlayer.setPlayWhenReady(shouldRun);
        return Unit.INSTANCE;
    }
}
