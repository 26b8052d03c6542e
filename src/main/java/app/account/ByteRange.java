/*
 * Holds the bytes read for one HTTP range request together with the full size of the resource they
 * came from; RangeResponseParser builds it from a 206 response.
 */
package app.account;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class ByteRange {
    public final byte[] bytes;
    public final long total;

    public ByteRange(byte[] bytes, long total) {
        this.bytes = bytes;
        this.total = total;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ByteRange)) {
            return false;
        }
        ByteRange byteRange = (ByteRange) obj;
        // Intrinsics.areEqual falls back to the array's own equals, which is reference identity,
        // so two ranges whose arrays hold the same contents but are distinct instances compare
        // unequal.
        if (!Intrinsics.areEqual(this.bytes, byteRange.bytes)) {
            return false;
        }
        return this.total == byteRange.total;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.total) + (Arrays.hashCode(this.bytes) * 31);
    }

    @Override
    public final String toString() {
        return "Range(bytes=" + Arrays.toString(this.bytes) + ", total=" + this.total + ")";
    }
}
