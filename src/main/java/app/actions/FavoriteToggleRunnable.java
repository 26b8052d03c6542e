/*
 * Sends one bookshelf update for a series through the activity's NovelClient and hands the result
 * to the main handler in a FavoriteSyncToast, together with the requested direction. Enabling
 * sends operation 0, and disabling sends the client's groupOperateType.
 */
package app.actions;

import app.account.NovelClient;
import app.account.Series;
import com.welrevel.star.MainActivity;
import kotlin.jvm.internal.Intrinsics;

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
        boolean enable = this.enable;
        MainActivity activity = this.activity;
        Series series = this.series;
        boolean success;
        if (enable) {
            NovelClient client = activity.client;
            String id = series.id;
            // The getClass() call makes a null client throw a NullPointerException before the id
            // is checked.
            client.getClass();
            Intrinsics.checkNotNullParameter(id, "seriesId");
            success = client.updateBookshelf(0, id);
        } else {
            NovelClient client = activity.client;
            String id = series.id;
            client.getClass();
            Intrinsics.checkNotNullParameter(id, "seriesId");
            success = client.updateBookshelf(client.groupOperateType, id);
        }
        activity.mainHandler.post(new FavoriteSyncToast(activity, success, enable));
    }
}
