/*
 * Pairs the decline flag with its stored declinedAt value as an immutable value object that
 * compares and hashes on both fields.
 */
package app.account;

/**
 * Whether the user declined the offered update, and the value saved with it as "declined_at".
 */
public final class DeclineState {
    public final long declinedAt;
    public final boolean declined;

    public DeclineState(long declinedAt, boolean declined) {
        this.declinedAt = declinedAt;
        this.declined = declined;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeclineState)) {
            return false;
        }
        DeclineState that = (DeclineState) other;
        return declinedAt == that.declinedAt && declined == that.declined;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode folds the 64-bit value into an int by XORing its halves, then the 31
        // multiplier mixes in the flag, which Boolean.hashCode gives as 1231 or 1237.
        return Long.hashCode(declinedAt) * 31 + Boolean.hashCode(declined);
    }

    @Override
    public final String toString() {
        return "DeclineState(declinedAt=" + declinedAt + ", declined=" + declined + ")";
    }
}
