/*
 * Handles a click on the danmaku display setting by showing a choice dialog that lists every
 * DanmakuMode label. The picked index goes to a SettingsChangeListener of kind 2. That listener
 * stores the mode, updates the live danmaku view and the button text, and runs a DeferredAction
 * only when the mode actually changed. The DeferredAction is built from the activity and the eight
 * shared Ref.ObjectRef holders. Because it receives the holders themselves, it reads whatever they
 * contain when it runs.
 */
package app.actions;

import android.view.View;

import app.account.DanmakuMode;
import app.dialog.ActionButton;
import app.dialog.TvTools;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;

public final class DanmakuModeClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Holds the ActionButton that anchors the dialog and receives the new label. It is read on
     * each click, so it must be filled before the first click.
     */
    public final Ref.ObjectRef danmakuSettingRef;
    public final Ref.ObjectRef settingRef1;
    public final Ref.ObjectRef settingRef2;
    public final Ref.ObjectRef settingRef3;
    public final Ref.ObjectRef settingRef4;
    public final Ref.ObjectRef settingRef5;
    public final Ref.ObjectRef settingRef6;
    public final Ref.ObjectRef settingRef7;

    public DanmakuModeClickListener(MainActivity activity, Ref.ObjectRef danmakuSettingRef, Ref.ObjectRef settingRef1, Ref.ObjectRef settingRef2, Ref.ObjectRef settingRef3, Ref.ObjectRef settingRef4, Ref.ObjectRef settingRef5, Ref.ObjectRef settingRef6, Ref.ObjectRef settingRef7) {
        this.activity = activity;
        this.danmakuSettingRef = danmakuSettingRef;
        this.settingRef1 = settingRef1;
        this.settingRef2 = settingRef2;
        this.settingRef3 = settingRef3;
        this.settingRef4 = settingRef4;
        this.settingRef5 = settingRef5;
        this.settingRef6 = settingRef6;
        this.settingRef7 = settingRef7;
    }

    @Override
    public final void onClick(View view) {
        Ref.ObjectRef settingRef = this.danmakuSettingRef;
        ActionButton actionButton = (ActionButton) settingRef.element;
        MainActivity host = this.activity;
        // A new DeferredAction is built on every click, with the danmaku setting holder passed as
        // the last argument.
        DeferredAction deferredAction = new DeferredAction(host, this.settingRef1, this.settingRef2, this.settingRef3, this.settingRef4, this.settingRef5, this.settingRef6, this.settingRef7, settingRef);
        TvTools dialogHost = host.getTvTools();
        String title = "弹幕显示方式";
        Iterable modes = DanmakuMode.entries;
        // collectionSizeOrDefault presizes the list to the entry count, or to 10 if the entries
        // are not a Collection.
        Collection labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(modes, 10));
        for (Object mode : modes) {
            // Labels keep the DanmakuMode.entries order, so the index the dialog returns maps
            // straight back to a mode through entries.get in the listener.
            labels.add(((DanmakuMode) mode).label);
        }
        // The same button is both the dialog anchor and the TextView that the listener relabels.
        dialogHost.showChoice(title, (List) labels, actionButton, new SettingsChangeListener(host, actionButton, deferredAction, 2), null, new LogCallable(2));
    }
}
