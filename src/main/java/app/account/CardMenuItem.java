/*
 * Pairs a label shown in a card menu with the CardAction that selecting it triggers. Two items are
 * equal only when both label and action match.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

public final class CardMenuItem {
    public final CardAction action;
    public final String label;

    public CardMenuItem(String label, CardAction action) {
        this.label = label;
        this.action = action;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CardMenuItem)) {
            return false;
        }
        CardMenuItem cardMenuItem = (CardMenuItem) obj;
        return Intrinsics.areEqual(this.label, cardMenuItem.label) && this.action == cardMenuItem.action;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Enum hashCode is identity-based, so this hash can differ between runs and suits only
        // in-memory hashing.
        return this.action.hashCode() + (this.label.hashCode() * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "CardMenuItem(label=" + this.label + ", action=" + this.action + ")";
    }
}
