package app.tasks;

import app.player.SleepTimer;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.upstream.Loader;

import app.actions.CacheLoadTask;

import app.account.AppUpdate;
import app.account.ResultSlot;
import app.account.CacheFactory;
import app.account.NovelClient;
import app.account.PlaylistState;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welrevel.star.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import app.dialog.ActionSheet;

import app.playback.PlaybackControls;

import app.series.SeriesViewsKt;

import app.store.DialogDismissCallable;
import app.store.UpdateCallable;
import app.store.UpdateController;

import okhttp3.OkHttpClient;

/**
 * Runs one of several jobs chosen by kind; target must be of the type that kind casts it to, or
 * run() throws ClassCastException.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Loader's release task: ProgressiveMediaPeriod releases its sample queues and
                // extractor in onLoaderReleased().
                ((Loader.ReleaseCallback) target).onLoaderReleased();
                /* Library internals this stood for (not public):
                // Detaches every host before dropping the engine's pending job and listener.
                PlaybackEngine engine = (PlaybackEngine) target;
                for (ActionHost renderer : engine.hosts) {
                    renderer.stop(true);
                    CallbackRegistry registry = renderer.registry;
                    // The registry is read before being nulled because it is needed to unregister
                    // the callback; owner is cleared only for hosts that had a registry.
                    if (registry != null) {
                        registry.unregister(renderer.callback);
                        renderer.registry = null;
                        renderer.owner = null;
                    }
                }
                MediaFormat2 mediaFormat2 = engine.mediaFormat;
                Job job = (Job) mediaFormat2.pendingJob;
                if (job != null) {
                    job.cancel();
                    mediaFormat2.pendingJob = null;
                }
                mediaFormat2.listener = null;
                */
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) target;
                // Once the activity is paused or destroyed this returns without reposting, which
                // ends the once-a-second tick.
                if (mainActivity.isResumed && !mainActivity.isDestroyed()) {
                    if (Intrinsics.areEqual(mainActivity.currentScreen, "player")) {
                        SleepTimer sleepTimer = mainActivity.sleepTimer;
                        Long deadline = sleepTimer.deadline;
                        if (deadline != null) {
                            long deadlineMs = deadline.longValue();
                            // The timer is cancelled before the handler runs, so a passed
                            // deadline fires once, not on every tick.
                            if (((Number) sleepTimer.clock.invoke()).longValue() >= deadlineMs) {
                                sleepTimer.cancel();
                                PlaybackControls.stopForSleepTimer(mainActivity);
                            }
                        }
                        if (mainActivity.getHud().getVisibility() == View.VISIBLE) {
                            PlaybackControls.refreshHud(mainActivity);
                        }
                        ExoPlayer videoPlayer = mainActivity.playerController;
                        if (videoPlayer != null) {
                            PlaylistState playlistState = mainActivity.currentDetail;
                            if (playlistState != null && mainActivity.isResumed) {
                                if (videoPlayer.isPlaying() && mainActivity.getLibrary().isAutoNext() && !mainActivity.errorShown && !mainActivity.isRestored) {
                                    // The last episode has nothing after it to preload.
                                    if (mainActivity.currentEpisode < CollectionsKt.getLastIndex(playlistState.episodes)) {
                                        long position = videoPlayer.getCurrentPosition();
                                        long duration = videoPlayer.getDuration();
                                        float speed = videoPlayer.getPlaybackParameters().speed;
                                        // Preload the next episode once less than 30 s of playback remain
                                        if (duration > 0 && position >= 0 && position < duration && Math.abs(speed) <= Float.MAX_VALUE && speed > 0.0f && ((float) (duration - position)) / speed <= 30000.0f) {
                                            String nextEpisode = (String) playlistState.episodes.get(mainActivity.currentEpisode + 1);
                                            int sourceIndex = mainActivity.getLibrary().getQuality();
                                            // Cache entries are keyed by episode and source, e.g.
                                            // "ep7:2".
                                            String cacheKey = nextEpisode + ":" + sourceIndex;
                                            ResultSlot resultSlot = mainActivity.cacheStore;
                                            boolean cached;
                                            // The slot is read and written under its own lock,
                                            // both here and at the invalidate below.
                                            synchronized (resultSlot) {
                                                Intrinsics.checkNotNullParameter(cacheKey, "next");
                                                if (resultSlot.resource != null && resultSlot.key.equals(cacheKey)) {
                                                    long age = ((Number) resultSlot.clock.invoke()).longValue() - resultSlot.savedAt;
                                                    // A cached resource counts only for 0 to 120,000 ms
                                                    // after it was saved; a negative age, from a clock
                                                    // that went back, counts as stale.
                                                    cached = 0 <= age && age <= 120000;
                                                } else {
                                                    cached = false;
                                                }
                                            }
                                            if (!cached) {
                                                Future future = mainActivity.loadFuture;
                                                // At most one preload runs at a time.
                                                if (future == null || future.isDone()) {
                                                    long now = SystemClock.elapsedRealtime();
                                                    long startedAt = mainActivity.startedAt;
                                                    // Requires playback to have started at least 3,000
                                                    // ms ago; startedAt 0 means not started.
                                                    if (startedAt != 0 && now - startedAt >= 3000) {
                                                        long bufferedPosition = videoPlayer.getBufferedPosition();
                                                        // Preloads only with 5,000 ms or more buffered ahead
                                                        // and fewer than 5 attempts, counted in preloadAttempts.
                                                        if (bufferedPosition - videoPlayer.getCurrentPosition() >= 5000 && mainActivity.preloadAttempts < 5) {
                                                            int attempts = mainActivity.preloadAttempts;
                                                            // After the first attempt, further attempts are
                                                            // spaced 6,000 ms apart via lastPreloadAt, and never run
                                                            // on a metered network.
                                                            if ((attempts <= 0 || now - mainActivity.lastPreloadAt >= 6000) && !mainActivity.getConnectivity().isActiveNetworkMetered() && PlaybackControls.canPreload(mainActivity)) {
                                                                PlaybackControls.beginPreload(mainActivity);
                                                                mainActivity.lastPreloadAt = now;
                                                                mainActivity.preloadAttempts = attempts + 1;
                                                                ResultSlot resultSlot2 = mainActivity.cacheStore;
                                                                long generation;
                                                                synchronized (resultSlot2) {
                                                                    // The key is set and the generation read under one
                                                                    // lock; both are handed to the load task.
                                                                    resultSlot2.clear();
                                                                    resultSlot2.key = cacheKey;
                                                                    generation = resultSlot2.generation;
                                                                }
                                                                OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
                                                                TimeUnit timeUnit = TimeUnit.SECONDS;
                                                                // Connect 8, read 15 and write 20 seconds.
                                                                httpClientBuilder.connectTimeout(8L, timeUnit);
                                                                httpClientBuilder.readTimeout(15L, timeUnit);
                                                                httpClientBuilder.writeTimeout(20L, timeUnit);
                                                                OkHttpClient httpClient = httpClientBuilder.build();
                                                                NovelClient novelClient = new NovelClient(httpClient, 2);
                                                                mainActivity.httpClient = httpClient;
                                                                novelClient.setSession(mainActivity.client.session);
                                                                NovelClient client = mainActivity.client;
                                                                Intrinsics.checkNotNullParameter(client, "from");
                                                                novelClient.setDeviceParams((Map) client.deviceParams);
                                                                // The cookies get their own LinkedHashMap copy, so
                                                                // changes made through the preload client do not
                                                                // reach client.cookies.
                                                                novelClient.cookies = new LinkedHashMap((Map) client.cookies);
                                                                CacheFactory cacheFactory = new CacheFactory();
                                                                mainActivity.navigator = cacheFactory;
                                                                mainActivity.loadFuture = mainActivity.playerExecutor.submit(new CacheLoadTask(mainActivity, novelClient, cacheFactory, generation, cacheKey, httpClient, nextEpisode, sourceIndex));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // While playing, progress is recorded at most once per 5,000 ms.
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            Player playerControl = mainActivity.playerController;
                            if (playerControl != null && playerControl.isPlaying()) {
                                if (elapsedRealtime - mainActivity.lastProgressSaveAt > 5000) {
                                    SeriesViewsKt.saveWatchProgress(mainActivity, false);
                                    mainActivity.lastProgressSaveAt = elapsedRealtime;
                                }
                            }
                        }
                        // On the player screen and off it, the tick repeats every 1,000 ms while
                        // the activity stays resumed.
                        mainActivity.mainHandler.postDelayed(this, 1000);
                        return;
                    }
                    mainActivity.mainHandler.postDelayed(this, 1000);
                    return;
                }
                return;
            case 2:
                UpdateController updateController = (UpdateController) target;
                // An inactive controller returns without reposting, which stops the 15,000 ms
                // poll.
                if (updateController.active) {
                    if (((Boolean) updateController.autoCheck.invoke()).booleanValue() && updateController.dialog == null && !updateController.checking && !updateController.isBusy()) {
                        long currentTimeMillis = System.currentTimeMillis();
                        AppUpdate appUpdate = updateController.pendingUpdate;
                        // The version is stored before showing the sheet, so each downloaded
                        // versionCode is offered only once.
                        if (updateController.downloaded && appUpdate != null && updateController.promptedVersion != appUpdate.versionCode) {
                            long versionCode = appUpdate.versionCode;
                            updateController.promptedVersion = versionCode;
                            Activity activity = updateController.activity;
                            if (updateController.active && !updateController.isBusy()) {
                                ActionSheet actionSheet = updateController.dialog;
                                if (actionSheet != null) {
                                    actionSheet.dismiss();
                                }
                                ActionSheet updateSheet = new ActionSheet(activity, "已下载新版本");
                                ActionSheet.addDefaultMessage(updateSheet, appUpdate.versionName.concat(" 已下载并通过校验，现在安装？"));
                                ActionSheet.addSecondaryButton$default(updateSheet, "暂不更新", new UpdateCallable(updateController, 5), 6);
                                ActionSheet.addSecondaryButton$default(updateSheet, "安装", new UpdateCallable(updateController, 6), 6);
                                updateController.dialog = updateSheet;
                                updateSheet.show(activity.getCurrentFocus(), new DialogDismissCallable(updateController, updateSheet, 2));
                            }
                        } else if (currentTimeMillis >= updateController.nextCheckAt && currentTimeMillis - updateController.prefs.getLong("last_attempt", 0) >= updateController.checkInterval) {
                            updateController.checkForUpdate(false);
                        }
                    }
                    updateController.handler.postDelayed(this, 15000);
                    return;
                }
                return;
            case 3:
                // OkHttp TaskRunner's own runnable: it takes and runs tasks through private
                // members (runTask, afterRun); nothing public does it.
                return;
                /* Library internals this stood for (not public):
                while (true) {
                    TaskScheduler taskScheduler = (TaskScheduler) target;
                    ScheduledTask task;
                    synchronized (taskScheduler) {
                        // Tasks are taken under the scheduler's lock but run outside it.
                        task = taskScheduler.nextTask();
                    }
                    if (task == null) {
                        return;
                    }
                    WorkQueue queue = task.queue;
                    Checks.checkNotNull(queue);
                    TaskScheduler runner = (TaskScheduler) target;
                    boolean isLoggable = TaskScheduler.logger.isLoggable(Level.FINE);
                    // Stays -1 and is unused unless FINE logging is on.
                    long startNanos = -1;
                    if (isLoggable) {
                        startNanos = System.nanoTime();
                        ActivityUtils.log(task, queue, "starting");
                    }
                    try {
                        TaskScheduler.runTask(runner, task);
                    } catch (Throwable failure) {
                        // Hand the loop to another thread before propagating the failure
                        try {
                            ((ThreadPoolExecutor) runner.backend.executor).execute(this);
                            throw failure;
                        } finally {
                            if (isLoggable) {
                                ActivityUtils.log(task, queue, "failed a run in ".concat(ActivityUtils.formatDuration(System.nanoTime() - startNanos)));
                            }
                        }
                    }
                    if (isLoggable) {
                        ActivityUtils.log(task, queue, "finished run in ".concat(ActivityUtils.formatDuration(System.nanoTime() - startNanos)));
                    }
                }
                */
            case 4:
                // RecyclerView FastScroller's hide runnable: FastScroller is package-private and
                // nothing public does it.
                /* Library internals this stood for (not public):
                ScrollbarFader scrollbarFader = (ScrollbarFader) target;
                ValueAnimator fadeAnimator = scrollbarFader.fadeAnimator;
                // State 1 cancels the running animation and then fades; state 2 fades directly;
                // any other state leaves the animator alone.
                int state = scrollbarFader.animationState;
                if (state == 1) {
                    fadeAnimator.cancel();
                } else if (state != 2) {
                    return;
                }
                scrollbarFader.animationState = 3;
                // Fades from the current animated value, not from 1, so a partly shown bar fades
                // out from where it is, over 500 ms.
                fadeAnimator.setFloatValues(new float[]{((Float) fadeAnimator.getAnimatedValue()).floatValue(), 0.0f});
                fadeAnimator.setDuration(500);
                fadeAnimator.start();
                */
                return;
            case 5:
                RecyclerView recyclerView = (RecyclerView) target;
                // RecyclerView's item-animator runner; its mPostedAnimatorRunner flag is
                // package-private.
                RecyclerView.ItemAnimator itemAnimation = recyclerView.getItemAnimator();
                if (itemAnimation != null) {
                    itemAnimation.runPendingAnimations();
                    /* Library internals this stood for (not public):
                    long removeDuration = itemAnimation.removeDuration;
                    ArrayList removals = itemAnimation.pendingRemovals;
                    boolean removalsEmpty = removals.isEmpty();
                    ArrayList moves = itemAnimation.pendingMoves;
                    boolean movesEmpty = moves.isEmpty();
                    ArrayList changes = itemAnimation.pendingChanges;
                    boolean changesEmpty = changes.isEmpty();
                    ArrayList additions = itemAnimation.pendingAdditions;
                    boolean additionsEmpty = additions.isEmpty();
                    // Removals start at once, moves and changes wait for the removals, and
                    // additions wait for all of them.
                    if (!removalsEmpty || !movesEmpty || !additionsEmpty || !changesEmpty) {
                        int size = removals.size();
                        int index = 0;
                        while (index < size) {
                            Object item = removals.get(index);
                            index++;
                            ItemHolder holder = (ItemHolder) item;
                            View itemView = holder.itemView;
                            ViewPropertyAnimator animate = itemView.animate();
                            itemAnimation.runningRemovals.add(holder);
                            animate.setDuration(removeDuration).alpha(0.0f).setListener(new RemoveAnimationListener(itemAnimation, holder, animate, itemView)).start();
                        }
                        removals.clear();
                        if (!movesEmpty) {
                            // Each batch is copied before its pending list is cleared, so new
                            // pending items can collect while the batch runs.
                            ArrayList moveBatch = new ArrayList();
                            moveBatch.addAll(moves);
                            itemAnimation.moveBatches.add(moveBatch);
                            moves.clear();
                            PendingBatchRunner moveRunner = new PendingBatchRunner(itemAnimation, moveBatch, 0);
                            if (!removalsEmpty) {
                                // Delayed runners are posted on the first item's view of the
                                // batch.
                                View moveView = ((MoveRecord) moveBatch.get(0)).holder.itemView;
                                Field field = ComparatorWrapper.sharedField;
                                ViewPosting.postOnAnimationDelayed(moveView, moveRunner, removeDuration);
                            } else {
                                moveRunner.run();
                            }
                        }
                        if (!changesEmpty) {
                            ArrayList changeBatch = new ArrayList();
                            changeBatch.addAll(changes);
                            itemAnimation.changeBatches.add(changeBatch);
                            changes.clear();
                            PendingBatchRunner changeRunner = new PendingBatchRunner(itemAnimation, changeBatch, 1);
                            if (!removalsEmpty) {
                                View changeView = ((ChangeRecord) changeBatch.get(0)).oldHolder.itemView;
                                Field field = ComparatorWrapper.sharedField;
                                ViewPosting.postOnAnimationDelayed(changeView, changeRunner, removeDuration);
                            } else {
                                changeRunner.run();
                            }
                        }
                        if (!additionsEmpty) {
                            ArrayList additionBatch = new ArrayList();
                            additionBatch.addAll(additions);
                            itemAnimation.additionBatches.add(additionBatch);
                            additions.clear();
                            PendingBatchRunner additionRunner = new PendingBatchRunner(itemAnimation, additionBatch, 2);
                            if (removalsEmpty && movesEmpty && changesEmpty) {
                                additionRunner.run();
                            } else {
                                // With remove 120, move 250 and change 180 ms, additions start
                                // after max(250, 180) + 120 = 370 ms.
                                long max = Math.max(movesEmpty ? 0 : itemAnimation.moveDuration, changesEmpty ? 0 : itemAnimation.changeDuration) + (removalsEmpty ? 0 : removeDuration);
                                View additionView = ((ItemHolder) additionBatch.get(0)).itemView;
                                Field field = ComparatorWrapper.sharedField;
                                ViewPosting.postOnAnimationDelayed(additionView, additionRunner, max);
                            }
                        }
                    }
                    */
                }
                return;
            // Any other kind treats target as a StaggeredGridLayoutManager.
            default:
                // StaggeredGridLayoutManager's checkForGaps() is package-private; nothing public
                // does it.
                return;
        }
    }
}
