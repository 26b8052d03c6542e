/*
 * Reacts to the value chosen in a picker. The kind field selects one of six behaviours, and first,
 * second and third are cast to the types that case expects. Kinds 0 to 4 unbox the choice as an
 * Integer index. Kind 4 maps that index to a View and returns it. Any other kind takes a String
 * result and posts a UiTask of kind 2 to the dialog host's handler. All cases except kind 4 return
 * Unit.
 */
package app.actions;

import android.view.View;
import android.widget.TextView;

import app.account.BackupProgress;
import app.account.CategoryGroup;
import app.account.DanmakuMode;
import app.account.DanmakuSpeed;
import app.account.PlaylistState;
import app.account.Series;
import app.choice.DanmakuView;
import app.dialog.ActionSheet;
import app.dialog.TvTools;
import app.series.SeriesViewsKt;
import app.store.LocalStore;
import app.ui.ActivityUtils;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsChangeListener implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public SettingsChangeListener(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object choice) {
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) this.first;
                BackupProgress progress = (BackupProgress) this.second;
                PlaylistState playlist = (PlaylistState) this.third;
                // The choice must be an Integer, otherwise the cast throws.
                int index = (Integer) choice;
                // Resume from the saved position only for the unfinished episode it belongs to
                MainScreens.startPlaybackWithDefaults$default(activity, index, Intrinsics.areEqual(progress != null ? progress.episodeId : null, playlist.episodes.get(index)) && !progress.completed ? progress.position : 0L, false, 12);
                break;
            case 1:
                MainActivity speedActivity = (MainActivity) this.first;
                TextView speedLabel = (TextView) this.second;
                Function0 onSpeedChanged = (Function0) this.third;
                int speedIndex = (Integer) choice;
                DanmakuSpeed speed = (DanmakuSpeed) DanmakuSpeed.entries.get(speedIndex);
                // The old speed is read before setDanmakuSpeed overwrites it, so the change test
                // compares the previous and new values.
                boolean speedChanged = speedActivity.getLibrary().state().settings.danmakuSpeed != speed;
                speedActivity.getLibrary().setDanmakuSpeed(speed);
                DanmakuView speedView = speedActivity.danmakuView;
                if (speedView != null) {
                    // The new speed reaches the on-screen danmaku only when a view exists.
                    speedView.setSpeed(speed);
                }
                // Labels tagged "playback-settings" keep their text, and all other labels are
                // rewritten with the new speed label.
                if (!Intrinsics.areEqual(speedLabel.getTag(), "playback-settings")) {
                    speedLabel.setText("弹幕速度  ·  ".concat(speed.label));
                }
                // The callback runs only on a real change, so picking the current speed again does
                // nothing further.
                if (speedChanged) {
                    onSpeedChanged.invoke();
                }
                return Unit.INSTANCE;
            case 2:
                MainActivity modeActivity = (MainActivity) this.first;
                TextView modeLabel = (TextView) this.second;
                DeferredAction refresh = (DeferredAction) this.third;
                int modeIndex = (Integer) choice;
                DanmakuMode mode = (DanmakuMode) DanmakuMode.entries.get(modeIndex);
                // The current mode is read before setDanmakuMode, so reselecting the same mode
                // leaves modeChanged false.
                boolean modeChanged = modeActivity.getLibrary().danmakuMode() != mode;
                modeActivity.getLibrary().setDanmakuMode(mode);
                DanmakuView modeView = modeActivity.danmakuView;
                if (modeView != null) {
                    modeView.setMode(mode);
                }
                if (!Intrinsics.areEqual(modeLabel.getTag(), "playback-settings")) {
                    // The label is built after setDanmakuMode, so it shows the newly stored mode.
                    modeLabel.setText(ActivityUtils.labelWithDanmakuMode(modeActivity, "弹幕显示  ·  "));
                }
                if (modeChanged) {
                    refresh.invoke();
                }
                return Unit.INSTANCE;
            case 3:
                MainActivity seriesActivity = (MainActivity) this.first;
                Series series = (Series) this.second;
                int action = (Integer) choice;
                // Action 0 opens the series with true, action 1 toggles the favourite, and action
                // 2 opens it with false. Any other index does nothing.
                if (action != 0) {
                    if (action != 1) {
                        if (action == 2) {
                            SeriesViewsKt.openSeriesDefault(seriesActivity, series, false, 6);
                        }
                    } else {
                        LocalStore library = seriesActivity.getLibrary();
                        String seriesId = series.id;
                        library.toggleFavorite(series);
                        // The series id is stored in pendingFocusId before the top bar is rebuilt.
                        seriesActivity.pendingFocusId = seriesId;
                        MainScreens.buildTopBar$default(15, seriesActivity, false);
                    }
                } else {
                    SeriesViewsKt.openSeriesDefault(seriesActivity, series, true, 4);
                }
                return Unit.INSTANCE;
            case 4:
                MainActivity categoryActivity = (MainActivity) this.first;
                CategoryGroup group = (CategoryGroup) this.second;
                ArrayList views = (ArrayList) this.third;
                int position = (Integer) choice;
                // A view cached for the group takes priority, and the view at the chosen position
                // is only the fallback.
                View view = (View) categoryActivity.categoryViews.get(group);
                return view == null ? (View) views.get(position) : view;
            default:
                TvTools host = (TvTools) this.first;
                ActionSheet sheet = (ActionSheet) this.second;
                CallbackAction callback = (CallbackAction) this.third;
                String text = (String) choice;
                // The result is posted to the handler instead of being handled inline. The UiTask
                // then acts only if this sheet is still the active dialog.
                host.handler.post(new UiTask(host, sheet, callback, text, 2));
                break;
        }
        return Unit.INSTANCE;
    }
}
