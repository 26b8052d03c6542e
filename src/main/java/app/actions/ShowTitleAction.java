package app.actions;

import com.welrevel.star.MainActivity;

import app.account.KeyMap;
import functions.Supplier2;
import runtime.RegexPattern;
import util.ActivityUtils;
import core.Unit;

/**
 * The two constructors differ only in argument order, and that order selects the mode. (activity,
 * first, second) gives mode 1, and (first, second, activity) gives mode 0.
 */
public final class ShowTitleAction implements Supplier2 {
    public final int mode;
    public final MainActivity activity;
    public final RegexPattern first;
    public final RegexPattern second;

    public ShowTitleAction(MainActivity activity, RegexPattern first, RegexPattern second) {
        this.mode = 1;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    public ShowTitleAction(RegexPattern first, RegexPattern second, MainActivity activity) {
        this.mode = 0;
        this.first = first;
        this.second = second;
        this.activity = activity;
    }

    @Override // functions.Supplier2
    public final Object get() {
        switch (this.mode) {
            case 0:
                RegexPattern regexPattern = this.second;
                ActivityUtils.showTitles(this.activity, this.first, regexPattern);
                break;
            default:
                MainActivity activity = this.activity;
                // Mode 1 resets the key map to KeyMap.DEFAULT before showing titles.
                activity.getLibrary().setKeyMap(KeyMap.DEFAULT);
                ActivityUtils.showTitles(activity, this.first, this.second);
                break;
        }
        return Unit.INSTANCE;
    }
}
