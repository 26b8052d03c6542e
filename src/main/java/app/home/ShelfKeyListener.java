package app.home;

import android.view.KeyEvent;
import android.view.View;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles UP on ACTION_DOWN only, and only for the shelf whose key equals the key of the row taken
 * from rows.
 */
public final class ShelfKeyListener implements View.OnKeyListener {
    public final String key;
    public final Shelf item;
    public final RelatedListView shelf;

    public ShelfKeyListener(RelatedListView relatedListView, Shelf shelf, String key) {
        this.shelf = relatedListView;
        this.item = shelf;
        this.key = key;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != 19 || event.getAction() != 0) {
            return false;
        }
        RelatedListView relatedListView = this.shelf;
        ShelfRow shelfRow = (ShelfRow) CollectionsKt.firstOrNull(relatedListView.rows);
        if (shelfRow == null || !Intrinsics.areEqual(shelfRow.key, this.item.key)) {
            return false;
        }
        String key = this.key;
        relatedListView.focusKey = key;
        relatedListView.focusCallback.invoke(key);
        Function0 canHandleUp = relatedListView.canHandleUp;
        // The key is consumed only if canHandleUp exists and returns true. The focus key is
        // recorded either way.
        return canHandleUp != null && ((Boolean) canHandleUp.invoke()).booleanValue();
    }
}
