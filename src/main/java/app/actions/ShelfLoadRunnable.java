/*
 * Fetches suggestions through the activity's client and posts them to the main handler in a kind-2
 * DanmakuRunnable tagged with requestTime.
 */
package app.actions;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import app.account.NovelClient;
import com.welrevel.star.MainActivity;

import java.util.List;

public final class ShelfLoadRunnable implements Runnable {
    public final long requestTime;
    public final MainActivity activity;

    public ShelfLoadRunnable(MainActivity activity, long requestTime) {
        this.activity = activity;
        this.requestTime = requestTime;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity activity = this.activity;
        Object result;
        try {
            result = NovelClient.collectSuggestions(activity.client);
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }
        // A thrown error, or a Result.Failure returned by collectSuggestions, becomes an empty
        // list, so the posted runnable always receives a List.
        if (result instanceof Result.Failure) {
            result = CollectionsKt.emptyList();
        }
        activity.mainHandler.post(new DanmakuRunnable(activity, this.requestTime, (List) result, 2));
    }
}
