/*
 * Value bundling a focus key, a shelf key, column, row, a vertical value and a map of horizontal
 * values. equals, hashCode and toString work by content, so two positions with the same fields are
 * interchangeable. ScrollTask passes a saved instance to applyPosition to restore a list.
 */
package app.home;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class FocusPosition {
    public final int column;
    public final String focus;
    /**
     * The map is stored by reference, so changing it later also changes this position's equality
     * and hash.
     */
    public final LinkedHashMap horizontal;
    public final int row;
    public final String shelf;
    public final int vertical;

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FocusPosition)) {
            return false;
        }
        FocusPosition p = (FocusPosition) other;
        // All six fields must match. focus and shelf are compared null-safely, and the map uses
        // its own equals, which ignores insertion order.
        if (!Intrinsics.areEqual(this.focus, p.focus) || !Intrinsics.areEqual(this.shelf, p.shelf) || this.column != p.column || this.row != p.row || this.vertical != p.vertical || !this.horizontal.equals(p.horizontal)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the fields with multiplier 31 in the order focus, shelf, column, row, vertical,
        // horizontal. A null shelf contributes 0, while focus is dereferenced and must be non-null
        // here.
        int focusHash = this.focus.hashCode() * 31;
        int shelfHash = (focusHash + (shelf == null ? 0 : shelf.hashCode())) * 31;
        int columnHash = (Integer.hashCode(this.column) + shelfHash) * 31;
        int rowHash = (Integer.hashCode(this.row) + columnHash) * 31;
        int verticalHash = (Integer.hashCode(this.vertical) + rowHash) * 31;
        return this.horizontal.hashCode() + verticalHash;
    }

    public final String toString() {
        return "Position(focus=" + this.focus + ", shelf=" + this.shelf + ", column=" + this.column + ", row=" + this.row + ", vertical=" + this.vertical + ", horizontal=" + this.horizontal + ")";
    }

    public FocusPosition(String focus, String shelf, int column, int row, int vertical, LinkedHashMap horizontal) {
        this.focus = focus;
        this.shelf = shelf;
        this.column = column;
        this.row = row;
        this.vertical = vertical;
        this.horizontal = horizontal;
    }
}
