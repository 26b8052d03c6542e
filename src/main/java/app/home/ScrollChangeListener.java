/*
 * Records the catalog scroll and updates the top area from the new vertical offset on each scroll
 * change. It does nothing when scrollView is no longer the activity's catalogScroll or when
 * tabsEnabled is true, so listeners left on old scroll views have no effect.
 */
package app.home;

import android.view.View;
import android.widget.ScrollView;

import com.welrevel.star.MainActivity;

import app.catalog.CatalogUtil;

public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final MainActivity activity;
    public final ScrollView scrollView;

    public ScrollChangeListener(MainActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (this.activity.catalogScroll == scrollView && !this.activity.tabsEnabled) {
            CatalogUtil.recordScroll(this.activity, null, 3);
            MainActivity.applyTopAreaState(this.activity, scrollY);
        }
    }
}
