/*
 * Immutable pair of an items value and a seasons list, with equality and hashing over both fields.
 */
package app.account;

import java.util.List;

public final class RelatedWorks {
    /**
     * Typed Object although the constructor accepts only a List, so equals and hashCode dispatch
     * to the List passed in.
     */
    public final Object items;
    public final List seasons;

    public RelatedWorks(List items, List seasons) {
        this.items = items;
        this.seasons = seasons;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RelatedWorks) {
                RelatedWorks relatedWorks = (RelatedWorks) obj;
                if (this.items.equals(relatedWorks.items) && this.seasons.equals(relatedWorks.seasons)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Items hash times 31 plus seasons hash.
        return this.seasons.hashCode() + (this.items.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "RelatedWorks(items=" + this.items + ", seasons=" + this.seasons + ")";
    }
}
