package app.home;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * One horizontal shelf. items holds its ShelfItem cards, which ScrollTask searches by view to
 * find the row to scroll to.
 */
public final class ShelfRow {
    public final ArrayList<ShelfItem> items;
    public final String key;
    public final LinearLayout itemsLayout;
    public final int index;
    public final HorizontalScrollView scrollView;

    public ShelfRow(String key, LinearLayout itemsLayout, HorizontalScrollView scrollView, ArrayList<ShelfItem> items, int index) {
        this.key = key;
        this.itemsLayout = itemsLayout;
        this.scrollView = scrollView;
        this.items = items;
        this.index = index;
    }
}
