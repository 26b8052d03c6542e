/*
 * Runs one of three dialog follow-ups as a Runnable, with the integer kind choosing which branch
 * of run() executes and how the untyped payload, callback and anchor fields are cast. Kind 0 wires
 * a settings listener and a view updater to a LocalImportServer built from a URL, then posts the
 * resulting background task to the presenter's handler. Kind 1 swaps the current sheet for a
 * restore confirmation that summarises a BackupData and lets the user choose whether settings are
 * restored too. Any other kind reacts to a LoginResult. The last two only act while the given
 * sheet is still the presenter's active dialog.
 */
package app.dialog;

import app.account.BackupData;
import app.account.LoginResult;
import app.account.Failure;
import app.account.LocalImportServer;
import app.account.LoggedInState;
import app.actions.ActionRunner;
import app.actions.CallbackAction;
import app.actions.ClickAction;
import app.actions.DataMergeAction;
import app.actions.LogCallable;
import app.actions.SettingsChangeListener;
import app.actions.BackgroundTask2;
import kotlin.jvm.internal.Ref;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevel.star.MainActivity;

public final class DialogTask implements Runnable {
    public final int kind;
    public final TvTools presenter;
    public final ActionSheet dialog;
    /**
     * These three fields are Object so one class can carry whatever types each kind needs; run()
     * casts them per kind, so a kind paired with the wrong argument types fails with
     * ClassCastException.
     */
    public final Object payload;
    public final Object callback;
    public final Object anchor;

    public DialogTask(TvTools presenter, ActionSheet dialog, Object payload, Object callback, Object anchor, int kind) {
        this.kind = kind;
        this.presenter = presenter;
        this.dialog = dialog;
        this.payload = payload;
        this.callback = callback;
        this.anchor = anchor;
    }

    /**
     * Constructor for kind 0: payload is the import URL, callback the CallbackAction, and anchor
     * the TextView that receives error text.
     */
    public DialogTask(String url, TvTools presenter, ActionSheet dialog, CallbackAction callback, TextView anchor) {
        this.kind = 0;
        this.payload = url;
        this.presenter = presenter;
        this.dialog = dialog;
        this.callback = callback;
        this.anchor = anchor;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                String url = (String) this.payload;
                TvTools presenter = this.presenter;
                Handler handler = presenter.handler;
                ActionSheet dialog = this.dialog;
                CallbackAction callback = (CallbackAction) this.callback;
                TextView hint = (TextView) this.anchor;
                // Building the listener, updater and server sits inside the try, so any exception
                // they throw posts an error-text runnable for the hint view instead of escaping
                // run().
                try {
                    SettingsChangeListener listener =
                            new SettingsChangeListener(presenter, dialog, callback, 5);

                    ViewUpdateCallable updater = new ViewUpdateCallable(presenter, dialog, 1);

                    LocalImportServer server = new LocalImportServer(url, listener, updater);

                    // The background task is posted rather than run inline, so it executes later
                    // on the handler's looper.
                    handler.post(new BackgroundTask2(presenter, dialog, server, 4));
                } catch (Exception e) {
                    handler.post(new ErrorTextRunnable(presenter, dialog, hint, 1));
                }
                return;
            }
            case 1: {
                TvTools presenter = this.presenter;
                MainActivity activity = presenter.activity;
                BackupData backup = (BackupData) this.payload;
                // In this kind the fields are crossed: callback holds the anchor View and anchor
                // holds the DataMergeAction, so callers of the six-argument constructor must pass
                // them in that order.
                View anchor = (View) this.callback;
                DataMergeAction callback = (DataMergeAction) this.anchor;
                ActionSheet current = presenter.activeDialog;
                ActionSheet dialog = this.dialog;
                // Identity check: if another sheet has replaced this one since the task was
                // queued, nothing is dismissed or shown.
                if (current == dialog) {
                    dialog.dismiss();
                    ActionSheet confirm = new ActionSheet(activity, "确认恢复本机记录");

                    // Lists the sizes of the backup's five collections; e.g. 3 favourites, 10
                    // history entries, 2 searches, 0 watch-later and 1 hidden series. It is
                    // followed by the merge rules the text promises: newer watch positions win,
                    // existing favourites kept first up to 500, and the latest 200 history
                    // entries.
                    String summary =
                            "备份里有 " +
                                    backup.favorites.size() +
                                    " 部收藏、" +
                                    backup.history.size() +
                                    " 条观看记录、" +
                                    backup.searches.size() +
                                    " 条搜索记录、" +
                                    backup.later.size() +
                                    " 部稍后观看、" +
                                    backup.hidden.size() +
                                    " 部已隐藏的剧集。\n\n收藏合并，观看位置以较新的记录为准；已有收藏优先保留（最多 500 部），历史保留最近 200 条。";
                    ActionSheet.addDefaultMessage(confirm, summary);
                    // The chip and its click action refer to each other, so this holder is created
                    // empty, handed to ActionRunner, and filled only after the chip has been
                    // constructed.
                    Ref.ObjectRef syncSwitcherHolder = new Ref.ObjectRef();
                    // Starts false, matching the chip's initial off label; the same BooleanRef is
                    // shared by the chip's ActionRunner and the confirm ClickAction, so whatever
                    // value the runner leaves in it is what the confirm action reads.
                    final Ref.BooleanRef syncFlag = new Ref.BooleanRef();

                    ActionRunner runner = new ActionRunner(syncFlag, syncSwitcherHolder, 13);
                    SelectableChipView syncSwitcher =
                            new SelectableChipView(
                                    activity,
                                    "同时恢复播放设置和内容分类 \u00B7 关",
                                    false,
                                    ButtonSize.NORMAL,
                                    runner);
                    syncSwitcherHolder.element = syncSwitcher;
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = presenter.dp(16);
                    confirm.messageContainer.addView(syncSwitcher, params);

                    // Cancel only gets a LogCallable; confirm passes the merge callback, the
                    // backup and the sync flag to ClickAction.
                    ActionSheet.addSecondaryButton$default(confirm, "取消", new LogCallable(2), 6);
                    ActionSheet.addSecondaryButton$default(
                            confirm,
                            "确认恢复",
                            new ClickAction(callback, backup, syncFlag, 2),
                            6);
                    // The confirmation sheet is shown relative to the anchor view carried by this
                    // task.
                    presenter.showSheet(confirm, anchor);
                }

                return;
            }
            default: {
                LoginResult result = (LoginResult) this.payload;
                CallbackAction callback = (CallbackAction) this.callback;
                View anchor = (View) this.anchor;
                TvTools presenter = this.presenter;
                ActionSheet current = presenter.activeDialog;
                ActionSheet dialog = this.dialog;
                if (current == dialog) {
                    dialog.dismiss();
                    // LoggedInState hands its credentials to the callback; a Failure shows its own
                    // message; any other result shows a generic "verification not completed, try
                    // again later" message.
                    if (!(result instanceof LoggedInState)) {
                        if (result instanceof Failure) {
                            presenter.showMessage("", ((Failure) result).message, anchor);
                        } else {
                            presenter.showMessage("", "验证未完成，请稍后重试。", anchor);
                        }
                    } else {
                        callback.invoke(((LoggedInState) result).credentials);
                    }
                }
                return;
            }
        }
    }
}
