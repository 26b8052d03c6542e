/*
 * Holds one home shelf: a key, a title, its entries and two callbacks. equals, hashCode and
 * toString use all five fields, so two shelves are equal only when their callbacks are equal too.
 * For function objects without their own equals, that means the same instances.
 */
package app.home;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class Shelf {
    public final String key;
    public final String title;
    public final List entries;
    public final Function0 more;
    public final Function0 enter;

    public Shelf(String key, String title, List entries, Function0 more, Function0 enter) {
        this.key = key;
        this.title = title;
        this.entries = entries;
        this.more = more;
        this.enter = enter;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Shelf)) return false;
        Shelf other = (Shelf) o;
        if (!Intrinsics.areEqual(this.key, other.key)) return false;
        if (!Intrinsics.areEqual(this.title, other.title)) return false;
        if (!Intrinsics.areEqual(this.entries, other.entries)) return false;
        if (!Intrinsics.areEqual(this.more, other.more)) return false;
        if (!Intrinsics.areEqual(this.enter, other.enter)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // This combines the fields in declaration order with the multiplier 31. The more and enter
        // callbacks may be null and count as 0, but a null key, title or entries makes it throw
        // NullPointerException.
        int result = (((this.key.hashCode() * 31 + this.title.hashCode()) * 31
            + this.entries.hashCode()) * 31) + (this.more != null ? this.more.hashCode() : 0);
        return result * 31 + (this.enter != null ? this.enter.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Shelf(key=" + this.key + ", title=" + this.title + ", entries=" + this.entries + ", more=" + this.more + ", enter=" + this.enter + ")";
    }
}
