package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.actions.DispatchClickListener;
import app.catalog.CatalogUtil;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The app's focusable button: a bold label on a rounded bezel. Its look follows four states, each
 * told apart by fill and text colour: focused (the theme's text colour as fill, with the
 * background colour as text, raised), selected (tinted fill with an accent outline and accent
 * text; a focused selected button keeps the outline), normal (card fill, or accent fill for
 * PRIMARY) and disabled (dimmed text).
 */
public class ActionButton extends TextView {
    public final ButtonSize size;
    public final ButtonStyle style;
    // Run on click through DispatchClickListener kind 4; null leaves clicks to the subclass.
    public final Function0 callback;
    // Called with the new focus state (Boolean) after every focus change.
    public Function1 onFocus;
    public boolean selectedState;

    public ActionButton(Context context, String label, ButtonSize size, ButtonStyle style, Function0 onClick) {
        this(context, label, size, style, onClick, null, 0);
    }

    /**
     * The form Java callers use for Kotlin default arguments: mask 16 leaves onFocus unset and 32
     * onClick; a null argument means the same.
     */
    public ActionButton(Context context, String label, ButtonSize size, ButtonStyle style, Function0 onClick, Function1 onFocus, int mask) {
        super(context);
        this.size = size;
        this.style = style;
        this.callback = (mask & 32) != 0 ? null : onClick;
        this.onFocus = (mask & 16) != 0 ? null : onFocus;
        int inset = CatalogUtil.dp(context, 6);
        setText(label);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size.textSize);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        setIncludeFontPadding(false);
        setMinHeight(CatalogUtil.dp(context, size.heightDp));
        setPadding(CatalogUtil.dp(context, size.paddingDp) + inset, inset, CatalogUtil.dp(context, size.paddingDp) + inset, inset);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        // Sheets and forms link focus by id, so every button has one.
        setId(View.generateViewId());
        if (this.callback != null) {
            setOnClickListener(new DispatchClickListener(4, this));
        }
        updateStyle(false);
    }

    public final void setLabel(String label) {
        setText(label);
    }

    public final void setOnFocus(Function1 onFocus) {
        this.onFocus = onFocus;
    }

    public final void setSelectedState(boolean selected) {
        this.selectedState = selected;
        updateStyle(isFocused());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateStyle(isFocused());
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateStyle(focused);
        ButtonStyles.animateScale(this, focused);
        Function1 listener = this.onFocus;
        if (listener != null) {
            listener.invoke(Boolean.valueOf(focused));
        }
    }

    /** Applies the fill, outline and text colour of the current state. */
    public final void updateStyle(boolean focused) {
        ThemeColors theme = ButtonStyles.theme;
        int fill;
        int text;
        int stroke = 0;
        BezelStyle bezel = BezelStyle.RING;
        float gradientScale = 1.0f;
        if (!isEnabled()) {
            fill = theme.cardColor;
            text = theme.disabledText;
        } else if (focused) {
            fill = theme.textColor;
            text = theme.background;
            stroke = this.selectedState ? theme.accentColor : 0;
            bezel = BezelStyle.RAISED;
            gradientScale = 1.35f;
        } else if (this.selectedState) {
            fill = theme.focusFill;
            text = theme.accentText;
            stroke = theme.accentColor;
        } else if (this.style == ButtonStyle.PRIMARY) {
            fill = theme.accentColor;
            text = Color.WHITE;
        } else {
            fill = theme.cardColor;
            text = theme.textColor;
        }
        setBackground(ButtonStyles.createBackgroundWithDefaults(gradientScale, fill, 14, 6, stroke, 0, 128, bezel, getContext()));
        setTextColor(text);
    }
}
