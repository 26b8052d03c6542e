package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.account.AppUpdate;
import app.account.DeclineState;
import app.account.FixedNameThreadFactory;
import app.account.NetworkClient;
import app.actions.LogCallable;
import app.actions.MultiActionTask;
import app.actions.PlayerTask;
import app.dialog.ActionButton;
import app.dialog.ActionSheet;
import app.dialog.ButtonStyle;
import app.tasks.DispatchTask;

import com.welrevel.star.MainActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlin.jvm.functions.Function0;

/**
 * The self-update of this build (versionCode 35, "1.1.1"). The manifest (update.json) and the APK
 * come from the GitHub release through host, whose HttpInterceptor lets only HTTPS to the GitHub
 * hosts through. The manifest's address is a setting: SharedPreferences "native-server-v1", key
 * "updateUrl" (read once, here, at start); the APK is the release asset beside it.
 *
 * While the activity is resumed (active), checkTask (DispatchTask kind 2) runs 8 s after every
 * resume and then every 15 s, and starts an automatic check when autoCheck allows it, the last
 * attempt ("last_attempt") is checkInterval old and a failure's retry time (nextCheckAt) has
 * passed. A check and a download each run as one job on executor (PlayerTask kind 2); its result
 * or failure comes back on handler tagged with generation, which every cancel bumps, so a stale
 * result is dropped. "暂不更新" stores "declined" with the build's versionCode as "declined_at";
 * automatic checks stay off until the user asks or the app is updated.
 */
