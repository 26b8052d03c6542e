package app.store;

import android.os.Handler;
import android.os.Looper;

import app.account.AccountSyncPlan;
import app.account.CacheFactory;
import app.account.FavoriteUpdate;
import app.account.FixedNameThreadFactory;
import app.account.NovelClient;
import app.account.Series;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Counts the episodes of the favorites to find new ones. refresh starts a chain over the favorites
 * that are due (never counted, or counted and tried at least CHECK_INTERVAL_MS ago): one
 * FetchTask at a time on executor loads a playlist (ActionRunner kind 9), its DeliverTask stores
 * the count (LocalStore.recordFavorite) on the main thread and calls fetchNext for the next one.
 * The chain stops after MAX_FAILURES failures in a row, or when generation changes (cancel).
 * At its end title describes the result and callback (MainCallable kind 0) refreshes the catalog.
 */
public final class FavoriteMonitor {
    private static final long CHECK_INTERVAL_MS = 30L * 60L * 1000L;
    private static final int MAX_FAILURES = 3;

    public final LocalStore store;
    public final NovelClient client;
    public final Function0 callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new FixedNameThreadFactory(0, "favorite-updates"));
    /** Tags a chain; cancel bumps it, so the old chain's tasks stop at their next check. */
    public int generation;
    /** The running FetchTask, or null between tasks and when no chain runs. */
    public Future currentTask;
    /** Set by onDestroy before executor shuts down; no chain starts afterwards. */
    public boolean stopped;
    /** One line about the favorites' updates for the catalog, "" before the first chain ends. */
    public String title = "";
    /** When each series was last tried in this process, so failed ones wait like counted ones. */
    private final HashMap tried = new HashMap();

    public FavoriteMonitor(LocalStore store, NovelClient client, Function0 callback) {
        this.store = store;
        this.client = client;
        this.callback = callback;
    }

    /** Stops the running chain. */
    public final void cancel() {
        this.generation++;
        Future task = this.currentTask;
        this.currentTask = null;
        if (task != null) {
            task.cancel(true);
        }
    }

    /** Starts a new chain over the favorites that are due; a running chain is dropped first. */
    public static void refresh(FavoriteMonitor monitor) {
        if (monitor.stopped || !monitor.store.isLoaded()) {
            return;
        }
        monitor.cancel();
        AccountSyncPlan plan = monitor.store.state();
        long now = System.currentTimeMillis();
        ArrayList due = new ArrayList();
        for (Object item : plan.favorites) {
            Series series = (Series) item;
            FavoriteUpdate update = (FavoriteUpdate) plan.favoriteUpdates.get(series.id);
            Long triedAt = (Long) monitor.tried.get(series.id);
            if ((update == null || isDue(update.checkedAt, now)) && (triedAt == null || isDue(triedAt, now))) {
                due.add(series);
            }
        }
        if (due.isEmpty()) {
            monitor.title = titleFor(plan, 0);
            return;
        }
        fetchNext(monitor.generation, monitor, new Ref.IntRef(), due, new Ref.IntRef(), new Ref.IntRef(), new CacheFactory());
    }

    /**
     * Runs the next count of the chain: delivered is the index of the next series (it counts every
     * delivery), failuresInRow the failures in a row and failures all of them. Ends the chain when
     * the list is done or too many failed in a row.
     */
    public static void fetchNext(int generation, FavoriteMonitor monitor, Ref.IntRef delivered, ArrayList series,
                                 Ref.IntRef failuresInRow, Ref.IntRef failures, CacheFactory source) {
        if (generation != monitor.generation || monitor.stopped) {
            return;
        }
        if (delivered.element >= series.size() || failuresInRow.element >= MAX_FAILURES) {
            monitor.currentTask = null;
            monitor.title = titleFor(monitor.store.state(), failures.element);
            monitor.callback.invoke();
            return;
        }
        Series next = (Series) series.get(delivered.element);
        long now = System.currentTimeMillis();
        monitor.tried.put(next.id, Long.valueOf(now));
        monitor.currentTask = monitor.executor.submit(new FetchTask(generation, monitor, source, next, delivered, now, failuresInRow, failures, series));
    }

    private static boolean isDue(long at, long now) {
        return now - at >= CHECK_INTERVAL_MS || at > now;
    }

    private static String titleFor(AccountSyncPlan plan, int failures) {
        if (plan.favorites.isEmpty()) {
            return "";
        }
        if (plan.updatedFavoriteCount > 0) {
            return plan.updatedFavoriteCount + " 部收藏有新剧集";
        }
        return failures > 0 ? "部分收藏暂时无法检查更新" : "收藏暂无新剧集";
    }
}
