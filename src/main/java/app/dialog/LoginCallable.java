/*
 * Validates the phone login form on the main thread and, only when both fields pass, hands the
 * trimmed number and code to presenter.executor as a LoginRequestRunnable, together with the
 * sheet, callback, anchor and hint it needs to report back. Each failed check writes its own
 * message to hint and moves focus to the field at fault, so nothing is sent.
 */
package app.dialog;

import android.widget.EditText;
import android.widget.TextView;

import app.account.ApiClient;
import app.actions.CallbackAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The "登录" button of the phone login sheet: checks the typed number and code, then signs in off
 * the main thread (LoginRequestRunnable); LoginResultRunnable shows the outcome in hint.
 */
public final class LoginCallable implements Function0 {
    public final EditText phone;
    public final EditText code;
    public final TextView hint;
    public final TvTools presenter;
    public final ApiClient api;
    public final ActionSheet sheet;
    public final CallbackAction callback;
    public final ActionButton anchor;

    public LoginCallable(EditText phone, EditText code, TextView hint, TvTools presenter, ApiClient api, ActionSheet sheet,
                         CallbackAction callback, ActionButton anchor) {
        this.phone = phone;
        this.code = code;
        this.hint = hint;
        this.presenter = presenter;
        this.api = api;
        this.sheet = sheet;
        this.callback = callback;
        this.anchor = anchor;
    }

    @Override
    public final Object invoke() {
        // Trimmed so surrounding spaces neither fail the pattern nor reach the request.
        String number = this.phone.getText().toString().trim();
        String smsCode = this.code.getText().toString().trim();
        // The number is checked first, so an empty form sends the user to the phone field before
        // the code field.
        if (!ApiClient.phonePattern.matches(number)) {
            this.hint.setText("请输入 11 位手机号");
            this.phone.requestFocus();
            return Unit.INSTANCE;
        }
        if (smsCode.isEmpty()) {
            this.hint.setText("请填入短信验证码");
            this.code.requestFocus();
            return Unit.INSTANCE;
        }
        // Set before handing off, so the hint shows progress while the request runs.
        this.hint.setText("正在登录…");
        this.presenter.executor.execute(new LoginRequestRunnable(this.api, number, smsCode, this.presenter, this.sheet, this.callback, this.anchor, this.hint));
        return Unit.INSTANCE;
    }
}
