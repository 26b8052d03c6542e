/*
 * Two unrelated tasks share this class, and the constructor picks which one. Kind 0 applies a
 * playback quality chosen in the player menu and restarts playback only when the quality actually
 * changes. Kind 1 fetches and parses one page of a rank list. The field names fit kind 1; in kind
 * 0, offset carries the quality and pageSize the choice index.
 */
package app.actions;

import app.account.CatalogPage;
import app.account.ContentParseKt;
import app.account.NovelClient;
import app.account.RankList;

import app.choice.ChoiceGroupView;

import app.series.SeriesViewsKt;

import app.playback.PlaybackControls;

import com.welrevel.star.MainActivity;

public final class PlaybackModeTask implements kotlin.jvm.functions.Function0 {
   public final int kind;
   public final Object source;
   public final Object request;
   public final int offset;
   public final int pageSize;

   public PlaybackModeTask(NovelClient source, RankList request, int offset, int pageSize) {
      this.kind = 1;
      this.source = source;
      this.request = request;
      this.offset = offset;
      this.pageSize = pageSize;
   }

   public PlaybackModeTask(MainActivity source, int offset, int pageSize, ChoiceGroupView request) {
      this.kind = 0;
      this.source = source;
      this.offset = offset;
      this.pageSize = pageSize;
      this.request = request;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0: {
            MainActivity activity = (MainActivity)this.source;
            ChoiceGroupView choices = (ChoiceGroupView)this.request;
            // changed must be worked out before setQuality is called, or it would always be false.
            boolean changed = activity.getLibrary().getQuality() != this.offset;
            activity.getLibrary().setQuality(this.offset);
            if (changed) {
               // Episode, position and play-when-ready are captured first so that the restart
               // resumes at the same point.
               int episode = activity.currentEpisode;
               long position = PlaybackControls.currentPosition(activity);
               androidx.media3.exoplayer.ExoPlayer player = activity.playerController;
               // Without a player, playIntended decides whether playback starts.
               boolean playWhenReady = activity.playIntended;
               if (player != null) {
                  playWhenReady = player.getPlayWhenReady();
               }

               MainScreens.startPlaybackWithDefaults(activity, episode, position, playWhenReady, 8);
               // After a restart the menu is reopened at group 0, with pageSize as the selected
               // index.
               SeriesViewsKt.showPlayerMenu(activity, 0, this.pageSize);
            } else {
               choices.selectChoice(0, this.pageSize);
               PlaybackControls.refreshControls(activity);
            }
            return kotlin.Unit.INSTANCE;
         }
         case 1: {
            NovelClient client = (NovelClient)this.source;
            RankList rankList = (RankList)this.request;
            int offset = this.offset;
            int pageSize = this.pageSize;
            Object result;
            try {
               String baseUrl = client.baseUrl;
               String rankId = rankList.key;
               // The page number is offset + pageSize. For example, offset 20 and pageSize 20
               // request page 40, and the same number is passed to parseRankPage.
               int page = offset + pageSize;
               result = ContentParseKt.parseRankPage(client.fetchBody(baseUrl + "/rank/" + rankId + "?page=" + page, null), page, rankList);
            } catch (Throwable error) {
               result = new kotlin.Result.Failure(error);
            }

            // Any failure during fetch or parse is wrapped in Result.Failure and returned as null rather
            // than thrown.
            return (CatalogPage)(!(result instanceof kotlin.Result.Failure) ? result : null);
         }
         default:
            return kotlin.Unit.INSTANCE;
      }
   }
}
