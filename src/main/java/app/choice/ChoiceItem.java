/*
 * Holds one option's text, its selected flag and a function kept in action; the constructor
 * rejects a null label.
 */
package app.choice;

import kotlin.jvm.internal.Intrinsics;

public final class ChoiceItem {

    public final String label;

    /**
     * Changed after construction by ChoiceGroupView.selectChoice.
     */
    public boolean selected;

    public final kotlin.jvm.functions.Function0 action;

    public ChoiceItem(String label, boolean selected, kotlin.jvm.functions.Function0 icon) {
        Intrinsics.checkNotNullParameter(label, "label");
        this.label = label;
        this.selected = selected;
        this.action = icon;
    }
}
