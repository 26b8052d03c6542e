package extractor;

import java.util.Arrays;

public final class CryptoData {
    public final int clearBlocks;
    public final byte[] data;
    public final int encryptedBlocks;
    public final int flags;

    public CryptoData(int flags, int encryptedBlocks, int clearBlocks, byte[] data) {
        this.flags = flags;
        // The array is kept by reference, so changing it later changes the equals and hashCode
        // results.
        this.data = data;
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
        // Compares array contents rather than identity, consistent with the Arrays.hashCode used
        // below.
        return cryptoData != null && this.flags == cryptoData.flags && this.encryptedBlocks == cryptoData.encryptedBlocks && this.clearBlocks == cryptoData.clearBlocks && Arrays.equals(this.data, cryptoData.data);
    }

    public final int hashCode() {
        return (((((this.flags * 31) + Arrays.hashCode(this.data)) * 31) + this.encryptedBlocks) * 31) + this.clearBlocks;
    }
}
