package app.home;

import app.account.Series;
import app.dialog.SeriesCardView;
import app.series.SeriesViewsKt;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import com.welrevel.star.MainActivity;

public final class SeriesClickListener implements View.OnClickListener {
    public final SeriesCardView holder;
    public final MainActivity activity;

    public SeriesClickListener(SeriesCardView holder, MainActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Cards without a bound series ignore clicks.
        Series series = this.holder.getSeries();
        if (series != null) {
            // A libraryGroup of "history" is passed on as the history flag; focusTitle is set to
            // the series title before opening.
            boolean isHistory = Intrinsics.areEqual(activity.libraryGroup, "history");
            activity.focusTitle = series.title;
            SeriesViewsKt.openSeriesDefault(activity, series, isHistory, 4);
        }
    }
}
