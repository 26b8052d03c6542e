package app.actions;

import android.view.View;
import android.view.ViewTreeObserver;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class FocusTracker implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final MainActivity activity;

    public FocusTracker(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onGlobalFocusChanged(View view, View view2) {
        // While the top area is hidden, focus moving onto one of its rows, or into a view inside
        // one, calls setTopAreaCollapsed(false, true) once.
        MainActivity activity = this.activity;
        if (activity.topAreaCollapsed && view2 != null) {
            ArrayList arrayList = activity.topAreaRows;
            if (arrayList == null || !arrayList.isEmpty()) {
                Iterator rowIterator = arrayList.iterator();
                while (rowIterator.hasNext()) {
                    View view3 = (View) rowIterator.next();
                    if (view3 == view2 || view3.findFocus() != null) {
                        activity.setTopAreaCollapsed(false, true);
                        break;
                    }
                }
            }
        }
        // Posted on every focus change, whether or not the branch above ran, and even when focus
        // was cleared.
        activity.getRoot().post(new MainRunnable(activity, 2));
    }
}
