/*
 * Runs one cleanup step on the owning UpdateController, chosen by kind: kind 0 closes its host,
 * and any other kind deletes its downloaded APK file.
 */
package app.store;

public final class CleanupRunnable implements Runnable {
   public final int kind;
   public final UpdateController owner;

   public CleanupRunnable(UpdateController owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            this.owner.host.close();
            return;
         default:
            this.owner.apkFile.delete();
            return;
      }
   }
}
