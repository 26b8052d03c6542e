/*
 * Runs one settings-screen command when invoked as a Function0, with the command picked by the
 * action index. Indices 0 to 10 open the phone login sheet, the account import sheet, the logout
 * confirmation and the quality, danmaku speed, default speed and frame mode pickers; they also
 * clear hidden shows, dismiss the update prompt, show the license text or toggle auto-next. Any
 * other index exports a backup for transfer over the local network. Every branch uses the button
 * held in the shared views ref, either as a dialog anchor or as a label to update, so the ref must
 * be filled before invoke runs. Dialog results come back through the listener objects each branch
 * hands to ActionSheet or TvTools, and invoke itself always returns Unit.
 */
package app.actions;

import app.account.AccountSyncPlan;
import app.account.ApiClient;
import app.account.BackupCodec;
import app.account.BackupData;
import app.account.DanmakuSpeed;
import app.account.PlaybackSpeeds;
import app.account.PlayerSettings;
import app.account.VideoQualities;
import kotlin.jvm.functions.Function0;
import app.dialog.ActionButton;
import app.dialog.ActionSheet;
import app.dialog.ButtonSize;
import app.dialog.ButtonStyle;
import app.dialog.ButtonStyles;
import app.dialog.DialogActionSupplier;
import app.dialog.LoginCallable;
import app.dialog.LoginRunnable;
import app.dialog.SmsCodeSender;
import app.dialog.TvTools;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;
import kotlin.Result;
import kotlin.collections.SetsKt;
import app.screen.MainScreenUtils;
import app.store.LocalStore;
import app.store.SnapshotTask;
import app.store.UpdateController;
import app.catalog.CatalogUtil;
import kotlin.enums.EnumEntries;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsAction implements Function0 {
    /**
     * Selects the branch of invoke. Each value from 0 to 10 maps to one command, and any other
     * value, negative ones included, falls through to the backup export.
     */
    public final int action;
    public final MainActivity activity;
    /**
     * Holds the one button this action works with. It is read when invoke runs, not at
     * construction, and an empty ref makes invoke throw UninitializedPropertyAccessException
     * naming the view it expected.
     */
    public final Ref.ObjectRef views;

    public SettingsAction(MainActivity activity, Ref.ObjectRef views, int action) {
        this.action = action;
        this.activity = activity;
        this.views = views;
    }

    /**
     * Dispatches on action and returns Unit.INSTANCE from every branch. Only the backup encoding
     * is wrapped in a catch; any other exception thrown inside a branch propagates to the caller.
     */
    @Override
    public final Object invoke() {
        Unit unit;
        switch (this.action) {
            // Phone login builds a sheet with phone and code fields, a send-code button and a
            // login button. It then wires D-pad focus between them and shows the sheet anchored to
            // the settings login button.
            case 0:
                Object loginRef = this.views.element;
                if (loginRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loginButton");
                    throw null;
                }
                ActionButton loginButton = (ActionButton) loginRef;
                Intrinsics.checkNotNullParameter(this.activity, "<this>");
                TvTools dialogs = this.activity.getTvTools();
                MainActivity mainActivity = dialogs.activity;
                Map<String, String> cookies = this.activity.getLibrary().accountCookies();
                // Built before the sheet and passed only to sendCode, just as loginCallback below
                // is passed only to the login action.
                MainConsumer accountRequest = new MainConsumer(this.activity, 2);
                CallbackAction loginCallback = new CallbackAction(this.activity, loginButton, 0);
                // One client, primed with the stored account cookies, is handed to both the code
                // sender and the login action, so both requests go out with the same cookies.
                ApiClient apiClient = new ApiClient();
                apiClient.setCookies(cookies);
                ActionSheet loginSheet = new ActionSheet(mainActivity, "手机号登录");
                EditText phone = MainScreenUtils.createSearchEditText(mainActivity, "手机号", "请输入 11 位手机号", 11);
                EditText code = MainScreenUtils.createSearchEditText(mainActivity, "验证码", "收到短信后填入", 8);
                TextView hint = CatalogUtil.textView(mainActivity, "未注册的手机号会自动创建账号。验证码由红果短信发出，我们不会保存它。", 12.0f, ButtonStyles.secondaryTextColor(), false);
                hint.setId(View.generateViewId());
                ActionSheet.addSecondaryButton$default(loginSheet, "关闭", null, 14);
                // The countdown seconds, the pending task and the send button live in refs shared
                // with sendCode. The send button needs a ref because it is created after sendCode,
                // which already holds that ref.
                Ref.LongRef seconds = new Ref.LongRef();
                Ref.ObjectRef task = new Ref.ObjectRef();
                Ref.ObjectRef send = new Ref.ObjectRef();
                SmsCodeSender sendCode = new SmsCodeSender(seconds, phone, hint, dialogs, task, send, apiClient, accountRequest, loginSheet, code);
                // Fills the send ref. Every later read of it checks for null and throws if the ref
                // is still empty.
                send.element = new ActionButton(mainActivity, "获取验证码", ButtonSize.NORMAL, ButtonStyle.SECONDARY, sendCode, null, 80);
                // Adds the primary login button. LoginCallable receives both fields, the hint, the
                // shared client, the sheet, the login callback and the settings login button.
                ActionButton loginAction = loginSheet.addButton("登录", ButtonStyle.PRIMARY, true, new LoginCallable(phone, code, hint, dialogs, apiClient, loginSheet, loginCallback, loginButton));
                Object sendForLayout = send.element;
                if (sendForLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("send");
                    throw null;
                }
                ((ActionButton) sendForLayout).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                Object sendForLabel = send.element;
                if (sendForLabel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("send");
                    throw null;
                }
                // Saves the real label so it can be put back once the button has been measured
                // with the longer countdown text.
                String sendLabel = ((ActionButton) sendForLabel).getText().toString();
                Object sendForCountdown = send.element;
                if (sendForCountdown == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("send");
                    throw null;
                }
                // Size the send button so that the countdown label also fits.
                ((ActionButton) sendForCountdown).setLabel("88 秒后可重发");
                Object sendToMeasure = send.element;
                if (sendToMeasure == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("send");
                    throw null;
                }
                ActionButton sendButton = (ActionButton) sendToMeasure;
                // Unspecified measure specs ask for the button's natural size with no parent limits,
                // so the width fits the countdown label.
                sendButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int measuredWidth = sendButton.getMeasuredWidth();
                int minWidth = dialogs.dp(120);
                // The width is the larger of the measured width and dp(120). For example, if
                // dp(120) is 240 and the countdown label measures 200, the button gets 240; a
                // measurement of 310 keeps 310.
                int buttonWidth = measuredWidth < minWidth ? minWidth : measuredWidth;
                Object sendForRestore = send.element;
                if (sendForRestore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("send");
                    throw null;
                }
                ((ActionButton) sendForRestore).setLabel(sendLabel);
                Object sendForRow = send.element;
                if (sendForRow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("send");
                    throw null;
                }
                LinearLayout phoneRow = MainScreenUtils.buildFieldRow(mainActivity, "手机号", phone, (ActionButton) sendForRow, buttonWidth);
                // The rows and the hint go into the sheet's message area in this order: phone row,
                // then code row 16dp below, then hint 16dp below that.
                ViewGroup container = loginSheet.messageContainer;
                container.addView(phoneRow);
                // The code row has no button but gets the same width value as the phone row.
                LinearLayout codeRow = MainScreenUtils.buildFieldRow(mainActivity, "验证码", code, null, buttonWidth);
                LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                codeParams.topMargin = dialogs.dp(16);
                container.addView(codeRow, codeParams);
                LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                hintParams.topMargin = dialogs.dp(16);
                container.addView(hint, hintParams);
                loginSheet.cancelable = true;
                Object sendRightTarget = send.element;
                if (sendRightTarget == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("send");
                    throw null;
                }
                // Focus links for D-pad movement: from phone, right goes to send and down goes to
                // code. From send, up goes to phone and down goes to code. From code, up goes to
                // phone and down goes to login.
                phone.setNextFocusRightId(((ActionButton) sendRightTarget).getId());
                phone.setNextFocusDownId(code.getId());
                Object sendUpLink = send.element;
                if (sendUpLink == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("send");
                    throw null;
                }
                ((ActionButton) sendUpLink).setNextFocusUpId(phone.getId());
                Object sendDownLink = send.element;
                if (sendDownLink == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("send");
                    throw null;
                }
                ((ActionButton) sendDownLink).setNextFocusDownId(code.getId());
                code.setNextFocusUpId(phone.getId());
                Object sendCheck = send.element;
                if (sendCheck == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("send");
                    throw null;
                }
                code.setNextFocusDownId(loginAction.getId());
                Object sendCheckLast = send.element;
                if (sendCheckLast == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("send");
                    throw null;
                }
                List<ActionButton> focusButtons = CollectionsKt.listOf(new ActionButton[]{loginAction});
                // Up from the login button lands on the code field; the send button, in the phone
                // row, keeps its up-link to the phone field.
                for (ActionButton focusButton : focusButtons) {
                    focusButton.setNextFocusUpId(code.getId());
                }
                // The sheet is shown, with the settings login button as its anchor, before the
                // dismiss handler is attached.
                dialogs.showSheet(loginSheet, loginButton);
                // The dismiss handler gets the same task ref that sendCode was given, so it sees
                // whatever task that ref holds when the sheet closes.
                loginSheet.dismissCallback = new ActionRunner(task, dialogs, 14);
                unit = Unit.INSTANCE;
                break;
            case 1:
                // Import offers four routes for bringing in account parameters. The phone-scan and
                // sessionid buttons both use DialogActionSupplier and differ only by mode, 1 and
                // 0.
                TvTools importDialogs = this.activity.getTvTools();
                Object importRef = this.views.element;
                if (importRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("importButton");
                    throw null;
                }
                ActionButton importButton = (ActionButton) importRef;
                // Receives the whole views ref rather than the button, unlike the other callbacks
                // built in this branch.
                CallbackAction importCallback = new CallbackAction(this.activity, this.views, 2);
                MainActivityAction mainActivityAction = new MainActivityAction(this.activity, 0);
                MainActivity importActivity = importDialogs.activity;
                ActionSheet importSheet = new ActionSheet(importActivity, "导入账号参数");
                ActionSheet.addDefaultMessage(importSheet, "需要红果 App 的 cookieStore.xml，或者整段 Cookie；也可以只填 sessionid。\n\n三种方式：\n· 本机文件 —— 电视上已经有这个文件时用（U 盘 / 文件管理应用放进来的）；\n· 手机扫码 —— 手机与电视连同一局域网，用手机把文件或口令传过来；\n· 输入 sessionid —— 只拿到那一串时直接手填（其余字段平台不校验）。");
                // The buttons are added in the order cancel, phone scan, local file, sessionid
                // entry.
                ActionSheet.addSecondaryButton$default(importSheet, "取消", new LogCallable(2), 6);
                ActionSheet.addSecondaryButton$default(importSheet, "手机扫码", new DialogActionSupplier(importDialogs, importButton, importCallback, 1), 6);
                // Local-file import goes through SnapshotTask mode 4, which wraps
                // MainActivityAction mode 0.
                ActionSheet.addSecondaryButton$default(importSheet, "本机文件", new SnapshotTask(4, mainActivityAction), 6);
                ActionSheet.addSecondaryButton$default(importSheet, "输入 sessionid", new DialogActionSupplier(importDialogs, importButton, importCallback, 0), 6);
                importDialogs.showSheet(importSheet, importButton);
                unit = Unit.INSTANCE;
                break;
            case 2:
                // Logout asks for confirmation first. MainCallable(activity, 28) is handed to
                // showConfirm as the action for that prompt.
                TvTools confirmDialogs = this.activity.getTvTools();
                Object logoutRef = this.views.element;
                if (logoutRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("logout");
                    throw null;
                }
                confirmDialogs.showConfirm("退出账号", "退出后「我的」页会回到未登录状态；本机的收藏与观看记录不受影响，随时可以再登录。", (ActionButton) logoutRef, new MainCallable(this.activity, 28));
                unit = Unit.INSTANCE;
                break;
            case 3:
                Object qualityRef = this.views.element;
                if (qualityRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("qualityButton");
                    throw null;
                }
                ActionButton qualityButton = (ActionButton) qualityRef;
                Intrinsics.checkNotNullParameter(this.activity, "<this>");
                List<Integer> qualities = VideoQualities.QUALITIES;
                ActionSheet qualitySheet = new ActionSheet(this.activity, "全局默认清晰度");
                List<String> qualityLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(qualities, 10));
                // Each quality number becomes a label such as 1080P, kept in the same order as
                // QUALITIES.
                for (Object quality : qualities) {
                    qualityLabels.add(((Number) quality).intValue() + "P");
                }
                // Preselects the current quality by its position in QUALITIES; the position is -1
                // when the stored value is not in the list. The listener gets the same list, so a
                // chosen position maps back to a quality.
                qualitySheet.addItems(qualityLabels, qualities.indexOf(this.activity.getLibrary().getQuality()), new PlaybackSettingListener(qualities, this.activity, qualityButton));
                ActionSheet.addSecondaryButton$default(qualitySheet, "取消", null, 14);
                qualitySheet.show(qualityButton, new LogCallable(2));
                unit = Unit.INSTANCE;
                break;
            case 4:
                // Clearing hidden shows replaces the set with an empty one and marks the hidden
                // part dirty. The button label is then set to a count of 0 directly instead of
                // being recounted.
                LocalStore library = this.activity.getLibrary();
                library.state().hiddenIds = SetsKt.emptySet();
                library.markDirty("hidden");
                Object hiddenRef = this.views.element;
                if (hiddenRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hidden");
                    throw null;
                }
                ((ActionButton) hiddenRef).setText("恢复隐藏的剧集  ·  0 部");
                unit = Unit.INSTANCE;
                break;
            case 5:
                // appUpdater must be initialised before this branch runs. The prompt is dismissed
                // only when an update is pending; otherwise the branch does nothing beyond its
                // checks.
                UpdateController appUpdater = this.activity.appUpdater;
                if (appUpdater == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appUpdater");
                    throw null;
                }
                Object versionRef = this.views.element;
                if (versionRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("versionRow");
                    throw null;
                }
                ActionButton versionButton = (ActionButton) versionRef;
                if (appUpdater.hasUpdate) {
                    appUpdater.dismissWith(versionButton, "关闭", false);
                }
                unit = Unit.INSTANCE;
                break;
            case 6:
                TvTools licenseDialogs = this.activity.getTvTools();
                // The lines are joined with newlines. With a limit of -1 no line is dropped, so
                // the truncation marker is never added.
                String licenseText = CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{"红果TV 1.1.1 · GPL-3.0-only", "", "源码与许可证：github.com/example-dev/example-tv", "  许可证全文见 LICENSE，第三方声明见 NOTICE.md", "", "派生自 example-author/example-upstream（GPL-3.0），自 2026-10-06 起在上游基础上修改；", "  上游著作权归其作者，逐项改动见 NOTICE.md 与 docs/CHANGELOG.md。", "", "内容协议与加密处理移植自 drpys（commit 22261ad，GPL-3.0）。", "", "第三方组件（完整清单见 NOTICE.md）：", "  Kotlin / AndroidX Media3 / OkHttp / ZXing：Apache-2.0", "  Bouncy Castle / jsoup / Microsoft Fluent Emoji：MIT", "  desugar_jdk_libs：GPL-2.0 with Classpath Exception", "", "本机记录（收藏 / 观看进度 / 设置）只保存在这台设备上，不上传。"}), "\n", "", "", -1, "...", null);
                Object license = this.views.element;
                if (license == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("license");
                    throw null;
                }
                licenseDialogs.showMessage("开源许可", licenseText, (ActionButton) license);
                unit = Unit.INSTANCE;
                break;
            case 7:
                Object speedRef = this.views.element;
                if (speedRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("danmakuSpeedSetting");
                    throw null;
                }
                ActionButton speedButton = (ActionButton) speedRef;
                LogCallable onSpeedChanged = new LogCallable(2);
                Intrinsics.checkNotNullParameter(this.activity, "<this>");
                TvTools speedDialogs = this.activity.getTvTools();
                EnumEntries danmakuSpeeds = DanmakuSpeed.entries;
                List<String> danmakuLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(danmakuSpeeds, 10));
                // Labels follow DanmakuSpeed.entries order, so the chosen index is a position in that
                // list.
                for (Object danmakuSpeed : danmakuSpeeds) {
                    danmakuLabels.add(((DanmakuSpeed) danmakuSpeed).label);
                }
                // The choice is handled by SettingsChangeListener in mode 1, which is built with
                // the speed button and onSpeedChanged.
                speedDialogs.showChoice("弹幕移动速度", danmakuLabels, speedButton, new SettingsChangeListener(this.activity, speedButton, onSpeedChanged, 1), null, new LogCallable(2));
                unit = Unit.INSTANCE;
                break;
            case 8:
                Object defaultSpeedRef = this.views.element;
                if (defaultSpeedRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("defaultSpeed");
                    throw null;
                }
                ActionButton defaultSpeedButton = (ActionButton) defaultSpeedRef;
                Intrinsics.checkNotNullParameter(this.activity, "<this>");
                // The sheet opens only when updateJob is null. It is stored there before show, so
                // a repeat press does nothing while it stays stored.
                if (this.activity.updateJob == null) {
                    List speeds = PlaybackSpeeds.SPEEDS;
                    // current is -1 when the stored speed is not one of SPEEDS.
                    int current = speeds.indexOf(this.activity.getLibrary().getPlaybackSpeed());
                    ActionSheet speedSheet = new ActionSheet(this.activity, "全局默认倍速");
                    List<String> speedLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(speeds, 10));
                    for (Object speed : speeds) {
                        speedLabels.add(PlaybackSpeeds.formatSpeed(((Number) speed).floatValue()));
                    }
                    // Labels come from formatSpeed in SPEEDS order, so the listener, which gets
                    // the same list, can map the picked position back to a speed.
                    speedSheet.addItems(speedLabels, current, new PlaybackSettingListener(this.activity, speeds, defaultSpeedButton));
                    ActionSheet.addSecondaryButton$default(speedSheet, "取消", null, 14);
                    this.activity.updateJob = speedSheet;
                    // Besides the anchor button, show receives ActionRunner mode 4 built with the
                    // same button.
                    speedSheet.show(defaultSpeedButton, new ActionRunner(this.activity, defaultSpeedButton, 4));
                }
                unit = Unit.INSTANCE;
                break;
            case 9:
                Object frameRef = this.views.element;
                if (frameRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("frame");
                    throw null;
                }
                ActionButton frameButton = (ActionButton) frameRef;
                Intrinsics.checkNotNullParameter(this.activity, "<this>");
                TvTools frameDialogs = this.activity.getTvTools();
                // A choice's position in this list is the index the picker reports, so the order
                // of these three modes matters.
                List<String> modes = CollectionsKt.listOf(new String[]{"完整画面 · 保留比例与全部内容", "等比铺满 · 会裁掉部分画面与字幕", "拉伸铺满 · 画面比例会改变"});
                CallbackAction frameCallback = new CallbackAction(this.activity, frameButton, 1);
                frameDialogs.showChoice("全局画面模式", modes, frameButton, frameCallback, null, new LogCallable(2));
                unit = Unit.INSTANCE;
                break;
            case 10:
                LocalStore autoNextLibrary = this.activity.getLibrary();
                // Flips the stored auto-next value. When the new value differs from the store, the
                // settings are copied with it and setFlag records it under autoNext.
                boolean autoNext = !this.activity.getLibrary().isAutoNext();
                if (autoNext != autoNextLibrary.isAutoNext()) {
                    autoNextLibrary.state().settings = PlayerSettings.copy(autoNextLibrary.state().settings, 0, 0.0f, autoNext, null, null, 0.0f, 0.0f, null, null, 1019);
                    autoNextLibrary.setFlag(autoNext, "autoNext");
                }
                // The label below reads the store again after the update, so it shows the saved
                // state rather than the local variable.
                Object autoNextRef = this.views.element;
                if (autoNextRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoNextButton");
                    throw null;
                }
                ((ActionButton) autoNextRef).setText("自动连播  ·  " + (this.activity.getLibrary().isAutoNext() ? "开启" : "关闭"));
                unit = Unit.INSTANCE;
                break;
            default:
                Object backupResult;
                // Any throw while reading the plan or encoding is caught and kept as a
                // Result.Failure, so a failed export shows a message instead of crashing.
                try {
                    // Takes one snapshot of the store's state and copies its six collections and
                    // the player settings into BackupData for encoding.
                    AccountSyncPlan plan = this.activity.getLibrary().state();
                    List favorites = plan.favorites;
                    List history = plan.history;
                    Set watched = plan.watchedIds;
                    List searches = plan.searches;
                    PlayerSettings settings = plan.settings;
                    List later = plan.later;
                    Set hidden = plan.hiddenIds;
                    backupResult = BackupCodec.encode(new BackupData(favorites, history, watched, searches, settings, later, hidden));
                } catch (Throwable error) {
                    backupResult = new Result.Failure(error);
                }
                if (!(backupResult instanceof Result.Failure)) {
                    // A result that is not a failure is the string returned by BackupCodec.encode.
                    String backupJson = (String) backupResult;
                    TvTools backupDialogs = this.activity.getTvTools();
                    Object backupRef = this.views.element;
                    if (backupRef == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("backup");
                        throw null;
                    }
                    ActionButton backupButton = (ActionButton) backupRef;
                    DataMergeAction mergeCallback = new DataMergeAction(this.activity, 4);
                    // Transfer needs the device's local IP. When there is none, only a message is
                    // shown and no sheet opens.
                    String ip = backupDialogs.getLocalIp();
                    if (ip == null) {
                        backupDialogs.showMessage("备份与恢复", "请让电视和手机连接同一局域网后重试。", backupButton);
                    } else {
                        MainActivity backupActivity = backupDialogs.activity;
                        ActionSheet backupSheet = new ActionSheet(backupActivity, "手机备份与恢复");
                        ActionSheet.addSecondaryButton$default(backupSheet, "关闭", null, 14);
                        // The status text is added before the sheet is shown, so it is visible
                        // while the QR code is being prepared.
                        TextView status = backupDialogs.createText("正在生成二维码…", 16.0f);
                        backupSheet.messageContainer.addView(status);
                        backupDialogs.showSheet(backupSheet, backupButton);
                        // The QR and transfer work runs on the dialogs' executor rather than
                        // inside invoke. It receives the IP, the JSON, the sheet, the anchor
                        // button, mergeCallback and the status text.
                        backupDialogs.executor.execute(new LoginRunnable(ip, backupJson, backupDialogs, backupSheet, backupButton, mergeCallback, status));
                    }
                }
                // This runs only when the first branch did not, since a result is either the JSON
                // string or a Result.Failure.
                if ((backupResult instanceof Result.Failure ? ((Result.Failure) backupResult).exception : null) != null) {
                    // Reads the same views ref as the success path and likewise throws if the ref
                    // is empty.
                    TvTools errorDialogs = this.activity.getTvTools();
                    Object errorRef = this.views.element;
                    if (errorRef == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("backup");
                        throw null;
                    }
                    errorDialogs.showMessage("无法生成备份", "本机记录暂时无法导出，请重试。", (ActionButton) errorRef);
                }
                unit = Unit.INSTANCE;
                break;
        }
        return unit;
    }
}
