/*
 * Batches key-value writes and hands them to handler on one background thread. enqueue merges
 * entries into pending and schedules a flush 250 ms later unless one is already scheduled, so
 * writes made in that window go out together. flush takes the whole batch under the lock and calls
 * handler outside it. A false result or a throw puts the batch back, notifies listener and retries
 * after one second, at most twice in a row. close drains what remains and stops the executor.
 */
package app.account;

import kotlin.Result;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class PersistenceQueue {
    public ScheduledFuture flushFuture;
    public boolean closed;
    public int failures;
    public final Function1 handler;
    public final Function0 listener;
    public final ScheduledExecutorService executor;
    /**
     * A later enqueue of the same key overwrites the earlier value, so only the newest value per
     * key is written.
     */
    public final LinkedHashMap pending = new LinkedHashMap();

    public PersistenceQueue(String threadName, Function1 handler, Function0 listener) {
        this.handler = handler;
        this.listener = listener;
        this.executor = Executors.newSingleThreadScheduledExecutor(new FixedNameThreadFactory(0, threadName));
    }

    public final synchronized void close() {
        Future pendingFlush;
        if (!closed) {
            closed = true;
            pendingFlush = this.flushFuture;
            if (pendingFlush != null) {
                pendingFlush.cancel(false);
            }
            this.flushFuture = null;
            // shutdown still runs tasks that were already submitted, so this final drain executes
            // after the timer has been cancelled.
            executor.execute(new FlushTask(this, 1));
            executor.shutdown();
        }
    }

    public final void flush() {
        Map batch;
        Object result;
        synchronized (this) {
            this.flushFuture = null;
            // Copies and clears pending before the handler runs, so enqueue can add new entries
            // meanwhile.
            batch = MapsKt.toMutableMap(this.pending);
            pending.clear();
        }
        if (batch.isEmpty()) {
            return;
        }
        try {
            result = (Boolean) this.handler.invoke(batch);
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }

        boolean succeeded = (Boolean) (result instanceof Result.Failure ? Boolean.FALSE : result);
        synchronized (this) {
            if (succeeded) {
                this.failures = 0;
            } else {
                /* re-enqueue failed batch without overwriting newer entries */
                for (Map.Entry entry : (Set<Map.Entry>) batch.entrySet()) {
                    Object key = entry.getKey();
                    // Entries enqueued during the failed write are newer, so an old value is
                    // restored only where no new one exists.
                    if (!pending.containsKey(key)) {
                        pending.put(key, entry.getValue());
                    }
                }
                failures++;
                listener.invoke();
                // Example: the first and second failures bring failures to 1 and 2, each with a
                // retry. The third makes it 3 and schedules no retry, leaving the entries pending
                // until the next enqueue or scheduleFlush.
                if (!closed && failures <= 2 && this.flushFuture == null) {
                    this.flushFuture = executor.schedule(new FlushTask(this, 0), 1000L, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    public final synchronized void scheduleFlush() {
        if (!closed && !pending.isEmpty()) {
            Future existing = this.flushFuture;
            if (existing != null) {
                existing.cancel(false);
            }
            // Replaces any delayed flush with an immediate one.
            this.flushFuture = executor.schedule(new FlushTask(this, 0), 0L, TimeUnit.MILLISECONDS);
        }
    }

    public final synchronized void enqueue(Map map) {
        if (closed) {
            throw new IllegalStateException("Persistence queue is closed");
        }
        pending.putAll(map);
        if (this.flushFuture == null) {
            this.flushFuture = executor.schedule(new FlushTask(this, 0), 250L, TimeUnit.MILLISECONDS);
        }
    }
}
