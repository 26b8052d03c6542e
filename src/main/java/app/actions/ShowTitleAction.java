package app.actions;

import com.welrevel.star.MainActivity;

import app.account.KeyMap;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import app.ui.ActivityUtils;
import kotlin.Unit;

/**
 * The two constructors differ only in argument order, and that order selects the mode. (activity,
 * first, second) gives mode 1, and (first, second, activity) gives mode 0.
 */
public final class ShowTitleAction implements Function0 {
    public final int mode;
    public final MainActivity activity;
    public final Ref.ObjectRef first;
    public final Ref.ObjectRef second;

    public ShowTitleAction(MainActivity activity, Ref.ObjectRef first, Ref.ObjectRef second) {
        this.mode = 1;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    public ShowTitleAction(Ref.ObjectRef first, Ref.ObjectRef second, MainActivity activity) {
        this.mode = 0;
        this.first = first;
        this.second = second;
        this.activity = activity;
    }

    @Override // functions.Supplier2
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                Ref.ObjectRef regexPattern = this.second;
                ActivityUtils.showTitles(this.activity, this.first, regexPattern);
                break;
            default:
                MainActivity activity = this.activity;
                // Mode 1 resets the key map to KeyMap.DEFAULT before showing titles.
                activity.getLibrary().saveKeyMap(KeyMap.DEFAULT);
                ActivityUtils.showTitles(activity, this.first, this.second);
                break;
        }
        return Unit.INSTANCE;
    }
}
