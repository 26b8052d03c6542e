package app.account;

import kotlin.jvm.internal.Intrinsics;

/**
 * Byte helpers for the key handling in LoadJob.
 */
public final class CryptoBytes {
    private CryptoBytes() {
    }

    /**
     * The four bytes of value, least significant first.
     */
    public static byte[] intToLeBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    /**
     * a XOR b, byte by byte, as long as a; b must be at least as long.
     */
    public static byte[] xorBytes(byte[] a, byte[] b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        byte[] result = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = (byte) (a[i] ^ b[i]);
        }
        return result;
    }
}
