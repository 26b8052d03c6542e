/*
 * Packs five unrelated roles into one class, chosen by the constructor. Type 0 loads asset bitmaps
 * through a byte-sized LRU cache and a thread pool, type 1 holds media codec setup values, type 2
 * describes an HTTP request, type 3 holds a task runner and a connection listener, and type 4 maps
 * media period ids to the timeline that describes them. The generic fields mean different things
 * per role, and each method casts them to one role's types, so calling a method meant for another
 * role fails with ClassCastException. The two static methods use only their arguments and pick,
 * from candidate period ids, the one the player is on now.
 */
package app.choice;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.mediacodec.LoudnessCodecController;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.source.MediaSource;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import app.account.NamedThreadFactory;

import player.PlayerTask;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;
import okhttp3.internal.concurrent.TaskRunner;


/** Holds one of several unrelated roles; {@link #type} tells which one and how the fields are used. */
public final class ComponentHub {
    /**
     * Volatile, so a write of the shared instance is seen by other threads without locking.
     */
    public static volatile ComponentHub sharedInstance;
    /**
     * Only toString reads this; every other method assumes its role without checking.
     */
    public final int type;
    public final Object payload;
    public Object secondary;
    public Object cache;
    public Object pending;
    public Object executor;
    public Object history;

    /**
     * Finds the candidate that describes what the player is on now. It takes the current period's
     * uid and, outside ads, the next ad group after the position, then returns the first list
     * entry that isSameItem accepts. The fallback is consulted only when the list is empty, so a
     * non-empty list with no match yields null.
     */
    public static MediaSource.MediaPeriodId findMatchingEntry(Player host, ImmutableList entryList, MediaSource.MediaPeriodId fallback, Timeline.Period holder) {
        Timeline timeline = host.getCurrentTimeline();
        int index = host.getCurrentPeriodIndex();
        // When the timeline is empty, uid is null and nextIndex is C.INDEX_UNSET, so no entry can match.
        Object uid = timeline.isEmpty() ? null : timeline.getUidOfPeriod(index);
        // getPeriod runs before its argument is evaluated, so holder is filled for this period by
        // the time positionInWindowUs is read; subtracting it turns the window position into a
        // position within the period.
        int nextIndex = (host.isPlayingAd() || timeline.isEmpty()) ? C.INDEX_UNSET : timeline.getPeriod(index, holder, false).getAdGroupIndexAfterPositionUs(Util.msToUs(host.getCurrentPosition()) - holder.positionInWindowUs);
        for (int i = 0; i < entryList.size(); i++) {
            MediaSource.MediaPeriodId entry = (MediaSource.MediaPeriodId) entryList.get(i);
            if (isSameItem(entry, uid, host.isPlayingAd(), host.getCurrentAdGroupIndex(), host.getCurrentAdIndexInAdGroup(), nextIndex)) {
                return entry;
            }
        }
        // Example: the list is empty, and the fallback is on the current period, has no ad group
        // and expects the same next ad group, so the fallback is returned.
        if (!entryList.isEmpty() || fallback == null || !isSameItem(fallback, uid, host.isPlayingAd(), host.getCurrentAdGroupIndex(), host.getCurrentAdIndexInAdGroup(), nextIndex)) {
            return null;
        }
        return fallback;
    }

    /**
     * Example: with inGroup false, an entry with the same uid, adGroupIndex C.INDEX_UNSET and
     * nextAdGroupIndex 2 matches when nextGroupIndex is 2. While an ad plays, nextGroupIndex is
     * not compared at all.
     */
    public static boolean isSameItem(MediaSource.MediaPeriodId entry, Object uid, boolean inGroup, int groupIndex, int indexInGroup, int nextGroupIndex) {
        Object key = entry.periodUid;
        int group = entry.adGroupIndex;
        // A null uid, which is what an empty timeline gives, never equals a period uid, so every
        // entry is rejected.
        if (!key.equals(uid)) {
            return false;
        }
        // && binds tighter than ||: with inGroup, adGroupIndex and adIndexInAdGroup must match; otherwise
        // adGroupIndex must be C.INDEX_UNSET and nextAdGroupIndex must equal nextGroupIndex.
        return inGroup && group == groupIndex && entry.adIndexInAdGroup == indexInGroup || !inGroup && group == C.INDEX_UNSET && entry.nextAdGroupIndex == nextGroupIndex;
    }

