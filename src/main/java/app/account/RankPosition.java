/*
 * Value pairing an optional rank with a required heat text. Equality compares both fields, so a
 * missing rank equals only another missing rank. The hash counts a null rank as 0.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

public final class RankPosition {
    
    public final Integer rank;
    
    public final String heat;
    
    public RankPosition(final Integer rank, final String heat) {
        super();
        Intrinsics.checkNotNullParameter(heat, "heat");
        this.rank = rank;
        this.heat = heat;
    }
    
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof RankPosition)) {
            return false;
        }
        RankPosition other = (RankPosition) object;
        if (!Intrinsics.areEqual(this.rank, other.rank)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.heat, other.heat)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // Example: rank null hashes to heat.hashCode(), and rank 1 adds 31 to that.
        int rankHash = (this.rank == null) ? 0 : this.rank.hashCode();
        return rankHash * 31 + this.heat.hashCode();
    }
    
    @Override
    public String toString() {
        return "RankPosition(rank=" + this.rank + ", heat=" + this.heat + ")";
    }
}
