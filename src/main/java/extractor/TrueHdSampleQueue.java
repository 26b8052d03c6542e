/*
 * Merges TrueHD samples into larger entries before they reach a media3 track output.
 * sniffSyncHeader must first find a sync header in the peeked input, and until then queueSample
 * records nothing. After that, queueSample gathers up to 16 samples into one entry, which
 * flushSamples writes. The caller must call flushSamples at the end to emit a partial batch.
 */
package extractor;

import androidx.media3.common.util.Assertions;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.TrackOutput.CryptoData;
import java.io.IOException;

public final class TrueHdSampleQueue {
    public int pendingCount;
    public boolean foundSyncHeader;
    public long pendingTimeUs;
    public int pendingFlags;
    public int pendingSize;
    public final byte[] headerBuffer = new byte[10];
    public int pendingOffset;

    public final void flushSamples(TrackOutput trackOutput, CryptoData cryptoData) {
        // Emits one metadata entry for the whole batch. foundSyncHeader stays set, so later
        // samples keep batching.
        int count = this.pendingCount;
        if (count > 0) {
            trackOutput.sampleMetadata(this.pendingTimeUs, this.pendingFlags, this.pendingSize, this.pendingOffset, cryptoData);
            this.pendingCount = 0;
        }
    }

    public final void queueSample(TrackOutput trackOutput, long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
        // Throws IllegalStateException with this message when the last batched offset is greater
        // than the new sample's size plus offset.
        Assertions.checkState(this.pendingOffset <= size + offset, "TrueHD chunk samples must be contiguous in the sample queue.");
        if (this.foundSyncHeader) {
            int count = this.pendingCount;
            int newCount = count + 1;
            this.pendingCount = newCount;
            // The first sample of a batch fixes the entry's time and flags. Later samples only add
            // their size, and each new offset replaces the previous one.
            if (count == 0) {
                this.pendingTimeUs = timeUs;
                this.pendingFlags = flags;
                this.pendingSize = 0;
            }
            this.pendingSize += size;
            this.pendingOffset = offset;
            // Example: the 16th queued sample flushes the batch, and the 17th starts a new batch
            // with its own time.
            if (newCount >= 16) {
                flushSamples(trackOutput, cryptoData);
            }
        }
    }

    public final void sniffSyncHeader(ExtractorInput extractorInput) throws IOException {
        int sampleCount;
        if (this.foundSyncHeader) {
            return;
        }
        extractorInput.peekFully(this.headerBuffer, 0, 10);
        // Peeking does not consume input, and the reset lets the caller read these 10 bytes again.
        // Input shorter than 10 bytes makes peekFully throw.
        extractorInput.resetPeekPosition();
        byte[] header = this.headerBuffer;
        // Sync word F8 72 6F followed by BA or BB.
        if (header[4] != -8 || header[5] != 114 || header[6] != 111) {
            sampleCount = 0;
        } else {
            int marker = header[7] & 255;
            if (marker != 186 && marker != 187) {
                sampleCount = 0;
            } else {
                int alternate = marker == 187 ? 1 : 0;
                // The low three bits of the high nibble shift 40, so byte 0x20 gives 40 << 2 =
                // 160. For any shift from 0 to 7 the result is nonzero, so a matching sync word
                // alone sets foundSyncHeader.
                sampleCount = 40 << ((header[alternate != 0 ? 9 : 8] >> 4) & 7);
            }
        }
        if (sampleCount != 0) {
            this.foundSyncHeader = true;
        }
    }
}
