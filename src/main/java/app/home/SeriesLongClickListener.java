/*
 * Handles a long press on a series card by storing the series title in focusTitle and opening the
 * episode menu for that series. A card with no series does nothing.
 */
package app.home;

import app.account.Series;
import app.actions.MainScreens;
import app.dialog.SeriesCardView;

import android.view.View;

import com.welrevel.star.MainActivity;

public final class SeriesLongClickListener implements View.OnLongClickListener {
    public final SeriesCardView holder;
    public final MainActivity activity;

    public SeriesLongClickListener(SeriesCardView holder, MainActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        Series series = holder.getSeries();
        if (series != null) {
            activity.focusTitle = series.title;
            MainScreens.showEpisodeMenu(activity, series, holder, null);
        }
        // Returning true in every case marks the long press as consumed, so Android does not also
        // deliver it as a click.
        return true;
    }
}
