package app.choice;

import d1.Intrinsics;

/**
 * selected is mutable and is rewritten by ChoiceGroupView.selectChoice.
 */
public final class ChoiceItem {

    public final String label;

    public boolean selected;

    public final c1.a_2 icon;

    public ChoiceItem(String label, boolean selected, c1.a_2 icon) {
        Intrinsics.checkNotNullParameter(label, "label");
        this.label = label;
        this.selected = selected;
        this.icon = icon;
    }
}
