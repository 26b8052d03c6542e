/*
 * Shows a choice sheet for one key when its button is clicked. The sheet is titled with the key's
 * label and lists the label of each KeyAction entry in enum order. It preselects the index of the
 * action the library's key bindings resolve for that key. A pick goes to ItemMenuAction, which
 * gets a mode-0 ShowTitleAction so the titles and summary held in the shared refs can be redrawn.
 * A cancel-style secondary button is added, and the sheet opens anchored to the key's button.
 */
package app.actions;

import app.account.KeyAction;
import app.account.KeyBinding;
import app.dialog.ActionButton;
import app.dialog.ActionSheet;
import com.welrevel.star.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Opens an action sheet for one remote key that lists every KeyAction label, with the currently
 * resolved action preselected.
 */
public final class ActionMenuClickListener implements View.OnClickListener {
    public final ActionButton keyButton;
    public final Ref.ObjectRef keyButtons;
    public final MainActivity activity;
    public final Ref.ObjectRef summary;
    public final KeyBinding key;

    public ActionMenuClickListener(MainActivity activity, KeyBinding key, ActionButton keyButton, Ref.ObjectRef keyButtons, Ref.ObjectRef summary) {
        this.activity = activity;
        this.key = key;
        this.keyButton = keyButton;
        this.keyButtons = keyButtons;
        this.summary = summary;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        final MainActivity activity = this.activity;
        ShowTitleAction showTitles = new ShowTitleAction(this.keyButtons, this.summary, activity);
        final KeyBinding key = this.key;
        final ActionButton anchor = this.keyButton;
        Intrinsics.checkNotNullParameter(activity, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        final ActionSheet actionSheet = new ActionSheet(activity, key.label.concat("的动作"));
        EnumEntries actionList = KeyAction.actions;
        // Labels are filled in the order of the entries, so index i of labels is the label of
        // entry i, and the preselected index below relies on that.
        ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(actionList, 10));
        Iterator iterator = actionList.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }

            labels.add(((KeyAction) iterator.next()).label);
        }

        KeyAction current = activity.getLibrary().keyBindings().actionFor(key);
        // indexOf gives -1 when the resolved action is not one of the entries.
        actionSheet.addItems(labels, actionList.indexOf(current), new ItemMenuAction(activity, key, actionList, showTitles));
        ActionSheet.addSecondaryButton$default(actionSheet, "取消", null, 14);
        actionSheet.show(anchor, new LogCallable(2));
    }
}
