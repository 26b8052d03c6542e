/*
 * Applies a playback speed picked in the player menu. The speed is saved in the library and pushed
 * to the running player if there is one. Entry index is then marked in choice group 1 and the
 * controls are refreshed.
 */
package app.actions;

import app.choice.ChoiceGroupView;

import app.playback.PlaybackControls;

import com.welrevel.star.MainActivity;

public final class PlaybackSpeedTask implements kotlin.jvm.functions.Function0 {
   public final MainActivity activity;
   public final float speed;
   public final ChoiceGroupView choices;
   public final int index;

   public PlaybackSpeedTask(MainActivity activity, float speed, ChoiceGroupView choices, int index) {
      this.activity = activity;
      this.speed = speed;
      this.choices = choices;
      this.index = index;
   }

   @Override
   public final Object invoke() {
      MainActivity activity = this.activity;
      // Saving comes first and does not depend on a player existing.
      activity.getLibrary().setSpeed(this.speed);
      androidx.media3.exoplayer.ExoPlayer player = activity.playerController;
      if (player != null) {
         androidx.media3.common.PlaybackParameters parameters = player.getPlaybackParameters();
         // Only the speed changes; the current parameters' pitch is kept.
         player.setPlaybackParameters(new androidx.media3.common.PlaybackParameters(this.speed, parameters.pitch));
      }

      this.choices.selectChoice(1, this.index);
      PlaybackControls.refreshControls(activity);
      return kotlin.Unit.INSTANCE;
   }
}
