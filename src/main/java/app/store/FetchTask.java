package app.store;

import kotlin.jvm.internal.Ref;

import app.account.CacheFactory;
import app.account.Series;
import app.actions.ActionRunner;
import kotlin.Result;

import java.io.Serializable;
import java.util.ArrayList;

public final class FetchTask implements Runnable {
    public final FavoriteMonitor loader;
    public final CacheFactory source;
    public final Series request;
    public final Ref.IntRef resultInfo;
    public final Ref.IntRef header;
    public final Ref.IntRef footer;
    public final long startTime;
    public final ArrayList callbacks;
    public final int generation;

    public FetchTask(int generation, FavoriteMonitor loader, CacheFactory source, Series request, Ref.IntRef resultInfo,
                     long startTime, Ref.IntRef header, Ref.IntRef footer, ArrayList callbacks) {
        this.generation = generation;
        this.loader = loader;
        this.source = source;
        this.request = request;
        this.resultInfo = resultInfo;
        this.startTime = startTime;
        this.header = header;
        this.footer = footer;
        this.callbacks = callbacks;
    }

    /**
     * Stale tasks are dropped before loading. Any throwable from the load is wrapped in Result.Failure, so a
     * current task always posts exactly one DeliverTask.
     */
    @Override
    public final void run() {
        int generation = this.generation;
        FavoriteMonitor loader = this.loader;
        CacheFactory source = this.source;
        Series request = this.request;
        Ref.IntRef resultInfo = this.resultInfo;
        long startTime = this.startTime;
        Ref.IntRef header = this.header;
        Ref.IntRef footer = this.footer;
        ArrayList callbacks = this.callbacks;

        if (generation != loader.generation) {
            return;
        }

        Serializable result;
        try {
            result = ((Number) source.execute(new ActionRunner(loader, request, 9))).intValue();
        } catch (Throwable th) {
            result = new Result.Failure(th);
        }
        // The generation is checked again on delivery, because it can change while the load runs.
        loader.handler.post(new DeliverTask(generation, loader, result, resultInfo, request,
                startTime, header, footer, callbacks, source));
    }
}
