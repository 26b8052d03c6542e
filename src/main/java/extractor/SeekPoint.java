/*
 * Immutable pair of a media time in microseconds and a byte position, with ORIGIN as the shared
 * zero point. The constructor takes the time first, then the position.
 */
package extractor;

public final class SeekPoint {
    public static final SeekPoint ORIGIN;
    public final long position;
    public final long timeUs;

    static {
        ORIGIN = new SeekPoint(0L, 0L);
    }

    public SeekPoint(long timeUs, long position) {
        this.timeUs = timeUs;
        this.position = position;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        SeekPoint seekPoint = null;
        if (obj != null && SeekPoint.class == obj.getClass()) {
            seekPoint = (SeekPoint) obj;
        }
        return seekPoint != null && this.timeUs == seekPoint.timeUs && this.position == seekPoint.position;
    }

    public final int hashCode() {
        // Both longs are cast to int, so values that differ only above the low 32 bits hash alike,
        // while equals still tells them apart.
        return (((int) this.timeUs) * 31) + ((int) this.position);
    }

    public final String toString() {
        return "[timeUs=" + this.timeUs + ", position=" + this.position + "]";
    }
}
