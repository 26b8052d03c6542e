package app.dialog;

import app.account.ApiClient;
import app.account.LoginResult;
import app.account.LoggedInState;
import app.account.PendingSms;
import app.account.Failure;
import app.actions.CallbackAction;

import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// 对话框仍是当前那个时处理登录结果：成功、需要补发短信或失败。
public final class LoginResultRunnable implements Runnable {
    public final TvTools presenter;
    public final ActionSheet sheet;
    public final LoginResult result;
    public final CallbackAction callback;
    public final View view;
    public final ApiClient api;
    public final String username;
    public final String password;
    public final TextView statusText;

    @Override
    public void run() {
        try {
            LoginResult loginState;
            ActionSheet nextDialog;
            // If the dialog was closed or replaced while login ran, the result is dropped.
            if (this.presenter.activeDialog != this.sheet) return;
            loginState = this.result;
            if (loginState instanceof LoggedInState) {
                this.sheet.dismiss();
                this.callback.invoke(((LoggedInState)loginState).credentials);
                return;
            }
            // The sms: URI carries the number and the body. URLEncoder encodes the body as UTF-8;
            // its '+' for a space becomes %20, which messaging apps read as a space.
            if (loginState instanceof PendingSms) {
                this.sheet.dismiss();
                nextDialog = new ActionSheet(this.presenter.activity, "还需要一条短信");
                this.presenter.showQrCode("用手机扫码：会自动打开短信 App，收件人与内容都已填好，按发送即可。\n发完点下面的「我已发送」。\n\n收件号码：" + ((PendingSms)loginState).number + "\n短信内容：" + ((PendingSms)loginState).content, "sms:" + ((PendingSms)loginState).number + "?body=" + URLEncoder.encode(((PendingSms)loginState).content, "UTF-8").replace("+", "%20"), nextDialog.messageContainer);
                // Cancel has no action. "我已发送" runs the verification with the same username and
                // password.
                ActionSheet.addSecondaryButton$default(nextDialog, "取消", null, 14);
                ActionSheet.addSecondaryButton$default(nextDialog, "我已发送", new VerifySmsCallable(this.presenter, this.view, this.api, this.username, this.password, this.callback), 6);
                this.presenter.showSheet(nextDialog, this.view);
                return;
            }
            // Failure shows its own message. Any other result type falls through to the generic
            // message.
            if (loginState instanceof Failure) {
                this.statusText.setText(((Failure)loginState).message);
                return;
            }
            this.statusText.setText("登录失败，请稍后重试。");
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    public LoginResultRunnable(final TvTools presenter, final ActionSheet sheet, final LoginResult result, final CallbackAction callback, final View view, final ApiClient api, final String username, final String password, final TextView statusText) {
        super();
        this.presenter = presenter;
        this.sheet = sheet;
        this.result = result;
        this.callback = callback;
        this.view = view;
        this.api = api;
        this.username = username;
        this.password = password;
        this.statusText = statusText;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
