package app.input;

import app.actions.LogCallable;

/**
 * How far one seek key event moves the player. A single press (repeat count 0) moves a fixed
 * TAP_STEP_MS. While the key is held, the remote sends repeats a few dozen milliseconds apart;
 * each repeat moves by the time since the previous event times a rate that grows the longer the
 * key is held, so a short hold creeps and a long hold sweeps the episode:
 * 20 s of video per second held for the first 3 s, 40 s per second up to 6 s, then 90 s per
 * second. For example, repeats 50 ms apart move 1 s each at first and 4.5 s each after 6 s.
 */
public final class SeekAccelerator {
    public static final long TAP_STEP_MS = 10000L;

    /** Milliseconds on the monotonic clock (LogCallable kind 1, SystemClock.elapsedRealtime). */
    public final LogCallable clock;

    /** When the current hold began, or -1 when no hold is running. */
    public long heldSince = -1L;

    /** When the previous event of the hold arrived. */
    public long lastEventAt;

    public SeekAccelerator(LogCallable clock) {
        this.clock = clock;
    }

    /** Ends the current hold, so the next event counts as a fresh press. */
    public final void reset() {
        this.heldSince = -1L;
        this.lastEventAt = 0L;
    }

    /**
     * The distance in ms for one event with the key's repeat count. A repeat that arrives with no
     * hold running (after reset) also starts a new hold with a single step.
     */
    public final long step(int repeatCount) {
        long now = ((Number) this.clock.invoke()).longValue();
        if (repeatCount <= 0 || this.heldSince < 0L) {
            this.heldSince = now;
            this.lastEventAt = now;
            return TAP_STEP_MS;
        }
        // The gap is capped at 500 ms, so a late repeat (the remote's first repeat delay, or a
        // stall) cannot jump far.
        long gap = Math.min(Math.max(now - this.lastEventAt, 0L), 500L);
        this.lastEventAt = now;
        long held = now - this.heldSince;
        long rate = held < 3000L ? 20L : (held < 6000L ? 40L : 90L);
        return gap * rate;
    }
}
