/*
 * Applies a loaded playlist for a series. It stores it as the current detail, records the series
 * with its episode count and the current time, and requests the episode load. The saved progress
 * then sets the episode index and position to resume from. A restoring handler starts playback at
 * that point, and any other handler redraws the detail page.
 */
package app.actions;

import app.account.BackupProgress;
import app.account.PlaylistState;
import app.account.PositionState;
import app.account.Series;
import app.series.SeriesViewsKt;
import app.store.LocalStore;
import com.welrevel.star.MainActivity;

import java.util.ArrayList;

public final class SearchResultHandler implements kotlin.jvm.functions.Function1 {
    public final Series request;
    public final boolean restoring;
    public final MainActivity activity;

    public SearchResultHandler(Series request, MainActivity activity, boolean restoring) {
        this.activity = activity;
        this.request = request;
        this.restoring = restoring;
    }

    @Override
    public final Object invoke(Object result) {
        PlaylistState state = (PlaylistState) result;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "result");
        MainActivity activity = this.activity;
        activity.currentDetail = state;
        LocalStore library = activity.getLibrary();
        String id = this.request.id;
        ArrayList items = state.episodes;
        int size = items.size();
        long now = System.currentTimeMillis();
        library.recordFavorite(id, size, now, true);
        SeriesViewsKt.requestEpisodeLoad(activity, this.request.id);
        BackupProgress progress = activity.getLibrary().progressFor(this.request.id);
        String episodeId = progress != null ? progress.episodeId : null;
        long position = progress != null ? progress.position : 0L;
        boolean done = progress != null && progress.completed;

        PositionState pos;
        if (items.isEmpty()) {
            // An empty episode list throws here, after the detail, the favorite record and the
            // episode request have already been handled.
            throw new IllegalArgumentException("Failed requirement.");
        }
        // An episode id that is not found, including the null id used when there is no saved
        // progress, gives -1, and that starts at episode 0, position 0.
        int index = items.indexOf(episodeId);
        if (index < 0) {
            pos = new PositionState(0, 0L);
        } else if (done) {
            // Resume from the episode after a completed one
            int next = index + 1;
            // Example: with 5 episodes and the last one completed, the next index 5 is capped by
            // getLastIndex(items).
            int last = kotlin.collections.CollectionsKt.getLastIndex(items);
            pos = new PositionState(Math.min(next, last), 0L);
        } else {
            // A negative saved position is clamped to 0. Example: -500 resumes the same episode at
            // 0.
            long posVal = position >= 0L ? position : 0L;
            pos = new PositionState(index, posVal);
        }

        activity.currentEpisode = pos.index;
        // The episode index is stored on the activity before either path, so both playback and the
        // detail page see it.
        if (this.restoring) {
            MainScreens.startPlaybackWithDefaults(
                    activity, pos.index, pos.position, activity.visible, 8);
        } else {
            SeriesViewsKt.showDetailPage(activity, false, null);
        }
        return kotlin.Unit.INSTANCE;
    }
}
