package app.actions;

import android.view.View;

import app.catalog.CatalogUtil;
import app.dialog.BezelStyle;
import app.dialog.ButtonStyles;
import app.dialog.ThemeColors;

import com.welrevel.star.MainActivity;

/** Repaints a button's background when its focus changes; `mode` picks the style. */
public final class FocusBackgroundListener implements android.view.View.OnFocusChangeListener {
    public final int mode;
    public final MainActivity activity;

    public FocusBackgroundListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override public final void onFocusChange(android.view.View v, boolean hasFocus) {
        switch (mode) {
            case 0: // outline follows the view's own focus state
                // This uses v.hasFocus(), which is also true while a child holds focus, instead of
                // the hasFocus argument.
                boolean active = v.hasFocus();
                ThemeColors theme = ButtonStyles.theme;
                int fill = theme.primaryColor();
                // Focused: accent colour at 45% alpha with gradient scale 1.6. Unfocused: the
                // outline colour with gradient scale 1.1.
                int strokeColor = active ? MainScreens.withAlpha(0.45f, theme.accentColor) : ButtonStyles.outlineColor();
                float gradientScale = active ? 1.6f : 1.1f;
                v.setBackground(ButtonStyles.createBackgroundWithDefaults(gradientScale, fill, 26, 6, strokeColor, 0, 128, BezelStyle.RING, activity));
                break;
            // Every other mode follows the callback's own focus flag and draws the inset button
            // shape.
            default:
                ThemeColors insetTheme = ButtonStyles.theme;
                v.setBackground(ButtonStyles.createBackgroundWithDefaults(
                        hasFocus ? 1.6f : 1.1f,
                        insetTheme.primaryColor(), 26, 6,
                        hasFocus ? MainScreens.withAlpha(0.45f, insetTheme.accentColor) : ButtonStyles.outlineColor(), 0, 128,
                        BezelStyle.INSET, activity));
                break;
        }
    }
}