    /**
     * Adds one id to the builder. It maps to the new timeline while that timeline still contains
     * its period, otherwise to the timeline it was mapped to last time, and otherwise it is left
     * out. A null id is skipped.
     */
    public final void dispatchEntry(ImmutableMap.Builder builder, MediaSource.MediaPeriodId entry, Timeline timeline) {
        if (entry != null) {
            if (timeline.getIndexOfPeriod(entry.periodUid) != C.INDEX_UNSET) {
                builder.put(entry, timeline);
                return;
            }
            // cache still holds the map from the previous update, so a period gone from the new
            // timeline keeps the older timeline that describes it.
            Timeline storedTimeline = (Timeline) ((ImmutableMap) this.cache).get(entry);
            if (storedTimeline != null) {
                builder.put(entry, storedTimeline);
            }
        }
    }

    /**
     * Returns the cached bitmap, or null on a miss. A miss never waits: it submits a PlayerTask
     * for the asset to the executor and returns null at once.
     */
    public final Bitmap loadBitmap(String asset) {
        Intrinsics.checkNotNullParameter(asset, "asset");
        Bitmap bitmap = (Bitmap) ((BitmapCache) this.cache).get(asset);
        if (bitmap != null) {
            return bitmap;
        }
        // Only the first request for an asset schedules a load.
        if (((Set) this.pending).add(asset)) {
            ((ExecutorService) this.executor).execute(new PlayerTask(this, asset, 11));
        }
        return null;
    }

    /**
     * Copies this request into a new RequestBuilder. The url, method and body are shared, while
     * tags go into a fresh mutable map and headers into a new Headers.Builder, so editing the
     * builder's tags or headers leaves this request unchanged.
     */
    public final RequestBuilder toBuilder() {
        RequestBuilder requestBuilder = new RequestBuilder(false);
        requestBuilder.extra = new LinkedHashMap();
        requestBuilder.base = (HttpUrl) this.payload;
        requestBuilder.data = (String) this.secondary;
        requestBuilder.target = (RequestBody) this.pending;
        Map map = (Map) this.executor;
        // An empty tag map becomes a new LinkedHashMap instead of a copy; either way the builder
        // owns its map.
        requestBuilder.extra = map.isEmpty() ? new LinkedHashMap() : MapsKt.toMutableMap(map);
        requestBuilder.table = ((Headers) this.cache).newBuilder();
        return requestBuilder;
    }

