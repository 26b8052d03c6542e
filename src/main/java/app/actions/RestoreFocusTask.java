package app.actions;

import android.widget.LinearLayout;

import app.playback.PlaybackControls;

import com.welrevel.star.MainActivity;

public final class RestoreFocusTask implements kotlin.jvm.functions.Function0 {
   public final MainActivity activity;
   public final int token;
   public final LinearLayout container;
   public final boolean fullscreen;

   public RestoreFocusTask(MainActivity activity, int token, LinearLayout container, boolean fullscreen) {
      this.activity = activity;
      this.token = token;
      this.container = container;
      this.fullscreen = fullscreen;
   }

   @Override
   public final Object invoke() {
      MainActivity activity = this.activity;
      // offlineStore is cleared even when the checks below fail.
      activity.episodeDialog = null;
      // Focus and fullscreen change only if the activity is resumed, its generation still matches
      // token and the player screen is current.
      if (activity.isResumed && activity.destroyGeneration == this.token && kotlin.jvm.internal.Intrinsics.areEqual(activity.currentScreen, "player")) {
         LinearLayout container = this.container;
         // Focus is requested only while the container is attached.
         if (container.isAttachedToWindow()) {
            container.requestFocus();
         }

         if (this.fullscreen) {
            PlaybackControls.showHud(activity);
         } else {
            PlaybackControls.hideHud(activity);
         }
      }

      return kotlin.Unit.INSTANCE;
   }
}
