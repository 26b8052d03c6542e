package app.media;

import app.account.AccountCache;
import app.account.AccountSyncPlan;
import app.account.AccountSnapshot;
import app.account.CatalogPage;
import app.account.ContentParseKt;
import app.account.LocalImportServer;
import app.account.BackupServer;
import app.account.PersistenceQueue;
import app.account.RankList;
import app.choice.DanmakuView;
import app.choice.EpisodeListView;
import app.choice.RequestBuilder;
import app.dialog.TvTools;
import app.dialog.ActionSheet;
import app.dialog.ActionButton;
import app.series.SeriesViewsKt;
import app.store.LocalStore;
import player.PlayerTask;

import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.PlayerMessage;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;
import androidx.media3.ui.PlayerView;
import kotlin.Pair;
import kotlin.Result;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Runs one small posted action chosen by taskId. The payload must be the type that the matching
 * case casts to, or run throws ClassCastException.
 */
public final class ActionRunnable implements Runnable {
    public final int taskId;
    public final Object payload;

    /**
     * taskId picks the case in run. Ids with no case of their own go to the default case.
     */
    public ActionRunnable(int taskId, Object payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    /**
     * The player argument is not kept. This form always builds task 22 around the message.
     */
    public ActionRunnable(Object player, PlayerMessage message) {
        this.taskId = 22;
        this.payload = message;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 13:
                ((EpisodeListView) ((RequestBuilder) payload).data).renderPage();
                return;
            case 7:
                // Focus is requested only while the field is attached. A detached field is left
                // alone and is not retried.
                View editTextView = (EditText) payload;
                if (editTextView.isAttachedToWindow()) {
                    editTextView.requestFocus();
                    return;
                }
                return;
            case 3:
                Ref.ObjectRef synopsisButtonRef = (Ref.ObjectRef) payload;
                ((ActionButton) synopsisButtonRef.element).requestRectangleOnScreen(new Rect(
                        0,
                        0,
                        ((ActionButton) synopsisButtonRef.element).getWidth(),
                        ((ActionButton) synopsisButtonRef.element).getHeight()
                ), false);
                return;
            case 5:
                ((ActionButton) payload).requestFocus();
                return;
            case 4:
                ((View) payload).requestFocus();
                return;
            case 12:
                ArrayList arrayList = (ArrayList) payload;
                int size = arrayList.size();
                // Size is read once, so the list must not change during the loop. Only visible
                // layers are redrawn, on the next animation frame.
                for (int i = 0; i < size; i++) {
                    DanmakuView danmakuView = (DanmakuView) arrayList.get(i);
                    if (danmakuView.getVisibility() == View.VISIBLE) {
                        danmakuView.postInvalidateOnAnimation();
                    }
                }
                return;
            case 1:
                // A Media3 video-package runnable (unidentified) that no public call does.
                return;
            case 22:
                PlayerMessage message = (PlayerMessage) payload;
                try {
                    synchronized (message) {
                    }
                    // The message is marked in finally, so it is marked even when delivery throws.
                    try {
                        message.getTarget().handleMessage(message.getType(), message.getPayload());
                        return;
                    } finally {
                        message.markAsProcessed(true);
                    }
                } catch (ExoPlaybackException exoPlaybackException) {
                    // A checked failure from delivery is logged, then rethrown unchecked on this
                    // thread.
                    Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", exoPlaybackException);
                    throw new RuntimeException(exoPlaybackException);
                }
            case 0:
                // AsynchronousMediaCodecCallback's flush completion; the class is package-private
                // in Media3 and nothing public does it.
                /* Library internals this stood for (not public):
                j_2 callback = (j_2) payload;
                // Nothing changes once m is true. The count drops by one per run. Reaching exactly
                // 0 calls a(), and going below 0 stores an IllegalStateException instead. For
                // example, l=1 becomes 0 and fires, while l=0 becomes -1 and records the error.
                synchronized (callback.a) {
                    if (!callback.m) {
                        long pending = callback.l - 1;
                        callback.l = pending;
                        if (pending <= 0) {
                            if (pending < 0) {
                                IllegalStateException illegalStateException = new IllegalStateException();
                                // Taking the same lock again is allowed because Java monitors are
                                // reentrant.
                                synchronized (callback.a) {
                                    callback.n = illegalStateException;
                                }
                            } else {
                                callback.a();
                            }
                        }
                    }
                }
                */
                return;
            case 15:
                TvTools tvTools = (TvTools) payload;
                View overlayView = tvTools.overlayView;
                if (overlayView != null) {
                    // The field is cleared first, so a second run finds null and does nothing. A
                    // view whose parent is not a ViewGroup is only dropped from the field.
                    tvTools.overlayView = null;
                    ViewParent parent = overlayView.getParent();
                    ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                    if (viewGroup != null) {
                        viewGroup.removeView(overlayView);
                        return;
                    }
                    return;
                }
                return;
            case 17:
                // A Media3 UI runnable (unidentified) that no public call does.
                return;
            case 21:
                // ExoPlayerImpl's audio-session-id generation goes through its private state
                // holder; nothing public does it.
                /* Library internals this stood for (not public):
                final x.B_2 player = (x.B_2) payload;
                final o1.o_2 listenerSet = player.E_3;
                // The new session id is stored before the event is built, so the event carries the
                // fresh id.
                listenerSet.f = Integer.valueOf(
                        Q0.t_2.x(player.e).generateAudioSessionId()
                );
                t.b_2 sessionIdEvent = new t.b_2(
                        listenerSet,
                        (Integer) listenerSet.f,
                        0
                );
                t.v_2 eventHandler = (t.v_2) listenerSet.d;
                // 只有处理线程仍存活时才投递
                if (eventHandler.a.getLooper().getThread().isAlive()) {
                    eventHandler.c(sessionIdEvent);
                }
                */
                return;
            case 14:
                ActionSheet actionSheet = (ActionSheet) payload;
                // This does nothing unless the sheet is showing.
                if (actionSheet.isShowing()) {
                    View restoredView = null;
                    // Focus goes first to the target inside the content, then to the first action,
                    // then to a value from focusCandidates. With restoreFocus off, the content
                    // search is skipped.
                    if (actionSheet.restoreFocus) {
                        View foundView = SeriesViewsKt.findFocusableView(actionSheet.messageContainer);
                        restoredView = foundView;
                        if (foundView == null) {
                            if (actionSheet.listContainer.getChildCount() > 0) {
                                restoredView = actionSheet.listContainer.getChildAt(0);
                            }
                        }
                    }
                    View focusView = restoredView;
                    if (restoredView == null) {
                        focusView = actionSheet.listContainer.getChildCount() > 0 ? actionSheet.listContainer.getChildAt(0) : (View) CollectionsKt.firstOrNull(actionSheet.buttons);
                    }
                    if (focusView != null) {
                        focusView.requestFocus();
                    }
                    // Focus links are refreshed using whether the content is taller than the
                    // maximum height.
                    actionSheet.updateFocusLinks(actionSheet.messageContainer.getHeight() > actionSheet.computeMaxHeight());
                }
                return;
            case 18:
                // A Media3 UI runnable (unidentified) that no public call does.
                return;
            case 10:
                final BackupServer backupServer = (BackupServer) payload;
                // 截止时间前逐个接收连接；单个连接的处理异常被忽略
                try {
                    while (!backupServer.stopped.get() && System.nanoTime() < backupServer.deadlineNanos) {
                        Socket socket;
                        try {
                            // A timed-out accept just rechecks the stop flag and the deadline.
                            socket = backupServer.serverSocket.accept();
                        } catch (SocketTimeoutException socketTimeoutException) {
                            continue;
                        }
                        // clientSocket holds the client only while it is being served, and is
                        // cleared after close.
                        backupServer.clientSocket = socket;
                        try {
                            // Each blocking read on a client is limited to 2 seconds.
                            socket.setSoTimeout(2000);
                            if (!backupServer.stopped.get()) {
                                try {
                                    backupServer.handleClient(socket);
                                } catch (Throwable ignored) {
                                }
                            }
                        } catch (Throwable error) {
                            CloseableKt.closeFinally(socket, error);
                            throw error;
                        }
                        socket.close();
                        backupServer.clientSocket = null;
                    }
                } catch (Exception exception) {
                } finally {
                    // Leaving the loop without a stop request counts as failure: either the
                    // deadline passed or an exception occurred. A requested stop only closes.
                    if (!backupServer.stopped.get()) {
                        backupServer.fail();
                    } else {
                        backupServer.close();
                    }
                }
                return;
            case 20:
                // AudioBecomingNoisyManager's receiver pauses the player through ExoPlayerImpl's
                // private updatePlayWhenReady; nothing public does it.
                /* Library internals this stood for (not public):
                x.b_2 noisyReceiver = (x.b_2) payload;
                if (noisyReceiver.c.d) {
                    noisyReceiver.a.a.X(3, false);
                    return;
                }
                */
                return;
            case 16:
                // DefaultBandwidthMeter's network-type change (new estimate, percentile reset) is
                // private in Media3; nothing public does it.
                /* Library internals this stood for (not public):
                t.o_2 listenerHolder = (t.o_2) payload;
                H.f_2 meterListener = (H.f_2) listenerHolder.a.get();
                if (meterListener != null) {
                    int networkType = listenerHolder.c.b();
                    H.g_2 bandwidthMeter = meterListener.a;
                    synchronized (bandwidthMeter) {
                        // The type is applied only when n is 0 or e is set. It is also applied
                        // only if the type changed or no country is known yet.
                        if (bandwidthMeter.n == 0 || bandwidthMeter.e) {
                            if (bandwidthMeter.n != networkType || bandwidthMeter.o == null) {
                                bandwidthMeter.n = networkType;
                                // Types 1, 0 and 8 record the new type but skip the estimate
                                // update and reset.
                                if (networkType != 1 && networkType != 0 && networkType != 8) {
                                    if (bandwidthMeter.o == null) {
                                        // 优先取网络运营商所在国家，取不到时用系统区域
                                        Context context = bandwidthMeter.a;
                                        String countryCode;
                                        TelephonyManager telephonyManager;
                                        String networkCountryIso;
                                        if (context != null
                                                && (telephonyManager = (TelephonyManager) context.getSystemService("phone")) != null
                                                && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                            countryCode = Q0.t_2.A0(networkCountryIso);
                                        } else {
                                            countryCode = Q0.t_2.A0(Locale.getDefault().getCountry());
                                        }
                                        bandwidthMeter.o = countryCode;
                                    }
                                    bandwidthMeter.l = bandwidthMeter.a(networkType);
                                    bandwidthMeter.d.getClass();
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    // The interval since h is reported before h and the byte
                                    // counters restart, so each interval is reported once. With g
                                    // at 0, the elapsed time is sent as 0.
                                    bandwidthMeter.b(
                                            bandwidthMeter.g > 0 ? (int) (elapsedRealtime - bandwidthMeter.h) : 0,
                                            bandwidthMeter.i,
                                            bandwidthMeter.l
                                    );
                                    bandwidthMeter.h = elapsedRealtime;
                                    bandwidthMeter.i = 0L;
                                    bandwidthMeter.k = 0L;
                                    bandwidthMeter.j = 0L;
                                    H.o_2 percentile = bandwidthMeter.f;
                                    // Clearing the percentile state keeps samples from the
                                    // previous network type out of the next estimate.
                                    percentile.a.clear();
                                    percentile.c = -1;
                                    percentile.d = 0;
                                    percentile.e = 0;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                }
                */
                return;
            case 19:
                ((PlayerView) payload).invalidate();
                return;
            case 23:
                // DefaultAnalyticsCollector's release: release() posts the player-released event
                // and releases its listeners.
                ((AnalyticsCollector) payload).release();
                /* Library internals this stood for (not public):
                y.d_2 analyticsCollector = (y.d_2) payload;
                analyticsCollector.M(
                        analyticsCollector.H(),
                        1028,
                        new y.b_2(15)
                );
                analyticsCollector.f.d();
                */
                return;
            case 9:
                // This is the same accept loop as task 10, but with a 3-second client read limit
                // and no clientSocket tracking.
                LocalImportServer localImportServer = (LocalImportServer) payload;
                Function0 onFailure = localImportServer.onExpired;
                AtomicBoolean finished = localImportServer.consumed;
                AtomicBoolean stopped = localImportServer.closed;
                // 截止时间前逐个接收连接；单个连接的处理异常被忽略
                try {
                    while (!stopped.get() && System.nanoTime() < localImportServer.deadlineNanos) {
                        Socket socket;
                        try {
                            socket = localImportServer.serverSocket.accept();
                        } catch (SocketTimeoutException socketTimeoutException) {
                            continue;
                        }
                        try {
                            socket.setSoTimeout(3000);
                            if (!stopped.get()) {
                                try {
                                    localImportServer.handleConnection(socket);
                                } catch (Throwable ignored) {
                                }
                            }
                        } catch (Throwable error) {
                            CloseableKt.closeFinally(socket, error);
                            throw error;
                        }
                        socket.close();
                    }
                } catch (Exception exception) {
                } finally {
                    // The flags are read before close, so the decision reflects the state when the
                    // loop ended. Failure is reported only when neither stopped nor finished is
                    // set.
                    boolean shouldNotify = !stopped.get() && !finished.get();
                    localImportServer.close();
                    if (shouldNotify) {
                        onFailure.invoke();
                    }
                }
                return;
            case 8:
                // SphericalGLSurfaceView's surface release on detach is private in Media3; nothing
                // public does it.
                /* Library internals this stood for (not public):
                K.l_2 glSurfaceView = (K.l_2) payload;
                Surface surface = glSurfaceView.h;
                if (surface != null) {
                    // Each listener's U(null) runs before the texture and surface are released.
                    for (x.y_2 componentListener : (CopyOnWriteArrayList<x.y_2>) glSurfaceView.a) {
                        componentListener.a.U(null);
                    }
                }
                SurfaceTexture surfaceTexture = glSurfaceView.g;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                // Both fields are nulled, so a repeat run finds nothing and releases nothing
                // twice.
                glSurfaceView.g = null;
                glSurfaceView.h = null;
                */
                return;
            case 2:
                // A Media3 video-package counter decrement (unidentified); nothing public does it.
                return;
            case 6:
                OkHttpClient client = (OkHttpClient) payload;
                client.dispatcher().cancelAll();
                client.connectionPool().evictAll();
                client.dispatcher().executorService().shutdown();
                return;
            default:
                // This catches every id without its own case, including negative ones. Its
                // position before case 11 does not change matching.
                // DefaultAudioSink's skipped-silence report to its listener uses private state;
                // nothing public does it.
                /* Library internals this stood for (not public):
                z.y_2 audioTracker = (z.y_2) payload;
                // Once h0 reaches 300000, S0 is set and h0 restarts from 0.
                if (audioTracker.h0 >= 300000L) {
                    ((z.A_2) audioTracker.s.d).S0 = true;
                    audioTracker.h0 = 0L;
                    return;
                }
                */
                return;
            case 11:
                LocalStore localStore = (LocalStore) payload;
                Object result;
                try {
                    // 0. 等待上一次扫描的持久化写入完成，保证本次读取的数据一致
                    ArrayList pendingQueues = LocalStore.closedStores;
                    Iterable queueSnapshot;
                    synchronized (pendingQueues) {
                        // The snapshot is taken under the lock and the wait happens outside it, so
                        // other threads can add queues while this one blocks.
                        queueSnapshot = CollectionsKt.toList(pendingQueues);
                    }
                    for (PersistenceQueue persistenceQueue : (Iterable<PersistenceQueue>) queueSnapshot) {
                        TimeUnit timeUnit = TimeUnit.SECONDS;
                        persistenceQueue.getClass();
                        Intrinsics.checkNotNullParameter(timeUnit, "unit");
                        // awaitTermination returns true only after the executor has been shut down
                        // and drained. Queues are waited on one after another, each for up to 30
                        // seconds.
                        boolean awaitTermination =
                                persistenceQueue.executor.awaitTermination(30,
                                        timeUnit);
                        if (!awaitTermination) {
                            // 30秒内仍未写完，放弃本次读取
                            throw new IllegalStateException(
                                    "上次观看记录仍在保存，请稍后重试"
                            );
                        }
                    }
                    synchronized (pendingQueues) {
                        // Only the queues that were waited on are removed. Queues added meanwhile
                        // stay for the next scan.
                        LocalStore.closedStores.removeAll(
                                CollectionsKt.toSet(
                                        queueSnapshot
                                )
                        );
                    }
                    // 1. 读磁盘缓存
                    Map legacyEntries = ((SharedPreferences) localStore.legacyPrefs.getValue()).getAll();
                    AccountSyncPlan syncPlan = ContentParseKt.parseSyncPlan(legacyEntries);
                    long currentTimeMillis = System.currentTimeMillis();
                    LinkedHashMap pages = new LinkedHashMap();
                    LinkedHashMap savedAtByRank = new LinkedHashMap();
                    SharedPreferences.Editor edit = ((SharedPreferences) localStore.homePrefs.getValue()).edit();
                    ArrayList legacyKeys = new ArrayList();

                    Iterator rankIterator = RankList.entries.iterator();
                    while (true) {
                        if (!rankIterator.hasNext()) break;
                        RankList rank = (RankList) rankIterator.next();
                        String key = "home-" + rank.key;
                        Object legacyValue = legacyEntries.get(key);
                        String legacyJson = legacyValue instanceof String ? (String) legacyValue : null;

                        // 优先读新存储，没有时退回旧存储中的同名键
                        String storedJson = ((SharedPreferences) localStore.homePrefs.getValue())
                                .getString(key, null);
                        String json = storedJson == null ? legacyJson != null ? legacyJson : "" : storedJson;

                        // 2. 解析缓存数据
                        CatalogPage page =
                                ContentParseKt.parseCachedFeed(json, currentTimeMillis);

                        if (page != null) {
                            pages.put(rank, page);
                            // getLong throws when savedAt is missing. That failure becomes the
                            // error result for the whole load.
                            savedAtByRank.put(rank, new JSONObject(json).getLong("savedAt"));

                            // 新存储中还没有的键从旧存储迁移过来
                            if (!((SharedPreferences) localStore.homePrefs.getValue()).contains(key)) {
                                edit.putString(key, json);
                            }
                        }
                        if (legacyJson != null) {
                            // Legacy keys are listed even when their page did not parse, so those
                            // entries are removed too once the new store commits.
                            legacyKeys.add(key);
                        }
                    }

                    // 删除不再对应任何榜单的 home- 键
                    EnumEntries allRanks = RankList.entries;
                    ArrayList validKeyList = new ArrayList(CollectionsKt.collectionSizeOrDefault(allRanks, 10));
                    Iterator keyIterator = allRanks.iterator();
                    while (keyIterator.hasNext()) {
                        validKeyList.add("home-" + ((RankList) keyIterator.next()).key);
                    }
                    Set validKeys = CollectionsKt.toSet(validKeyList);
                    Set storedKeys = ((SharedPreferences) localStore.homePrefs.getValue()).getAll().keySet();
                    ArrayList staleKeys = new ArrayList();
                    for (Object next : storedKeys) {
                        String storedKey = (String) next;
                        Intrinsics.checkNotNull(storedKey);
                        if (StringsKt.startsWith(
                                storedKey,
                                "home-",
                                false
                        ) && !validKeys.contains(storedKey)) {
                            staleKeys.add(next);
                        }
                    }
                    Iterator it = staleKeys.iterator();
                    while (it.hasNext()) {
                        edit.remove((String) it.next());
                    }
                    // 写入成功后再从旧存储中删除已迁移的键
                    if (edit.commit() && !legacyKeys.isEmpty()) {
                        SharedPreferences.Editor legacyEdit = ((SharedPreferences) localStore.legacyPrefs.getValue()).edit();
                        Iterator legacyIterator = legacyKeys.iterator();
                        while (legacyIterator.hasNext()) {
                            legacyEdit.remove((String) legacyIterator.next());
                        }
                        legacyEdit.commit();
                    }
                    // 从账号缓存中读取账号
                    String accountJson = ((SharedPreferences) localStore.accountPrefs.getValue()).getString(
                            "account",
                            null
                    );
                    AccountSnapshot parsedAccount =
                            accountJson == null ? null : AccountCache.INSTANCE.parse(accountJson
                                    , currentTimeMillis);
                    AccountSnapshot cachedAccount;
                    // An account without a token is treated as no account.
                    if (parsedAccount != null && localStore.loadCredentials().isValid()) {
                        cachedAccount = parsedAccount;
                    } else {
                        cachedAccount = null;
                    }
                    // 组合结果
                    Triple homeData = new Triple(syncPlan, pages, savedAtByRank);
                    result = new Pair(homeData, cachedAccount);
                } catch (Throwable throwable) {
                    // Any failure, including the 30-second wait, becomes an error result instead
                    // of escaping. This way the handler callback always runs.
                    result = new Result.Failure(throwable);
                }
                // 通过handler回调结果
                localStore.handler.post(new PlayerTask(
                        localStore,
                        result,
                        9
                ));
                return;
        }
    }
}
