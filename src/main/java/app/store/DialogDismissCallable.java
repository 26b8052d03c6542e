/*
 * Dismiss callback that clears the owner's reference to a sheet once that sheet closes. Kind 0
 * also clears dialogTarget and dialogCallback, while kind 1 and every other kind clear only the
 * dialog.
 */
package app.store;

import app.dialog.ActionSheet;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogDismissCallable implements Function0 {
   public final int kind;
   public final UpdateController owner;
   public final ActionSheet dialog;

   public DialogDismissCallable(UpdateController owner, ActionSheet dialog, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.dialog = dialog;
   }

   @Override
   public final Object invoke() {
      if (kind != 0) {
         if (kind != 1) {
            // The identity check stops a late dismissal of an older sheet from wiping the
            // reference to a newer sheet already stored in owner.dialog.
            if (this.owner.dialog == this.dialog) {
               this.owner.dialog = null;
            }

            return Unit.INSTANCE;
         } else {
            if (this.owner.dialog == this.dialog) {
               this.owner.dialog = null;
            }

            return Unit.INSTANCE;
         }
      } else {
         if (this.owner.dialog == this.dialog) {
            owner.dialog = null;
            owner.dialogTarget = null;
            owner.dialogCallback = null;
         }

         return Unit.INSTANCE;
      }
   }
}
