/*
 * Abstract frame-rate entry with a time span and fps range; subclasses implement release().
 */
package playback.video;

import android.util.Range;

public abstract class FrameRateCandidate {
    public double rate;
    public long startTimeUs;
    public long endTimeUs;
    public Range fpsRange;

    public abstract void release();
}
