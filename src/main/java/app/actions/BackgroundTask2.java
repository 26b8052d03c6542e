package app.actions;

import android.util.Pair;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.window.SurfaceSyncGroup;

import app.account.AccountProfile;
import app.account.Credentials;
import app.account.LocalImportServer;
import app.account.LoginRequest;
import app.catalog.CatalogUtil;
import app.dialog.ActionSheet;
import app.dialog.DialogManager;
import app.screen.MainScreenUtils;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;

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
                    activity.store.setSession(session);
                    AccountProfile profile = activity.store.fetchUserProfile();
                    // A null or anonymous profile becomes an error, so both cases reach the
                    // login-failed dialog with these texts.
                    if (profile == null) throw new IllegalArgumentException("平台没有返回账号资料，请稍后重试");
                    if (profile.anonymous) throw new IllegalArgumentException("这份登录态无效：平台把它当成了匿名设备");
                } catch (Throwable error) {
                    input = new P0.b_2(error);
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
                    parsed = new P0.b_2(error);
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
                // it is not VISIBLE (0), nothing changes.
                if (activity.categoryScroll == row && row.getVisibility() == 0) {
                    android.view.View list = (android.view.View) Q0.h_2.g0(CatalogUtil.categoryViews(activity));
                    // Without a target view, the chips keep their default focus order.
                    if (list != null) {
                        java.util.Iterator it = categoryViews.iterator();
                        while (it.hasNext()) ((android.view.View) it.next()).setNextFocusDownId(list.getId());
                    }
                }
                return;
            }
            case 3: {
                // Shows the backup server's QR code, or closes the server if its dialog is gone.
                DialogManager tvTools = (DialogManager) first;
                ActionSheet dialog = (ActionSheet) second;
                LoginRequest request = (LoginRequest) third;
                // If the user closed or replaced the sheet before this ran, the server is closed
                // here, so it never outlives its dialog.
                if (tvTools.currentSheet != dialog) {
                    request.close();
                } else {
                    tvTools.pending = request;
                    dialog.messageContainer.removeAllViews();
                    tvTools.showQrCode("手机扫码，用浏览器下载备份或选择备份文件恢复。\n仅限同一局域网；关闭即失效，最长 5 分钟。恢复需在电视确认。", request.qrCode, dialog.messageContainer);
                }
                return;
            }
            case 4: {
                // Shows the cookie upload server's QR code, or closes the server if its dialog is gone.
                DialogManager tvTools = (DialogManager) first;
                ActionSheet dialog = (ActionSheet) second;
                LocalImportServer server = (LocalImportServer) third;
                // Same guard as kind 3: a server whose sheet is gone is closed instead of shown.
                if (tvTools.currentSheet != dialog) {
                    server.close();
                } else {
                    tvTools.pending = server;
                    dialog.messageContainer.removeAllViews();
                    tvTools.showQrCode("手机扫码后用浏览器打开，上传红果 App 的 cookieStore.xml，或粘贴整段 Cookie。\n只保存在电视本机；需连接同一局域网，关闭窗口即失效，最长 5 分钟。", server.url, dialog.messageContainer);
                }
                return;
            }
            case 6: {
                x.O_2 owner = (x.O_2) first;
                A0.z_2 source = (A0.z_2) second;
                E.r_2 selected = (E.r_2) third;
                y.d_2 collector = owner.c;
                A0.S tracks = source.f();
                N0.e_2 queue = collector.d;
                q.L_2 player = collector.g;
                player.getClass();
                queue.getClass();
                queue.c = A0.C_2.i(tracks);
                if (!tracks.isEmpty()) {
                    queue.f = (E.r_2) tracks.get(0);
                    selected.getClass();
                    queue.g = selected;
                }
                if (((E.r_2) queue.e) == null) {
                    queue.e = N0.e_2.c(player, (A0.C_2) queue.c, (E.r_2) queue.f, (q.N_2) queue.b);
                }
                queue.f(((x.B_2) player).x());
                return;
            }
            // Kind 5 is listed after default, but Java still matches it by value. Default
            // therefore covers only kinds outside 0 to 6.
            default: {
                x.U_2 eventDispatcher = (x.U_2) first;
                Pair event = (Pair) second;
                E.o_2 engine = (E.o_2) third;
                eventDispatcher.b.h.E((Integer) event.first, (E.r_2) event.second, engine);
                return;
            }
            case 5: {
                // Syncs the next frame with the view's root surface.
                A.h_2 videoSession = (A.h_2) first;
                SurfaceView b2 = (SurfaceView) second;
                C.i_2 transactionFactory = (C.i_2) third;
                videoSession.getClass();
                AttachedSurfaceControl v2 = b2.getRootSurfaceControl();
                // A view that is not attached has no root surface control, and then nothing is
                // synced.
                if (v2 != null) {
                    SurfaceSyncGroup syncGroup = v0.x_2.c();
                    videoSession.d = syncGroup;
                    t.a_2.i(syncGroup.add(v2, new v0.B_2()));
                    transactionFactory.run();
                    C.u_2.u(v2, C.t_2.d());
                }
                return;
            }
        }
    }
}
