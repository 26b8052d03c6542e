/*
 * Pairs a header byte array with a list of samples. Both are stored as passed, without copying or
 * null checks.
 */
package app.account;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class PreparedTrack {
    public final byte[] header;
    public final List samples;

    public PreparedTrack(byte[] header, List samples) {
        this.header = header;
        this.samples = samples;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PreparedTrack)) {
            return false;
        }
        PreparedTrack preparedTrack = (PreparedTrack) obj;
        return Intrinsics.areEqual(this.header, preparedTrack.header) && Intrinsics.areEqual(this.samples, preparedTrack.samples);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The header is hashed by its bytes, so any later change to the array changes the hash.
        return this.samples.hashCode() + (Arrays.hashCode(this.header) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        // Prints the byte values of the header and labels the text "Prepared(".
        return "Prepared(header=" + Arrays.toString(this.header) + ", samples=" + this.samples + ")";
    }
}
