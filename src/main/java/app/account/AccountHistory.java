/*
 * Immutable value for one history entry whose equals, hashCode and toString use all five fields,
 * so two entries for the same series with a different episode or update time are unequal.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

/**
 * One watched show on the account: the zero-based episode index and id last watched, when, and
 * how many episodes the show has.
 */
public final class AccountHistory {
    public final Series series;
    public final int episodeIndex;
    public final String episodeId;
    public final long updatedAt;
    public final int episodes;

    public AccountHistory(Series series, int episodeIndex, String episodeId, long updatedAt, int episodes) {
        Intrinsics.checkNotNullParameter(series, "series");
        // Both series and episodeId are null-checked before any field is set; episodeIndex,
        // updatedAt and episodes are primitives and take any value, with no range check.
        Intrinsics.checkNotNullParameter(episodeId, "episodeId");
        this.series = series;
        this.episodeIndex = episodeIndex;
        this.episodeId = episodeId;
        this.updatedAt = updatedAt;
        this.episodes = episodes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AccountHistory)) {
            return false;
        }
        AccountHistory that = (AccountHistory) other;
        return series.equals(that.series) && episodeIndex == that.episodeIndex && episodeId.equals(that.episodeId)
                && updatedAt == that.updatedAt && episodes == that.episodes;
    }

    @Override
    public final int hashCode() {
        // Uses the same 31-multiplier fold as the other records, with the field order matching
        // equals; updatedAt goes through Long.hashCode to fit in an int.
        return (((series.hashCode() * 31 + episodeIndex) * 31 + episodeId.hashCode()) * 31
                + Long.hashCode(updatedAt)) * 31 + episodes;
    }

    @Override
    public final String toString() {
        return "AccountHistory(series=" + series + ", episodeIndex=" + episodeIndex + ", episodeId=" + episodeId
                + ", updatedAt=" + updatedAt + ", episodes=" + episodes + ")";
    }
}
