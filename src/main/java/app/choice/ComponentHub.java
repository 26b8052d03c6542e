package app.choice;

import A0.A_2;
import A0.C_2;
import A0.E_2;
import A0.S;
import A0.X_2;

import C.n_2;
import C.s_2;

import E.r_2;
import E.w_2;

import app.account.NamedThreadFactory;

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

import q.L_2;
import q.N_2;
import q.P_2;
import q.p_2;

import t.x_2;

import x.B_2;

/** Holds one of several unrelated roles; {@link #type} tells which one and how the fields are used. */
public final class ComponentHub {
    public static volatile ComponentHub sharedInstance;
    /**
     * Set once by the constructor: 0 bitmap loader, 1 codec arguments, 2 HTTP request, 3 task
     * runner, 4 holder. Only type 2 uses toBuilder and the request form of toString.
     */
    public final int type;
    public final Object payload;
    public Object secondary;
    public Object cache;
    public Object pending;
    public Object executor;
    public Object history;

    /**
     * Returns the first list entry that matches the host's current position; the fallback is tried
     * only when the list is empty.
     */
    public static r_2 findMatchingEntry(L_2 host, C_2 entryList, r_2 fallback, N_2 holder) {
        B_2 exoPlayerImpl = (B_2) host;
        P_2 timeline = exoPlayerImpl.x();
        exoPlayerImpl.a0();
        int index = exoPlayerImpl.j0.a.p() ? 0 : exoPlayerImpl.j0.a.b(exoPlayerImpl.j0.b.a);
        // When timeline.p() holds, uid is null and nextIndex is -1, so no entry can match.
        Object uid = timeline.p() ? null : timeline.l(index);
        int nextIndex = (exoPlayerImpl.G() || timeline.p()) ? -1 : timeline.f(index, holder, false).b(x_2.E(exoPlayerImpl.v()) - holder.e);
        for (int i = 0; i < entryList.size(); i++) {
            r_2 entry = (r_2) entryList.get(i);
            if (isSameItem(entry, uid, exoPlayerImpl.G(), exoPlayerImpl.s(), exoPlayerImpl.t(), nextIndex)) {
                return entry;
            }
        }
        if (!entryList.isEmpty() || fallback == null || !isSameItem(fallback, uid, exoPlayerImpl.G(), exoPlayerImpl.s(), exoPlayerImpl.t(), nextIndex)) {
            return null;
        }
        return fallback;
    }

    public static boolean isSameItem(r_2 entry, Object uid, boolean inGroup, int groupIndex, int indexInGroup, int nextGroupIndex) {
        Object key = entry.a;
        int group = entry.b;
        // A null uid never matches, and a null entry key throws.
        if (!key.equals(uid)) {
            return false;
        }
        // && binds tighter than ||: with inGroup, b and c must match; otherwise b must be -1 and e
        // must equal nextGroupIndex.
        return inGroup && group == groupIndex && entry.c == indexInGroup || !inGroup && group == -1 && entry.e == nextGroupIndex;
    }

    /**
     * Adds nothing for a null entry; an entry unknown to the timeline reuses the timeline stored
     * for it, or is dropped if there is none.
     */
    public final void dispatchEntry(E_2 builder, r_2 entry, P_2 timeline) {
        if (entry != null) {
            if (timeline.b(entry.a) != -1) {
                builder.f(entry, timeline);
                return;
            }
            // Reads the map from the previous update, since update replaces cache only after all
            // dispatches.
            P_2 storedTimeline = (P_2) ((X_2) this.cache).get(entry);
            if (storedTimeline != null) {
                builder.f(entry, storedTimeline);
            }
        }
    }

    /**
     * Never waits: a miss returns null at once and the caller has to ask again later.
     */
    public final Bitmap loadBitmap(String asset) {
        Intrinsics.checkNotNullParameter(asset, "asset");
        Bitmap bitmap = (Bitmap) ((BitmapCache) this.cache).get(asset);
        if (bitmap != null) {
            return bitmap;
        }
        // Only the first request for an asset schedules a load.
        if (((Set) this.pending).add(asset)) {
            ((ExecutorService) this.executor).execute(new w_2(this, asset, 11));
        }
        return null;
    }

