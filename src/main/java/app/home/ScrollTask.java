/*
 * Restores a shelf list's position in two posted steps. Mode 0 turns the loading state on and
 * posts a mode 1 copy of itself. Mode 1 either applies the saved position or reveals the row
 * holding the given view. It then clears the scrolling flag, syncs focus, reports scrollY and
 * posts a ScrollSettleTask for a second report. Both steps compare the generation, so work pending
 * for a rebuilt list is ignored.
 */
package app.home;

import android.view.View;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class ScrollTask implements Runnable {
    public final FocusPosition savedPosition;
    public final boolean revealView;
    public final View view;
    public final RelatedListView listView;
    /**
     * 0 selects the first step; any other value selects the restore step.
     */
    public final int mode;
    public final int generation;

    public ScrollTask(RelatedListView listView, int generation, FocusPosition savedPosition, boolean revealView, View view, int mode) {
        this.mode = mode;
        this.listView = listView;
        this.generation = generation;
        this.savedPosition = savedPosition;
        this.revealView = revealView;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                int expected = this.generation;
                // generation is the shelf generation at the time of posting. A newer generation
                // turns this task into a no-op.
                if (listView.generation == expected) {
                    // The restore runs on a later pass of the message queue, not in the same call
                    // as updateLoading.
                    listView.updateLoading(true);
                    listView.post(new ScrollTask(listView, expected, this.savedPosition, this.revealView, this.view, 1));
                }
                return;
            }
            default: {
                int current = listView.generation;
                View content = listView.content;
                int expected = this.generation;
                // The generation is checked again because the list may have been rebuilt between
                // the two posts.
                if (current == expected) {
                    FocusPosition saved = this.savedPosition;
                    if (saved != null) {
                        listView.applyPosition(saved, 0);
                    }
                    // The flag is cleared before syncFocus and the callback, so ItemFocusListener
                    // and ScrollListener react normally from here on.
                    listView.scrolling = false;
                    // Only when there is no saved position does revealView bring the row containing
                    // the given view into sight.
                    if (this.revealView && saved == null) {
                        // Find the row that contains the view to bring into sight.
                        ArrayList rows = listView.rows;
                        // Scans every row's items for the exact view by identity. The first match
                        // wins, and no match leaves the scroll position unchanged.
                        int rowCount = rows.size();
                        ShelfRow targetRow = null;
                        rowLoop:
                        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                            ShelfRow row = (ShelfRow) rows.get(rowIndex);
                            ArrayList items = row.items;
                            int itemCount = items.size();
                            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                                if (((ShelfItem) items.get(itemIndex)).view == this.view) {
                                    targetRow = row;
                                    break rowLoop;
                                }
                            }
                        }
                        if (targetRow != null) {
                            listView.scrollToRow(targetRow);
                        }
                    }
                    listView.syncFocus();
                    Function1 settledCallback = listView.settledCallback;
                    if (settledCallback != null) {
                        // Reports the position at once; the posted ScrollSettleTask reports it
                        // again later.
                        settledCallback.invoke(content.getScrollY());
                    }
                    content.post(new ScrollSettleTask(listView, expected, 0));
                }
                return;
            }
        }
    }
}
