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
 * Opens an action sheet for one series that lists every ActionType label, with the currently
 * resolved action preselected.
 */
public final class ActionMenuClickListener implements View.OnClickListener {
    public final ActionButton options;
    public final Ref.ObjectRef firstAction;
    public final MainActivity activity;
    public final Ref.ObjectRef secondAction;
    public final KeyBinding key;

    public ActionMenuClickListener(MainActivity activity, KeyBinding key, ActionButton options, Ref.ObjectRef firstAction, Ref.ObjectRef secondAction) {
        this.activity = activity;
        this.key = key;
        this.options = options;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        final MainActivity mainActivity = this.activity;
        // Mode 0 shows the titles without resetting the key map.
        ShowTitleAction re = new ShowTitleAction(this.firstAction, this.secondAction, mainActivity);
        final KeyBinding series = this.key;
        final ActionButton anchor = this.options;
        Intrinsics.checkNotNullParameter(mainActivity, "<this>");
        Intrinsics.checkNotNullParameter(series, "key");
        final ActionSheet actionSheet = new ActionSheet(mainActivity, series.label.concat("的动作"));
        EnumEntries actionList = KeyAction.actions;
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(actionList, 10));
        // Labels are collected in the list's order, so each position in the sheet matches an index
        // in actionList for ItemMenuAction.
        Iterator iterator = actionList.iterator();
        while (true) {
            Iterator cursor = iterator;
            if (!cursor.hasNext()) {
                break;
            }

            arrayList.add(((KeyAction) cursor.next()).label);
        }

        // indexOf yields -1 when the resolved action is not in actionList.
        KeyAction current = mainActivity.getLibrary().keyBindings().actionFor(series);
        actionSheet.addItems(arrayList, actionList.indexOf(current), new ItemMenuAction(mainActivity, series, actionList, re));
        ActionSheet.addSecondaryButton$default(actionSheet, "取消", null, 14);
        actionSheet.show(anchor, new LogCallable(2));
    }
}
