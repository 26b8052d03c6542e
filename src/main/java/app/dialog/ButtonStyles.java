package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The current theme and the colours and backgrounds built from it. The three on-video colours
 * (surfaceColor, overlayColor, shadowColor) are light whatever the theme, because the player menu,
 * the episode overlay and the cover labels always sit on a dark scrim.
 */
public final class ButtonStyles {
    /** The current theme; MainActivity sets it from the prefs, the theme buttons change it. */
    public static ThemeColors theme = ThemeColors.DEFAULT;

    /** False on low-RAM devices: animations then run with duration 0. */
    public static boolean animationsEnabled = true;

    /** Text and fills on a dark scrim. */
    public static final int surfaceColor = 0xFFF5F7FA;

    /** Unfilled tracks on a dark scrim. */
    public static final int overlayColor = 0x4DFFFFFF;

    /** Secondary text on a dark scrim. */
    public static final int shadowColor = 0xB3FFFFFF;

    private ButtonStyles() {
    }

    public static int primaryTextColor() {
        return theme.textColor;
    }

    public static int secondaryTextColor() {
        return theme.subText;
    }

    public static int disabledTextColor() {
        return theme.disabledText;
    }

    /** Fill of unfocused cards and buttons. */
    public static int ghostColor() {
        return theme.cardColor;
    }

    /** Stroke of unfocused fields. */
    public static int outlineColor() {
        return theme.outline;
    }

    /** Focused views grow by 6%, others return to their size. */
    public static void animateScale(View view, boolean focused) {
        float scale = focused ? 1.06f : 1.0f;
        view.animate().cancel();
        view.animate().scaleX(scale).scaleY(scale).setDuration(animationsEnabled ? 150L : 0L).start();
    }

    /**
     * A BezelDrawable with radius and inset in dp. mask marks the arguments left at their
     * defaults, as in a Kotlin default call: 32 strokeColor (none), 64 stroke width (1.5dp when a
     * stroke is drawn), 128 tint (none), 256 gradientScale (1).
     */
    public static Drawable createBackgroundWithDefaults(float gradientScale, int fill, int radiusDp, int insetDp, int strokeColor, int tint, int mask, BezelStyle style, Context context) {
        if ((mask & 32) != 0) {
            strokeColor = 0;
        }
        if ((mask & 128) != 0) {
            tint = 0;
        }
        if ((mask & 256) != 0) {
            gradientScale = 1.0f;
        }
        float density = context.getResources().getDisplayMetrics().density;
        float strokeWidth = Color.alpha(strokeColor) > 0 ? 1.5f * density : 0.0f;
        return new BezelDrawable(fill, radiusDp * density, insetDp * density, style, strokeColor, strokeWidth, tint, gradientScale);
    }
}
