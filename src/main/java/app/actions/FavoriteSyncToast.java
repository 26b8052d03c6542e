/*
 * Runs after a bookshelf update and shows a failure toast, worded by whether an add or a removal
 * failed, but only if the update failed and the activity is not destroyed.
 */
package app.actions;

import com.welrevel.star.MainActivity;

public final class FavoriteSyncToast implements Runnable {
    public final boolean success;
    public final MainActivity activity;
    public final boolean added;

    public FavoriteSyncToast(MainActivity activity, boolean success, boolean added) {
        this.activity = activity;
        this.success = success;
        this.added = added;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity activity = this.activity;
        if (!activity.isDestroyed() && !this.success) {
            activity.getTvTools().showToast(this.added ? "收藏同步失败，稍后再试" : "取消收藏同步失败，稍后再试");
        }
    }
}
