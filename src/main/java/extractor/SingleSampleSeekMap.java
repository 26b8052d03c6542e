/*
 * Seek map for an input with no usable timing. The duration is unknown, yet seeking is allowed and
 * every requested time maps to byte 0, so a seek always restarts from the start.
 */
package extractor;

import androidx.media3.common.C;
import androidx.media3.extractor.SeekMap.SeekPoints;
import androidx.media3.extractor.SeekPoint;

public final class SingleSampleSeekMap implements SeekMap {
    @Override // extractor.SeekMap
    public final long getDurationUs() {
        return C.TIME_UNSET;
    }

    @Override // extractor.SeekMap
    public final SeekPoints getSeekPoints(long timeUs) {
        SeekPoint seekPoint = new SeekPoint(timeUs, 0L);
        return new SeekPoints(seekPoint, seekPoint);
    }

    @Override // extractor.SeekMap
    public final boolean isSeekable() {
        return true;
    }
}