public final class UpdateController {
    public final MainActivity activity;
    /** MainCallable kind 1: true while an update sheet may open (resumed, no player, no sheet). */
    public final Function0 autoCheck;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new FixedNameThreadFactory(0, "update"));
    /** The HTTP client of the update jobs (HTTPS to the GitHub hosts only). */
    public final NetworkClient host = new NetworkClient();
    /** "native-update-v1": declined, declined_at, last_attempt. */
    public final SharedPreferences prefs;
    /** The downloaded APK, in the cache dir that res/xml/update_paths.xml shares. */
    public final File apkFile;
    /** The manifest's address (setting "native-server-v1" / "updateUrl"). */
    public final String manifestUrl;
    /** The periodic check, DispatchTask kind 2. */
    public final DispatchTask checkTask;
    /** Time between automatic checks, and the wait after a failed job. */
    public final long checkInterval = 6L * 60L * 60L * 1000L;
    public final long retryDelayMs = 30L * 60L * 1000L;

    /** True between onResume and onPause; results of jobs are dropped while false. */
    public boolean active;
    /** Tags a job; bumped by every cancel, so results of older jobs are dropped. */
    public int generation;
    /** A check or a download is running. */
    public boolean checking;
    /** The running job is a download (fetch, length and SHA-256 checks). */
    public boolean downloading;
    public Future checkFuture;
    /** The update sheet on screen, or null. */
    public ActionSheet dialog;
    /** The view the status sheet was opened from and its close action; cleared with the sheet. */
    public View dialogTarget;
    public Function0 dialogCallback;
    /** The view the update status was last opened from; focus goes back there. */
    public View statusView;
    public String statusMessage = "当前版本 1.1.1";
    /** A newer version this device can run, from the last check. */
    public AppUpdate availableUpdate;
    /** The version whose APK is in apkFile and has passed its checks (set by the download job). */
    public volatile AppUpdate pendingUpdate;
    public volatile boolean downloaded;
    /** The download has finished; selecting the update installs it. */
    public boolean readyToInstall;
    /** The install permission screen was opened; onResume goes on with the install. */
    public boolean awaitingInstallPermission;
    /** There is something to show: a newer version or a finished download. */
    public boolean hasUpdate;
    /** The version offered by the last automatic check. */
    public long pendingVersionCode;
    /** The downloaded version the periodic check has already offered. */
    public long promptedVersion;
    /** No automatic check before this time (set after a failed job). */
    public long nextCheckAt;
    private TextView statusText;
    private ActionButton statusButton;

    public UpdateController(MainActivity activity, Function0 autoCheck) {
        this.activity = activity;
        this.autoCheck = autoCheck;
        this.prefs = activity.getSharedPreferences("native-update-v1", Context.MODE_PRIVATE);
        this.apkFile = new File(activity.getCacheDir(), "update.apk");
        String url = activity.getSharedPreferences("native-server-v1", Context.MODE_PRIVATE).getString("updateUrl", null);
        this.manifestUrl = url == null || url.trim().isEmpty()
                ? "https://github.com/example-dev/HGTV/releases/latest/download/update.json" : url.trim();
        this.checkTask = new DispatchTask(2, this);
    }

    public final DeclineState readDeclineState() {
        return new DeclineState(this.prefs.getLong("declined_at", -1L), this.prefs.getBoolean("declined", false));
    }

    /**
     * Fetches the manifest; UpdateResultHandler takes the result. An automatic check (manual
     * false) does nothing after the user declined.
     */
    public final void checkForUpdate(boolean manual) {
        if (!this.active || this.checking) {
            return;
        }
        if (!manual && readDeclineState().declined) {
            return;
        }
        this.checking = true;
        this.downloading = false;
        this.prefs.edit().putLong("last_attempt", System.currentTimeMillis()).apply();
        if (manual) {
            setStatus("正在检查更新…");
        }
        int token = this.generation;
        this.checkFuture = this.executor.submit(new PlayerTask(new UpdateCallable(this, 4), this, token, new UpdateResultHandler(this, manual)));
    }

    /** Downloads update into apkFile (MultiActionTask kind 1); InstallAction kind 0 takes it on. */
    public final void handleUpdate(AppUpdate update) {
        if (!this.active || this.checking) {
            return;
        }
        this.checking = true;
        this.downloading = true;
        setStatus("正在下载 " + update.versionName + " · 0%");
        int token = this.generation;
        this.checkFuture = this.executor.submit(new PlayerTask(new MultiActionTask(token, 1, this, update), this, token, new InstallAction(this, 0)));
    }

    /** Called by the download job, on its thread, once apkFile holds update. */
    public final void onDownloaded(AppUpdate update) {
        this.pendingUpdate = update;
        this.downloaded = true;
    }

    /** Ends a job on the main thread, after its result or its failure was applied. */
    public final void finish() {
        this.checking = false;
        this.downloading = false;
        this.checkFuture = null;
        if (this.availableUpdate == null) {
            // Nothing newer: an APK downloaded before is stale (CleanupRunnable kind 1 deletes it).
            this.readyToInstall = false;
            this.downloaded = false;
            this.pendingUpdate = null;
        }
        this.hasUpdate = this.readyToInstall || this.availableUpdate != null;
        AppUpdate ready = this.pendingUpdate;
        if (this.readyToInstall && ready != null) {
            setStatus(ready.versionName + " 已下载并通过校验，可以安装");
        }
        ActionButton button = this.statusButton;
        if (button != null) {
            button.setLabel(actionLabel());
        }
    }

    /** The status text; shown in the status sheet while it is open. */
    public final void setStatus(String text) {
        this.statusMessage = text;
        TextView view = this.statusText;
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * Replaces the update sheet by the status sheet: the status text, a close button labelled
     * closeLabel and, unless download, the button for the next step (UpdateCallable kind 1).
     * With download the close button cancels, and the available update is downloaded. anchor
     * null keeps the view the status was opened from before.
     */
    public final void dismissWith(View anchor, String closeLabel, boolean download) {
        if (anchor != null) {
            this.statusView = anchor;
        }
        View target = this.statusView != null ? this.statusView : this.activity.getCurrentFocus();
        dismissDialog();
        ActionSheet sheet = new ActionSheet(this.activity, "应用更新");
        TextView text = this.activity.getTvTools().createText(this.statusMessage, 16.0f);
        sheet.messageContainer.addView(text);
        Function0 close = download ? new UpdateCallable(this, 0) : new LogCallable(2);
        sheet.addSecondaryButton(closeLabel, false, close);
        this.statusButton = download ? null : sheet.addButton(actionLabel(), ButtonStyle.PRIMARY, true, new UpdateCallable(this, 1));
        this.statusText = text;
        this.dialog = sheet;
        this.dialogTarget = target;
        this.dialogCallback = close;
        sheet.show(target, new DialogDismissCallable(this, sheet, 0));
        AppUpdate update = this.availableUpdate;
        if (download && update != null) {
            handleUpdate(update);
        }
    }

    /** Installs the downloaded APK: the system installer, or first the install permission. */
    public final void showPrompt() {
        if (!this.active) {
            return;
        }
        dismissDialog();
        new InstallAction(this, 1).invoke(null);
    }

    /** The sheet offering availableUpdate ("暂不更新" / "更新"). */
    public final void showAvailable() {
        AppUpdate update = this.availableUpdate;
        if (update == null) {
            return;
        }
        View target = this.statusView != null ? this.statusView : this.activity.getCurrentFocus();
        dismissDialog();
        double sizeMb = update.size / 1.048576E06;
        ActionSheet sheet = new ActionSheet(this.activity, "发现新版本");
        sheet.addDefaultMessage(update.versionName + " · " + String.format("%.1f", sizeMb) + " MB");
        sheet.addDefaultMessage(update.notes.trim().isEmpty() ? "新版已发布。" : update.notes);
        sheet.addSecondaryButton("暂不更新", false, new UpdateCallable(this, 2));
        sheet.addSecondaryButton("更新", false, new UpdateCallable(this, 3));
        this.dialog = sheet;
        sheet.show(target, new DialogDismissCallable(this, sheet, 1));
    }

    public final void dismissDialog() {
        ActionSheet sheet = this.dialog;
        this.dialog = null;
        this.dialogTarget = null;
        this.dialogCallback = null;
        if (sheet != null) {
            sheet.dismiss();
        }
    }

    /** An update sheet or another sheet of the activity is on screen. */
    public final boolean isDialogShowing() {
        ActionSheet own = this.dialog;
        if (own != null && own.isShowing()) {
            return true;
        }
        ActionSheet shared = this.activity.getTvTools().activeDialog;
        return shared != null && shared.isShowing();
    }

    /** A download is running, or the install waits for its permission. */
    public final boolean isBusy() {
        return (this.checking && this.downloading) || this.awaitingInstallPermission;
    }

    /** The APK's address: the release asset of update.tag beside the manifest. */
    public final String downloadUrl(AppUpdate update) {
        String url = this.manifestUrl;
        int at = url.indexOf("/releases/");
        String base = at >= 0 ? url.substring(0, at) : url.substring(0, url.lastIndexOf('/'));
        return base + "/releases/download/" + update.tag + "/" + update.fileName;
    }

    /** Runs the periodic check now, from any thread (UpdateTimerTask). */
    public final void onTimerTick() {
        this.handler.post(() -> {
            this.handler.removeCallbacks(this.checkTask);
            if (this.active) {
                this.checkTask.run();
            }
        });
    }

    private String actionLabel() {
        if (this.readyToInstall) {
            return "安装";
        }
        return this.availableUpdate != null ? "更新" : "检查更新";
    }
}
