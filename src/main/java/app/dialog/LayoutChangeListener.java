package app.dialog;

import android.view.View;

import app.actions.StateRunnable;

/**
 * Watches an ActionSheet's message container (kind 0, the only kind). When its height changes the
 * focus links are refreshed after the layout pass: the message scroll view takes focus only while
 * the messages are taller than the sheet's cap.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final ActionSheet sheet;

    public LayoutChangeListener(int kind, ActionSheet sheet) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int height = bottom - top;
        if (height == oldBottom - oldTop) {
            return;
        }
        view.post(new StateRunnable(this.sheet, height > this.sheet.computeMaxHeight(), 1));
    }
}
