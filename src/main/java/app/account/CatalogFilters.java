package app.account;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * The filter options a catalog page offers. Later pages may bring more options, which are merged
 * into a copy made with withOptions.
 */
public final class CatalogFilters {
    public final List options;

    public CatalogFilters(List options) {
        Intrinsics.checkNotNullParameter(options, "options");
        this.options = options;
    }

    public static CatalogFilters withOptions(CatalogFilters source, List options) {
        Intrinsics.checkNotNullParameter(source, "source");
        return new CatalogFilters(options);
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || (other instanceof CatalogFilters && options.equals(((CatalogFilters) other).options));
    }

    @Override
    public final int hashCode() {
        return options.hashCode();
    }

    @Override
    public final String toString() {
        return "CatalogFilters(options=" + options + ")";
    }
}
