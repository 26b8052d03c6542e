/*
 * A predicate over weak references. It returns true when a reference has been cleared or still
 * points at the stored target view, and both kind branches run the same test.
 */
package app.choice;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/** Matches weak references that are cleared or point at the given view. */
public final class ReferenceFilter implements Function1 {
    public final int kind;
    public final DanmakuView target;

    public ReferenceFilter(DanmakuView target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int kind = this.kind;
        Reference reference = (WeakReference) obj;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(reference, "it");
                // This is an identity comparison, not equals, so only the exact target instance
                // matches.
                return reference.get() == null || reference.get() == this.target;
            default:
                Intrinsics.checkNotNullParameter(reference, "it");
                return reference.get() == null || reference.get() == this.target;
        }
    }
}
