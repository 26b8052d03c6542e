/*
 * An ActionButton in secondary style used as a toggle chip. The constructor applies the checked
 * flag after super, and setActive changes it later through the same selected-state call.
 */
package app.dialog;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class SelectableChipView extends ActionButton {
    public SelectableChipView(Context context, String label, boolean checked, ButtonSize size, Function0 onClick) {
        super(context, label, size, ButtonStyle.SECONDARY, onClick, null, 80);
        setSelectedState(checked);
    }

    public final void setActive(boolean active) {
        setSelectedState(active);
    }
}
