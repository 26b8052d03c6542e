/*
 * Redraws the key-button titles and the summary held in the refs through ActivityUtils.showTitles.
 * In mode 1 it first saves KeyMap.DEFAULT to the library. ActionMenuClickListener builds a mode-0
 * instance so the titles are redrawn after an item is picked.
 */
package app.actions;

import com.welrevel.star.MainActivity;

import app.account.KeyMap;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import app.ui.ActivityUtils;
import kotlin.Unit;

/**
 * The two constructors differ only in argument order, and that order selects the mode. (activity,
 * keyButtons, summary) gives mode 1, and (keyButtons, summary, activity) gives mode 0.
 */
public final class ShowTitleAction implements Function0 {
    /**
     * Set only by the constructor that was used: 0 only redraws, and any other value resets and
     * then redraws.
     */
    public final int mode;
    public final MainActivity activity;
    public final Ref.ObjectRef keyButtons;
    public final Ref.ObjectRef summary;

    public ShowTitleAction(MainActivity activity, Ref.ObjectRef keyButtons, Ref.ObjectRef summary) {
        this.mode = 1;
        this.activity = activity;
        this.keyButtons = keyButtons;
        this.summary = summary;
    }

    public ShowTitleAction(Ref.ObjectRef keyButtons, Ref.ObjectRef summary, MainActivity activity) {
        this.mode = 0;
        this.keyButtons = keyButtons;
        this.summary = summary;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                ActivityUtils.showTitles(this.activity, this.keyButtons, this.summary);
                break;
            default:
                MainActivity activity = this.activity;
                // The save comes first, so the titles are drawn after the reset has been stored.
                activity.getLibrary().saveKeyMap(KeyMap.DEFAULT);
                ActivityUtils.showTitles(activity, this.keyButtons, this.summary);
                break;
        }
        return Unit.INSTANCE;
    }
}
