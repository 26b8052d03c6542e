/*
 * Media3 seek map contract, redeclared so this package's seek maps implement it.
 */
package extractor;

import androidx.media3.extractor.SeekMap.SeekPoints;

public interface SeekMap extends androidx.media3.extractor.SeekMap {
    long getDurationUs();

    SeekPoints getSeekPoints(long timeUs);

    boolean isSeekable();
}
