/*
 * Handles DPAD_UP presses on a card in the topmost shelf. It stores the card key as the focus key
 * and lets canHandleUp decide whether the key is consumed. UP in any other shelf, other keys and
 * key releases are left to the framework.
 */
package app.home;

import android.view.KeyEvent;
import android.view.View;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ShelfKeyListener implements View.OnKeyListener {
    public final String key;
    public final Shelf shelf;
    public final RelatedListView listView;

    public ShelfKeyListener(RelatedListView listView, Shelf shelf, String key) {
        this.listView = listView;
        this.shelf = shelf;
        this.key = key;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // Only the first row counts as top; with no rows at all the key is passed on.
        ShelfRow shelfRow = (ShelfRow) CollectionsKt.firstOrNull(listView.rows);
        if (shelfRow == null || !Intrinsics.areEqual(shelfRow.key, this.shelf.key)) {
            return false;
        }
        listView.focusKey = key;
        listView.focusCallback.invoke(key);
        Function0 canHandleUp = listView.canHandleUp;
        // With no canHandleUp, UP is not consumed, even though the focus key was already recorded.
        return canHandleUp != null && ((Boolean) canHandleUp.invoke()).booleanValue();
    }
}
