/*
 * Immutable pair of a Series and a tag string with value equality over both fields;
 * Intrinsics.areEqual compares with equals and treats two nulls as equal.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

public final class RelatedEntry {
    public final Series series;
    public final String tag;

    public RelatedEntry(Series series, String tag) {
        this.series = series;
        this.tag = tag;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RelatedEntry)) {
            return false;
        }
        RelatedEntry relatedEntry = (RelatedEntry) obj;
        if (!Intrinsics.areEqual(this.series, relatedEntry.series)) {
            return false;
        }
        return Intrinsics.areEqual(this.tag, relatedEntry.tag);
    }

    @Override
    public final int hashCode() {
        // Series hash times 31 plus tag hash, following the field order used in equals.
        return this.tag.hashCode() + (this.series.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "RelatedEntry(series=" + this.series + ", tag=" + this.tag + ")";
    }
}
