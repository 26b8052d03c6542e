/*
 * Holds one danmaku comment as an immutable value whose equality and hash depend on both text and
 * time, so the same text at two times stays two items.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

/**
 * One danmaku comment: its text and the playback time it belongs to, in milliseconds.
 */
public final class DanmakuItem {
    public final String text;
    public final long time;

    public DanmakuItem(String text, long time) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        this.time = time;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DanmakuItem)) {
            return false;
        }
        DanmakuItem that = (DanmakuItem) other;
        return text.equals(that.text) && time == that.time;
    }

    @Override
    public final int hashCode() {
        // Mixes the text hash with the time hash by the usual 31 multiplier, covering exactly the
        // fields that equals compares.
        return text.hashCode() * 31 + Long.hashCode(time);
    }

    @Override
    public final String toString() {
        return "Danmaku(text=" + text + ", time=" + time + ")";
    }
}
