package app.actions;

import android.view.View;

import app.account.Credentials;
import app.account.NovelClient;
import app.dialog.TvTools;
import app.screen.MainScreenUtils;

import com.welrevel.star.MainActivity;

import kotlin.Result;
import kotlin.text.StringsKt;

/**
 * Applies an account result on the main thread:
 *  kind 0 — login: on failure the stored session is restored,
 *  otherwise — import of account parameters.
 */
public final class AuthResultPoster implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Object result;
    public final View anchor;

    public AuthResultPoster(MainActivity activity, Object result, View anchor, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.result = result;
        this.anchor = anchor;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                Object input = result;
                View view = anchor;
                // A result that arrives after the activity is destroyed is dropped with no UI or
                // session work.
                if (activity.isDestroyed()) return;
                if (!(input instanceof Result.Failure)) {
                    Credentials session = (Credentials) input;
                    // The new credentials are saved first. Then the state is refreshed, the top
                    // bar rebuilt and the account reloaded.
                    activity.getLibrary().saveCredentials(session);
                    MainScreenUtils.applyAccountSession(activity);
                    activity.getTvTools().showToast("已登录");
                    MainScreens.buildTopBar(15, activity, false);
                    MainScreenUtils.refreshAccountIfNeeded(activity, true);
                }
                Throwable error = input instanceof Result.Failure ? ((Result.Failure) input).exception : null;
                if (error != null) {
                    NovelClient client = activity.client;
                    Credentials saved = activity.getLibrary().loadCredentials();
                    // Falls back to the last saved session, or to none if it is invalid. This
                    // undoes the session installed on the worker thread during the check.
                    client.setSession(!saved.isValid() ? null : saved);
                    TvTools tvTools = activity.getTvTools();
                    String msg = error.getMessage();
                    if (msg == null) msg = "";
                    String excerpt = StringsKt.take(msg, 200);
                    // An empty message after trimming is replaced with the retry text, so the
                    // dialog never shows a blank body.
                    if (StringsKt.isBlank(excerpt)) excerpt = "请稍后重试";
                    tvTools.showMessage("登录失败", excerpt, view);
                }
                return;
            }
            default: {
                MainActivity activity = this.activity;
                Object input = result;
                View view = anchor;
                if (activity.isDestroyed()) return;
                if (!(input instanceof Result.Failure)) {
                    Credentials session = (Credentials) input;
                    activity.getLibrary().saveCredentials(session);
                    MainScreenUtils.applyAccountSession(activity);
                    activity.getTvTools().showToast("账号参数已导入");
                    MainScreens.buildTopBar(15, activity, false);
                    MainScreenUtils.refreshAccountIfNeeded(activity, true);
                }
                Throwable error = input instanceof Result.Failure ? ((Result.Failure) input).exception : null;
                // Import never installs a session before success, so unlike login there is nothing
                // to restore here.
                if (error != null) {
                    TvTools tvTools = activity.getTvTools();
                    String msg = error.getMessage();
                    if (msg == null) msg = "";
                    tvTools.showMessage("导入失败", StringsKt.take(msg, 200), view);
                }
                return;
            }
        }
    }
}
