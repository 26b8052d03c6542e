package app.dialog;

import android.view.View;
import android.widget.TextView;

import app.account.ApiClient;
import app.account.BackupServer;
import app.actions.BackgroundTask2;
import app.actions.CallbackAction;
import app.actions.DataMergeAction;
import app.actions.ItemMenuAction;

/**
 * Background work of two settings dialogs, chosen by kind.
 * Kind 0 signs in again after the user sent the SMS the platform asked for ("我已发送"); the
 * result goes to the "正在验证" sheet (DialogTask kind 2).
 * Kind 1 opens the LAN backup page (BackupServer) and shows its QR code (BackgroundTask2 kind 3);
 * an uploaded backup is confirmed on the TV (ItemMenuAction mode 2, DialogTask kind 1), and a page
 * that runs out says so (ViewUpdateCallable kind 0). Without a server the sheet shows
 * ErrorTextRunnable kind 0.
 */
public final class LoginRunnable implements Runnable {
    public final int kind;
    public final TvTools presenter;
    public final ActionSheet dialog;
    public final View anchor;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object callback;

    public LoginRunnable(ApiClient api, TvTools presenter, String username, String password, ActionSheet verifyDialog, View view, CallbackAction callback) {
        this.kind = 0;
        this.presenter = presenter;
        this.dialog = verifyDialog;
        this.anchor = view;
        this.first = api;
        this.second = username;
        this.third = password;
        this.callback = callback;
    }

    public LoginRunnable(String ip, String backupJson, TvTools presenter, ActionSheet sheet, ActionButton button, DataMergeAction mergeCallback, TextView status) {
        this.kind = 1;
        this.presenter = presenter;
        this.dialog = sheet;
        this.anchor = button;
        this.first = ip;
        this.second = backupJson;
        this.third = status;
        this.callback = mergeCallback;
    }

    @Override
    public final void run() {
        TvTools presenter = this.presenter;
        ActionSheet dialog = this.dialog;
        switch (this.kind) {
            case 0: {
                ApiClient api = (ApiClient) this.first;
                Object result = api.login((String) this.second, (String) this.third, "");
                presenter.handler.post(new DialogTask(presenter, dialog, result, this.callback, this.anchor, 2));
                return;
            }
            default: {
                DataMergeAction mergeCallback = (DataMergeAction) this.callback;
                try {
                    BackupServer server = new BackupServer((String) this.first, (String) this.second,
                            new ItemMenuAction(presenter, dialog, this.anchor, mergeCallback),
                            new ViewUpdateCallable(presenter, dialog, 0));
                    presenter.handler.post(new BackgroundTask2(presenter, dialog, server, 3));
                } catch (Exception error) {
                    presenter.handler.post(new ErrorTextRunnable(presenter, dialog, (TextView) this.third, 0));
                }
                return;
            }
        }
    }
}
