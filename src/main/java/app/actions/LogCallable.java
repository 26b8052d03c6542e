package app.actions;

import android.os.SystemClock;
import android.util.Log;

import com.welrevel.star.MainActivity;

import app.choice.DanmakuView;
import app.dialog.ActionButton;
import app.store.LocalStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

/**
 * Small stateless callbacks (clock reads, failure logging), selected by {@link #kind}.
 */
public final class LogCallable implements Function0 {
    public final int kind;

    public LogCallable(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 1 read the monotonic clock since boot, which wall-clock changes do not
        // affect.
        switch (this.kind) {
            case 0:
                int i = MainActivity.CLASS_INIT;
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 1:
                int i2 = MainActivity.CLASS_INIT;
                return Long.valueOf(SystemClock.elapsedRealtime());
            // Kinds 2 and 3 break to the Unit return below. Kind 4 returns null, 7 returns 0L and
            // 8 returns FALSE.
            case 2:
                break;
            case 3:
                Log.w("HGTV", "Home cache commit failed");
                break;
            case 4:
                ArrayList queue = LocalStore.closedStores;
                return null;
            case 5:
                Log.w("HGTV", "Local library commit failed; pending changes retained for retry");
                return Unit.INSTANCE;
            case 6:
                Log.w("HGTV", "Account cache commit failed");
                return Unit.INSTANCE;
            case 7:
                int i3 = DanmakuView.CLASS_INIT;
                return 0L;
            case 8:
                int i4 = DanmakuView.CLASS_INIT;
                return Boolean.FALSE;
            default:
                int i5 = ActionButton.CLASS_INIT;
                return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }
}