    @Override
    public final String toString() {
        switch (this.type) {
            // Example: method GET, headers A:1 and B:2 and no tags give Request{method=GET,
            // url=<url>, headers=[A:1, B:2]}. Empty headers and empty tags are left out entirely.
            case 2:
                Map map = (Map) this.executor;
                StringBuilder sb = new StringBuilder("Request{method=");
                sb.append((String) this.secondary);
                sb.append(", url=");
                sb.append((HttpUrl) this.payload);
                Headers headers = (Headers) this.cache;
                if (headers.size() != 0) {
                    sb.append(", headers=[");
                    int index = 0;
                    Iterator it = headers.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        int nextIndex = index + 1;
                        // index goes negative only after wrapping past Integer.MAX_VALUE, and then
                        // this throws instead of counting on.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        Pair pair = (Pair) next;
                        String name = (String) pair.getFirst();
                        String value = (String) pair.getSecond();
                        // Separator before every header except the first.
                        if (index > 0) {
                            sb.append(", ");
                        }
                        sb.append(name);
                        sb.append(':');
                        sb.append(value);
                        index = nextIndex;
                    }
                    sb.append(']');
                }
                if (!map.isEmpty()) {
                    sb.append(", tags=");
                    sb.append(map);
                }
                sb.append('}');
                String string = sb.toString();
                Intrinsics.checkNotNullExpressionValue(string, "StringBuilder().apply(builderAction).toString()");
                return string;
            default:
                return super.toString();
        }
    }

    /**
     * Rebuilds cache as a map from each tracked period id to its timeline, passing each id through
     * dispatchEntry. With an empty list, it takes the ids in executor, history and pending;
     * otherwise it takes every list entry plus pending. These period ids are read from public
     * fields that no constructor sets. Ids that were already added are skipped, because
     * buildOrThrow rejects duplicate keys.
     */
    public final void update(Timeline timeline) {
        ImmutableMap.Builder builder = ImmutableMap.builder();
        if (((ImmutableList) this.secondary).isEmpty()) {
            dispatchEntry(builder, (MediaSource.MediaPeriodId) this.executor, timeline);
            if (!Objects.equals((MediaSource.MediaPeriodId) this.history, (MediaSource.MediaPeriodId) this.executor)) {
                dispatchEntry(builder, (MediaSource.MediaPeriodId) this.history, timeline);
            }
            if (!Objects.equals((MediaSource.MediaPeriodId) this.pending, (MediaSource.MediaPeriodId) this.executor) && !Objects.equals((MediaSource.MediaPeriodId) this.pending, (MediaSource.MediaPeriodId) this.history)) {
                dispatchEntry(builder, (MediaSource.MediaPeriodId) this.pending, timeline);
            }
        } else {
            for (int i = 0; i < ((ImmutableList) this.secondary).size(); i++) {
                dispatchEntry(builder, (MediaSource.MediaPeriodId) ((ImmutableList) this.secondary).get(i), timeline);
            }
            // pending is added only when the list does not already hold it, for the same
            // duplicate-key reason.
            if (!((ImmutableList) this.secondary).contains((MediaSource.MediaPeriodId) this.pending)) {
                dispatchEntry(builder, (MediaSource.MediaPeriodId) this.pending, timeline);
            }
        }
        // The field is replaced only after every lookup, so dispatchEntry reads the previous map
        // throughout. buildOrThrow throws IllegalArgumentException if a list repeats an id.
        this.cache = builder.buildOrThrow();
    }

    /**
     * Task-runner role: history starts as the okhttp listener that refuses incoming streams, and
     * the other fields stay null.
     */
    public ComponentHub(TaskRunner taskRunner) {
        this.type = 3;
        Intrinsics.checkNotNullParameter(taskRunner, "taskRunner");
        this.payload = taskRunner;
        this.history = okhttp3.internal.http2.Http2Connection.Listener.REFUSE_INCOMING_STREAMS;
    }

    /**
     * Request role: only url and method are null-checked, and the headers, body and tags are
     * stored exactly as passed.
     */
    public ComponentHub(HttpUrl url, String method, Headers headers, RequestBody body, Map tags) {
        this.type = 2;
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(method, "method");
        this.payload = url;
        this.secondary = method;
        this.cache = headers;
        this.pending = body;
        this.executor = tags;
    }

    /**
     * Period-tracking role: it starts with an empty list and an empty map, so the first update and
     * dispatchEntry have non-null values to read.
     */
    public ComponentHub(Timeline.Period holder) {
        this.type = 4;
        this.payload = holder;
        this.secondary = ImmutableList.of();
        this.cache = ImmutableMap.of();
    }

    /**
     * Codec-setup role: the six values are stored unchanged in the generic fields.
     */
    public ComponentHub(MediaCodecInfo owner, MediaFormat mediaFormat, Format details, Surface surface, MediaCrypto mediaCrypto, LoudnessCodecController options) {
        this.type = 1;
        this.payload = owner;
        this.secondary = mediaFormat;
        this.cache = details;
        this.pending = surface;
        this.executor = mediaCrypto;
        this.history = options;
    }

    /**
     * Bitmap-loader role: payload is the app's AssetManager and secondary a main-thread Handler.
     * The cache budget is 4 MiB of bitmap bytes on low-RAM devices and 8 MiB otherwise, and
     * history starts as an empty list.
     */
    public ComponentHub(Context context) {
        this.type = 0;
        this.payload = context.getApplicationContext().getAssets();
        ActivityManager activityManager = context.getApplicationContext().getSystemService(ActivityManager.class);
        boolean lowRam = false;
        if (activityManager != null && activityManager.isLowRamDevice()) {
            lowRam = true;
        }
        this.secondary = new Handler(Looper.getMainLooper());
        // Smaller bitmap cache and a single loader thread on low-RAM devices.
        this.cache = new BitmapCache(lowRam ? 4194304 : 8388608);
        // Wrapped with Collections.synchronizedSet, so each add or remove is atomic when several
        // threads use the set.
        this.pending = Collections.synchronizedSet(new LinkedHashSet());
        this.executor = Executors.newFixedThreadPool(!lowRam ? 2 : 1, new NamedThreadFactory(7));
        this.history = new ArrayList();
    }
}
