package app.choice;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * One scrolling danmaku placed on a lane: when it enters (seconds of playback), how long it takes
 * to cross the view, its drawn width in pixels, its lane and the segments to draw.
 */
public final class DrawEntry {
    public final float startSeconds;
    public final float durationSeconds;
    public final float width;
    public final int lane;
    public final List segments;

    public DrawEntry(float startSeconds, float durationSeconds, float width, int lane, List segments) {
        Intrinsics.checkNotNullParameter(segments, "segments");
        this.startSeconds = startSeconds;
        this.durationSeconds = durationSeconds;
        this.width = width;
        this.lane = lane;
        this.segments = segments;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DrawEntry)) {
            return false;
        }
        DrawEntry that = (DrawEntry) other;
        return Float.compare(startSeconds, that.startSeconds) == 0 && Float.compare(durationSeconds, that.durationSeconds) == 0
                && Float.compare(width, that.width) == 0 && lane == that.lane && segments.equals(that.segments);
    }

    @Override
    public final int hashCode() {
        return (((Float.hashCode(startSeconds) * 31 + Float.hashCode(durationSeconds)) * 31 + Float.hashCode(width)) * 31
                + lane) * 31 + segments.hashCode();
    }

    @Override
    public final String toString() {
        return "DrawEntry(startSeconds=" + startSeconds + ", durationSeconds=" + durationSeconds + ", width=" + width
                + ", lane=" + lane + ", segments=" + segments + ")";
    }
}
