package app.dialog;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The app's colour themes. The current one is ButtonStyles.theme; its key is what the prefs
 * "native-theme-v1" store under "theme". BezelDrawable puts the ordinal into its cache keys.
 *
 * Every text colour here stays readable on background, surfaceColor and cardColor, and accentText
 * also on the focused card fill (primaryColor()).
 */
public enum ThemeColors {
    NIGHT("night", true,
            0xFF0E1116, 0xFF1B2029, 0xFF2A303B, 0xFF5A2A30,
            0xFFF2F4F8, 0xFFB4BCC8, 0xFF707885, 0xFF39404C,
            0xFFE5484D, 0xFFFFE2DA, 0xFF000000, 0xFFFFFFFF,
            0xFF3A414D, 0xFF262B34, 0xFFFF5C5C, 0xFFFFC857),
    DAY("day", false,
            0xFFF2F3F6, 0xFFFFFFFF, 0xFFE3E6EB, 0xFFFFE1DE,
            0xFF161A21, 0xFF535B68, 0xFF9AA1AC, 0xFFD0D5DD,
            0xFFD93036, 0xFF7A1418, 0xFF8E97A6, 0xFFFFFFFF,
            0xFFD9DDE4, 0xFFC4CAD3, 0xFFD93036, 0xFFFFC857);

    public static final EnumEntries<ThemeColors> entries = EnumEntriesKt.enumEntries(values());

    /** The theme used when the prefs hold no key or an unknown one. */
    public static final ThemeColors DEFAULT = NIGHT;

    public final String key;
    public final boolean isDark;
    public final int background;
    // Dialog panels.
    public final int surfaceColor;
    // Unfocused cards and buttons.
    public final int cardColor;
    // Focused cards; selected buttons.
    public final int focusFill;
    public final int textColor;
    public final int subText;
    public final int disabledText;
    public final int outline;
    public final int accentColor;
    public final int accentText;
    // Shadow of raised bezels.
    public final int glowColor;
    // Highlight of inset bezels.
    public final int gradientStart;
    public final int trackStart;
    public final int trackEnd;
    public final int progressFill;
    // Badge text of favourite cards (drawn on the dark cover gradient).
    public final int badgeAccent;

    ThemeColors(String key, boolean isDark, int background, int surfaceColor, int cardColor, int focusFill,
                int textColor, int subText, int disabledText, int outline,
                int accentColor, int accentText, int glowColor, int gradientStart,
                int trackStart, int trackEnd, int progressFill, int badgeAccent) {
        this.key = key;
        this.isDark = isDark;
        this.background = background;
        this.surfaceColor = surfaceColor;
        this.cardColor = cardColor;
        this.focusFill = focusFill;
        this.textColor = textColor;
        this.subText = subText;
        this.disabledText = disabledText;
        this.outline = outline;
        this.accentColor = accentColor;
        this.accentText = accentText;
        this.glowColor = glowColor;
        this.gradientStart = gradientStart;
        this.trackStart = trackStart;
        this.trackEnd = trackEnd;
        this.progressFill = progressFill;
        this.badgeAccent = badgeAccent;
    }

    /** Fill of a focused card or field. */
    public final int primaryColor() {
        return this.focusFill;
    }
}
