package app.home;

import app.actions.PlayerTask;
import app.dialog.SeriesCardView;

import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps a shelf card's highlight, scrollCallback and the shelf's focus key in step with focus.
 */
public final class ItemFocusListener implements View.OnFocusChangeListener {
    public final String key;
    public final ViewGroup container;
    public final int index;
    public final Shelf cardState;
    public final ShelfItem row;
    public final RelatedListView shelf;

    public ItemFocusListener(ShelfItem shelfItem, RelatedListView relatedListView, String key, Shelf shelf, int index, ViewGroup viewGroup) {
        this.row = shelfItem;
        this.shelf = relatedListView;
        this.key = key;
        this.cardState = shelf;
        this.index = index;
        this.container = viewGroup;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        Shelf shelf = this.cardState;
        String shelfKey = shelf.key;
        ShelfItem shelfItem = this.row;
        SeriesCardView seriesCardView = shelfItem.tile;
        if (seriesCardView != null) {
            seriesCardView.setFocused(hasFocus);
        }
        // scrollCallback is called both when focus is gained and when it is lost.
        shelfItem.scrollCallback.invoke(Boolean.valueOf(hasFocus));
        if (hasFocus) {
            RelatedListView relatedListView = this.shelf;
            String focusKey = this.key;
            relatedListView.focusKey = focusKey;
            relatedListView.focusCallback.invoke(focusKey);
            // During a programmatic scroll, focus sync and the player task are skipped, yet
            // lastKey is still updated.
            if (!relatedListView.scrolling) {
                relatedListView.syncFocus();
                // The player task is posted only when focus arrives from a different shelf. Moves
                // within one shelf don't post it.
                if (!Intrinsics.areEqual(relatedListView.lastKey, shelfKey)) {
                    relatedListView.content.post(new PlayerTask(this.index, 4, relatedListView, this.container, shelf));
                }
            }
            relatedListView.lastKey = shelfKey;
        }
    }
}
