package app.actions;

import app.account.BackupProgress;
import app.account.RecentSearch;
import app.screen.MainScreenUtils;

import com.welrevel.star.MainActivity;

import java.util.List;

/**
 * Picker callback, dispatched by `mode`:
 *  mode 0 — search-history pick (submitSearch on the picked recent term),
 *  otherwise — history-manage pick (showSeriesMenu for the picked series).
 */
public final class ItemSelectAction implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final MainActivity activity;
    public final List items;

    public ItemSelectAction(MainActivity activity, List items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    @Override public final Object invoke(Object value) {
        // The picker returns a position in `items`. The list must not shrink between showing the
        // picker and the pick, or get() throws.
        int index = ((Integer) value).intValue();
        switch (mode) {
            case 0: MainScreenUtils.submitSearch(activity, ((RecentSearch) items.get(index)).query); break;
            default: MainScreenUtils.showSeriesMenu(activity, ((BackupProgress) items.get(index)).series, activity.historyManage); break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
