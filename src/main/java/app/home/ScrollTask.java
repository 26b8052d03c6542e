package app.home;

import android.view.View;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Two-step scroll. Mode 0 marks the shelf as loading and reposts itself as mode 1. Both steps do
 * nothing once the shelf generation has changed.
 */
public final class ScrollTask implements Runnable {
    public final FocusPosition child;
    public final boolean animate;
    public final View view;
    public final RelatedListView shelf;
    public final int mode;
    public final int position;

    public ScrollTask(RelatedListView relatedListView, int position, FocusPosition focusPosition, boolean animate, View view, int mode) {
        this.mode = mode;
        this.shelf = relatedListView;
        this.position = position;
        this.child = focusPosition;
        this.animate = animate;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                RelatedListView shelf = this.shelf;
                int position = this.position;
                // position holds the shelf generation at the time of posting. A newer generation
                // turns this task into a no-op.
                if (shelf.generation == position) {
                    shelf.updateLoading(true);
                    shelf.post(new ScrollTask(shelf, position, this.child, this.animate, this.view, 1));
                }
                return;
            }
            default: {
                RelatedListView shelf = this.shelf;
                int generation = shelf.generation;
                View content = shelf.content;
                int position = this.position;
                if (generation == position) {
                    FocusPosition child = this.child;
                    // A saved position is restored before scrolling is cleared. From then on,
                    // ScrollListener reports scroll changes again.
                    if (child != null) {
                        shelf.applyPosition(child, 0);
                    }
                    shelf.scrolling = false;
                    // Only when there is no saved position does animate bring the row containing
                    // the given view into sight.
                    if (this.animate && child == null) {
                        // Find the row that contains the view to bring into sight.
                        ArrayList rows = shelf.rows;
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
                            shelf.scrollToRow(targetRow);
                        }
                    }
                    shelf.syncFocus();
                    Function1 settledCallback = shelf.settledCallback;
                    if (settledCallback != null) {
                        // settledCallback gets scrollY now, and again from ScrollSettleTask on the
                        // next post if the generation is unchanged.
                        settledCallback.invoke(content.getScrollY());
                    }
                    content.post(new ScrollSettleTask(shelf, position, 0));
                }
                return;
            }
        }
    }
}
