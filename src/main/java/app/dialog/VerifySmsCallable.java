package app.dialog;

import app.account.ApiClient;
import app.actions.CallbackAction;

import android.view.View;

// 用户点了「我已发送」：显示验证中的对话框，在后台重新登录。
public final class VerifySmsCallable implements kotlin.jvm.functions.Function0 {
    public final TvTools presenter;
    public final View view;
    public final ApiClient api;
    public final String username;
    public final String password;
    public final CallbackAction callback;

    @Override
    public Object invoke() {
        // The verifying dialog is shown before the background login starts, and that same instance
        // is passed to LoginRunnable.
        ActionSheet verifyDialog = new ActionSheet(this.presenter.activity, "正在验证");
        ActionSheet.addDefaultMessage(verifyDialog, "正在向平台确认这条短信…");
        ActionSheet.addSecondaryButton$default(verifyDialog, "取消", null, 14);
        this.presenter.showSheet(verifyDialog, this.view);
        // Login runs on executor, off the calling thread; this method returns as soon as the task
        // is queued.
        this.presenter.executor.execute(new LoginRunnable(this.api, this.presenter, this.username, this.password, verifyDialog, this.view, this.callback));
        return kotlin.Unit.INSTANCE;
    }

    public VerifySmsCallable(final TvTools presenter, final View view, final ApiClient api, final String username, final String password, final CallbackAction callback) {
        super();
        this.presenter = presenter;
        this.view = view;
        this.api = api;
        this.username = username;
        this.password = password;
        this.callback = callback;
    }
}
