/*
 * A no-argument callback that selects a rank board on the activity. Modes 0 and 1 pass true as the
 * last argument to selectBoard, and any other mode passes false.
 */
package app.actions;

import app.account.RankList;
import app.screen.MainScreenUtils;

import kotlin.jvm.functions.Function0;

import com.welrevel.star.MainActivity;

import kotlin.Unit;

public final class PlayAction implements Function0 {

    public final int mode;
    public final MainActivity activity;
    public final RankList item;

    /**
     * mode is stored as given; invoke distinguishes only 0 and 1, and every other value behaves
     * alike.
     */
    public PlayAction(final MainActivity activity, final RankList item, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 1: {
                MainScreenUtils.selectBoard(this.activity, this.item, true);
                break;
            }
            case 0: {
                MainScreenUtils.selectBoard(this.activity, this.item, true);
                break;
            }
            default: {
                MainScreenUtils.selectBoard(this.activity, this.item, false);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
