/*
 * A Function1 that passes a number and the stored context to CatalogUtil.dpToPx and returns the
 * result. kind selects a switch case, but every case, the default included, runs the same three
 * steps, so kind never changes the output.
 */
package app.choice;

import android.content.Context;

import app.catalog.CatalogUtil;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Converts a dp value to pixels for the given context. */
public final class DimensionConverter implements Function1 {
    public final int kind;
    public final Context context;

    public DimensionConverter(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Each branch casts the argument to Number, throws if it is null, then converts it. An
        // argument of another type fails with ClassCastException before the null check is reached.
        // ValueSlider calls this with ints such as 4, 5, 12 and 24.
        switch (this.kind) {
            case 0: {
                Number number = (Number) obj;
                Intrinsics.checkNotNullParameter(number, "value");
                // The result is returned as a plain Object, so callers cast it to Number to use
                // it.
                return CatalogUtil.dpToPx(this.context, number);
            }
            case 1: {
                Number number = (Number) obj;
                Intrinsics.checkNotNullParameter(number, "value");
                return CatalogUtil.dpToPx(this.context, number);
            }
            case 2: {
                Number number = (Number) obj;
                Intrinsics.checkNotNullParameter(number, "value");
                return CatalogUtil.dpToPx(this.context, number);
            }
            case 3: {
                Number number = (Number) obj;
                Intrinsics.checkNotNullParameter(number, "value");
                return CatalogUtil.dpToPx(this.context, number);
            }
            case 4: {
                Number number = (Number) obj;
                Intrinsics.checkNotNullParameter(number, "value");
                return CatalogUtil.dpToPx(this.context, number);
            }
            case 5: {
                Number number = (Number) obj;
                Intrinsics.checkNotNullParameter(number, "value");
                return CatalogUtil.dpToPx(this.context, number);
            }
            default: {
                Number number = (Number) obj;
                Intrinsics.checkNotNullParameter(number, "value");
                return CatalogUtil.dpToPx(this.context, number);
            }
        }
    }
}
