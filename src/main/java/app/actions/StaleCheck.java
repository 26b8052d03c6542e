package app.actions;

import com.welrevel.star.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * Reports whether the request identified by {@link #requestId} has been superseded.
 */
public final class StaleCheck implements Function0 {
    public final MainActivity activity;
    public final long requestId;

    public StaleCheck(MainActivity activity, long requestId) {
        this.activity = activity;
        this.requestId = requestId;
    }

    /**
     * True when the activity sequence differs from requestId, meaning a different request is now
     * current.
     */
    @Override
    public final Object invoke() {
        return Boolean.valueOf(this.activity.sequence.get() != this.requestId);
    }
}
