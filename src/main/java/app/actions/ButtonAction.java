/*
 * Bundles three kinds of zero-argument UI action into one Function0, and the kind field picks
 * which one runs. Kind 0 starts playback from a saved position, kind 1 opens a series page, and
 * any other kind runs a callback wrapped by an action sheet. The target, payload and flag fields
 * are untyped and are cast in invoke according to kind, so each caller must pass objects of the
 * matching types.
 */
package app.actions;

import app.account.PositionState;
import app.account.Series;
import app.dialog.ActionSheet;
import app.series.SeriesViewsKt;

import com.welrevel.star.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ButtonAction implements Function0 {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final boolean flag;

    /**
     * This constructor always sets kind 1, the series-opening case, so the activity and series
     * need no explicit kind.
     */
    public ButtonAction(Series series, MainActivity activity, boolean flag) {
        this.kind = 1;
        this.target = activity;
        this.payload = series;
        this.flag = flag;
    }

    /**
     * The kind must agree with the runtime types of target and payload, or the casts in invoke
     * throw ClassCastException.
     */
    public ButtonAction(boolean flag, Object target, Object payload, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        int episodeIndex;
        long positionMs;
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                PositionState snapshot = (PositionState) this.payload;
                // Starting from the beginning ignores the saved position
                if (this.flag) {
                    episodeIndex = 0;
                    positionMs = 0L;
                } else {
                    // Otherwise playback resumes at the saved episode index and millisecond
                    // position from the snapshot.
                    episodeIndex = snapshot.index;
                    positionMs = snapshot.position;
                }
                MainScreens.startPlaybackWithDefaults$default(activity, episodeIndex, positionMs, false, 12);
                return Unit.INSTANCE;
            case 1:
                MainActivity seriesActivity = (MainActivity) this.target;
                SeriesViewsKt.openSeries(seriesActivity, (Series) this.payload, this.flag, seriesActivity.visible);
                break;
            default:
                ActionSheet sheet = (ActionSheet) this.target;
                // A true flag leaves the sheet open while the wrapped callback runs.
                if (!this.flag) {
                    sheet.dismiss();
                }
                ((Function0) this.payload).invoke();
                break;
        }
        return Unit.INSTANCE;
    }
}
