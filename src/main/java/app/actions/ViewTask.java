/*
 * A deferred view action whose behaviour is chosen by kind. Kinds 0 and 1 record the view's
 * current height in measuredHeights, but only if the view is one of the activity's top-area rows.
 * Any other kind moves focus to the view when it is attached and unfocused and nothing else, or a
 * SelectableChipView, holds focus.
 */
package app.actions;

import android.view.View;

import app.dialog.SelectableChipView;
import app.screen.MainScreenUtils;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;

public final class ViewTask implements Runnable {

    // Selects which deferred view action run() performs.
    public final int kind;
    public final  MainActivity activity;
    public final  View view;

    public  ViewTask(MainActivity activity, View view,int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 take the same path; every other value falls to the focus branch.
        switch (this.kind) {
            case 0: {

                ArrayList rows = this.activity.topAreaRows;
                View view = this.view;
                if (rows.contains(view)) {
                    // A height of zero is never stored, so an earlier positive measurement is
                    // kept.
                    if (view.getHeight() > 0) {
                        this.activity.measuredHeights.put(view, view.getHeight());
                    }
                }
                break;
            }
            case 1: {

                ArrayList rows = this.activity.topAreaRows;
                View view = this.view;
                if (rows.contains(view)) {
                    if (view.getHeight() > 0) {
                        this.activity.measuredHeights.put(view, view.getHeight());
                    }
                }
                break;
            }
            default: {

                MainActivity activity = this.activity;
                View focused = activity.getRoot().findFocus();
                View view = this.view;
                // A detached view, or one already holding focus, is left alone.
                if (view.isAttachedToWindow() && !view.hasFocus()) {
                    // Focus is taken only from nothing or from a chip, so focus on any other view
                    // is never stolen.
                    if (focused == null || (focused instanceof SelectableChipView)) {
                        MainScreenUtils.requestFocusSafely(activity, view);
                    }
                }
                break;
            }
        }
    }

}
