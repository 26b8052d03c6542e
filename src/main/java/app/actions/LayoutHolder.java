package app.actions;

import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Pairs a row container with its items. `count` is a separate mutable field, not items.size().
 */
public final class LayoutHolder {
    public final LinearLayout container;
    public final ArrayList items = new ArrayList();
    public int count;
    public LayoutHolder(LinearLayout container) { this.container = container; }
}
