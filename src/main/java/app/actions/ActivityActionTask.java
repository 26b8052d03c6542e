/*
 * Holds one deferred action, picked by kind, and runs it when invoke() is called; activity, state
 * and value are cast to the types that kind needs. Kinds 0 to 2 apply a player setting (frame
 * mode, danmaku mode, danmaku speed) to the library and to the live view, then mark the choice in
 * a ChoiceGroupView and refresh the controls. Kind 3 returns a prepared CacheWriter, and any other
 * kind fetches a page through a NovelClient. A kind paired with the wrong payload types fails with
 * ClassCastException.
 */
package app.actions;

import android.view.View;

import app.account.FrameMode;
import app.account.CacheWriter;
import app.account.DanmakuMode;
import app.account.DanmakuSpeed;
import app.account.NovelClient;
import app.account.PlaylistState;
import app.account.RequestHandler;

import app.choice.ChoiceGroupView;
import app.choice.DanmakuView;

import app.screen.MainScreenUtils;

import app.series.SeriesViewsKt;

import app.playback.PlaybackControls;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class ActivityActionTask implements Function0 {
   public final int kind;
   public final Object activity;
   public final Object state;
   public final int token;
   public final Object value;

   /**
    * Both constructors fill the same fields and differ only in parameter order. This one takes an
    * untyped activity, which the default branch needs, since it reads that field as a NovelClient.
    */
   public ActivityActionTask(int token, int kind, Object activity, Object state, Object value) {
      this.kind = kind;
      this.activity = activity;
      this.state = state;
      this.token = token;
      this.value = value;
   }

   public ActivityActionTask(MainActivity activity, Object state, Object value, int token, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.state = state;
      this.value = value;
      this.token = token;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0: {
            MainActivity activity = (MainActivity)this.activity;
            FrameMode mode = (FrameMode)this.state;
            ChoiceGroupView choices = (ChoiceGroupView)this.value;
            // The mode is saved in the library whether or not a PlayerView exists; the view is
            // resized only when one is present.
            activity.getLibrary().setAspectRatioMode(mode);
            androidx.media3.ui.PlayerView playerView = activity.playerView;
            if (playerView != null) {
               playerView.setResizeMode(PlaybackControls.currentResizeMode(activity));
            }

            // token is the index selected within choice group 2.
            choices.selectChoice(2, this.token);
            PlaybackControls.refreshControls(activity);
            break;
         }
         case 1: {
            MainActivity activity = (MainActivity)this.activity;
            DanmakuMode mode = (DanmakuMode)this.state;
            ChoiceGroupView choices = (ChoiceGroupView)this.value;
            // previous is read before the update so that the change from HIDDEN to a visible mode
            // can be detected below.
            DanmakuMode previous = activity.getLibrary().danmakuMode();
            activity.getLibrary().setDanmakuMode(mode);
            DanmakuView danmakuView = activity.danmakuView;
            if (danmakuView != null) {
               danmakuView.setMode(mode);
            }

            DanmakuMode hidden = DanmakuMode.HIDDEN;
            // Going from HIDDEN to a visible mode reloads danmaku for the current episode unless
            // danmaku is suspended. A change between visible modes only redraws the view.
            if (previous == hidden && mode != hidden && !activity.danmakuSuspended) {
               PlaylistState playlist = activity.currentDetail;
               if (playlist != null) {
                  ArrayList episodeUrls = playlist.episodes;
                  // getOrNull yields null when currentEpisode is outside the list, for example
                  // index 5 with 3 episodes, and then nothing is loaded.
                  String url = (String)CollectionsKt.getOrNull(episodeUrls, activity.currentEpisode);
                  if (url != null) {
                     MainScreens.loadDanmaku(activity, url, playlist.series.id);
                  }
               }
            } else if (mode != hidden) {
               View view = activity.danmakuView;
               if (view != null) {
                  view.invalidate();
               }
            }

            int token = this.token;
            // A changed mode reopens player menu 3 at token; an unchanged mode only moves the
            // selection and refreshes the controls.
            if (previous != mode) {
               SeriesViewsKt.showPlayerMenu(activity, 3, token);
            } else {
               choices.selectChoice(3, token);
               PlaybackControls.refreshControls(activity);
            }

            return Unit.INSTANCE;
         }
         case 2: {
            MainActivity activity = (MainActivity)this.activity;
            DanmakuSpeed speed = (DanmakuSpeed)this.state;
            ChoiceGroupView choices = (ChoiceGroupView)this.value;
            activity.getLibrary().setDanmakuSpeed(speed);
            DanmakuView danmakuView = activity.danmakuView;
            if (danmakuView != null) {
               danmakuView.setSpeed(speed);
            }

            choices.selectChoice(4, this.token);
            PlaybackControls.refreshControls(activity);
            break;
         }
         case 3: {
            MainActivity activity = (MainActivity)this.activity;
            CacheWriter writer = (CacheWriter)this.state;
            String path = (String)this.value;
            // The device profile is set up before any fetch whenever the library is not ready yet.
            if (!activity.getLibrary().isReady()) {
               MainScreenUtils.ensureDeviceProfile(activity);
            }

            // A writer passed in is returned as it is. Only a null writer leads to fetchPlayInfo,
            // with token as the page, and to a prepare() call.
            if (writer == null) {
               NovelClient client = activity.client;
               writer = new CacheWriter(client.httpClient, client.fetchPlayInfo(this.token, path));
               writer.prepare();
            }

            return writer;
         }
         default: {
            NovelClient client = (NovelClient)this.activity;
            String path = (String)this.state;
            int token = this.token;
            RequestHandler handler = (RequestHandler)this.value;
            Object result;
            try {
               // Any failure from fetchPage, runtime ones included, is caught and ends as a null
               // return instead of propagating.
               result = client.fetchPage(path, token, handler);
            } catch (Throwable error) {
               result = new Result.Failure(error);
            }

            return (Pair)(result instanceof Result.Failure ? null : result);
         }
      }

      // Cases 0 and 2 break out to here and return Unit.
      return Unit.INSTANCE;
   }
}
