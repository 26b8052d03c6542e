/*
 * Click listener tied to a MainActivity: action 0 opens the player dialog through
 * SeriesViewsKt.showPlayerDialog, passing the activity and its HUD, while every other action value
 * ignores the click.
 */
package app.actions;

import android.view.View;

import com.welrevel.star.MainActivity;

import app.series.SeriesViewsKt;

public final class MainClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MainActivity mainActivity = this.activity;
                SeriesViewsKt.showPlayerDialog(mainActivity, mainActivity.getHud());
                break;
            default:
                break;
        }
    }
}
