/*
 * Holds one shelf card: its key, its root view, an optional tile and image, a focus flag, its
 * watch entry, and a scroll callback that ItemFocusListener calls on each focus change. entry may
 * be null, and listeners then skip navigation and the menu.
 */
package app.home;

import android.view.ViewGroup;
import android.widget.ImageView;

import app.actions.LambdaMapper;
import app.dialog.SeriesCardView;

import kotlin.jvm.functions.Function1;

public final class ShelfItem {
    public final String key;
    public final ViewGroup view;
    public SeriesCardView tile;
    public ImageView image;
    public boolean focused;
    public WatchEntry entry;
    public Function1 scrollCallback;

    public ShelfItem(String key, ViewGroup viewGroup, WatchEntry watchEntry) {
        this.key = key;
        this.view = viewGroup;
        this.entry = watchEntry;
        this.scrollCallback = new LambdaMapper(28);
    }
}
