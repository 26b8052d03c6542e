package player;

import app.account.AccountSnapshot;
import app.account.AccountSyncPlan;
import app.actions.ImportTask;
import app.actions.PostedTask;
import androidx.media3.common.C;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.BackgroundThreadStateHandler;
import androidx.media3.common.util.ConditionVariable;
import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.video.VideoRendererEventListener;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.SeekMap;
import com.google.common.base.Function;
import app.media.ActionRunnable;
import app.choice.BitmapCache;
import app.choice.ClearedReferenceFilter;
import app.choice.ComponentHub;
import app.choice.DanmakuView;
import kotlin.Pair;
import kotlin.Result;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import app.store.LocalStore;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackSession;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.ScrollView;

import com.welrevel.star.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Runnable that picks its action by taskType and casts target and payload to the types that action
 * expects; a mismatched pair fails with ClassCastException only when run. Any taskType without its
 * own case goes to the render dispatch in default.
 */
public final class PlayerTask implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object payload;

    public PlayerTask(Object target, Object payload, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                ((Consumer) target).accept(payload);
                break;
            case 1: {
                // ProgressiveMediaPeriod's seek-map update is private; its public seekMap() posts it.
                ((ExtractorOutput) target).seekMap((SeekMap) payload);
                /* Library internals this stood for (not public):
                PlaybackEngine engine = (PlaybackEngine) target;
                SeekMap seekMap = (SeekMap) payload;
                // With headers present the map is replaced by an unseekable one, but durationUs
                // below still comes from the map that was passed in.
                engine.seekMap = engine.headers == null ? seekMap : new UnseekableMap(-9223372036854775807L);
                engine.durationUs = seekMap.getDurationUs();
                // Long.MIN_VALUE + 1 marks an unknown duration; only a non-live source with
                // unknown duration is open-ended.
                boolean openEnded = !engine.live && seekMap.getDurationUs() == -9223372036854775807L;
                engine.openEnded = openEnded;
                engine.dataType = openEnded ? 7 : 1;
                // Once prepared, the listener gets the refreshed info; before that, resolveSeek
                // runs instead of the listener.
                if (engine.prepared) {
                    engine.listener.onSourceInfoRefreshed(engine.durationUs, seekMap, openEnded);
                } else {
                    engine.resolveSeek();
                }
                */
                break;
            }
            case 2: {
                // A Media3 video-size forward (target unidentified) that no public call does.
                /* Library internals this stood for (not public):
                TransferListener transferListener = (TransferListener) target;
                DanmakuSpeed speed = (DanmakuSpeed) payload;
                VideoOutput videoOutput = (VideoOutput) transferListener.dispatcherHandle;
                videoOutput.sink.submit(speed);
                */
                break;
            }
            case 3: {
                // The video EventDispatcher delivers onVideoSizeChanged to its listener.
                ((VideoRendererEventListener.EventDispatcher) target).videoSizeChanged((VideoSize) payload);
                /* Library internals this stood for (not public):
                VideoSession videoSession = (VideoSession) target;
                DanmakuSpeed speed = (DanmakuSpeed) payload;
                PlayerRef playerRef = videoSession.playerRef;
                String tag = Util.TAG;
                PlayerImpl player = playerRef.player;
                player.danmakuSpeed = speed;
                player.listeners.sendEvent(25, new SpeedEvent(speed));
                */
                break;
            }
            case 4: {
                // The video EventDispatcher delivers onVideoDisabled to its listener.
                ((VideoRendererEventListener.EventDispatcher) target).disabled((DecoderCounters) payload);
                /* Library internals this stood for (not public):
                VideoSession videoSession = (VideoSession) target;
                SyncLock lock = (SyncLock) payload;
                // Acquire the lock once so its latest state is visible to this thread.
                synchronized (lock) {
                }
                PlayerRef playerRef = videoSession.playerRef;
                String tag = Util.TAG;
                AnalyticsCollector analytics = playerRef.player.analytics;
                EventContext eventContext = analytics.eventTimeFor((MediaPeriodId) analytics.periods.current);
                analytics.sendEvent(eventContext, 1020, new EventTask(eventContext, lock, 22));
                */
                break;
            }
            case 5: {
                MainActivity activity = (MainActivity) target;
                Uri uri = (Uri) payload;
                Serializable content = null;
                // Every outcome is posted to the main thread: the decoded text, an ErrorWrapper
                // for any failure, or null when the resolver returns no stream.
                try {
                    InputStream inputStream = activity.getContentResolver().openInputStream(uri);
                    if (inputStream != null) {
                        byte[] bytes;
                        try {
                            // available() only sizes the buffer, with at least 8192 bytes; the
                            // copy reads until the stream ends.
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(Math.max(8192, inputStream.available()));
                            ByteStreamsKt.copyTo(inputStream, outputStream, 8192);
                            bytes = outputStream.toByteArray();
                        } catch (Throwable e) {
                            // Closes the stream with the failure attached, then rethrows so the
                            // outer catch wraps it.
                            CloseableKt.closeFinally(inputStream, e);
                            throw e;
                        }
                        inputStream.close();
                        content = new String(bytes, Charsets.UTF_8);
                    }
                } catch (Throwable e) {
                    content = new Result.Failure(e);
                }
                activity.mainHandler.post(new ImportTask(activity, content));
                break;
            }
            case 6: {
                MainActivity activity = (MainActivity) target;
                AccountSnapshot accountSnapshot = (AccountSnapshot) payload;
                LocalStore.save(activity.getLibrary(), accountSnapshot.state);
                break;
            }
            case 7: {
                MainActivity activity = (MainActivity) target;
                String keyword = (String) payload;
                // The previous search is cancelled with interrupt before the next starts, and each
                // submission carries a new generation from the atomic counter.
                Future future = activity.searchFuture;
                if (future != null) {
                    future.cancel(true);
                }
                long generation = activity.requestCounter.incrementAndGet();
                activity.searchFuture = activity.workerPool.submit(new PostedTask(activity, keyword, generation, 1));
                break;
            }
            case 8: {
                // SphericalGLSurfaceView's surface-texture update is private in Media3; nothing
                // public does it.
                /* Library internals this stood for (not public):
                SurfaceTextureHost host = (SurfaceTextureHost) target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) payload;
                // The old texture and surface are released only after every player has moved to
                // the new surface; releasing first would leave players pointing at a released
                // surface.
                SurfaceTexture oldSurfaceTexture = host.surfaceTexture;
                Surface oldSurface = host.surface;
                Surface newSurface = new Surface(surfaceTexture);
                host.surfaceTexture = surfaceTexture;
                host.surface = newSurface;
                for (PlayerRef playerRef : (CopyOnWriteArrayList<PlayerRef>) host.listeners) {
                    playerRef.player.setVideoSurface(newSurface);
                }
                if (oldSurfaceTexture != null) {
                    oldSurfaceTexture.release();
                }
                if (oldSurface != null) {
                    oldSurface.release();
                }
                */
                break;
            }
            case 9: {
                LocalStore store = (LocalStore) target;
                Serializable result = (Serializable) payload;
                // Loading is cleared before anything else, so it is false even when the store
                // is released and the callbacks are dropped.
                store.loading = false;
                ArrayList errorCallbacks = store.errorCallbacks;
                ArrayList successCallbacks = store.successCallbacks;
                // A released store discards both callback lists without invoking either.
                if (store.released) {
                    successCallbacks.clear();
                    errorCallbacks.clear();
                } else {
                    // Each list is copied and cleared before any callback runs, so a callback that
                    // registers again lands in the next round.
                    Iterable successSnapshot = CollectionsKt.toList(successCallbacks);
                    successCallbacks.clear();
                    Iterable errorSnapshot = CollectionsKt.toList(errorCallbacks);
                    errorCallbacks.clear();
                    // Success callbacks run only for a non-error result, and only after syncPlan,
                    // both maps and account are stored and parseKeyMap() has run.
                    if (!(result instanceof Result.Failure)) {
                        Pair loaded = (Pair) result;
                        Triple homeData = (Triple) loaded.getFirst();
                        AccountSnapshot account = (AccountSnapshot) loaded.getSecond();
                        AccountSyncPlan syncPlan = (AccountSyncPlan) homeData.getFirst();
                        Map pages = (Map) homeData.getSecond();
                        Map savedAtByRank = (Map) homeData.getThird();
                        store.syncPlan = syncPlan;
                        // putAll merges into the existing maps; keys missing from this result keep
                        // their old values.
                        store.pages.putAll(pages);
                        store.updatedAt.putAll(savedAtByRank);
                        store.account = account;
                        store.keyMap = store.parseKeyMap();
                        for (Function0 action : (Iterable<Function0>) successSnapshot) {
                            action.invoke();
                        }
                    }
                    // Error callbacks run only when the result is a Result.Failure.
                    Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                    if (error != null) {
                        for (Function1 callback : (Iterable<Function1>) errorSnapshot) {
                            callback.invoke(error);
                        }
                    }
                }
                break;
            }
            case 10: {
                MainActivity activity = (MainActivity) target;
                ScrollView scrollView = (ScrollView) payload;
                // Only the activity's current scroll view disables tabs; a post for a replaced
                // view does nothing.
                if (activity.catalogScroll == scrollView) {
                    activity.tabsEnabled = false;
                }
                break;
            }
            case 11: {
                ComponentHub hub = (ComponentHub) target;
                String name = (String) payload;
                Object decoded;
                try {
                    InputStream inputStream = ((AssetManager) hub.payload).open("danmaku_emoji/" + name);
                    try {
                        decoded = BitmapFactory.decodeStream(inputStream);
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(inputStream, e);
                        throw e;
                    }
                    CloseableKt.closeFinally(inputStream, null);
                } catch (Throwable e) {
                    decoded = new Result.Failure(e);
                }
                // A failed open or decode yields a null bitmap: nothing is cached and no layer is
                // notified.
                Bitmap bitmap = (Bitmap) (!(decoded instanceof Result.Failure) ? decoded : null);
                ((Set) hub.pending).remove(name);
                if (bitmap != null) {
                    ((BitmapCache) hub.cache).put(name, bitmap);
                }
                if (bitmap != null) {
                    ArrayList layers;
                    // Live layers are copied under the list's lock and posted after it is
                    // released.
                    synchronized ((ArrayList) hub.history) {
                        // Drop references whose layers are gone, then collect the live ones.
                        CollectionsKt.removeAll((ArrayList) hub.history, new ClearedReferenceFilter(0));
                        ArrayList references = (ArrayList) hub.history;
                        layers = new ArrayList<>();
                        int size = references.size();
                        int index = 0;
                        while (index < size) {
                            Object reference = references.get(index);
                            index++;
                            DanmakuView layer = (DanmakuView) ((WeakReference) reference).get();
                            if (layer != null) {
                                layers.add(layer);
                            }
                        }
                    }
                    // Nothing is posted when every layer reference has been cleared.
                    if (!layers.isEmpty()) {
                        ((Handler) hub.secondary).post(new ActionRunnable(12, layers));
                    }
                }
                break;
            }
            case 12: {
                Context context = (Context) target;
                ConditionVariable completion = (ConditionVariable) payload;
                // The audio manager is looked up before open(), so code waiting on the condition
                // runs after the lookup.
                context.getSystemService(Context.AUDIO_SERVICE);
                completion.open();
                break;
            }
            case 13: {
                BackgroundThreadStateHandler valueHolder = (BackgroundThreadStateHandler) target;
                // Setting the transformed background value also posts the foreground update.
                Object value = ((Function) payload).apply(valueHolder.get());
                valueHolder.setStateInBackground(value);
                /* Library internals this stood for (not public):
                ValueHolder valueHolder = (ValueHolder) target;
                // The transformed value is stored before the follow-up task is built, so the task
                // and the holder hold the same value.
                Object value = valueHolder.value = ((Transform) payload).apply(valueHolder.value);
                ActionTask actionTask = new ActionTask(valueHolder, value, 1);
                MessageQueue messageQueue = (MessageQueue) valueHolder.queue;
                // The task is dropped when the queue's looper thread is no longer alive.
                if (messageQueue.handler.getLooper().getThread().isAlive()) {
                    messageQueue.post(actionTask);
                }
                */
                break;
            }
            case 14: {
                // NetworkTypeObserver registers its private Receiver for
                // "android.net.conn.CONNECTIVITY_CHANGE"; nothing public does it.
                /* Library internals this stood for (not public):
                NetworkMonitor monitor = (NetworkMonitor) target;
                Context context = (Context) payload;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(new ConnectivityReceiver(0, monitor), intentFilter);
                */
                break;
            }
            case 15: {
                Context context = (Context) payload;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                int networkType;
                // Maps the active network to a C.NETWORK_TYPE_* code; UNKNOWN when it cannot be determined.
                resolve:
                {
                    // A missing ConnectivityManager or a SecurityException both give UNKNOWN; a
                    // missing or unconnected network gives OFFLINE.
                    if (connectivityManager != null) {
                        NetworkInfo networkInfo;
                        try {
                            networkInfo = connectivityManager.getActiveNetworkInfo();
                        } catch (SecurityException e) {
                            networkType = C.NETWORK_TYPE_UNKNOWN;
                            break resolve;
                        }
                        if (networkInfo == null || !networkInfo.isConnected()) {
                            networkType = C.NETWORK_TYPE_OFFLINE;
                            break resolve;
                        }
                        int type = networkInfo.getType();
                        if (type == ConnectivityManager.TYPE_WIFI) {
                            networkType = C.NETWORK_TYPE_WIFI;
                            break resolve;
                        }
                        if (type != ConnectivityManager.TYPE_MOBILE && type != ConnectivityManager.TYPE_MOBILE_DUN && type != ConnectivityManager.TYPE_MOBILE_HIPRI) {
                            if (type == ConnectivityManager.TYPE_WIMAX) {
                                networkType = C.NETWORK_TYPE_4G;
                            } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                                networkType = C.NETWORK_TYPE_ETHERNET;
                            } else {
                                networkType = C.NETWORK_TYPE_OTHER;
                            }
                            break resolve;
                        }
                        switch (networkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                networkType = C.NETWORK_TYPE_2G;
                                break resolve;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                networkType = C.NETWORK_TYPE_3G;
                                break resolve;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                networkType = C.NETWORK_TYPE_4G;
                                break resolve;
                            case TelephonyManager.NETWORK_TYPE_IWLAN:
                                networkType = C.NETWORK_TYPE_WIFI;
                                break resolve;
                            // Below API 29 this subtype leaves the switch without a value and ends
                            // at UNKNOWN.
                            case TelephonyManager.NETWORK_TYPE_NR:
                                if (Build.VERSION.SDK_INT >= 29) {
                                    networkType = C.NETWORK_TYPE_5G_SA;
                                    break resolve;
                                }
                                break;
                            default:
                                networkType = C.NETWORK_TYPE_CELLULAR_UNKNOWN;
                                break resolve;
                        }
                    }
                    networkType = C.NETWORK_TYPE_UNKNOWN;
                }
                // NetworkTypeObserver's update of its type (and its API 31 display-info callback)
                // is private in Media3; nothing public takes the value.
                /* Library internals this stood for (not public):
                // On API 31 and up, type 5 is not reported here unless registering the telephony
                // callback throws; then 5 is reported directly.
                if (Build.VERSION.SDK_INT >= 31 && networkType == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                        TelephonyCallbackImpl telephonyCallback = new TelephonyCallbackImpl(monitor);
                        telephonyManager.registerTelephonyCallback(monitor.executor, telephonyCallback);
                        telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                    } catch (RuntimeException e) {
                        monitor.reportType(5);
                    }
                } else {
                    monitor.reportType(networkType);
                }
                */
                break;
            }
            case 16:
                // PlayerView's image-output callback is private in Media3; nothing public does it.
                break;
            case 17: {
                // ExoPlayerImpl.handlePlaybackInfo is private in Media3; nothing public does it.
                /* Library internals this stood for (not public):
                PlayerImpl player = (PlayerImpl) target;
                PlaybackUpdate update = (PlaybackUpdate) payload;
                long positionUs = -9223372036854775807L;
                boolean positionChanged = true;
                // Operation acks are subtracted first; the update is applied only when none remain
                // pending.
                int remainingAcks = player.pendingOperationAcks -= update.operationAcks;
                // A discontinuity is recorded even when acks remain, so it carries over to the
                // update that finally brings the count to zero.
                if (update.hasDiscontinuity) {
                    player.pendingMaskingMediaItemIndex = update.discontinuityReason;
                    player.hasPendingChangeTimelineUpdate = true;
                }
                if (remainingAcks == 0) {
                    Timeline timeline = ((PlaybackState) update.playbackInfo).timeline;
                    // Going from a non-empty timeline to an empty one resets the masking index to
                    // -1 and the masking position to 0.
                    if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        player.maskingWindowIndex = -1;
                        player.maskingPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        List timelines = Arrays.asList(((ListTimeline) timeline).timelines);
                        // The combined timeline must hold exactly one child per holder snapshot;
                        // they are matched by index.
                        Assertions.checkState(timelines.size() == player.mediaSourceHolderSnapshots.size());
                        for (int index = 0; index < timelines.size(); index++) {
                            ((PeriodHolder) player.mediaSourceHolderSnapshots.get(index)).timeline = (Timeline) timelines.get(index);
                        }
                    }
                    if (player.hasPendingChangeTimelineUpdate) {
                        // The position counts as unchanged when the period id matches and the
                        // event position equals the current position.
                        if (((PlaybackState) update.playbackInfo).mediaPeriodId.equals(player.playbackInfo.mediaPeriodId)
                                && ((PlaybackState) update.playbackInfo).eventPositionUs == player.playbackInfo.positionUs) {
                            positionChanged = false;
                        }
                        if (positionChanged) {
                            if (!timeline.isEmpty() && !((PlaybackState) update.playbackInfo).mediaPeriodId.isAd()) {
                                PlaybackState playbackState = (PlaybackState) update.playbackInfo;
                                MediaPeriodId mediaPeriodId = playbackState.mediaPeriodId;
                                long eventPositionUs = playbackState.eventPositionUs;
                                Object periodUid = mediaPeriodId.uid;
                                Period period = player.period;
                                timeline.getPeriodByUid(periodUid, period);
                                // The period offset converts to window time, e.g. eventPositionUs
                                // 5000000 with positionInWindowUs 2000000 gives 7000000.
                                positionUs = eventPositionUs + period.positionInWindowUs;
                            } else {
                                positionUs = ((PlaybackState) update.playbackInfo).eventPositionUs;
                            }
                        }
                    } else {
                        positionUs = -9223372036854775807L;
                        positionChanged = false;
                    }
                    // The flag is cleared before updatePlaybackInfo so that call sees no pending
                    // timeline change.
                    player.hasPendingChangeTimelineUpdate = false;
                    player.updatePlaybackInfo((PlaybackState) update.playbackInfo, 1, positionChanged, player.pendingMaskingMediaItemIndex, positionUs, -1, false);
                }
                */
                break;
            }
            case 18:
                ((PlaybackSession) target).reportTrackChangeEvent((TrackChangeEvent) payload);
                break;
            case 19:
                ((PlaybackSession) target).reportNetworkEvent((NetworkEvent) payload);
                break;
            case 20:
                ((PlaybackSession) target).reportPlaybackErrorEvent((PlaybackErrorEvent) payload);
                break;
            case 21:
                ((PlaybackSession) target).reportPlaybackMetrics((PlaybackMetrics) payload);
                break;
            case 22:
                ((PlaybackSession) target).reportPlaybackStateEvent((PlaybackStateEvent) payload);
                break;
            case 23: {
                // The audio EventDispatcher delivers onAudioDisabled to its listener.
                ((AudioRendererEventListener.EventDispatcher) target).disabled((DecoderCounters) payload);
                /* Library internals this stood for (not public):
                VideoSession videoSession = (VideoSession) target;
                // Acquire the lock once so its latest state is visible to this thread.
                synchronized ((SyncLock) payload) {
                }
                PlayerRef playerRef = videoSession.playerRef;
                String tag = Util.TAG;
                AnalyticsCollector analytics = playerRef.player.analytics;
                analytics.sendEvent(analytics.eventTimeFor((MediaPeriodId) analytics.periods.current), 1013, new AnalyticsTask(21));
                */
                break;
            }
            default: {
                // AudioSink.Listener.onAudioTrackReleased, as DefaultAudioSink posts it.
                ((AudioSink.Listener) target).onAudioTrackReleased((AudioSink.AudioTrackConfig) payload);
                /* Library internals this stood for (not public):
                SinkCallback callback = (SinkCallback) target;
                RenderEvent event = (RenderEvent) payload;
                VideoSession session = ((MediaRenderer) callback.owner).session;
                Handler handler = session.handler;
                // The event is dropped when the session has no handler.
                if (handler != null) {
                    handler.post(new Dispatch(session, event, 9));
                }
                */
                break;
            }
        }
    }
}
