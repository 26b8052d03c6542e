package app.actions;

import app.account.CacheWriter;
import app.account.PlaylistState;

import android.net.Uri;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Runs once the CacheWriter for the episode is ready. It reuses or builds the activity's single
 * player, loads exactly one media item for episodeId, then seeks to startPosition.
 */
public final class PlayerSetupTask implements c1.l_2 {
    public final MainActivity activity;
    public final String episodeId;
    public final long startPosition;
    public final int index;
    public final d1.h_2 pending;
    public final CacheWriter remote;
    public final boolean autoPlay;
    public final long delayMs;
    public final PlaylistState catalog;
    public final d1.h_2 resumeFlag;

    public PlayerSetupTask(MainActivity mainActivity,
                                     String episodeId,
                                     long startPosition,
                                     int index,
                                     d1.h_2 pending,
                                     CacheWriter remote,
                                     boolean autoPlay,
                                     long delayMs,
                                     PlaylistState catalog,
                                     d1.h_2 resumeFlag) {
        this.activity = mainActivity;
        this.episodeId = episodeId;
        this.startPosition = startPosition;
        this.index = index;
        this.pending = pending;
        this.remote = remote;
        this.autoPlay = autoPlay;
        this.delayMs = delayMs;
        this.catalog = catalog;
        this.resumeFlag = resumeFlag;
    }

