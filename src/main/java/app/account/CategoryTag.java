/*
 * Immutable value pairing a label with a path. The constructor rejects a null for either one.
 * Equality, hash code and the text form all use both fields, so two tags with the same label and
 * path are interchangeable as map keys or set members.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryTag {
    
    public final String label;
    
    public final String path;
    
    public CategoryTag(final String label, final String path) {
        super();
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(path, "path");
        this.label = label;
        this.path = path;
    }
    
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof CategoryTag)) {
            return false;
        }
        CategoryTag other = (CategoryTag) object;
        if (!Intrinsics.areEqual(this.label, other.label)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.path, other.path)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // Only the label is multiplied by 31, so swapping label and path usually gives a different
        // hash.
        return this.label.hashCode() * 31 + this.path.hashCode();
    }
    
    @Override
    public String toString() {
        return "CategoryTag(label=" + this.label + ", path=" + this.path + ")";
    }
}
