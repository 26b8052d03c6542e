package app.actions;

import android.util.Pair;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;
import android.view.SurfaceView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.window.SurfaceSyncGroup;

import app.account.AccountProfile;
import app.account.Credentials;
import app.account.LocalImportServer;
import app.account.BackupServer;
import app.catalog.CatalogUtil;
import app.dialog.ActionSheet;
import app.dialog.TvTools;
import app.screen.MainScreenUtils;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import androidx.media3.common.util.Assertions;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;

import com.google.common.collect.ImmutableList;

import kotlin.Result;
import kotlin.collections.CollectionsKt;

/** Runnable selected by `kind`; the three fields hold that kind's arguments. */
public final class BackgroundTask2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Here `kind` comes last, unlike the other task classes. Callers pass null for unused slots,
     * as ImportTask does for `third`.
     */
    public BackgroundTask2(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                // Installs the session and checks that the platform returns a real account for it.
                MainActivity activity = (MainActivity) first;
                Credentials session = (Credentials) second;
                View view = (View) third;
                Object input = session;
                try {
                    // The session is installed before the check and left in place on failure.
                    // AuthResultPoster kind 0 then restores the saved credentials.
                    activity.client.setSession(session);
                    AccountProfile profile = activity.client.fetchUserProfile();
                    // A null or anonymous profile becomes an error, so both cases reach the
                    // login-failed dialog with these texts.
                    if (profile == null) throw new IllegalArgumentException("平台没有返回账号资料，请稍后重试");
                    if (profile.anonymous) throw new IllegalArgumentException("这份登录态无效：平台把它当成了匿名设备");
                } catch (Throwable error) {
                    input = new Result.Failure(error);
                }
                // On success the session itself is posted. Either outcome is handled on the main
                // thread.
                activity.mainHandler.post(new AuthResultPoster(activity, input, view, 0));
                return;
            }
            case 1: {
                // Parses the imported account text off the main thread.
                MainActivity activity = (MainActivity) first;
                String cookieText = (String) second;
                View view = (View) third;
                Object parsed;
                try {
                    // Parse errors travel in the result. AuthResultPoster kind 1 shows them as an
                    // import failure.
                    parsed = MainScreenUtils.parseSessionCookie(activity, cookieText);
                } catch (Throwable error) {
                    parsed = new Result.Failure(error);
                }
                activity.mainHandler.post(new AuthResultPoster(activity, parsed, view, 1));
                return;
            }
            case 2: {
                // While this category row is shown, focus-down from its chips goes to the first view of the list below.
                MainActivity activity = (MainActivity) first;
                HorizontalScrollView row = (HorizontalScrollView) second;
                ArrayList categoryViews = (ArrayList) third;
                // The check runs when the task executes. If another row has replaced this one, or
                // it is not VISIBLE, nothing changes.
                if (activity.categoryScroll == row && row.getVisibility() == View.VISIBLE) {
                    View list = (View) CollectionsKt.firstOrNull(CatalogUtil.categoryViews(activity));
                    // Without a target view, the chips keep their default focus order.
                    if (list != null) {
                        Iterator it = categoryViews.iterator();
                        while (it.hasNext()) ((View) it.next()).setNextFocusDownId(list.getId());
                    }
                }
                return;
            }
            case 3: {
                // Shows the backup server's QR code, or closes the server if its dialog is gone.
                TvTools tvTools = (TvTools) first;
                ActionSheet dialog = (ActionSheet) second;
                BackupServer request = (BackupServer) third;
                // If the user closed or replaced the sheet before this ran, the server is closed
                // here, so it never outlives its dialog.
                if (tvTools.activeDialog != dialog) {
                    request.close();
                } else {
                    tvTools.closeable = request;
                    dialog.messageContainer.removeAllViews();
                    tvTools.showQrCode("手机扫码，用浏览器下载备份或选择备份文件恢复。\n仅限同一局域网；关闭即失效，最长 5 分钟。恢复需在电视确认。", request.qrCode, dialog.messageContainer);
                }
                return;
            }
            case 4: {
                // Shows the cookie upload server's QR code, or closes the server if its dialog is gone.
                TvTools tvTools = (TvTools) first;
                ActionSheet dialog = (ActionSheet) second;
                LocalImportServer server = (LocalImportServer) third;
                // Same guard as kind 3: a server whose sheet is gone is closed instead of shown.
                if (tvTools.activeDialog != dialog) {
                    server.close();
                } else {
                    tvTools.closeable = server;
                    dialog.messageContainer.removeAllViews();
                    tvTools.showQrCode("手机扫码后用浏览器打开，上传红果 App 的 cookieStore.xml，或粘贴整段 Cookie。\n只保存在电视本机；需连接同一局域网，关闭窗口即失效，最长 5 分钟。", server.url, dialog.messageContainer);
                }
                return;
            }
            case 6: {
                AnalyticsCollector analytics = (AnalyticsCollector) first;
                ImmutableList.Builder queueBuilder = (ImmutableList.Builder) second;
                MediaSource.MediaPeriodId readingPeriod = (MediaSource.MediaPeriodId) third;
                analytics.updateMediaPeriodQueueInfo(queueBuilder.build(), readingPeriod);
                return;
            }
            // Kind 5 is listed after default, but Java still matches it by value. Default
            // therefore covers only kinds outside 0 to 6.
            default: {
                AnalyticsCollector collector = (AnalyticsCollector) first;
                Pair windowAndPeriod = (Pair) second;
                MediaLoadData loadData = (MediaLoadData) third;
                collector.onDownstreamFormatChanged((Integer) windowAndPeriod.first, (MediaSource.MediaPeriodId) windowAndPeriod.second, loadData);
                return;
            }
            case 5: {
                // Syncs the next frame with the view's root surface.
                AtomicReference syncGroupRef = (AtomicReference) first;
                SurfaceView surfaceView = (SurfaceView) second;
                Runnable syncedWork = (Runnable) third;
                syncGroupRef.getClass();
                AttachedSurfaceControl rootSurface = surfaceView.getRootSurfaceControl();
                // A view that is not attached has no root surface control, and then nothing is
                // synced.
                if (rootSurface != null) {
                    SurfaceSyncGroup syncGroup = new SurfaceSyncGroup("exo-sync-b-334901521");
                    syncGroupRef.set(syncGroup);
                    Assertions.checkState(syncGroup.add(rootSurface, () -> {}));
                    syncedWork.run();
                    rootSurface.applyTransactionOnDraw(new SurfaceControl.Transaction());
                }
                return;
            }
        }
    }
}
