/*
 * Wraps one required search query as a value. Equality and hash code come only from the query
 * string, so entries with the same text collapse in sets and maps, and matching is case-sensitive.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

public final class RecentSearch {
    
    public final String query;
    
    public RecentSearch(final String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        this.query = query;
    }
    
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof RecentSearch)) {
            return false;
        }
        RecentSearch other = (RecentSearch) object;
        if (!Intrinsics.areEqual(this.query, other.query)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        return this.query.hashCode();
    }
    
    @Override
    public String toString() {
        return "RecentSearch(query=" + this.query + ")";
    }
}
