/*
 * Immutable pairing of an AccountState with the time it was saved, equal only when both the state
 * and savedAt match; state must be non-null.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

/**
 * An account state together with the time it was saved; the form AccountCache reads and
 * SnapshotTask writes.
 */
public final class AccountSnapshot {
    public final AccountState state;
    public final long savedAt;

    public AccountSnapshot(AccountState state, long savedAt) {
        Intrinsics.checkNotNullParameter(state, "state");
        this.state = state;
        this.savedAt = savedAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AccountSnapshot)) {
            return false;
        }
        AccountSnapshot that = (AccountSnapshot) other;
        return state.equals(that.state) && savedAt == that.savedAt;
    }

    @Override
    public final int hashCode() {
        // savedAt is part of the hash, so the same state saved at two different times gives two
        // unequal snapshots.
        return state.hashCode() * 31 + Long.hashCode(savedAt);
    }

    @Override
    public final String toString() {
        return "AccountSnapshot(state=" + state + ", savedAt=" + savedAt + ")";
    }
}
