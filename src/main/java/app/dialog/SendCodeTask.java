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
    public final ApiClient session;
    public final String phone;
    public final Object request;
    public final TvTools presenter;
    public final ActionSheet dialog;
    public final TextView statusView;
    public final EditText codeInput;
    public final Ref.ObjectRef timeoutHolder;
    public final Ref.LongRef timerState;
    public final Ref.ObjectRef buttonHolder;

    public SendCodeTask(ApiClient session, String phone, MainConsumer request, TvTools presenter, ActionSheet dialog, TextView statusView, EditText codeInput, Ref.ObjectRef timeoutHolder, Ref.LongRef timerState, Ref.ObjectRef buttonHolder) {
        this.kind = 0;
        this.session = session;
        this.phone = phone;
        this.request = request;
        this.presenter = presenter;
        this.dialog = dialog;
        this.statusView = statusView;
        this.codeInput = codeInput;
        this.timeoutHolder = timeoutHolder;
        this.timerState = timerState;
        this.buttonHolder = buttonHolder;
    }

    public SendCodeTask(TvTools presenter, ActionSheet dialog, LoginResult request, ApiClient session, TextView statusView, String phone, EditText codeInput, Ref.ObjectRef timeoutHolder, Ref.LongRef timerState, Ref.ObjectRef buttonHolder) {
        this.kind = 1;
        this.presenter = presenter;
        this.dialog = dialog;
        this.request = request;
        this.session = session;
        this.statusView = statusView;
        this.phone = phone;
        this.codeInput = codeInput;
        this.timeoutHolder = timeoutHolder;
        this.timerState = timerState;
        this.buttonHolder = buttonHolder;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainConsumer consumer = (MainConsumer) this.request;
                LoginResult result;
                if (!ApiClient.phonePattern.matches(phone)) {
                    result = new Failure("请输入 11 位手机号");
                    presenter.handler.post(new SendCodeTask(presenter, dialog, result, session, statusView, phone, codeInput, timeoutHolder, timerState, buttonHolder));
                    return;
                }

                // 缺少设备标识或凭据时，重新获取设备信息并写回参数
                AccountResult cached = null;
                String cachedId = (String) ((Map) session.params).get("device_id");
                if (cachedId == null) {
                    cachedId = "";
                }
                if (!StringsKt.isBlank(cachedId)) {
                    String token = (String) ((Map) session.params).get("install_id");
                    if (token == null) {
                        token = "";
                    }
                    if (StringsKt.isBlank(token)) {
                        cached = (AccountResult) consumer.invoke(session.params);
                    }
                } else {
                    cached = (AccountResult) consumer.invoke(session.params);
                }
                if (cached != null) {
                    session.extra = MapsKt.mapOf(new Pair("Cookie", cached.cookie));
                    session.setParams(
                            MapsKt.plus(
                                    (Map) session.params,
                                    MapsKt.mapOf(
                                            new Pair("device_id", cached.device.get("device_id")),
                                            new Pair("install_id", cached.device.get("install_id")))));
                    for (Map.Entry entry : (Set<Map.Entry>) ((Map) session.extra).entrySet()) {
                        session.headers.put((String) entry.getKey(), (String) entry.getValue());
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
                            ApiClient.post(session, "/passport/mobile/send_code/v1/", fields);
                    String apiError = ApiClient.extractError(response);
                    if (apiError != null) {
                        result = new Failure(apiError);
                    } else {
                        JSONObject data = response.optJSONObject("data");
                        int retry = data != null ? data.optInt("retry_time", 0) : 0;
                        int retryDelay = (1 <= retry && retry < 3601) ? retry : 60;
                        session.retryDelay = retryDelay;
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
                presenter.handler.post(new SendCodeTask(presenter, dialog, result, session, statusView, phone, codeInput, timeoutHolder, timerState, buttonHolder));
                return;
            }
            default: {
                LoginResult result = (LoginResult) this.request;
                if (this.presenter.activeDialog == this.dialog) {
                    boolean success = result instanceof EmptyState;
                    TextView status = this.statusView;
                    if (success) {
                        int delay = this.session.retryDelay;
                        if (delay < 60) {
                            delay = 60;
                        }
                        this.timerState.element = System.currentTimeMillis() + (delay * 1000L);
                        Runnable pending = (Runnable) this.timeoutHolder.element;
                        if (pending != null) {
                            this.presenter.handler.removeCallbacks(pending);
                        }
                        TvTools.scheduleResend(this.timerState, this.buttonHolder, this.timeoutHolder, this.presenter);
                        status.setText("验证码已发到 " + this.phone + "，请查看短信。");
                        this.codeInput.requestFocus();
                    } else if (result instanceof Failure) {
                        Runnable pending = (Runnable) this.timeoutHolder.element;
                        if (pending != null) {
                            this.presenter.handler.removeCallbacks(pending);
                        }
                        this.timerState.element = 0L;
                        ActionButton send = (ActionButton) this.buttonHolder.element;
                        if (send == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("send");
                            throw null;
                        }
                        send.setEnabled(true);
                        ActionButton send2 = (ActionButton) this.buttonHolder.element;
                        if (send2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("send");
                            throw null;
                        }
                        send2.setLabel("");
                        status.setText(((Failure) result).message);
                    } else {
                        Runnable pending = (Runnable) this.timeoutHolder.element;
                        if (pending != null) {
                            this.presenter.handler.removeCallbacks(pending);
                        }
                        this.timerState.element = 0L;
                        ActionButton send3 = (ActionButton) this.buttonHolder.element;
                        if (send3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("send");
                            throw null;
                        }
                        send3.setEnabled(true);
                        ActionButton send4 = (ActionButton) this.buttonHolder.element;
                        if (send4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("send");
                            throw null;
                        }
                        send4.setLabel("");
                        status.setText("验证码未发出，请稍后重试。");
                    }
                }
                return;
            }
        }
    }
}
