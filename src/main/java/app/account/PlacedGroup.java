package app.account;

import kotlin.jvm.internal.Intrinsics;

/**
 * A danmaku group scheduled as a highlight from startMillis (inclusive) to endMillis (exclusive).
 */
public final class PlacedGroup {
    public final DanmakuGroup group;
    public final long startMillis;
    public final long endMillis;

    public PlacedGroup(DanmakuGroup group, long startMillis, long endMillis) {
        Intrinsics.checkNotNullParameter(group, "group");
        this.group = group;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlacedGroup)) {
            return false;
        }
        PlacedGroup that = (PlacedGroup) other;
        return group.equals(that.group) && startMillis == that.startMillis && endMillis == that.endMillis;
    }

    @Override
    public final int hashCode() {
        return (group.hashCode() * 31 + Long.hashCode(startMillis)) * 31 + Long.hashCode(endMillis);
    }

    @Override
    public final String toString() {
        return "PlacedGroup(group=" + group + ", startMillis=" + startMillis + ", endMillis=" + endMillis + ")";
    }
}
