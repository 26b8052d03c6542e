package app.account;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Repeats of one danmaku text that came close together: the text and the times of its repeats in
 * milliseconds, ascending (DanmakuView builds it so). A group of two or more repeats can be shown
 * as a highlight with its count.
 */
public final class DanmakuGroup {
    public final String text;
    public final List times;

    public DanmakuGroup(String text, List times) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(times, "times");
        this.text = text;
        this.times = times;
    }

    /**
     * Tells groups apart: the same text can form several groups at different times.
     */
    public final String key() {
        return text + "@" + startMillis();
    }

    /**
     * Time of the first repeat.
     */
    public final long startMillis() {
        return ((Number) times.get(0)).longValue();
    }

    /**
     * Time from which the group has at least two repeats, so it can be highlighted; Long.MAX_VALUE
     * for a single comment.
     */
    public final long readyMillis() {
        return times.size() >= 2 ? ((Number) times.get(1)).longValue() : Long.MAX_VALUE;
    }

    /**
     * Number of repeats at or before timeMillis.
     */
    public final int countAt(long timeMillis) {
        int count = 0;
        for (Object time : times) {
            if (((Number) time).longValue() > timeMillis) {
                break;
            }
            count++;
        }
        return count;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DanmakuGroup)) {
            return false;
        }
        DanmakuGroup that = (DanmakuGroup) other;
        return text.equals(that.text) && times.equals(that.times);
    }

    @Override
    public final int hashCode() {
        return text.hashCode() * 31 + times.hashCode();
    }

    @Override
    public final String toString() {
        return "DanmakuGroup(text=" + text + ", times=" + times + ")";
    }
}
