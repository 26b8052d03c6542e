package app.account;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value type. equals and hashCode cover start, end, body and type.
 */
public final class Mp4Box {
    public final int body;
    public final int end;
    public final String type;
    public final int start;

    public Mp4Box(int start, int end, int body, String type) {
        this.start = start;
        this.end = end;
        this.body = body;
        this.type = type;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Mp4Box)) {
            return false;
        }
        Mp4Box box = (Mp4Box) obj;
        return this.start == box.start && this.end == box.end && this.body == box.body && Intrinsics.areEqual(this.type, box.type);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int result = Integer.hashCode(this.start) * 31;
        result = (Integer.hashCode(this.end) + result) * 31;
        result = (Integer.hashCode(this.body) + result) * 31;
        // type must be non-null here, and the constructor does not check it.
        return this.type.hashCode() + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        // The printed label is "Box", not the class name.
        return "Box(start=" + this.start + ", end=" + this.end + ", body=" + this.body + ", type=" + this.type + ")";
    }
}
