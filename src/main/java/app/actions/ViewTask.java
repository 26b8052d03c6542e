package app.actions;

import android.view.View;

import app.dialog.SelectableChipView;
import app.screen.MainScreenUtils;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;

public final class ViewTask implements Runnable {

    // Selects which deferred view action run() performs.
    public final int classId;
    public final  MainActivity activity;
    public final  View arg;

    public  ViewTask(MainActivity mainActivity, View view,int classId) {
        this.classId = classId;
        this.activity = mainActivity;
        this.arg = view;
    }

    @Override
    public final void run() {
        // Cases 0 and 1 do the same work. They record the height only while the view is still in
        // topAreaRows and laid out, so a zero height never overwrites a cached one.
        switch (this.classId) {
            case 0: {

                ArrayList arrayList = this.activity.topAreaRows;
                View view = this.arg;
                if (arrayList.contains(view)) {
                    if (view.getHeight() > 0) {
                        this.activity.measuredHeights.put(view, view.getHeight());
                    }
                }
                break;
            }
            case 1: {

                ArrayList arrayList = this.activity.topAreaRows;
                View view = this.arg;
                if (arrayList.contains(view)) {
                    if (view.getHeight() > 0) {
                        this.activity.measuredHeights.put(view, view.getHeight());
                    }
                }
                break;
            }
            default: {

                MainActivity mainActivity = this.activity;
                View focused = mainActivity.getRoot().findFocus();
                View view = this.arg;
                if (view.isAttachedToWindow() && !view.hasFocus()) {
                    // Focus is moved only when nothing holds it or a chip holds it, so focus the
                    // user placed elsewhere is kept.
                    if (focused == null || (focused instanceof SelectableChipView)) {
                        MainScreenUtils.requestFocusSafely(mainActivity, view);
                    }
                }
                break;
            }
        }
    }

}
