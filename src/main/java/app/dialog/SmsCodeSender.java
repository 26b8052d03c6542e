package app.dialog;

import android.widget.EditText;
import android.widget.TextView;

import app.account.ApiClient;
import app.actions.MainConsumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * The "获取验证码" button of the phone login sheet: sends the SMS code for the typed number off
 * the main thread (SendCodeTask kind 0). Its answer (SendCodeTask kind 1) starts the resend
 * countdown, kept in resendAt (an end time in ms) and ticked by the task in countdown.
 */
public final class SmsCodeSender implements Function0 {
    public final Ref.LongRef resendAt;
    public final EditText phone;
    public final TextView hint;
    public final TvTools presenter;
    public final Ref.ObjectRef countdown;
    public final Ref.ObjectRef button;
    public final ApiClient api;
    public final MainConsumer deviceLookup;
    public final ActionSheet sheet;
    public final EditText code;

    public SmsCodeSender(Ref.LongRef resendAt, EditText phone, TextView hint, TvTools presenter, Ref.ObjectRef countdown, Ref.ObjectRef button,
                         ApiClient api, MainConsumer deviceLookup, ActionSheet sheet, EditText code) {
        this.resendAt = resendAt;
        this.phone = phone;
        this.hint = hint;
        this.presenter = presenter;
        this.countdown = countdown;
        this.button = button;
        this.api = api;
        this.deviceLookup = deviceLookup;
        this.sheet = sheet;
        this.code = code;
    }

    @Override
    public final Object invoke() {
        // While the countdown runs the button is disabled; a click that still arrives is ignored.
        if (this.resendAt.element > System.currentTimeMillis()) {
            return Unit.INSTANCE;
        }
        String number = this.phone.getText().toString().trim();
        ActionButton send = (ActionButton) this.button.element;
        if (send != null) {
            send.setEnabled(false);
            send.setLabel("正在发送…");
        }
        this.hint.setText("正在发送验证码…");
        this.presenter.executor.execute(new SendCodeTask(this.api, number, this.deviceLookup, this.presenter, this.sheet, this.hint, this.code,
                this.countdown, this.resendAt, this.button));
        return Unit.INSTANCE;
    }
}
