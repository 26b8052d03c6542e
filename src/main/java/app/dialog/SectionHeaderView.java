/*
 * Builds a one-row section header. A large title label, tinted with the theme's accent text at
 * 0.84 alpha, comes first, and a weighted spacer fills the rest of the row.
 */
package app.dialog;

import app.actions.MainScreens;

import app.choice.DimensionConverter;

import app.catalog.CatalogUtil;
import kotlin.text.StringsKt;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SectionHeaderView extends LinearLayout {
    public SectionHeaderView(Context context, String text) {
        super(context);
        DimensionConverter dims = new DimensionConverter(context, 5);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Clipping is off, so children may draw outside this row's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        // Vertical padding of 18 above and 10 below goes through dims; no horizontal padding is
        // added.
        setPadding(0, ((Number) dims.invoke(18)).intValue(), 0, ((Number) dims.invoke(10)).intValue());
        ThemeColors theme = ButtonStyles.theme;
        TextView label = CatalogUtil.textView(context, text, 24.0f, MainScreens.withAlpha(0.84f, theme.accentText), true);
        addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (!StringsKt.isBlank("")) {
            TextView meta = CatalogUtil.textView(context, "", 14.0f, ButtonStyles.disabledTextColor(), false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = ((Number) dims.invoke(12)).intValue();
            addView(meta, params);
        }
        View spacer = new View(context);
        // Zero width with weight 1 gives the spacer all leftover width, which keeps the labels
        // packed at the start. A height of 1 keeps it from raising the row height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 1);
        params.weight = 1.0f;
        addView(spacer, params);
    }
}
