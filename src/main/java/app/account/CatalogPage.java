/*
 * One page of catalog results: the items, whether more pages follow, an optional ranking and, for
 * category pages, the filter options. The two constructors differ only in filters, which the
 * shorter one sets to null.
 */
package app.account;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class CatalogPage {
    public final boolean hasMore;
    /**
     * Typed Object, although both constructors accept only a List.
     */
    public final Object items;
    public final ComicRanking ranking;
    /**
     * The filter options a category page offers; null for pages without filters.
     */
    public final CatalogFilters filters;

    public CatalogPage(List items, boolean hasMore, ComicRanking ranking) {
        this.items = items;
        this.hasMore = hasMore;
        this.ranking = ranking;
        this.filters = null;
    }

    public CatalogPage(List items, boolean hasMore, ComicRanking ranking, CatalogFilters filters) {
        this.items = items;
        this.hasMore = hasMore;
        this.ranking = ranking;
        this.filters = filters;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CatalogPage)) {
            return false;
        }
        CatalogPage catalogPage = (CatalogPage) obj;
        // Only items, hasMore and ranking are compared. Filters takes no part in equals, hashCode
        // or toString, so pages that differ only in their filters compare equal.
        return Intrinsics.areEqual(this.items, catalogPage.items) && this.hasMore == catalogPage.hasMore && Intrinsics.areEqual(this.ranking, catalogPage.ranking);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int result = (Boolean.hashCode(this.hasMore) + (this.items.hashCode() * 31)) * 31;
        ComicRanking ranking = this.ranking;
        // Ranking may be null, and then it contributes 0.
        return result + (ranking == null ? 0 : ranking.hashCode());
    }

    @Override // java.lang.Object
    public final String toString() {
        return "CatalogPage(items=" + this.items + ", hasMore=" + this.hasMore + ", ranking=" + this.ranking + ")";
    }
}
