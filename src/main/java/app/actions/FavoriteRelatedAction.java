/*
 * A no-argument callback for the series detail page, whose mode is set by constructor argument
 * order: item before holder gives mode 0, holder before item gives mode 1. Mode 0 toggles the
 * series as a favorite and relabels the favorite button. Mode 1 toggles the related panel and may
 * request its data. In both modes the holder's element is the button, and it must be set before
 * invoke runs.
 */
package app.actions;

import app.account.PlaylistState;
import app.account.Series;
import app.dialog.ActionButton;
import app.series.SeriesViewsKt;
import app.store.LocalStore;
import app.ui.ActivityUtils;

import kotlin.jvm.functions.Function0;

import com.welrevel.star.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlin.Unit;

public final class FavoriteRelatedAction implements Function0 {

    public final int mode;
    public final MainActivity activity;
    public final PlaylistState item;
    public final Ref.ObjectRef holder;

    public FavoriteRelatedAction(final MainActivity activity, final PlaylistState item, final Ref.ObjectRef holder) {
        this.mode = 0;
        this.activity = activity;
        this.item = item;
        this.holder = holder;
    }

    public FavoriteRelatedAction(final MainActivity activity, final Ref.ObjectRef holder, final PlaylistState item) {
        this.mode = 1;
        this.activity = activity;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        final Unit unit = Unit.INSTANCE;
        final MainActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                activity.getFavoriteMonitor().cancel();
                final LocalStore library = activity.getLibrary();
                // The value toggleFavorite returns is taken as the new state, so true means the
                // series is now a favorite.
                final boolean favorited = library.toggleFavorite(this.item.series);
                final Series series = this.item.series;
                ActivityUtils.updateFavoriteState(series, activity, favorited);
                // Only a new favorite is recorded, with its current episode count and the current
                // time. For a 12-episode series, recordFavorite receives 12 and the current
                // milliseconds.
                if (favorited) {
                    activity.getLibrary().recordFavorite(series.id, this.item.episodes.size(), System.currentTimeMillis(), true);
                }
                final Object button = this.holder.element;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("favorite");
                    throw null;
                }
                ((ActionButton)button).setText(favorited ? "已收藏" : "收藏");
                return unit;
            }
            default: {
                // relatedShown flips on every call, so two calls restore it. The episode load
                // below runs only on the call that turns it on.
                activity.relatedShown ^= true;
                Object relatedButton = this.holder.element;
                if (relatedButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("relatedButton");
                    throw null;
                }
                // The page is redrawn before the load check, so it shows the new relatedShown
                // value even when no load starts.
                SeriesViewsKt.showDetailPage(activity, false, (ActionButton)relatedButton);
                if (activity.relatedShown) {
                    final String id = this.item.series.id;
                    Intrinsics.checkNotNullParameter(id, "id");
                    // The load is requested only when no related works are held and the loading
                    // check against relatedSeriesId does not hold for this id.
                    if (activity.relatedWorks == null && (!activity.relatedLoading || !Intrinsics.areEqual(activity.relatedSeriesId, id))) {
                        SeriesViewsKt.requestEpisodeLoad(activity, id);
                    }
                }
                return unit;
            }
        }
    }
}