    @Override
    public final Object a(Object result) {

        // The result must be a CacheWriter; any other type fails this cast before any activity
        // state changes.
        CacheWriter video=(CacheWriter)result;
        d1.e_2.e(video, "remote");
        MainActivity activity = this.activity;
        activity.remote = video;
        String string = video.detail.name;
        d1.e_2.e(string, "<set-?>");
        activity.pendingSearch = string;

        x.B_2 exoPlayer = activity.playerController;
        if (exoPlayer == null) {
            // Create the player once, with custom buffer sizes.
            x.k_2.a(1000, 0, "bufferForPlaybackMs", "0");
            x.k_2.a(2000, 0, "bufferForPlaybackAfterRebufferMs", "0");
            x.k_2.a(15000, 1000, "minBufferMs", "bufferForPlaybackMs");
            x.k_2.a(15000, 2000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
            x.k_2.a(30000, 15000, "maxBufferMs", "minBufferMs");
            // The 15000 and 30000 given to the load control match the minBufferMs and maxBufferMs
            // values checked above, so change them together.
            H.e_2 allocator = new H.e_2();
            x.k_2 loadControl = new x.k_2(allocator, 15000, 30000, 12582912);
            x.l_2 renderersFactory = new x.l_2(activity);
            renderersFactory.c = true;
            x.o_2 builder = new x.o_2(activity, renderersFactory);
            // Each builder change follows a check on builder.v, and v is set true only after the
            // last change, right before the player is built.
            t.a_2.i(!builder.v);
            builder.f = new C.y_2(12, loadControl);
            t.a_2.i(!builder.v);
            builder.v = true;
            exoPlayer = new x.B_2(builder);
            activity.playerController = exoPlayer;
            v0.C_2 playerView = activity.playerView;
            // Without a player view, the player is still created and kept but is not attached
            // here.
            if (playerView != null) {
                playerView.setPlayer(exoPlayer);
            }
            q.c_2 audioAttributes = new q.c_2(3);
            exoPlayer.a0();
            if (!exoPlayer.g0) {
                // Attributes are pushed and announced only when they differ from the current ones.
                if (!Objects.equals(exoPlayer.a0, audioAttributes)) {
                    exoPlayer.a0 = audioAttributes;
                    exoPlayer.P(1, 3, audioAttributes);
                    t.m_2 listeners = exoPlayer.m;
                    C.y_2 event = new C.y_2(15, audioAttributes);
                    listeners.c(20, event);
                }
                q.c_2 attributes = exoPlayer.a0;
                t.v_2 handler = exoPlayer.l.k;
                handler.getClass();
                t.u_2 message = t.v_2.b();
                message.a = handler.a.obtainMessage(31, 1, 0, attributes);
                message.b();
                exoPlayer.m.b();
            }
            exoPlayer.a0();
            if (!exoPlayer.g0) {
                exoPlayer.A.c(true);
            }
        }

        // Only the speed is replaced; the second field of the current parameters carries over.
        float speed = activity.getLibrary().getPlaybackSpeed();

        q.G_2 playbackParameters = exoPlayer.C();
        exoPlayer.R(new q.G_2(speed, playbackParameters.b));
        // A new listener is added on every call and none is removed here. Older ones stay
        // registered and rely on isCurrentEpisode to ignore events for episodes no longer loaded.
        PlaybackListener listener = activity.preferences = new PlaybackListener(activity,exoPlayer,this.index, this.episodeId, this.pending,this.remote, this.autoPlay,this.delayMs,this.catalog,this.resumeFlag);
        t.m_2 listeners = exoPlayer.m;
        listeners.a(listener);


        final C.y_2 dataSourceFactory = new C.y_2(4, video);
        String episodeId = this.episodeId;
        L.l_2 extractorsFactory = new L.l_2();
        C.y_2 extractorFactory = new C.y_2(1, extractorsFactory);
        C.F_2 config = new C.F_2(4);
        final q.Y_2 drmSessionManager = new q.Y_2();
        final q.x_2 mediaItem;
        final q.u_2 localConfiguration;

        A0.A_2 emptyMap = A0.C_2.e;
        A0.S emptyList = A0.S.h;
        List list=Collections.EMPTY_LIST;
        q.v_2 mediaMetadata = q.v_2.a;
        // A null episodeId throws NullPointerException here, before the media item is built.
        episodeId.getClass();
        String uriString =  "player://episode/".concat(episodeId);
        // concat never returns null, so this branch is never taken and localConfiguration is
        // always set.
        if (uriString == null) {
             localConfiguration = null;
        } else {
             localConfiguration = new q.u_2(Uri.parse(uriString), "video/mp4", emptyList);
        }
         mediaItem = new q.x_2(episodeId, new q.s_2(drmSessionManager), localConfiguration, new q.t_2(), q.A_2.B, mediaMetadata);
        localConfiguration.getClass();
        E.H_2 mediaSource = new E.H_2(mediaItem, dataSourceFactory, extractorFactory, config);
        exoPlayer.a0();
        List createMediaSources = Collections.singletonList(mediaSource);
        exoPlayer.a0();
        exoPlayer.a0();
        exoPlayer.z(exoPlayer.j0);
        exoPlayer.v();
        exoPlayer.H++;
        ArrayList arrayList = exoPlayer.p;
        if (!arrayList.isEmpty()) {
            exoPlayer.N(arrayList.size());
        }
        ArrayList arrayList2 = new ArrayList();
        // With a single source, exactly one holder is inserted, at index 0.
        for (int i = 0; i < createMediaSources.size(); i++) {
            E.a_2 source = (E.a_2) createMediaSources.get(i);
            x.W_2 holder = new x.W_2(source, exoPlayer.q_3);
            arrayList2.add(holder);
            arrayList.add(i, new x.A_2(holder.b, holder.a));
        }
        exoPlayer.O = exoPlayer.O.a(arrayList2.size());
        x.d0_2 timeline = new x.d0_2(exoPlayer.p, exoPlayer.O);
        boolean isEmpty = timeline.p();
        int windowCount = timeline.d;
        // This is reached only when a non-empty timeline reports a negative window count.
        if (!isEmpty && (-1) >= windowCount) {
            throw new J1.w_2();
        }
        int startIndex = timeline.a(exoPlayer.G);
        x.Y_2 info = exoPlayer.I(exoPlayer.j0, timeline, exoPlayer.J(timeline, startIndex, -9223372036854775807L));
        int state = info.e;
        // State 1 is kept. Otherwise an empty timeline or a start index past the last window gives
        // 4, and any other start gives 2.
        if (startIndex != -1 && state != 1) {
            if (timeline.p() || startIndex >= windowCount) {
                state = 4;
            } else {
                state = 2;
            }
        }
        x.Y_2 newInfo = x.B_2.H(info, state);
        // -9223372036854775807 is Long.MIN_VALUE + 1, the same value passed to J above.
        long startUs = t.x_2.E(-9223372036854775807L);
        E.N_2 shuffleOrder = exoPlayer.O;
        x.H_2 internalPlayer = exoPlayer.l;
        internalPlayer.k.a(17, new x.E_2(arrayList2, shuffleOrder, startIndex, startUs)).b();
        exoPlayer.Y(newInfo, 0, !exoPlayer.j0.b.a.equals(newInfo.b.a) && !exoPlayer.j0.a.p(), 4, exoPlayer.w(newInfo), -1, false);
        long position = this.startPosition;
        // Negative start positions are clamped, e.g. -500 becomes 0.
        if (position < 0) {
            position = 0;
        }
        exoPlayer.j(5, position);
        exoPlayer.L();
        // This is read once, at setup; if the activity is paused or sent to the background later,
        // this call does not see it.
        boolean shouldRun = activity.isResumed && activity.canShowUi && !activity.isBackground;
        exoPlayer.a0();
        exoPlayer.X(1, shouldRun);
        return P0.g_2.a;
    }
}
