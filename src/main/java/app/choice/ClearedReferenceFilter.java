/*
 * A Function1 predicate with two modes chosen by kind. Kind 0 reports whether a weak reference has
 * been cleared; any other kind reports whether the argument itself is null. Results come back as
 * boxed Booleans.
 */
package app.choice;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/** Kind 0 matches cleared weak references; any other kind matches null values. */
public final class ClearedReferenceFilter implements Function1 {
    public final int kind;

    public ClearedReferenceFilter(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int kind = this.kind;
        boolean isNull = false;
        switch (kind) {
            case 0:
                // Kind 0 needs a non-null WeakReference: an argument of another type fails this
                // cast, and null fails the check below.
                Reference reference = (WeakReference) obj;
                Intrinsics.checkNotNullParameter(reference, "it");
                return Boolean.valueOf(reference.get() == null);
            default:
                if (obj == null) {
                    isNull = true;
                }
                return Boolean.valueOf(isNull);
        }
    }
}
