package app.store;

import kotlin.jvm.internal.Ref;

import app.account.CacheFactory;
import app.account.Series;
import kotlin.Result;

import java.io.Serializable;
import java.util.ArrayList;

public final class DeliverTask implements Runnable {
    public final FavoriteMonitor loader;
    public final Serializable result;
    public final Ref.IntRef resultInfo;
    public final Series request;
    public final Ref.IntRef header;
    public final Ref.IntRef footer;
    public final long startTime;
    public final ArrayList callbacks;
    public final CacheFactory source;
    public final int generation;

    public DeliverTask(int generation, FavoriteMonitor loader, Serializable result, Ref.IntRef resultInfo, Series request,
                       long startTime, Ref.IntRef header, Ref.IntRef footer, ArrayList callbacks, CacheFactory source) {
        this.generation = generation;
        this.loader = loader;
        this.result = result;
        this.resultInfo = resultInfo;
        this.request = request;
        this.startTime = startTime;
        this.header = header;
        this.footer = footer;
        this.callbacks = callbacks;
        this.source = source;
    }

    /**
     * A stale delivery changes nothing, not even currentTask.
     */
    @Override
    public final void run() {
        int generation = this.generation;
        FavoriteMonitor loader = this.loader;
        Serializable result = this.result;
        Ref.IntRef resultInfo = this.resultInfo;
        Series request = this.request;
        long startTime = this.startTime;
        Ref.IntRef header = this.header;
        Ref.IntRef footer = this.footer;
        ArrayList callbacks = this.callbacks;
        CacheFactory source = this.source;

        if (generation != loader.generation) {
            return;
        }

        // currentTask is cleared before fetchNext runs.
        loader.currentTask = null;

        if (!(result instanceof Result.Failure)) {
            int featureCount = ((Number) result).intValue();
            // Storing a count also resets header.element to 0.
            loader.store.recordFavorite(request.id, featureCount, startTime, false);
            header.element = 0;
        }

        if (result instanceof Result.Failure) {
            footer.element++;
            header.element++;
        }

        // resultInfo.element counts every delivery, whether the load succeeded or failed.
        resultInfo.element++;
        // Continues the chain with the same generation, so a later bump stops it at the next
        // check.
        FavoriteMonitor.fetchNext(generation, loader, resultInfo, callbacks, header, footer, source);
    }
}
