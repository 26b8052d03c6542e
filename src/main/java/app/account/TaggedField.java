/*
 * Holds one tagged value: an integer tag, a value of any type that must be non-null, and a type
 * string. Equality needs all three to match.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

public final class TaggedField {
    public final int tag;
    public final Object value;
    public final String type;

    public TaggedField(int tag, Object value, String type) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.tag = tag;
        this.value = value;
        this.type = type;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaggedField)) {
            return false;
        }
        TaggedField taggedField = (TaggedField) obj;
        return this.tag == taggedField.tag && Intrinsics.areEqual(this.value, taggedField.value) && this.type.equals(taggedField.type);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Expands to tag·31² + value·31 + the type hash, with int overflow wrapping.
        return this.type.hashCode() + ((this.value.hashCode() + (Integer.hashCode(this.tag) * 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        // The text is labeled "Field(" rather than with the class name.
        StringBuilder sb = new StringBuilder("Field(tag=");
        sb.append(this.tag);
        sb.append(", value=");
        sb.append(this.value);
        sb.append(", type=");
        return sb.append(this.type).append(")").toString();
    }
}
