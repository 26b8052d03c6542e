/*
 * Reacts to focus on a catalog grid tile. It updates the tile's focused look on every change. On
 * gaining focus it records the series title and loads the series cover into the focused-cover
 * image. If the tile belongs to a grid row, it may also prefetch more items, mark focus and scroll
 * to that row.
 */
package app.home;

import app.account.Series;
import app.actions.LayoutHolder;
import app.actions.MainScreens;
import app.catalog.CatalogUtil;
import app.dialog.SeriesCardView;

import android.view.View;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;

public final class SeriesFocusListener implements View.OnFocusChangeListener {
    public final MainActivity activity;
    public final SeriesCardView tile;

    public SeriesFocusListener(SeriesCardView tile, MainActivity activity) {
        this.tile = tile;
        this.activity = activity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        tile.setFocused(hasFocus);
        if (hasFocus) {
            ArrayList gridRows = activity.gridRows;
            int size = gridRows.size();
            LayoutHolder holder = null;
            // The row is found by matching the tile's parent with each row's container; tiles
            // outside the grid get no holder.
            for (int index = 0; index < size; index++) {
                LayoutHolder candidate = (LayoutHolder) gridRows.get(index);
                if (candidate.container == tile.getParent()) {
                    holder = candidate;
                    break;
                }
            }
            Series series = tile.getSeries();
            if (series != null) {
                activity.focusTitle = series.title;
                MainScreens.loadFocusedCover(activity, tile.getImage(), series.cover);
                // A prefetch needs both a series on the tile and a grid row.
                if (holder != null) {
                    CatalogUtil.prefetchMore(activity);
                }
            }
            // Without a grid row the listener stops here, so markFocus and scrolling apply only to
            // grid tiles.
            if (holder == null) {
                return;
            }
            CatalogUtil.markFocus(activity);
            // With tabs enabled, the row is not scrolled to.
            if (!activity.tabsEnabled) {
                CatalogUtil.scrollToPage(holder.count, activity, true);
            }
        }
    }
}
