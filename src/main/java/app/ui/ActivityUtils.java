package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;

import app.account.AccountSyncPlan;
import app.account.BackupProgress;
import app.account.DanmakuMode;
import app.account.KeyBinding;
import app.account.KeyMap;
import app.account.AccountState;
import app.account.Series;
import app.actions.FavoriteToggleRunnable;
import app.actions.ImportTask;
import app.actions.MainRunnable;
import app.actions.MainScreens;
import app.playback.PlaybackControls;
import app.store.LocalStore;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * The activity's helpers that are neither views (CatalogUtil) nor the player's (PlaybackControls):
 * settings labels, the account state and the library changes that reach the account.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** prefix followed by the danmaku display mode's label, e.g. "弹幕显示  ·  " + "全屏". */
    public static String labelWithDanmakuMode(MainActivity activity, String prefix) {
        return prefix + activity.getLibrary().danmakuMode().label;
    }

    /**
     * Writes the remote-key page's titles from the saved key map: keyButtons holds a
     * Map of KeyBinding to its row's TextView ("上键  ·  快退"), summary the TextView that says how
     * many keys differ from the defaults. An unset ref is skipped.
     */
    public static void showTitles(MainActivity activity, Ref.ObjectRef keyButtons, Ref.ObjectRef summary) {
        KeyMap keyMap = activity.getLibrary().keyBindings();
        Object buttons = keyButtons.element;
        if (buttons != null) {
            for (Object entry : ((Map) buttons).entrySet()) {
                KeyBinding key = (KeyBinding) ((Map.Entry) entry).getKey();
                ((TextView) ((Map.Entry) entry).getValue()).setText(key.label + "  ·  " + keyMap.actionFor(key).label);
            }
        }
        Object summaryView = summary.element;
        if (summaryView != null) {
            int changed = keyMap.countOverrides();
            ((TextView) summaryView).setText(changed == 0 ? "遥控器按键  ·  默认" : "遥控器按键  ·  已改 " + changed + " 个");
        }
    }

    /**
     * After the danmaku display mode changed on the settings page: the seven settings that only
     * matter while danmaku shows (dependent1 … dependent7) are enabled, or dimmed and skipped by
     * focus while it is hidden. If focus sat on one of them it moves to the mode's own button
     * (modeButton). An unset ref is skipped.
     */
    public static void applyDependencies(MainActivity activity, Ref.ObjectRef dependent1, Ref.ObjectRef dependent2, Ref.ObjectRef dependent3, Ref.ObjectRef dependent4, Ref.ObjectRef dependent5, Ref.ObjectRef dependent6, Ref.ObjectRef dependent7, Ref.ObjectRef modeButton) {
        boolean enabled = activity.getLibrary().danmakuMode() != DanmakuMode.HIDDEN;
        boolean lostFocus = false;
        for (Ref.ObjectRef ref : new Ref.ObjectRef[]{dependent1, dependent2, dependent3, dependent4, dependent5, dependent6, dependent7}) {
            View view = (View) ref.element;
            if (view == null) {
                continue;
            }
            if (!enabled && view.hasFocus()) {
                lostFocus = true;
            }
            view.setEnabled(enabled);
            view.setFocusable(enabled);
            view.setAlpha(enabled ? 1.0f : 0.4f);
        }
        View mode = (View) modeButton.element;
        if (lostFocus && mode != null) {
            mode.requestFocus();
        }
    }

    /**
     * A series was added to (favorite true) or removed from the local favorites: with an account
     * signed in the change goes to its bookshelf too, off the main thread (a failure shows a toast).
     */
    public static void updateFavoriteState(Series series, MainActivity activity, boolean favorite) {
        if (activity.client.isLoggedIn()) {
            activity.workerPool.submit(new FavoriteToggleRunnable(series, activity, favorite));
        }
    }

    /**
     * The card menu's 删除观看记录: drops the series from the local history (and from the
     * account's, when signed in), then refreshes the card's places.
     */
    public static void removeFromHistory(MainActivity activity, Series series) {
        LocalStore library = activity.getLibrary();
        AccountSyncPlan plan = library.state();
        String id = series.id;
        ArrayList kept = new ArrayList();
        for (Object item : plan.history) {
            if (!Intrinsics.areEqual(((BackupProgress) item).series.id, id)) {
                kept.add(item);
            }
        }
        plan.history = kept;
        plan.historyById.remove(id);
        library.markDirty("progress");
        if (activity.client.isLoggedIn()) {
            activity.workerPool.submit(new ImportTask(activity, CollectionsKt.listOf(id)));
        }
        MainScreens.refreshForChangedItem(activity, id, Intrinsics.areEqual(activity.libraryGroup, "history"));
    }

    /** Makes state the account state (accountState) and queues it for the account cache. */
    public static void saveSyncPlan(MainActivity activity, AccountState state) {
        activity.accountState = state;
        LocalStore.save(activity.getLibrary(), state);
    }

    /** Refreshes the account's sections on screen (MainRunnable kind 10, which runs only while resumed). */
    public static void syncAccount(MainActivity activity) {
        activity.mainHandler.post(new MainRunnable(activity, 10));
    }

    /**
     * A failure of work done for the screen (MainConsumer kind 10; the player's stream that could
     * not be opened). On the player screen it is a playback error, with its retry; elsewhere a
     * toast shows its message, cut to 60 characters, or else its type.
     */
    public static void reportError(MainActivity activity, Throwable error) {
        if (activity.isDestroyed()) {
            return;
        }
        String message = error.getMessage();
        String shown = message == null || StringsKt.isBlank(message) ? error.getClass().getSimpleName() : StringsKt.take(message, 60);
        if (Intrinsics.areEqual(activity.currentScreen, "player")) {
            PlaybackControls.showPlaybackError(activity, new PlaybackException(shown, error, PlaybackException.ERROR_CODE_IO_UNSPECIFIED));
            return;
        }
        activity.getTvTools().showToast("出错了：" + shown);
    }
}
