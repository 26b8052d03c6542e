package app.actions;

import android.widget.LinearLayout;

import app.playback.PlaybackControls;

import com.welrevel.star.MainActivity;

public final class RestoreFocusTask implements kotlin.jvm.functions.Function0 {
   public final MainActivity activity;
   public final int generation;
   public final LinearLayout container;
   public final boolean hudVisible;

   public RestoreFocusTask(MainActivity activity, int generation, LinearLayout container, boolean hudVisible) {
      this.activity = activity;
      this.generation = generation;
      this.container = container;
      this.hudVisible = hudVisible;
   }

   @Override
   public final Object invoke() {
      MainActivity activity = this.activity;
      // episodeDialog is cleared even when the checks below fail.
      activity.episodeDialog = null;
      // Focus and the HUD change only if the activity is resumed, its destroyGeneration still
      // matches generation and the player screen is current.
      if (activity.isResumed && activity.destroyGeneration == this.generation && kotlin.jvm.internal.Intrinsics.areEqual(activity.currentScreen, "player")) {
         LinearLayout container = this.container;
         // Focus is requested only while the container is attached.
         if (container.isAttachedToWindow()) {
            container.requestFocus();
         }

         if (this.hudVisible) {
            PlaybackControls.showHud(activity);
         } else {
            PlaybackControls.hideHud(activity);
         }
      }

      return kotlin.Unit.INSTANCE;
   }
}
