/*
 * Applies the outcome of one favorite-series load and starts the next one. FetchTask posts it to
 * monitor.handler with either an Integer count or a Result.Failure. A count is stored through
 * monitor.store.recordFavorite with the load's start time, while a failure raises both failure
 * counters. The Ref.IntRef counters and dueSeries are shared by every task of one run and are
 * passed on unchanged to FavoriteMonitor.fetchNext.
 */
package app.store;

import kotlin.jvm.internal.Ref;

import app.account.CacheFactory;
import app.account.Series;
import kotlin.Result;

import java.io.Serializable;
import java.util.ArrayList;

public final class DeliverTask implements Runnable {
    public final FavoriteMonitor monitor;
    public final Serializable result;
    public final Ref.IntRef delivered;
    public final Series series;
    public final Ref.IntRef failuresInRow;
    public final Ref.IntRef failures;
    public final long startTime;
    public final ArrayList dueSeries;
    public final CacheFactory source;
    public final int generation;

    public DeliverTask(int generation, FavoriteMonitor monitor, Serializable result, Ref.IntRef delivered, Series series,
                       long startTime, Ref.IntRef failuresInRow, Ref.IntRef failures, ArrayList dueSeries, CacheFactory source) {
        this.generation = generation;
        this.monitor = monitor;
        this.result = result;
        this.delivered = delivered;
        this.series = series;
        this.startTime = startTime;
        this.failuresInRow = failuresInRow;
        this.failures = failures;
        this.dueSeries = dueSeries;
        this.source = source;
    }

    @Override
    public final void run() {
        // A task from an older generation ends here without touching currentTask or the counters
        // and without calling fetchNext, so that run's chain stops.
        if (generation != monitor.generation) {
            return;
        }

        monitor.currentTask = null;

        // The two branches are exclusive: a count resets failuresInRow and a failure increments
        // it, so three failures and then a success leave failures at 3 and failuresInRow at 0.
        if (!(result instanceof Result.Failure)) {
            int episodeCount = ((Number) result).intValue();
            // Storing a count also resets failuresInRow.element to 0.
            monitor.store.recordFavorite(series.id, episodeCount, startTime, false);
            failuresInRow.element = 0;
        }

        if (result instanceof Result.Failure) {
            failures.element++;
            failuresInRow.element++;
        }

        // delivered.element counts every delivery, whether the load succeeded or failed.
        delivered.element++;
        FavoriteMonitor.fetchNext(generation, monitor, delivered, dueSeries, failuresInRow, failures, source);
    }
}
