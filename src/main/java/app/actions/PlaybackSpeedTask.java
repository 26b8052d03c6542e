package app.actions;

import app.choice.ChoiceGroupView;

import app.ui.ActivityUtils;

import com.welrevel.star.MainActivity;

/**
 * Saves the speed, applies it to a live player, then marks choice row 1.
 */
public final class PlaybackSpeedTask implements c1.a_2 {
   public final MainActivity activity;
   public final float speed;
   public final ChoiceGroupView state;
   public final int token;

   public PlaybackSpeedTask(MainActivity activity, float speed, ChoiceGroupView state, int token) {
      this.activity = activity;
      this.speed = speed;
      this.state = state;
      this.token = token;
   }

   @Override
   public final Object b() {
      MainActivity activity = this.activity;
      activity.getLibrary().setSpeed(this.speed);
      x.B_2 player = activity.playerController;
      if (player != null) {
         q.G_2 parameters = player.C();
         // Only the speed changes; the current parameters' b value is kept.
         player.R(new q.G_2(this.speed, parameters.b));
      }

      this.state.selectChoice(1, this.token);
      ActivityUtils.refreshUi(activity);
      return P0.g_2.a;
   }
}
