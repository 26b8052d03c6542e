package app.account;

import kotlin.jvm.internal.Intrinsics;

/**
 * One home-screen column: its key, its title and, for a rank column, the board it shows (null for
 * the history, favorites and later columns).
 */
public final class HomeColumn {
    public final String key;
    public final String title;
    public final RankList rank;

    public HomeColumn(String key, String title, RankList rank) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(title, "title");
        this.key = key;
        this.title = title;
        this.rank = rank;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HomeColumn)) {
            return false;
        }
        HomeColumn that = (HomeColumn) other;
        return key.equals(that.key) && title.equals(that.title) && rank == that.rank;
    }

    @Override
    public final int hashCode() {
        return (key.hashCode() * 31 + title.hashCode()) * 31 + (rank == null ? 0 : rank.hashCode());
    }

    @Override
    public final String toString() {
        return "HomeColumn(key=" + key + ", title=" + title + ", rank=" + rank + ")";
    }
}
