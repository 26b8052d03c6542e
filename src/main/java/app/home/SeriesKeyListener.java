/*
 * Handles remote keys on a catalog grid tile. MENU opens the episode menu, and UP or DOWN move
 * focus one grid row at a time by item index. UP from the first row hands focus to the screen's
 * default view. DOWN at or past the last page starts loading the next page when more pages exist.
 */
package app.home;

import app.account.Series;
import app.actions.LayoutHolder;
import app.actions.MainScreens;
import app.catalog.CatalogUtil;
import app.dialog.SeriesCardView;
import app.screen.MainScreenUtils;

import android.view.KeyEvent;
import android.view.View;

import com.welrevel.star.MainActivity;

import java.util.Iterator;

public final class SeriesKeyListener implements View.OnKeyListener {
    public final MainActivity activity;
    public final SeriesCardView tile;

    public SeriesKeyListener(SeriesCardView tile, MainActivity activity) {
        this.tile = tile;
        this.activity = activity;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        LayoutHolder holder;
        Series series = this.tile.getSeries();
        SeriesCardView cardView = this.tile;
        // MENU: both press and release are consumed, but the episode menu opens only on release
        // and only when the card has a series.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() != KeyEvent.ACTION_UP || series == null) {
                return true;
            }
            activity.focusTitle = series.title;
            MainScreens.showEpisodeMenu(activity, series, cardView, null);
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            return false;
        }
        // Only ACTION_DOWN moves focus. The release of UP or DOWN is left to the framework.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        Iterator<LayoutHolder> it = activity.gridRows.iterator();
        while (true) {
            if (!it.hasNext()) {
                holder = null;
                break;
            }
            LayoutHolder next = it.next();
            if (next.container == cardView.getParent()) {
                holder = next;
                break;
            }
        }
        if (holder == null) {
            return false;
        }
        // column is the tile's position among its row's items, and holder.count is used as the row
        // index.
        int column = holder.items.indexOf(cardView);
        // For example, a tile in column 2 of row 3 pressing DOWN gives targetRow 4 and targetIndex
        // 4 * ShelfGrid.COLUMNS + 2.
        int targetRow = (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1) + holder.count;
        int targetIndex = (targetRow * ShelfGrid.COLUMNS) + column;
        // UP from row 0 gives targetRow -1. Focus then goes to the default view, and the key is
        // passed on only when there is none.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && targetRow < 0) {
            View view = MainScreenUtils.getDefaultFocusView(activity);
            if (view != null) {
                MainScreenUtils.requestFocusSafely(activity, view);
                return true;
            }
            return false;
        }
        // The key counts as handled only if the selection really landed on targetIndex; otherwise
        // the framework's own focus search acts.
        if (targetRow >= 0 && targetRow < CatalogUtil.getPageCount(activity) && targetIndex >= 0 && targetIndex < activity.displayItems.size()) {
            CatalogUtil.selectItem(targetIndex, activity, false);
            Integer selectedIndex = CatalogUtil.getSelectedIndex(activity);
            return selectedIndex != null && selectedIndex.intValue() == targetIndex;
        }
        // For example, with 3 pages, a tile on row 2 pressing DOWN gets targetRow 3. That fails
        // the page check, and since 2 >= 3 - 1, a load starts and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && holder.count >= CatalogUtil.getPageCount(activity) - 1 && MainScreenUtils.isTopLevelScreen(activity) && activity.hasMorePages) {
            CatalogUtil.loadNextPage(activity);
            return true;
        }
        // Remaining cases fall through to default focus handling, such as DOWN on the last page
        // with no item below and no more pages.
        return false;
    }
}
