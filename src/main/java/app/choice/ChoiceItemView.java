/*
 * Shows one ChoiceItem as a compact, secondary-style ActionButton in its group's activity. The
 * selected state and content description are taken from the item when the view is built. Clicks go
 * to a DispatchClickListener and focus changes go to a FunctionDispatch, both bound to this view.
 */
package app.choice;

import app.actions.DispatchClickListener;

import app.account.FunctionDispatch;

import app.dialog.ActionButton;
import app.dialog.ButtonSize;
import app.dialog.ButtonStyle;

import kotlin.jvm.internal.Intrinsics;

public final class ChoiceItemView extends ActionButton {

    public final ChoiceItem choice;

    public ChoiceItemView(ChoiceGroupView choiceGroupView, ChoiceItem choiceItem) {
        super(choiceGroupView.activity, choiceItem.label, ButtonSize.COMPACT, ButtonStyle.SECONDARY, null, null, 112);
        Intrinsics.checkNotNullParameter(choiceItem, "choice");
        this.choice = choiceItem;
        setSelectedState(choiceItem.selected);
        updateContentDescription();
        setOnClickListener(new DispatchClickListener(1, this));
        setOnFocus(new FunctionDispatch(5, this));
    }

    /**
     * Builds the spoken description from the label and adds a fixed suffix only while
     * choice.selected is true. A caller that changes that flag must call this again.
     */
    public final void updateContentDescription() {
        ChoiceItem choiceItem = this.choice;
        String description = choiceItem.label;
        if (choiceItem.selected) {
            description = description + "，已选中";
        }
        setContentDescription(description);
    }
}
