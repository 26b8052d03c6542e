/*
 * Restores a sensible focus after the catalog content is rebuilt. It acts only while scrollView is
 * still the activity's catalogScroll and skipRestore is false, so a task left over from a replaced
 * scroll view does nothing. After a search it falls back to moreButton, and for "load:more" it
 * focuses the last item. When a position is given it refocuses that position, and otherwise it
 * runs MainActivityAction 8.
 */
package app.home;

import app.actions.MainActivityAction;
import app.catalog.CatalogUtil;

import kotlin.jvm.functions.Function0;

import android.view.View;
import android.widget.ScrollView;

import com.welrevel.star.MainActivity;

public final class FocusRestoreTask implements Runnable {
    public final MainActivity activity;
    public final ScrollView scrollView;
    public final boolean skipRestore;
    public final boolean fromSearch;
    public final String action;
    public final Integer position;

    public FocusRestoreTask(MainActivity activity, ScrollView scrollView, boolean skipRestore, boolean fromSearch, String action, Integer position) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.skipRestore = skipRestore;
        this.fromSearch = fromSearch;
        this.action = action;
        this.position = position;
    }

    @Override
    public final void run() {
        if (this.activity.catalogScroll == scrollView && !this.skipRestore) {
            if (this.fromSearch) {
                View currentFocus = this.activity.getRoot().findFocus();
                // Focus counts as lost when nothing is focused or the focused view is no longer
                // attached to the window.
                boolean stillAttached = currentFocus != null ? currentFocus.isAttachedToWindow() : false;
                if (!stillAttached && this.activity.moreButton != null) {
                    this.activity.moreButton.requestFocus();
                }
            } else if ("load:more".equals(this.action)) {
                View currentFocus = this.activity.getRoot().findFocus();
                boolean focusGone = currentFocus == null ? true : !currentFocus.isAttachedToWindow();
                if (focusGone && this.activity.moreButton != null) {
                    this.activity.moreButton.requestFocus();
                }
                // This runs whether or not focus was lost and targets index itemCount - 1.
                // Example: with 20 items it focuses index 19.
                CatalogUtil.focusItem(CatalogUtil.itemCount(this.activity) - 1, this.activity, false);
            } else {
                // A given position is refocused only when focus has been lost, and an intact focus
                // is left alone.
                if (position != null) {
                    View currentFocus = this.activity.getRoot().findFocus();
                    boolean focusGone = currentFocus == null ? true : !currentFocus.isAttachedToWindow();
                    if (focusGone) {
                        CatalogUtil.focusPosition(position, this.activity, false);
                    }
                } else {
                    // The fallback action is built before the focus check but invoked only when
                    // focus is lost.
                    Function0 tryFocus = new MainActivityAction(this.activity, 8);
                    View currentFocus = this.activity.getRoot().findFocus();
                    boolean focusGone = currentFocus == null ? true : !currentFocus.isAttachedToWindow();
                    if (focusGone) {
                        tryFocus.invoke();
                    }
                }
            }
        }
    }
}
