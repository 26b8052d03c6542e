/*
 * Button action for the install step, chosen by kind. Kind 0 marks the download ready, closes any
 * open sheet and shows the install prompt. Any other kind hands the APK to the system installer,
 * first sending the user to the unknown-sources settings page when this app may not request
 * installs. awaitingInstallPermission records that detour and is reset if launching fails.
 */
package app.store;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.welrevel.star.MainActivity;

import app.dialog.ActionSheet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InstallAction implements Function1 {
   public final int kind;
   public final UpdateController owner;

   public InstallAction(UpdateController owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object invoke(Object value) {
      if (this.kind != 0) {
         try {
            MainActivity activity = owner.activity;
            if (!activity.getPackageManager().canRequestPackageInstalls()) {
               // Ask the user to allow installs from this app first
               owner.awaitingInstallPermission = true;
               activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                       Uri.parse("package:" + activity.getPackageName())));
            } else {
               // The authority is the package name plus ".updates"; getUriForFile throws unless a
               // matching FileProvider covers the APK's path, and the catch below reports that.
               Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".updates", owner.apkFile);
               Intent intent = new Intent(Intent.ACTION_VIEW)
                       .setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
               // Setting ClipData next to the read-grant flag makes the URI permission reach the
               // installer that receives the intent.
               intent.setClipData(ClipData.newRawUri("更新安装包", uri));
               activity.startActivity(intent);
            }
         } catch (Exception error) {
            owner.awaitingInstallPermission = false;
            owner.setStatus("电视未提供安装或授权入口，请通过系统文件管理器安装新版");
            owner.dismissWith(owner.statusView, "关闭", false);
         }
      } else {
         owner.readyToInstall = true;
         ActionSheet dialog = owner.dialog;
         if (dialog != null) {
            dialog.dismiss();
         }

         owner.showPrompt();
      }

      return Unit.INSTANCE;
   }
}
