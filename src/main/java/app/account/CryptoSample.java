/*
 * Value type for one sample: its start and end positions, its IV bytes and an encrypted offset,
 * all set once in the constructor. Equality requires all four to match.
 */
package app.account;

import java.util.Arrays;

public final class CryptoSample {
    public final long encryptedOffset;
    public final long end;
    public final byte[] iv;
    public final long start;

    public CryptoSample(long start, long end, byte[] iv, long encryptedOffset) {
        this.start = start;
        this.end = end;
        // The array is stored as passed, not copied. Changing its bytes later changes the results
        // of equals and hashCode for this object.
        this.iv = iv;
        this.encryptedOffset = encryptedOffset;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CryptoSample)) {
            return false;
        }
        CryptoSample cryptoSample = (CryptoSample) obj;
        return this.start == cryptoSample.start && this.end == cryptoSample.end && Arrays.equals(this.iv, cryptoSample.iv) && this.encryptedOffset == cryptoSample.encryptedOffset;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int result = Long.hashCode(this.start) * 31;
        result = (Long.hashCode(this.end) + result) * 31;
        // The IV bytes are compared and hashed by content. toString also prints the byte values.
        result = (Arrays.hashCode(this.iv) + result) * 31;
        return Long.hashCode(this.encryptedOffset) + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        String ivText = Arrays.toString(this.iv);
        // The text starts with "Sample(", not the class name.
        return "Sample(start=" + this.start + ", end=" + this.end + ", iv=" + ivText + ", encryptedOffset=" + this.encryptedOffset + ")";
    }
}
