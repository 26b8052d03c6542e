package app.account;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * How danmaku is shown. DanmakuView lays out by ordinal: SINGLE uses one lane at the top (the
 * highlight shares it, so scrolling comments avoid highlight times), TOP the top quarter of the
 * screen, FULL most of the screen; HIDDEN shows none. code is the stored form.
 */
public enum DanmakuMode {
    SINGLE("单行", "single"),
    TOP("顶部", "top"),
    FULL("全屏", "full"),
    HIDDEN("关闭", "off");

    public static final EnumEntries<DanmakuMode> entries = EnumEntriesKt.enumEntries(values());

    public final String label;
    public final String code;

    DanmakuMode(String label, String code) {
        this.label = label;
        this.code = code;
    }
}
