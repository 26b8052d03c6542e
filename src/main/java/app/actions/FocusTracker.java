/*
 * Watches focus changes across the whole view tree of a MainActivity, reading the activity's
 * topAreaCollapsed flag and topAreaRows list and expanding the top area when focus reaches it.
 */
package app.actions;

import android.view.View;
import android.view.ViewTreeObserver;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class FocusTracker implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final MainActivity activity;

    public FocusTracker(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // While the top area is hidden, focus moving onto one of its rows, or into a view inside
        // one, calls setTopAreaCollapsed(false, true) once.
        MainActivity activity = this.activity;
        if (activity.topAreaCollapsed && newFocus != null) {
            ArrayList rows = activity.topAreaRows;
            if (rows == null || !rows.isEmpty()) {
                Iterator rowIterator = rows.iterator();
                while (rowIterator.hasNext()) {
                    View row = (View) rowIterator.next();
                    if (row == newFocus || row.findFocus() != null) {
                        activity.setTopAreaCollapsed(false, true);
                        break;
                    }
                }
            }
        }
        // Posted after every focus change, whether or not the top area was expanded, so it runs
        // after the current focus dispatch has finished.
        activity.getRoot().post(new MainRunnable(activity, 2));
    }
}
