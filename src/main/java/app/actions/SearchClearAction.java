package app.actions;

import android.widget.EditText;

import app.screen.MainScreenUtils;

import com.welrevel.star.MainActivity;

/** kind 0 — asks before clearing the search history; otherwise — submits the search text. */
public final class SearchClearAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final EditText input;
    public final MainActivity activity;

    /**
     * The two constructors differ only in parameter order, and that order picks the kind. Swapping
     * the arguments switches the behaviour.
     */
    public SearchClearAction(MainActivity activity, EditText input) {
        kind = 0;
        this.activity = activity;
        this.input = input;
    }

    public SearchClearAction(EditText input, MainActivity activity) {
        kind = 1;
        this.input = input;
        this.activity = activity;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: {
                // Confirming runs MainActivityAction kind 1, which replaces the saved searches and
                // saves them.
                activity.getTvTools().showConfirm("清空搜索历史", "清除本机保存的搜索词？", input, new MainActivityAction(activity, 1));
                break;
            }
            default: MainScreenUtils.onSearchSubmit(input, activity); break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
