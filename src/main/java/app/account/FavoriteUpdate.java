package app.account;

/**
 * New-episode state of one favorite: its episode count when last checked (total), the count the
 * user has already seen, and when the check ran.
 */
public final class FavoriteUpdate {
    public final int total;
    public final int seen;
    public final long checkedAt;

    public FavoriteUpdate(int total, int seen, long checkedAt) {
        this.total = total;
        this.seen = seen;
        this.checkedAt = checkedAt;
    }

    /**
     * Episodes added since the user last looked; never negative.
     */
    public final int getUnseenCount() {
        return Math.max(total - seen, 0);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FavoriteUpdate)) {
            return false;
        }
        FavoriteUpdate that = (FavoriteUpdate) other;
        return total == that.total && seen == that.seen && checkedAt == that.checkedAt;
    }

    @Override
    public final int hashCode() {
        return (total * 31 + seen) * 31 + Long.hashCode(checkedAt);
    }

    @Override
    public final String toString() {
        return "FavoriteUpdate(total=" + total + ", seen=" + seen + ", checkedAt=" + checkedAt + ")";
    }
}
