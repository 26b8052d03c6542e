/*
 * Receives download percentages and reposts each one to the owner's handler as a kind-0
 * ProgressRunnable. Each carries the token captured at creation, so progress from a superseded
 * download is dropped there.
 */
package app.store;

import app.account.AppUpdate;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DownloadProgressListener implements Function1 {
   public final UpdateController owner;
   public final int token;
   public final AppUpdate update;

   public DownloadProgressListener(UpdateController owner, int token, AppUpdate update) {
      this.owner = owner;
      this.token = token;
      this.update = update;
   }

   @Override
   public final Object invoke(Object value) {
      int percent = (Integer) value;
      owner.handler.post(new ProgressRunnable(owner, this.token, this.update, percent, 0));
      return Unit.INSTANCE;
   }
}
