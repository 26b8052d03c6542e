/*
 * Item-pick callback for the default playback settings. p1 is an index into values: kind 0 stores
 * the chosen speed and kind 1 the chosen quality in the library, and both update the label in
 * textView. The constructor's parameter order decides the kind.
 */
package app.actions;

import app.account.PlaybackSpeeds;

import android.widget.TextView;

import com.welrevel.star.MainActivity;

import java.util.List;

public final class PlaybackSettingListener implements kotlin.jvm.functions.Function1 {
   public final int kind;
   public final MainActivity activity;
   public final List values;
   public final TextView textView;

   public PlaybackSettingListener(MainActivity activity, List values, TextView textView) {
      this.kind = 0;
      this.activity = activity;
      this.values = values;
      this.textView = textView;
   }

   public PlaybackSettingListener(List values, MainActivity activity, TextView textView) {
      this.kind = 1;
      this.values = values;
      this.activity = activity;
      this.textView = textView;
   }

   @Override
   public final Object invoke(Object p1) {
      switch (this.kind) {
         case 0:
            // p1 must be an Integer within the bounds of values, and the entry is read as a
            // Number.
            this.activity.getLibrary().setSpeed(((Number)this.values.get((Integer)p1)).floatValue());
            // A view tagged playback-settings keeps its text. Any other view gets the prefix plus
            // the stored speed, read back from the library and formatted.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.textView.getTag(), "playback-settings")) {
               TextView label = this.textView;
               label.setText("默认倍速  ·  " + PlaybackSpeeds.formatSpeed(this.activity.getLibrary().getPlaybackSpeed()));
            }
         // Kind 0 falls through to here and returns Unit.
         default:
            return kotlin.Unit.INSTANCE;
         case 1:
            int quality = ((Number)this.values.get((Integer)p1)).intValue();
            this.activity.getLibrary().getQuality();
            this.activity.getLibrary().setQuality(quality);
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.textView.getTag(), "playback-settings")) {
               TextView label = this.textView;
               StringBuilder text = new StringBuilder("默认清晰度  ·  ");
               // A quality of 1080 yields the prefix followed by 1080P.
               text.append(quality);
               text.append('P');
               label.setText(text.toString());
            }

            return kotlin.Unit.INSTANCE;
      }
   }
}
