package app.home;

import android.view.View;
import android.view.ViewGroup;

/**
 * A long press is always consumed, so no click follows it. The menu opens only for cards with an
 * entry.
 */
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final String key;
    public final ViewGroup container;
    public final ShelfItem item;
    public final Shelf row;
    public final RelatedListView shelf;

    public ItemLongClickListener(RelatedListView relatedListView, String key, ShelfItem shelfItem, ViewGroup viewGroup, Shelf shelf) {
        this.shelf = relatedListView;
        this.key = key;
        this.item = shelfItem;
        this.container = viewGroup;
        this.row = shelf;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View v) {
        String key = this.key;
        RelatedListView relatedListView = this.shelf;
        relatedListView.focusKey = key;
        relatedListView.focusCallback.invoke(key);
        WatchEntry entry = this.item.entry;
        if (entry == null) {
            return true;
        }
        relatedListView.actions.showMenu(entry.series, this.container, this.row.key);
        return true;
    }
}
