/*
 * Runnable shared by two callers and cast by kind. Kind 0 treats owner as an UpdateController and
 * shows download progress. Any other kind treats owner as a RelatedListView and retries restoring
 * a FocusPosition. Both compare token with the owner's current generation, so work posted before a
 * newer generation is dropped.
 */
package app.store;

import app.account.AppUpdate;
import app.home.FocusPosition;
import app.home.RelatedListView;

public final class ProgressRunnable implements Runnable {
   public final int kind;
   public final Object owner;
   public final int token;
   public final Object value;
   public final int progress;

   public ProgressRunnable(Object owner, int token, Object value, int progress, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.token = token;
      this.value = value;
      this.progress = progress;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            UpdateController controller = (UpdateController) this.owner;
            AppUpdate update = (AppUpdate) this.value;
            // Ignore progress from a cancelled or superseded download
            if (controller.generation == this.token && controller.active) {
               // Example: version "1.2.0" at 40 percent shows "正在下载 1.2.0 · 40%".
               controller.setStatus("正在下载 " + update.versionName + " · " + this.progress + "%");
            }
            return;
         }
         default: {
            FocusPosition focus = (FocusPosition) this.value;
            RelatedListView list = (RelatedListView) this.owner;
            if (list.generation == this.token) {
               // progress counts the restore attempts made so far. Skipped if the list's
               // generation has moved on since posting.
               list.applyPosition(focus, this.progress + 1);
            }
            return;
         }
      }
   }
}
