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
    public final Shelf shelf;
    public final ArrayList cards;
    public final RelatedListView listView;
    public final ShelfItem card;

    public ItemKeyListener(RelatedListView listView, String key, ShelfItem card, ArrayList cards, Shelf shelf) {
        this.listView = listView;
        this.key = key;
        this.card = card;
        this.cards = cards;
        this.shelf = shelf;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        Function1 focusCallback = listView.focusCallback;
        String shelfKey = this.shelf.key;
        // MENU is consumed on both press and release. The menu shows only on release, and only
        // for cards with an entry.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                listView.focusKey = key;
                focusCallback.invoke(key);
                WatchEntry entry = card.entry;
                if (entry != null) {
                    listView.actions.showMenu(entry.series, v, shelfKey);
                }
            }
            return true;
        }
        // RIGHT acts only on the first ACTION_DOWN. Auto-repeats return false, so holding
        // RIGHT does not run the action again.
        if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
            return false;
        }
        // Only the last card that holds an entry hands RIGHT over to the shelf's action.
        // Scans from the end for the last card with an entry. Trailing placeholders are skipped:
        // with [A, B, placeholder], B is the one that acts.
        ListIterator listIterator = cards.listIterator(cards.size());
        Object lastWithEntry = null;
        while (listIterator.hasPrevious()) {
            Object previous = listIterator.previous();
            if (((ShelfItem) previous).entry != null) {
                lastWithEntry = previous;
                break;
            }
        }
        if (lastWithEntry != card) {
            return false;
        }
        Function0 action = null;
        Shelf matching = null;
        Iterator iterator = listView.shelves.iterator();
        while (iterator.hasNext()) {
            Shelf candidate = (Shelf) iterator.next();
            if (Intrinsics.areEqual(candidate.key, shelfKey)) {
                matching = candidate;
                break;
            }
        }
        Function0 more;
        // The matching shelf's more action wins over its enter action. With neither, RIGHT
        // falls through to normal focus movement.
        if (matching != null && (more = matching.more) != null) {
            action = more;
        } else {
            Shelf fallback = null;
            Iterator shelfIterator = listView.shelves.iterator();
            while (shelfIterator.hasNext()) {
                Shelf candidate = (Shelf) shelfIterator.next();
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
            listView.focusKey = key;
            focusCallback.invoke(key);
            action.invoke();
            return true;
        }
        return false;
    }
}
