package extractor;

/**
 * Maps a playback time in microseconds to byte positions for seeking.
 */
public interface SeekMap {
    long getDurationUs();

    SeekPoints getSeekPoints(long timeUs);

    boolean isSeekable();
}
