/*
 * Receives each partial danmaku list from a loader and posts it to the main handler as a kind 1
 * DanmakuRunnable, carrying the request id captured at construction. The list is applied on the
 * main thread, and lists from superseded requests are dropped there.
 */
package app.actions;

import com.welrevel.star.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Forwards a partially loaded danmaku list to the main thread.
 */
public final class PartialListHandler implements Function1 {
    public final MainActivity activity;
    public final long requestId;

    public PartialListHandler(MainActivity activity, long requestId) {
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final Object invoke(Object obj) {
        List list = (List) obj;
        // A null list throws here, before anything is posted.
        Intrinsics.checkNotNullParameter(list, "partial");
        MainActivity activity = this.activity;
        activity.mainHandler.post(new DanmakuRunnable(activity, this.requestId, list, 1));
        return Unit.INSTANCE;
    }
}
