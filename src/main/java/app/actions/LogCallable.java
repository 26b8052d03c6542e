/*
 * Stateless Function0 callbacks. Kinds 0 and 1 return SystemClock.elapsedRealtime() as a Long.
 * Kinds 3, 5 and 6 log a warning under the tag "HGTV" and return Unit. Kind 4 returns null, kind 7
 * returns 0L and kind 8 returns false. Kind 2 and any other value return Unit.
 */
package app.actions;

import android.os.SystemClock;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Small stateless callbacks (clock reads, failure logging), selected by {@link #kind}.
 */
public final class LogCallable implements Function0 {
    public final int kind;

    public LogCallable(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // elapsedRealtime counts milliseconds since boot, including deep sleep, so changes
                // to the wall clock do not affect it.
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 1:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 2:
                break;
            case 3:
                Log.w("HGTV", "Home cache commit failed");
                break;
            case 4:
                return null;
            case 5:
                Log.w("HGTV", "Local library commit failed; pending changes retained for retry");
                return Unit.INSTANCE;
            case 6:
                Log.w("HGTV", "Account cache commit failed");
                return Unit.INSTANCE;
            case 7:
                return 0L;
            case 8:
                return Boolean.FALSE;
            default:
                return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }
}
