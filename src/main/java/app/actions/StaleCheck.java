package app.actions;

import com.welrevel.star.MainActivity;

import functions.Supplier2;

/**
 * Reports whether the request identified by {@link #requestId} has been superseded.
 */
public final class StaleCheck implements Supplier2 {
    public final MainActivity activity;
    public final long requestId;

    public StaleCheck(MainActivity mainActivity, long j) {
        this.activity = mainActivity;
        this.requestId = j;
    }

    /**
     * True when the activity sequence differs from requestId, meaning a different request is now
     * current.
     */
    @Override
    public final Object get() {
        return Boolean.valueOf(this.activity.sequence.get() != this.requestId);
    }
}
