package app.home;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles MENU and RIGHT on a shelf card.
 */
public final class ItemKeyListener implements View.OnKeyListener {
    public final String key;
    public final Shelf item;
    public final ArrayList rows;
    public final RelatedListView shelf;
    public final ShelfItem row;

    public ItemKeyListener(RelatedListView relatedListView, String key, ShelfItem shelfItem, ArrayList arrayList, Shelf shelf) {
        this.shelf = relatedListView;
        this.key = key;
        this.row = shelfItem;
        this.rows = arrayList;
        this.item = shelf;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        RelatedListView relatedListView = this.shelf;
        Function1 focusCallback = relatedListView.focusCallback;
        String shelfKey = this.item.key;
        String key = this.key;
        ShelfItem shelfItem = this.row;
        // MENU is consumed on both press and release. The menu shows only on release (1), and only
        // for cards with an entry.
        if (keyCode == 82) {
            if (event.getAction() == 1) {
                relatedListView.focusKey = key;
                focusCallback.invoke(key);
                WatchEntry entry = shelfItem.entry;
                if (entry != null) {
                    relatedListView.actions.showMenu(entry.series, v, shelfKey);
                }
            }
            return true;
        }
        // RIGHT (22) acts only on the first ACTION_DOWN. Auto-repeats return false, so holding
        // RIGHT does not run the action again.
        if (keyCode != 22 || event.getAction() != 0 || event.getRepeatCount() != 0) {
            return false;
        }
        // Only the last card that holds an entry hands RIGHT over to the shelf's action.
        ArrayList arrayList = this.rows;
        // Scans from the end for the last card with an entry. Trailing placeholders are skipped:
        // with [A, B, placeholder], B is the one that acts.
        ListIterator listIterator = arrayList.listIterator(arrayList.size());
        Object lastWithEntry = null;
        while (listIterator.hasPrevious()) {
            Object previous = listIterator.previous();
            if (((ShelfItem) previous).entry != null) {
                lastWithEntry = previous;
                break;
            }
        }
        if (lastWithEntry != shelfItem) {
            return false;
        }
        Function0 action = null;
        Shelf matching = null;
        Iterator iterator = relatedListView.shelves.iterator();
        while (iterator.hasNext()) {
            Shelf candidate = (Shelf) iterator.next();
            if (Intrinsics.areEqual(candidate.key, shelfKey)) {
                matching = candidate;
                break;
            }
        }
        Function0 secondary;
        // The matching shelf's secondaryAction wins over its primaryAction. With neither, RIGHT
        // falls through to normal focus movement.
        if (matching != null && (secondary = matching.more) != null) {
            action = secondary;
        } else {
            Shelf fallback = null;
            Iterator iterator2 = relatedListView.shelves.iterator();
            while (iterator2.hasNext()) {
                Shelf candidate = (Shelf) iterator2.next();
                if (Intrinsics.areEqual(candidate.key, shelfKey)) {
                    fallback = candidate;
                    break;
                }
            }
            if (fallback != null) {
                action = fallback.enter;
            }
        }
        // The focus key is recorded only when an action actually runs.
        if (action != null) {
            relatedListView.focusKey = key;
            focusCallback.invoke(key);
            action.invoke();
            return true;
        }
        return false;
    }
}
