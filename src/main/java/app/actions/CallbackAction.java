/*
 * Packs four single-argument callbacks into one Function1, and kind picks which one runs and how
 * target, view and the argument are cast. Kind 0 takes Credentials and kind 2 takes a text string.
 * Both show a toast and submit a BackgroundTask2 to the activity's worker pool: kind 0 passes view
 * directly, and kind 2 passes a button read out of a Ref. Kind 1 takes an Integer, stores the
 * matching FrameMode, reapplies the player's resize mode and relabels a TextView. Arguments that
 * don't match the kind fail at the casts.
 */
package app.actions;

import app.account.FrameMode;
import app.dialog.ActionButton;
import app.home.RelatedListView;
import kotlin.jvm.functions.Function1;
import com.welrevel.star.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import app.playback.PlaybackControls;
import app.account.Credentials;
import androidx.media3.ui.PlayerView;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import kotlin.Unit;

public final class CallbackAction implements Function1 {
    public final int kind;
    public final Object view;
    public final KeyEvent.Callback target;

    public CallbackAction(KeyEvent.Callback callback, Object view, int kind) {
        this.kind = kind;
        this.target = callback;
        this.view = view;
    }

    @Override // functions.ResultCallback
    public final Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                Credentials credentials = (Credentials) value;
                Intrinsics.checkNotNullParameter(credentials, "credentials");
                Intrinsics.checkNotNullParameter(activity, "<this>");
                activity.getTvTools().showToast("正在验证登录状态…");
                activity.workerPool.submit(new BackgroundTask2(activity, credentials, (View) this.view, 0));
                return unit;
            case 1:
                MainActivity activity2 = (MainActivity) this.target;
                ((Integer) value).intValue();
                // value is an index into FrameMode.VALUES, and an out-of-range index throws.
                activity2.getLibrary().setAspectRatioMode((FrameMode) FrameMode.VALUES.get(((Integer) value).intValue()));
                PlayerView playerView = activity2.playerView;
                if (playerView != null) {
                    // Skipped when there is no player view; the resize mode is computed only after
                    // the new FrameMode has been stored.
                    playerView.setResizeMode(PlaybackControls.currentResizeMode(activity2));
                }
                TextView textView = (TextView) this.view;
                // A view tagged "playback-settings" keeps its text; any other view is relabelled
                // with screenMode() as read back from the library.
                if (!Intrinsics.areEqual(textView.getTag(), "playback-settings")) {
                    textView.setText("画面模式  ·  " + activity2.getLibrary().screenMode().label);
                }
                return unit;
            case 2:
                MainActivity activity3 = (MainActivity) this.target;
                Intrinsics.checkNotNullParameter((String) value, "text");
                Object buttonValue = ((Ref.ObjectRef) this.view).element;
                // An unset ref is reported as an uninitialized importButton property; the helper
                // throws itself, so the throw null after it is never reached.
                if (buttonValue == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("importButton");
                    throw null;
                }
                ActionButton button = (ActionButton) buttonValue;
                Intrinsics.checkNotNullParameter(activity3, "<this>");
                activity3.getTvTools().showToast("正在验证账号参数…");
                activity3.workerPool.submit(new BackgroundTask2(activity3, (String) value, button, 1));
                return unit;
            // Every kind other than 0, 1 and 2 lands here, with target cast to RelatedListView and
            // view to FrameLayout.
            default:
                ((RelatedListView) this.target).bindFrame((FrameLayout) this.view, (Boolean) value);
                return unit;
        }
    }
}
