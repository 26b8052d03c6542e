/*
 * Keeps a shelf card's look and the list's focus bookkeeping in step with focus changes. On
 * gaining focus it records the card key as the list's focus key. Unless the list is scrolling, it
 * also syncs focus and posts a PlayerTask when focus has entered a different shelf from the last
 * one.
 */
package app.home;

import app.actions.PlayerTask;
import app.dialog.SeriesCardView;

import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public final class ItemFocusListener implements View.OnFocusChangeListener {
    public final String key;
    public final ViewGroup container;
    /**
     * Generation captured when the listener was created; it is handed unchanged to the posted
     * PlayerTask.
     */
    public final int generation;
    public final Shelf shelf;
    public final ShelfItem card;
    public final RelatedListView listView;

    public ItemFocusListener(ShelfItem card, RelatedListView listView, String key, Shelf shelf, int generation, ViewGroup container) {
        this.card = card;
        this.listView = listView;
        this.key = key;
        this.shelf = shelf;
        this.generation = generation;
        this.container = container;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        String shelfKey = shelf.key;
        SeriesCardView seriesCardView = card.tile;
        if (seriesCardView != null) {
            seriesCardView.setFocused(hasFocus);
        }
        // Runs on both gaining and losing focus, after the tile's own focused state has been set.
        card.scrollCallback.invoke(Boolean.valueOf(hasFocus));
        if (hasFocus) {
            String focusKey = this.key;
            listView.focusKey = focusKey;
            listView.focusCallback.invoke(focusKey);
            if (!listView.scrolling) {
                listView.syncFocus();
                // lastKey is the shelf that last held focus, so moving from shelf a to shelf b
                // posts the task, while moving between cards of a does not.
                if (!Intrinsics.areEqual(listView.lastKey, shelfKey)) {
                    listView.content.post(new PlayerTask(this.generation, 4, listView, this.container, shelf));
                }
            }
            // Updated even while scrolling, so a shelf entered mid-scroll does not post the task
            // later when focus moves within it.
            listView.lastKey = shelfKey;
        }
    }
}
