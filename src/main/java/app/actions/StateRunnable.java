package app.actions;

import com.welrevel.star.MainActivity;

import app.dialog.ActionSheet;
import kotlin.jvm.internal.Intrinsics;

/**
 * The action depends on kind. Kind 0 ends auto-refresh on the activity, 1 updates focus links on a
 * sheet, and any other kind does nothing.
 */
public final class StateRunnable implements Runnable {
    public final Object payload;
    public final int kind;
    public final boolean flag;

    public StateRunnable(Object payload, boolean flag, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        boolean enabled = this.flag;
        Object target = this.payload;
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) target;
                // autoRefresh is cleared even when the flag is false or the activity is destroyed.
                // Params are applied only when neither is the case.
                activity.autoRefresh = false;
                if (enabled && !activity.isDestroyed()) {
                    activity.client.setDeviceParams(activity.getLibrary().accountParams());
                    if (activity.isResumed && Intrinsics.areEqual(activity.currentScreen, "home")) {
                        // The top bar is rebuilt only while the activity is resumed on the home
                        // screen.
                        MainScreens.buildTopBar(14, activity, true);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                ActionSheet sheet = (ActionSheet) target;
                // A sheet that is no longer showing is left untouched.
                if (sheet.isShowing()) {
                    sheet.updateFocusLinks(enabled);
                    return;
                }
                return;
            default:
                // Media3's skip-silence-changed event, sent inside ExoPlayerImpl; no public API
                // sends it, so nothing is done here.
                return;
        }
    }
}
