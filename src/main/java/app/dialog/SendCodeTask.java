/*
 * Sends an SMS verification code in two hops: a kind-0 task validates the number, refreshes device
 * identity if needed and makes the HTTP request, then always posts a kind-1 copy of itself to the
 * presenter's handler carrying a LoginResult. The kind-1 task updates the dialog: on success it
 * arms the resend countdown; otherwise it cancels it and re-enables the send button. The countdown
 * runnable, resend deadline and send button live in Ref holders passed in by the caller and handed
 * on unchanged, so both tasks and the caller share the same cells. The ApiClient is mutated in
 * place (params, headers, retryDelay), so later requests on it reuse those values.
 */
package app.dialog;

import app.account.AccountResult;
import app.account.ApiClient;
import app.account.LoginResult;
import app.account.EmptyState;
import app.account.Failure;
import app.actions.MainConsumer;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

// 发送手机验证码：kind 0 在后台校验手机号、补全设备信息并请求短信；kind 1 回到主线程更新界面
public final class SendCodeTask implements Runnable {
    public final int kind;
    public final ApiClient api;
    public final String phone;
    public final Object payload;
    public final TvTools presenter;
    public final ActionSheet dialog;
    public final TextView statusView;
    public final EditText codeInput;
    /**
     * Holds the currently scheduled countdown Runnable, or null; it is removed from the handler
     * before a new countdown is scheduled or the deadline is cleared.
     */
    public final Ref.ObjectRef countdown;
    /**
     * Epoch milliseconds at which resending becomes allowed; reset to 0 after any non-success
     * result.
     */
    public final Ref.LongRef resendAt;
    /**
     * Holds the send ActionButton; it must be set before a non-success kind-1 task runs, or run()
     * throws UninitializedPropertyAccessException naming "send".
     */
    public final Ref.ObjectRef button;

    /**
     * Kind 0 constructor: payload is the MainConsumer used to look up device information.
     */
    public SendCodeTask(ApiClient api, String phone, MainConsumer deviceLookup, TvTools presenter, ActionSheet dialog, TextView statusView, EditText codeInput, Ref.ObjectRef countdown, Ref.LongRef resendAt, Ref.ObjectRef button) {
        this.kind = 0;
        this.api = api;
        this.phone = phone;
        this.payload = deviceLookup;
        this.presenter = presenter;
        this.dialog = dialog;
        this.statusView = statusView;
        this.codeInput = codeInput;
        this.countdown = countdown;
        this.resendAt = resendAt;
        this.button = button;
    }

