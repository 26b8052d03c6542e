package app.dialog;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.actions.CallbackAction;
import app.actions.ClickAction;
import app.screen.MainScreenUtils;

import com.welrevel.star.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Two options of the "导入账号参数" sheet, chosen by mode; both end in callback (CallbackAction
 * kind 2), which checks the account text in the background.
 * Mode 0 ("输入 sessionid") asks for the session id; ClickAction mode 1 checks it and hands it to
 * submit, which passes it on as the cookie text "sessionid=…".
 * Mode 1 ("手机扫码") opens the LAN upload page (DialogTask kind 0 starts LocalImportServer on the
 * TV's LAN address; BackgroundTask2 kind 4 shows its QR code).
 */
public final class DialogActionSupplier implements Function0 {
    public final int mode;
    public final TvTools presenter;
    public final ActionButton button;
    public final CallbackAction callback;

    public DialogActionSupplier(TvTools presenter, ActionButton button, CallbackAction callback, int mode) {
        this.mode = mode;
        this.presenter = presenter;
        this.button = button;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        TvTools presenter = this.presenter;
        MainActivity activity = presenter.activity;
        switch (this.mode) {
            case 0: {
                ActionSheet sheet = new ActionSheet(activity, "输入 sessionid");
                sheet.addDefaultMessage("填 App 登录后 Cookie 里的 sessionid（32 位十六进制），也可以粘贴整段 Cookie。");
                EditText field = MainScreenUtils.createSearchEditText(activity, "sessionid", "32 位十六进制", 2048);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = presenter.dp(16);
                sheet.messageContainer.addView(field, params);
                ActionSheet.addSecondaryButton$default(sheet, "取消", null, 14);
                // The sheet stays open on a wrong id, so the field can show its error.
                sheet.addButton("导入", ButtonStyle.PRIMARY, true, new ClickAction(presenter, field, sheet, this));
                sheet.cancelable = true;
                presenter.showSheet(sheet, this.button);
                return Unit.INSTANCE;
            }
            default: {
                String ip = presenter.getLocalIp();
                // Without a LAN address the phone cannot reach the TV.
                if (ip == null) {
                    presenter.showMessage("手机扫码导入", "请让电视和手机连接同一局域网后重试。", this.button);
                    return Unit.INSTANCE;
                }
                ActionSheet sheet = new ActionSheet(activity, "手机扫码导入");
                ActionSheet.addSecondaryButton$default(sheet, "关闭", null, 14);
                TextView status = presenter.createText("正在生成二维码…", 16.0f);
                sheet.messageContainer.addView(status);
                presenter.showSheet(sheet, this.button);
                presenter.executor.execute(new DialogTask(ip, presenter, sheet, this.callback, status));
                return Unit.INSTANCE;
            }
        }
    }

    /** Takes the session id checked by ClickAction mode 1. */
    public final void submit(String sessionId) {
        this.callback.invoke("sessionid=" + sessionId);
    }
}
