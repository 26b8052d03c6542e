/*
 * Immutable set of a mode, a byte-array key and two block counts, compared by content. Both equals
 * and hashCode read the key through Arrays, so two instances whose keys hold equal bytes match.
 */
package extractor;

import java.util.Arrays;

public final class CryptoData {
    public final int clearBlocks;
    public final byte[] encryptionKey;
    public final int encryptedBlocks;
    public final int cryptoMode;

    /**
     * The parameter order (mode, encrypted blocks, clear blocks, key) differs from the field
     * order, so callers must follow this signature when passing arguments.
     */
    public CryptoData(int cryptoMode, int encryptedBlocks, int clearBlocks, byte[] encryptionKey) {
        this.cryptoMode = cryptoMode;
        this.encryptionKey = encryptionKey;
        this.encryptedBlocks = encryptedBlocks;
        this.clearBlocks = clearBlocks;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        CryptoData cryptoData = null;
        if (obj != null && getClass() == obj.getClass()) {
            cryptoData = (CryptoData) obj;
        }
        return cryptoData != null && this.cryptoMode == cryptoData.cryptoMode && this.encryptedBlocks == cryptoData.encryptedBlocks && this.clearBlocks == cryptoData.clearBlocks && Arrays.equals(this.encryptionKey, cryptoData.encryptionKey);
    }

    public final int hashCode() {
        return (((((this.cryptoMode * 31) + Arrays.hashCode(this.encryptionKey)) * 31) + this.encryptedBlocks) * 31) + this.clearBlocks;
    }
}
