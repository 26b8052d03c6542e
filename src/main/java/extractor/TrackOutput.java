/*
 * Sink for one track: it receives the track's format, sample bytes from a reader or a parsable
 * array, and metadata for each sample with an optional CryptoData.
 */
package extractor;

import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;

public interface TrackOutput {
    void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData);

    int readSampleData(DataReader input, int length, boolean allowEndOfInput);

    void setFormat(Format format);

    void appendData(ParsableByteArray data, int length, int part);
}
