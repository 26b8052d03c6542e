package app.actions;

import app.account.NovelClient;
import app.account.Series;
import com.welrevel.star.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs off the main thread. It adds or removes the series on the bookshelf, then posts the outcome
 * to the main handler, which shows a toast on failure.
 */
public final class FavoriteToggleRunnable implements Runnable {
    public final boolean enable;
    public final MainActivity activity;
    public final Series series;

    public FavoriteToggleRunnable(Series series, MainActivity activity, boolean enable) {
        this.enable = enable;
        this.activity = activity;
        this.series = series;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean flag = this.enable;
        MainActivity mainActivity = this.activity;
        Series series = this.series;
        boolean success;
        // Adding uses operation type 0. Removing uses the client's groupOperateType.
        if (flag) {
            NovelClient novelClient = mainActivity.store;
            String id = series.id;
            novelClient.getClass();
            Intrinsics.checkNotNullParameter(id, "seriesId");
            success = novelClient.updateBookshelf(0, id);
        } else {
            NovelClient novelClient2 = mainActivity.store;
            String id2 = series.id;
            novelClient2.getClass();
            Intrinsics.checkNotNullParameter(id2, "seriesId");
            success = novelClient2.updateBookshelf(novelClient2.groupOperateType, id2);
        }
        mainActivity.mainHandler.post(new FavoriteSyncToast(mainActivity, success, flag));
        if (!success) {
            String str = series.id;
        }
    }
}
