/*
 * Immutable value that pairs a display label and a path with a list of tags. Equality and hashing
 * use all three fields, so two groups match only when the label, path and tag list are all equal.
 */
package app.account;

import java.util.ArrayList;

public final class CategoryGroup {

    public final String label;
    public final String path;
    public final ArrayList tags;

    public CategoryGroup(String label, String path, ArrayList tags) {
        this.label = label;
        this.path = path;
        this.tags = tags;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof CategoryGroup) && this.label.equals(((CategoryGroup) obj).label) && this.path.equals(((CategoryGroup) obj).path) && this.tags.equals(((CategoryGroup) obj).tags);
    }

    public final int hashCode() {
        // Same 31-multiplier scheme as a list hash, (label*31 + path)*31 + tags. A null in any
        // field throws here.
        return this.tags.hashCode() + (this.label.hashCode() * 31 + this.path.hashCode()) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("CategoryGroup(label=");
        sb.append(this.label);
        sb.append(", path=");
        sb.append(this.path);
        sb.append(", tags=");
        sb.append(this.tags);
        sb.append(")");
        return sb.toString();
    }
}
