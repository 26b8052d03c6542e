package app.actions;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.screen.MainScreenUtils;

import com.welrevel.star.MainActivity;

/** Any editor action submits the search text. */
public final class SearchSubmitListener implements TextView.OnEditorActionListener {
    public final EditText input;
    public final MainActivity activity;

    public SearchSubmitListener(EditText input, MainActivity activity) {
        this.input = input;
        this.activity = activity;
    }

    @Override public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        MainScreenUtils.onSearchSubmit(input, activity);
        // Returns true for every action id and key event, so the event is consumed. Each editor
        // action submits the current text once.
        return true;
    }
}
