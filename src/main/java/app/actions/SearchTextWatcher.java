/*
 * Passes the field's text to MainScreenUtils.scheduleSearch after each edit, using the empty
 * string when the Editable is null. The other two callbacks do nothing.
 */
package app.actions;

import android.text.Editable;
import android.text.TextWatcher;

import app.screen.MainScreenUtils;
import com.welrevel.star.MainActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;

    public SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        String text;
        if (editable != null) {
            text = editable.toString();
        } else {
            text = null;
        }
        // So scheduleSearch never receives null, even when no Editable is given.
        if (text == null) {
            text = "";
        }
        MainScreenUtils.scheduleSearch(this.activity, text);
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
