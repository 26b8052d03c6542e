/*
 * Pairs two Function0 callbacks, apply and discard, in an immutable holder that compares by value.
 * Two holders are equal when both callbacks compare equal under Intrinsics.areEqual, and the hash
 * is built from both callbacks, so holders can be used in sets or as map keys.
 */
package app.actions;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class DeferredUi {
    public final Function0 apply;
    public final Function0 discard;

    public DeferredUi(Function0 apply, Function0 discard) {
        this.apply = apply;
        this.discard = discard;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof DeferredUi)) {
            return false;
        }
        DeferredUi deferredUi = (DeferredUi) object;
        if (!Intrinsics.areEqual(this.apply, deferredUi.apply)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.discard, deferredUi.discard)) {
            return false;
        }
        return true;
    }

    /**
     * The hash is 31 times the apply hash plus the discard hash, which matches equals comparing
     * both fields.
     */
    @Override
    public final int hashCode() {
        int result = this.apply.hashCode();
        return (result * 31) + this.discard.hashCode();
    }

    @Override
    public final String toString() {
        return "DeferredUi(apply=" + this.apply + ", discard=" + this.discard + ")";
    }
}
