package app.account;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Screen mode of the video: fit inside the screen, stretch to fill it, or fill it by cropping.
 */
public enum FrameMode {
    FIT("适应"),
    FILL("拉伸"),
    ZOOM("裁切");

    public static final EnumEntries<FrameMode> VALUES = EnumEntriesKt.enumEntries(values());

    public final String label;

    FrameMode(String label) {
        this.label = label;
    }
}
