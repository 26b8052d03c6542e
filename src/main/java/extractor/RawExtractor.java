/*
 * Media3 extractor that treats the whole input as one image sample. init registers a single image
 * track and a seek map, and sniff accepts input whose first two bytes equal headerMagic. read
 * streams bytes into the track until the input ends, then commits them as one key-frame sample at
 * time zero. The state field drives read: init must set it to 1 first, and once it reaches 2, read
 * only reports end of input.
 */
package extractor;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.TrackOutput;
import java.io.IOException;

public final class RawExtractor implements Extractor {
    public ExtractorOutput output;
    public int sampleSize;
    // 1 while reading samples, 2 once the input has ended.
    public int state;
    public TrackOutput trackOutput;
    public final int headerMagic;
    public final int headerSize;
    public final String mimeType;

    public RawExtractor(int headerMagic, int headerSize, String mimeType) {
        this.headerMagic = headerMagic;
        this.headerSize = headerSize;
        this.mimeType = mimeType;
    }

    @Override
    public final void release() {
    }

    @Override
    public final void init(ExtractorOutput extractorOutput) {
        this.output = extractorOutput;
        TrackOutput track = extractorOutput.track(1024, C.TRACK_TYPE_IMAGE);
        this.trackOutput = track;
        Format.Builder formatBuilder = new Format.Builder();
        String mime = this.mimeType;
        formatBuilder.setContainerMimeType(MimeTypes.normalizeMimeType(mime));
        formatBuilder.setSampleMimeType(MimeTypes.normalizeMimeType(mime));
        track.format(formatBuilder.build());
        this.output.endTracks();
        this.output.seekMap(new SingleSampleSeekMap());
        this.state = 1;
    }

    @Override
    public final void seek(long position, long timeUs) {
        // A seek to byte 0, or any seek while still reading, discards the count so far. After the
        // sample is committed, a seek to a nonzero position leaves state at 2.
        if (position == 0 || this.state == 1) {
            this.state = 1;
            this.sampleSize = 0;
        }
    }

    @Override
    public final int read(ExtractorInput extractorInput, PositionHolder positionHolder) throws IOException {
        int currentState = this.state;
        if (currentState == 1) {
            TrackOutput trackOutput = this.trackOutput;
            // Throws NullPointerException if init has not yet set the track.
            trackOutput.getClass();
            int bytesRead = trackOutput.sampleData(extractorInput, 1024, true);
            if (bytesRead == C.RESULT_END_OF_INPUT) {
                this.state = 2;
                // Example: a 2500-byte input arrives over several calls of up to 1024 bytes each,
                // the counts add up to 2500, and end of input commits one 2500-byte key-frame
                // sample at offset 0.
                this.trackOutput.sampleMetadata(0L, C.BUFFER_FLAG_KEY_FRAME, this.sampleSize, 0, null);
                this.sampleSize = 0;
            } else {
                this.sampleSize += bytesRead;
            }
            return Extractor.RESULT_CONTINUE;
        }
        if (currentState != 2) {
            throw new IllegalStateException();
        }
        return Extractor.RESULT_END_OF_INPUT;
    }

    @Override
    public final boolean sniff(ExtractorInput extractorInput) throws IOException {
        int size = this.headerSize;
        int magic = this.headerMagic;
        // Both constructor values must be set, not -1, or this throws IllegalStateException.
        Assertions.checkState((magic == -1 || size == -1) ? false : true);
        ParsableByteArray buffer = new ParsableByteArray(size);
        extractorInput.peekFully(buffer.getData(), 0, size, false);
        // Only the first two peeked bytes are compared, read as a big-endian unsigned value, so
        // headerSize must be at least 2. peekFully throws when fewer than headerSize bytes remain.
        return buffer.readUnsignedShort() == magic;
    }
}
