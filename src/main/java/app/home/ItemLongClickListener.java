/*
 * On a long press of a shelf card, stores the card key as the list's focus key. It then opens the
 * action menu for the entry's series, anchored at the card's container.
 */
package app.home;

import android.view.View;
import android.view.ViewGroup;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final String key;
    public final ViewGroup container;
    public final ShelfItem card;
    public final Shelf shelf;
    public final RelatedListView listView;

    public ItemLongClickListener(RelatedListView listView, String key, ShelfItem card, ViewGroup container, Shelf shelf) {
        this.listView = listView;
        this.key = key;
        this.card = card;
        this.container = container;
        this.shelf = shelf;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View v) {
        listView.focusKey = key;
        listView.focusCallback.invoke(key);
        WatchEntry entry = this.card.entry;
        // The long press is reported as consumed even for a card without an entry, so no click
        // follows it.
        if (entry == null) {
            return true;
        }
        listView.actions.showMenu(entry.series, this.container, this.shelf.key);
        return true;
    }
}
