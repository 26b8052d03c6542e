package app.account;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Danmaku scroll speed. factor scales the base speed of one sixth of the view width per second.
 */
public enum DanmakuSpeed {
    SLOW("慢", 0.75f),
    NORMAL("标准", 1.0f),
    FAST("快", 1.3f);

    public static final EnumEntries<DanmakuSpeed> entries = EnumEntriesKt.enumEntries(values());

    public final String label;
    public final float factor;

    DanmakuSpeed(String label, float factor) {
        this.label = label;
        this.factor = factor;
    }
}
