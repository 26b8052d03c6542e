/*
 * An immutable value holding one catalog page: the page number, its items, whether more pages
 * follow and an optional ranking. Two states are equal only when all four fields match, and the
 * hash code mixes the same four fields.
 */
package app.actions;

import app.account.ComicRanking;

import java.util.List;

public final class CatalogState {

	public final int page;

	/**
	 * Never null, because the constructor rejects a null list. It is compared with List.equals, so
	 * element order matters.
	 */
	public final List items;

	public final boolean hasMore;

	/**
	 * May be null; equals and hashCode both accept a null ranking.
	 */
	public final ComicRanking ranking;

	public CatalogState(int page, List items, boolean hasMore, ComicRanking ranking) {
		// A null items list throws here, before any field is assigned.
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(items, "items");
		this.page = page;
		this.items = items;
		this.hasMore = hasMore;
		this.ranking = ranking;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof CatalogState)) {
			return false;
		}
		CatalogState catalogState = (CatalogState) other;
		if (this.page != catalogState.page) {
			return false;
		}
		// areEqual is a null-safe equals, so this compares the two lists element by element.
		if (!kotlin.jvm.internal.Intrinsics.areEqual(this.items, catalogState.items)) {
			return false;
		}
		if (this.hasMore != catalogState.hasMore) {
			return false;
		}
		if (!kotlin.jvm.internal.Intrinsics.areEqual(this.ranking, catalogState.ranking)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// Standard 31-multiplier mix: with page 2, an items hash of h and hasMore false, this is
		// ((2*31 + h)*31 + 1237)*31, to which the ranking hash is then added.
		int hashCode = ((Integer.hashCode(this.page) * 31 + this.items.hashCode()) * 31 + Boolean.hashCode(this.hasMore)) * 31;
		ComicRanking currentRanking = this.ranking;
		int rankingHash;
		// A null ranking contributes 0 to the sum.
		if (currentRanking == null) {
			rankingHash = 0;
		} else {
			rankingHash = currentRanking.hashCode();
		}
		return hashCode + rankingHash;
	}

	@Override
	public final String toString() {
		int currentPage = this.page;
		List currentItems = this.items;
		boolean currentHasMore = this.hasMore;
		ComicRanking currentRanking = this.ranking;
		return "CatalogState(page=" + currentPage + ", items=" + currentItems + ", hasMore=" + currentHasMore + ", ranking=" + currentRanking + ")";
	}

}
