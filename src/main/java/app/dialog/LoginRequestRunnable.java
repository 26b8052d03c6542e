package app.dialog;

import app.account.ApiClient;
import app.actions.CallbackAction;

import android.view.View;
import android.widget.TextView;

/** 在后台线程登录，结果交回主线程处理。 */
public final class LoginRequestRunnable implements Runnable {
    public final ApiClient api;
    public final String username;
    public final String password;
    public final TvTools presenter;
    public final ActionSheet sheet;
    public final CallbackAction callback;
    public final View view;
    public final TextView errorView;
    @Override
    public void run() {
        this.presenter.handler.post(new LoginResultRunnable(this.presenter, this.sheet, this.api.login(this.username, this.password, ""), this.callback, this.view, this.api, this.username, this.password, this.errorView));
    }

    public LoginRequestRunnable(final ApiClient api, final String username, final String password, final TvTools presenter, final ActionSheet sheet, final CallbackAction callback, final View view, final TextView errorView) {
        super();
        this.api = api;
        this.username = username;
        this.password = password;
        this.presenter = presenter;
        this.sheet = sheet;
        this.callback = callback;
        this.view = view;
        this.errorView = errorView;
    }
}
