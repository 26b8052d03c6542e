/*
 * Performs the load for one series and hands its outcome to a DeliverTask posted on
 * monitor.handler, which applies it and continues the chain. The count comes from source.execute
 * with an ActionRunner built for the monitor and the series. The shared counters, start time and
 * due list pass through untouched.
 */
package app.store;

import kotlin.jvm.internal.Ref;

import app.account.CacheFactory;
import app.account.Series;
import app.actions.ActionRunner;
import kotlin.Result;

import java.io.Serializable;
import java.util.ArrayList;

public final class FetchTask implements Runnable {
    public final FavoriteMonitor monitor;
    public final CacheFactory source;
    public final Series series;
    public final Ref.IntRef delivered;
    public final Ref.IntRef failuresInRow;
    public final Ref.IntRef failures;
    public final long startTime;
    public final ArrayList dueSeries;
    public final int generation;

    public FetchTask(int generation, FavoriteMonitor monitor, CacheFactory source, Series series, Ref.IntRef delivered,
                     long startTime, Ref.IntRef failuresInRow, Ref.IntRef failures, ArrayList dueSeries) {
        this.generation = generation;
        this.monitor = monitor;
        this.source = source;
        this.series = series;
        this.delivered = delivered;
        this.startTime = startTime;
        this.failuresInRow = failuresInRow;
        this.failures = failures;
        this.dueSeries = dueSeries;
    }

    /**
     * Stale tasks are dropped before loading. Any throwable from the load is wrapped in Result.Failure, so a
     * current task always posts exactly one DeliverTask.
     */
    @Override
    public final void run() {
        if (generation != monitor.generation) {
            return;
        }

        Serializable result;
        try {
            // The returned value is converted to int and boxed, so DeliverTask later reads either
            // an Integer or a Result.Failure.
            result = ((Number) source.execute(new ActionRunner(monitor, series, 9))).intValue();
        } catch (Throwable th) {
            result = new Result.Failure(th);
        }
        // The same generation goes along so that DeliverTask checks again, since the monitor's
        // generation can change while the load runs.
        monitor.handler.post(new DeliverTask(generation, monitor, result, delivered, series,
                startTime, failuresInRow, failures, dueSeries, source));
    }
}