    /**
     * Kind 1 constructor: payload is the LoginResult from the kind-0 step; every other argument is
     * copied through so the UI step sees the same holders and client.
     */
    public SendCodeTask(TvTools presenter, ActionSheet dialog, LoginResult result, ApiClient api, TextView statusView, String phone, EditText codeInput, Ref.ObjectRef countdown, Ref.LongRef resendAt, Ref.ObjectRef button) {
        this.kind = 1;
        this.presenter = presenter;
        this.dialog = dialog;
        this.payload = result;
        this.api = api;
        this.statusView = statusView;
        this.phone = phone;
        this.codeInput = codeInput;
        this.countdown = countdown;
        this.resendAt = resendAt;
        this.button = button;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainConsumer consumer = (MainConsumer) this.payload;
                LoginResult result;
                // An invalid number fails without any network call, but the failure still goes
                // through a kind-1 task so the UI update happens on the handler.
                if (!ApiClient.phonePattern.matches(phone)) {
                    result = new Failure("请输入 11 位手机号");
                    presenter.handler.post(new SendCodeTask(presenter, dialog, result, api, statusView, phone, codeInput, countdown, resendAt, button));
                    return;
                }

                // 缺少设备标识或凭据时，重新获取设备信息并写回参数
                AccountResult cached = null;
                String cachedId = (String) ((Map) api.params).get("device_id");
                if (cachedId == null) {
                    cachedId = "";
                }
                // The lookup runs when device_id is missing or blank, or when device_id is present
                // but install_id is missing or blank, with a null map value treated as blank. If
                // both are non-blank, cached stays null and the existing identity is reused.
                if (!StringsKt.isBlank(cachedId)) {
                    String installId = (String) ((Map) api.params).get("install_id");
                    if (installId == null) {
                        installId = "";
                    }
                    if (StringsKt.isBlank(installId)) {
                        cached = (AccountResult) consumer.invoke(api.params);
                    }
                } else {
                    cached = (AccountResult) consumer.invoke(api.params);
                }
                // A null lookup result leaves params and headers unchanged, and the request still
                // goes out.
                if (cached != null) {
                    // extra is replaced by a single Cookie entry, and plus lets the new device_id
                    // and install_id override the old ones while keeping every other param.
                    api.extra = MapsKt.mapOf(new Pair("Cookie", cached.cookie));
                    api.setParams(
                            MapsKt.plus(
                                    (Map) api.params,
                                    MapsKt.mapOf(
                                            new Pair("device_id", cached.device.get("device_id")),
                                            new Pair("install_id", cached.device.get("install_id")))));
                    // Copying extra into headers replaces any earlier Cookie header and leaves the
                    // other headers in place.
                    for (Map.Entry entry : (Set<Map.Entry>) ((Map) api.extra).entrySet()) {
                        api.headers.put((String) entry.getKey(), (String) entry.getValue());
                    }
                }

                // 请求发送验证码
                LinkedHashMap fields =
                        MapsKt.linkedMapOf(
                                new Pair("mobile", ApiClient.encodeValue("" + phone)),
                                new Pair("account_sdk_source", "app"),
                                new Pair("passport_support_flow", "captcha,verify"),
                                new Pair("mix_mode", "1"),
                                new Pair("auto_read", "0"),
                                new Pair("unbind_exist", "34"),
                                new Pair("type", ApiClient.encodeValue("")));
                try {
                    JSONObject response =
                            ApiClient.post(api, "/passport/mobile/send_code/v1/", fields);
                    // An error extracted from the response body becomes a Failure even though the
                    // call itself returned normally.
                    String apiError = ApiClient.extractError(response);
                    if (apiError != null) {
                        result = new Failure(apiError);
                    } else {
                        JSONObject data = response.optJSONObject("data");
                        int retry = data != null ? data.optInt("retry_time", 0) : 0;
                        // retry_time is accepted only within 1..3600 seconds; missing data, 0,
                        // negatives or values above 3600 fall back to 60. For example 120 stays
                        // 120 and 5000 becomes 60.
                        int retryDelay = (1 <= retry && retry < 3601) ? retry : 60;
                        api.retryDelay = retryDelay;
                        result = EmptyState.INSTANCE;
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    String msg = StringsKt.isBlank(message) ? "验证码发送失败，请稍后重试" : message;
                    result = new Failure(msg);
                }
                // Every path past validation ends here, so each kind-0 run posts exactly one
                // result.
                presenter.handler.post(new SendCodeTask(presenter, dialog, result, api, statusView, phone, codeInput, countdown, resendAt, button));
                return;
            }
            default: {
                LoginResult result = (LoginResult) this.payload;
                // If the sheet has been closed or replaced meanwhile, the result is dropped and no
                // holder is touched.
                if (this.presenter.activeDialog == this.dialog) {
                    boolean success = result instanceof EmptyState;
                    TextView status = this.statusView;
                    if (success) {
                        // The delay is raised to at least 60 seconds here as well, so a server
                        // retry_time of 30 is stored as 30 but yields resendAt = now + 60,000 ms.
                        int delay = this.api.retryDelay;
                        if (delay < 60) {
                            delay = 60;
                        }
                        this.resendAt.element = System.currentTimeMillis() + (delay * 1000L);
                        // The previous countdown is removed before scheduleResend so it is not
                        // left running alongside the new one.
                        Runnable pending = (Runnable) this.countdown.element;
                        if (pending != null) {
                            this.presenter.handler.removeCallbacks(pending);
                        }
                        TvTools.scheduleResend(this.resendAt, this.button, this.countdown, this.presenter);
                        status.setText("验证码已发到 " + this.phone + "，请查看短信。");
                        this.codeInput.requestFocus();
                    } else if (result instanceof Failure) {
                        // On failure: cancel the countdown, clear the deadline, re-enable the send
                        // button with an empty label and show the server or exception message.
                        Runnable pending = (Runnable) this.countdown.element;
                        if (pending != null) {
                            this.presenter.handler.removeCallbacks(pending);
                        }
                        this.resendAt.element = 0L;
                        ActionButton send = (ActionButton) this.button.element;
                        if (send == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("send");
                            throw null;
                        }
                        send.setEnabled(true);
                        ActionButton labelled = (ActionButton) this.button.element;
                        if (labelled == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("send");
                            throw null;
                        }
                        labelled.setLabel("");
                        status.setText(((Failure) result).message);
                    } else {
                        // Any other result gets the same reset but a fixed "code not sent, try
                        // again later" message.
                        Runnable pending = (Runnable) this.countdown.element;
                        if (pending != null) {
                            this.presenter.handler.removeCallbacks(pending);
                        }
                        this.resendAt.element = 0L;
                        ActionButton send = (ActionButton) this.button.element;
                        if (send == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("send");
                            throw null;
                        }
                        send.setEnabled(true);
                        ActionButton labelled = (ActionButton) this.button.element;
                        if (labelled == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("send");
                            throw null;
                        }
                        labelled.setLabel("");
                        status.setText("验证码未发出，请稍后重试。");
                    }
                }
                return;
            }
        }
    }
}