    /**
     * Only meaningful for type 2; tags go into a new map and headers into a new builder, so edits
     * do not reach this instance.
     */
    public final RequestBuilder toBuilder() {
        RequestBuilder requestBuilder = new RequestBuilder(false);
        requestBuilder.tags = new LinkedHashMap();
        requestBuilder.url = (HttpUrl) this.payload;
        requestBuilder.method = (String) this.secondary;
        requestBuilder.body = (RequestBody) this.pending;
        Map map = (Map) this.executor;
        requestBuilder.tags = map.isEmpty() ? new LinkedHashMap() : MapsKt.toMutableMap(map);
        requestBuilder.headers = ((Headers) this.cache).newBuilder();
        return requestBuilder;
    }

    @Override
    public final String toString() {
        switch (this.type) {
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
                        // Only true after the index wraps past Integer.MAX_VALUE headers.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        Pair pair = (Pair) next;
                        String name = (String) pair.getFirst();
                        String value = (String) pair.getSecond();
                        // Separator before every pair but the first, e.g. headers=[A:1, B:2].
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
                // An empty tag map is left out of the text.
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
     * Rebuilds the entry-to-timeline map from scratch; repeats among executor, history and pending
     * are skipped using null-safe equality.
     */
    public final void update(P_2 timeline) {
        E_2 builder = new E_2(4);
        if (((C_2) this.secondary).isEmpty()) {
            dispatchEntry(builder, (r_2) this.executor, timeline);
            if (!Objects.equals((r_2) this.history, (r_2) this.executor)) {
                dispatchEntry(builder, (r_2) this.history, timeline);
            }
            if (!Objects.equals((r_2) this.pending, (r_2) this.executor) && !Objects.equals((r_2) this.pending, (r_2) this.history)) {
                dispatchEntry(builder, (r_2) this.pending, timeline);
            }
        } else {
            for (int i = 0; i < ((C_2) this.secondary).size(); i++) {
                dispatchEntry(builder, (r_2) ((C_2) this.secondary).get(i), timeline);
            }
            // pending is added only when the list does not already hold it.
            if (!((C_2) this.secondary).contains((r_2) this.pending)) {
                dispatchEntry(builder, (r_2) this.pending, timeline);
            }
        }
        // Must stay after all dispatches, which read the previous map.
        this.cache = builder.a();
    }

    public ComponentHub(TaskRunner taskRunner) {
        this.type = 3;
        Intrinsics.checkNotNullParameter(taskRunner, "taskRunner");
        this.payload = taskRunner;
        this.history = r1.h_2.a;
    }

    /**
     * Only url and method are checked; toString and toBuilder dereference headers and tags, so
     * those must not be null.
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

    public ComponentHub(N_2 holder) {
        this.type = 4;
        this.payload = holder;
        // Static read kept as is; its value is not used.
        A_2 listSentinel = C_2.e;
        this.secondary = S.h;
        this.cache = X_2.j;
    }

    public ComponentHub(s_2 owner, MediaFormat mediaFormat, p_2 details, Surface surface, MediaCrypto mediaCrypto, n_2 options) {
        this.type = 1;
        this.payload = owner;
        this.secondary = mediaFormat;
        this.cache = details;
        this.pending = surface;
        this.executor = mediaCrypto;
        this.history = options;
    }

    public ComponentHub(Context context) {
        this.type = 0;
        // Assets and the system service come from the application context; the passed context is
        // not kept.
        this.payload = context.getApplicationContext().getAssets();
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(ActivityManager.class);
        boolean lowRam = false;
        // A missing ActivityManager counts as not low-RAM.
        if (activityManager != null && activityManager.isLowRamDevice()) {
            lowRam = true;
        }
        // Work posted here runs on the main thread.
        this.secondary = new Handler(Looper.getMainLooper());
        // Smaller bitmap cache and a single loader thread on low-RAM devices.
        this.cache = new BitmapCache(lowRam ? 4194304 : 8388608);
        // Synchronized because loadBitmap may add from any calling thread while loads run on the
        // pool.
        this.pending = Collections.synchronizedSet(new LinkedHashSet());
        this.executor = Executors.newFixedThreadPool(!lowRam ? 2 : 1, new NamedThreadFactory(7));
        this.history = new ArrayList();
    }
}
