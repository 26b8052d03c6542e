package app.actions;

import app.account.RankList;
import app.screen.MainScreenUtils;

import kotlin.jvm.functions.Function0;

import com.welrevel.star.MainActivity;

import kotlin.Unit;

/**
 * Modes 0 and 1 behave the same and pass true to selectBoard. Any other mode passes false.
 */
public final class PlayAction implements Function0 {

    public final int mode;
    public final MainActivity activity;
    public final RankList item;

    public PlayAction(final MainActivity activity, final RankList item, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 1: {
                final MainActivity mainActivity = this.activity;
                final RankList rankList = this.item;
                MainScreenUtils.selectBoard(mainActivity, rankList, true);
                break;
            }
            case 0: {
                final MainActivity mainActivity2 = this.activity;
                final RankList rankList2 = this.item;
                MainScreenUtils.selectBoard(mainActivity2, rankList2, true);
                break;
            }
            default: {
                final MainActivity mainActivity3 = this.activity;
                final RankList rankList3 = this.item;
                MainScreenUtils.selectBoard(mainActivity3, rankList3, false);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
