/*
 * Handles a fetched AppUpdate: decides whether to offer it, stores the result on the controller
 * and reports it in the status line. Automatic checks (manual false) may also open a sheet whose
 * two buttons run UpdateCallable kinds 2 and 3. Manual checks only update the status.
 */
package app.store;

import android.app.Activity;
import android.os.Build;

import app.account.AppUpdate;
import app.dialog.ActionSheet;
import app.dialog.ButtonStyles;
import app.dialog.ThemeColors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class UpdateResultHandler implements Function1 {
   public final UpdateController owner;
   public final boolean manual;

   public UpdateResultHandler(UpdateController owner, boolean manual) {
      this.owner = owner;
      this.manual = manual;
   }

   @Override
   public final Object invoke(Object value) {
      AppUpdate update = (AppUpdate) value;
      int minSdk = update.minSdk;
      int sdk = Build.VERSION.SDK_INT;
      long versionCode = update.versionCode;
      // Only offer versions newer than this build that the device can run
      AppUpdate available;
      // Example: versionCode 40 with minSdk 21 on an SDK 28 device is offered. With minSdk 30 it
      // is not, and no code of 35 or below is offered.
      if (versionCode > 35L && minSdk <= sdk) {
         available = update;
      } else {
         available = null;
      }

      UpdateController owner = this.owner;
      owner.availableUpdate = available;
      // Any new result resets readyToInstall, so an earlier finished download is no longer
      // prompted for.
      owner.readyToInstall = false;
      if (available == null) {
         owner.setStatus(versionCode > 35L && minSdk > sdk
                 ? "新版 " + update.versionName + " 需要 Android API " + minSdk
                 + "，当前电视继续使用本版"
                 : "已是最新版本 1.1.1");
         // With nothing to offer, the executor deletes the downloaded APK through CleanupRunnable
         // kind 1.
         owner.executor.execute(new CleanupRunnable(owner, 1));
      } else {
         String notes = available.notes;
         long size = available.size;
         String versionName = available.versionName;
         // Bytes to MiB: 15,728,640 / 1,048,576 = 15.0, shown with one decimal.
         double sizeMb = size / 1.048576E06;
         owner.setStatus("发现 " + versionName + " · " + String.format("%.1f", sizeMb) + " MB\n" + notes);
         if (!this.manual) {
            owner.pendingVersionCode = available.versionCode;
            Activity activity = owner.activity;
            // The sheet is skipped when the controller is inactive or a dialog is already showing;
            // pendingVersionCode is recorded either way.
            if (owner.active && !owner.isDialogShowing()) {
               ActionSheet current = owner.dialog;
               if (current != null) {
                  current.dismiss();
               }

               ActionSheet sheet = new ActionSheet(activity, "发现新版本");
               ActionSheet.addDefaultMessage(sheet,
                       versionName + " · " + String.format("%.1f", sizeMb) + " MB");
               ActionSheet.addDefaultMessage(sheet, StringsKt.isBlank(notes) ? "新版已发布。" : notes);
               ThemeColors colors = ButtonStyles.theme;
               sheet.addMessage("更新由系统安装器覆盖安装，收藏与观看记录保留。", 14.0F, ButtonStyles.disabledTextColor());
               ActionSheet.addSecondaryButton$default(sheet, "暂不更新", new UpdateCallable(owner, 2), 6);
               ActionSheet.addSecondaryButton$default(sheet, "更新", new UpdateCallable(owner, 3), 6);
               owner.dialog = sheet;
               // Its dismiss callback (kind 1) clears owner.dialog only while it still points at
               // this sheet.
               sheet.show(activity.getCurrentFocus(), new DialogDismissCallable(owner, sheet, 1));
            }
         }
      }

      return Unit.INSTANCE;
   }
}
