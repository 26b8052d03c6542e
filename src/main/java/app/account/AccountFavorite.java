/*
 * Immutable value holding a Series, the time it was collected and its episode count. Its equals,
 * hashCode and toString are built from all three fields, so two favorites are equal only when
 * series, collect time and episode count all match.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

/**
 * A show on the account's bookshelf, with the time it was collected and its episode count.
 */
public final class AccountFavorite {
    public final Series series;
    public final long collectTime;
    public final int episodes;

    public AccountFavorite(Series series, long collectTime, int episodes) {
        Intrinsics.checkNotNullParameter(series, "series");
        this.series = series;
        this.collectTime = collectTime;
        this.episodes = episodes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AccountFavorite)) {
            return false;
        }
        AccountFavorite that = (AccountFavorite) other;
        return series.equals(that.series) && collectTime == that.collectTime && episodes == that.episodes;
    }

    @Override
    public final int hashCode() {
        // Folds the three fields with multiplier 31, in the same order that equals compares them.
        return (series.hashCode() * 31 + Long.hashCode(collectTime)) * 31 + episodes;
    }

    @Override
    public final String toString() {
        return "AccountFavorite(series=" + series + ", collectTime=" + collectTime + ", episodes=" + episodes + ")";
    }
}
