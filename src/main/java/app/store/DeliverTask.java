package app.store;

import A0.N_2;

import app.account.CacheFactory;
import app.account.Series2;
import P0.b_2;
import P0.c_2;

import java.io.Serializable;
import java.util.ArrayList;

public final class DeliverTask implements Runnable {
    public final PageResult loader;
    public final Serializable result;
    public final N_2 resultInfo;
    public final Series2 request;
    public final N_2 header;
    public final N_2 footer;
    public final long startTime;
    public final ArrayList callbacks;
    public final CacheFactory source;
    public final int generation;

    public DeliverTask(int generation, PageResult loader, Serializable result, N_2 resultInfo, Series2 request,
                       long startTime, N_2 header, N_2 footer, ArrayList callbacks, CacheFactory source) {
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
        PageResult loader = this.loader;
        Serializable result = this.result;
        N_2 resultInfo = this.resultInfo;
        Series2 request = this.request;
        long startTime = this.startTime;
        N_2 header = this.header;
        N_2 footer = this.footer;
        ArrayList callbacks = this.callbacks;
        CacheFactory source = this.source;

        if (generation != loader.generation) {
            return;
        }

        // currentTask is cleared before fetchNext runs.
        loader.currentTask = null;

        if (!(result instanceof b_2)) {
            int featureCount = ((Number) result).intValue();
            // Storing a count also resets header.e to 0.
            loader.store.putCount(request.id, featureCount, startTime, false);
            header.e = 0;
        }

        if (c_2.a(result) != null) {
            footer.e++;
            header.e++;
        }

        // resultInfo.e counts every delivery, whether the load succeeded or failed.
        resultInfo.e++;
        // Continues the chain with the same generation, so a later bump stops it at the next
        // check.
        PageResult.fetchNext(generation, loader, resultInfo, callbacks, header, footer, source);
    }
}
