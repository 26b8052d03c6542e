/*
 * Immutable ranking snapshot made of a positions map, a page count and an update text.
 * withPositions builds a copy with a new map and keeps the other two values. Equality and hashing
 * cover all three fields. The constructor null-checks only updatedText.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ComicRanking {
    public final Map positions;
    public final int totalPages;
    public final String updatedText;

    public ComicRanking(Map positions, int totalPages, String updatedText) {
        Intrinsics.checkNotNullParameter(updatedText, "updatedText");
        this.positions = positions;
        this.totalPages = totalPages;
        this.updatedText = updatedText;
    }

    /**
     * Reads totalPages and updatedText from the given ranking and leaves that ranking unchanged.
     * The new map is stored as passed in, not copied.
     */
    public static ComicRanking withPositions(ComicRanking comicRanking, LinkedHashMap positions) {
        int totalPages = comicRanking.totalPages;
        String updatedText = comicRanking.updatedText;
        Intrinsics.checkNotNullParameter(updatedText, "updatedText");
        return new ComicRanking(positions, totalPages, updatedText);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof ComicRanking)) return false;
        ComicRanking comicRanking = (ComicRanking)object;
        if (!Intrinsics.areEqual(this.positions, comicRanking.positions)) return false;
        if (this.totalPages != comicRanking.totalPages) return false;
        return Intrinsics.areEqual(this.updatedText, comicRanking.updatedText);
    }

    @Override
    public int hashCode() {
        int positionsHash = this.positions.hashCode();
        int pagesHash = Integer.hashCode(this.totalPages);
        // The fields are combined in order with 31 as the multiplier: (positions*31 + pages)*31 +
        // text. These are the same fields that equals compares.
        return (positionsHash * 31 + pagesHash) * 31 + this.updatedText.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder().append("ComicRanking(positions=").append(this.positions).append(", totalPages=").append(this.totalPages).append(", updatedText=");
        return stringBuilder.append(this.updatedText).append(")").toString();
    }
}
