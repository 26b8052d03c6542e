/*
 * Loads images into ImageView targets through a memory cache, a disk cache folder and OkHttp
 * downloads. loadInto sizes the request from the view and shows a memory-cache hit at once.
 * Otherwise it attaches the ViewRequest to a LoadRequest in jobsByKey and the priority queue, both
 * guarded by lock, so views wanting the same CacheKey share one job. loadBitmap does the heavy
 * work for a job: disk read or download, bounded decode, and write-back to disk. The generation
 * counter and each job's cancelled flag let clearRequests, cancelTarget and queue eviction stop
 * work that is queued or already running.
 */
package app.store;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import app.account.ImageUrls;
import app.account.ItemComparator;
import app.account.NamedThreadFactory;
import app.cache.DiskCache;

import com.welrevel.star.MainActivity;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ImageLoader {
    public final OkHttpClient httpClient;
    public final Object lock;
    public final PriorityQueue queue;
    public final HashSet pendingSet;
    public final LinkedHashMap jobsByKey;
    public final WeakHashMap viewTargets;
    public long sequence;
    public volatile boolean paused;
    public long generation;
    public final LoadStats stats;
    public final Handler mainHandler;
    public final boolean lowRamDevice;
    public final DiskCache diskCache;
    public final BitmapLruCache memoryCache;
    public final ExecutorService executor;

    /**
     * Decides low-RAM sizing once, deletes the cache entries the filter selects, builds the disk
     * cache and the HTTP client, then starts one BitmapLoadTask per pool thread.
     */
    public ImageLoader(MainActivity activity) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.stats = new LoadStats();
        ActivityManager am = (ActivityManager) activity.getApplicationContext().getSystemService(ActivityManager.class);
        boolean lowRam = false;
        // The low-RAM flag picks a 24 or 192 MiB memory cache, 1 or 8 worker threads, and a 2 *
        // 1048576 or 4 * 1048576 pixel cap in loadBitmap.
        if (am != null && am.isLowRamDevice()) {
            lowRam = true;
        } else {
            lowRam = false;
        }
        this.lowRamDevice = lowRam;
        this.memoryCache = new BitmapLruCache(this, (lowRam ? 24 : 192) * 1048576);
        File root = new File(activity.getApplicationContext().getCacheDir(), "artwork-v4");
        try {
            File parent = root.getParentFile();
            if (parent != null) {
                // The entries in the cache dir that ArtworkFileFilter accepts for root are removed
                // before root becomes the disk cache directory.
                File[] files = parent.listFiles(new ArtworkFileFilter(root));
                if (files != null) {
                    // delete each stale cache folder bottom-up
                    for (File stale : files) {
                        // walkBottomUp yields children before their directory, so each directory
                        // is already empty when its own delete runs.
                        Iterator walker = FilesKt.walkBottomUp(stale).iterator();
                        boolean deleted = true;
                        while (walker.hasNext()) {
                            File child = (File) walker.next();
                            // A file counts as removed when delete succeeds or when it no longer
                            // exists, for example because it vanished in the meantime.
                            deleted = (child.delete() || !child.exists()) && deleted;
                        }
                    }

                }

            }

        } catch (Throwable th) {
        }

        DiskCache diskCache = new DiskCache();
        diskCache.directory = root;
        diskCache.sizeLimit = -1L;
        this.diskCache = diskCache;
        ConnectionListener eventListener = new ConnectionListener(this);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(5L, unit);
        builder.readTimeout(8L, unit);
        builder.writeTimeout(12L, unit);
        Dispatcher dispatcher = new Dispatcher();
        // The dispatcher runs at most 16 asynchronous calls at once; the synchronous
        // call.execute() used by loadBitmap is not bound by this limit.
        dispatcher.setMaxRequests(16);
        // The second setter keeps only its lock and promote call; the per-host limit stays as it was.
        dispatcher.setMaxRequestsPerHost(dispatcher.getMaxRequestsPerHost());
        builder.dispatcher(dispatcher);
        // 16 idle connections; the keep-alive was not kept, so OkHttp's default 5 minutes is used.
        builder.connectionPool(new ConnectionPool(16, 5L, TimeUnit.MINUTES));
        builder.eventListener(eventListener);
        this.httpClient = builder.build();
        int workerCount = 0;
        if (this.lowRamDevice) {
            workerCount = 1;
        } else {
            workerCount = 8;
        }
        // The pool size workerCount is also the number of BitmapLoadTask instances submitted at the end, so
        // the two counts must change together.
        this.executor = Executors.newFixedThreadPool(workerCount, new NamedThreadFactory(5));
        this.lock = new Object();
        // Queue order comes from RequestComparator. loadInto re-adds a job after lowering its
        // viewPriority because a PriorityQueue does not reorder an element whose fields change.
        this.queue = new PriorityQueue(new RequestComparator(new RequestComparator(new ItemComparator(16), RequestComparator.BY_PRIORITY), 2));
        this.pendingSet = new HashSet();
        this.jobsByKey = new LinkedHashMap();
        this.viewTargets = new WeakHashMap();
        stats.listener = lock;
        long submitted = 0;
        long toSubmit = workerCount;
        // Exactly workerCount tasks are submitted, and the return leaves the constructor, so this
        // loop must stay its last step.
        while (true) {
            if (submitted < toSubmit) {
                submitted += 1;
                this.executor.execute(new BitmapLoadTask(this, BitmapLoadTask.WORKER));
            } else {
                return;
            }
        }
    }

    /**
     * Caps the longest side at 1024 while keeping aspect. The width is then rounded up to a
     * multiple of 80, using at least 70% of the height and at least 160, and the height follows
     * the same aspect. For 300x200 no cap applies, (300 + 79) / 80 = 4, giving 320 before
     * coerceIn. For 2048x1024 the scale is 0.5, giving 1024x512 and then 13 * 80 = 1040.
     */
    public static Pair computeTargetSize(int w, int h) {
        double scale = Math.min(1, (double) 1024 / (double) Math.max(w, h));
        int scaledWidth = Math.max(1, (int) ((double) w * scale));
        int scaledHeight = Math.max(1, (int) ((double) h * scale));
        int steps = (Math.max(scaledWidth, Math.max((scaledHeight * 70) / 100, 160)) + 79) / 80;
        int step = 80;
        // coerceIn clamps the width to 160..640, so the 2048x1024 case drops from 1040 to 640.
        int targetWidth = RangesKt.coerceIn(steps * step, 160, 640);
        int targetHeight;
        // scaledWidth is always at least 1 here. The long product keeps scaledHeight * targetWidth
        // from overflowing int.
        if (scaledWidth > 0) {
            // Worked through: 300x200 gives 200 * 320 / 300 = 213, so 320x213, and 2048x1024 gives
            // 512 * 640 / 1024 = 320, so 640x320.
            targetHeight = Math.max(1, (int) (((long) scaledHeight * (long) targetWidth) / (long) scaledWidth));
        } else {
            targetHeight = scaledHeight;
        }
        return new Pair(targetWidth, targetHeight);
    }

    /**
     * Detaches a job from the queue and the map. Callers in this class hold lock while calling it
     * and cancel job.call afterwards, outside the lock.
     */
    public final void removeJob(LoadRequest job) {
        // Setting cancelled first lets a worker already inside loadBitmap stop at its next
        // cancelled check.
        job.cancelled = true;
        this.queue.remove(job);
        // The map entry is removed only if it still points at this job, so a newer job under the
        // same key survives.
        if (this.jobsByKey.get(job.key) == job) {
            this.jobsByKey.remove(job.key);
        }
        job.callbacks.clear();
    }

    /**
     * Bumping generation makes every existing ViewRequest fail the target.generation check in loadInto.
     * The values are copied first because clearTarget removes entries from viewTargets while the
     * loop runs.
     */
    public final void clearRequests(boolean all) {
        this.generation++;
        Collection values = this.viewTargets.values();
        Iterator targets = CollectionsKt.toList(values).iterator();
        while (targets.hasNext()) {
            ViewRequest request = (ViewRequest) targets.next();
            // The view is held weakly and may already be collected; only live views are blanked.
            Object view = request.viewRef.get();
            if (view != null) {
                ((ImageView) view).setImageDrawable(null);
            }
            this.clearTarget(request);
        }
        List jobs;
        // Jobs are copied and removed inside one hold of lock, so loadInto, which also takes lock,
        // never sees a half-cleared map.
        synchronized (this.lock) {
            jobs = CollectionsKt.toList(this.jobsByKey.values());
            Iterator jobIterator = jobs.iterator();
            while (jobIterator.hasNext()) {
                LoadRequest job = (LoadRequest) jobIterator.next();
                this.removeJob(job);
            }
            // notifyAll wakes any thread waiting on lock so that it rechecks the queue.
            this.lock.notifyAll();
        }
        if (!jobs.isEmpty()) {
            synchronized (stats.lock) {
            }
        }
        // HTTP calls are cancelled after the lock is released; an in-flight call.execute or body
        // read then fails with an IOException in its worker.
        Iterator callIterator = jobs.iterator();
        while (callIterator.hasNext()) {
            LoadRequest job = (LoadRequest) callIterator.next();
            Call call = job.call;
            if (call != null) {
                call.cancel();
            }
        }
        if (all) {
            this.memoryCache.evictAll();
        }
    }

    /**
     * Detaches the target from the job for its wantedKey, but only when that job belongs to the
     * same generation as the target. The job itself stays in jobsByKey and in the queue.
     */
    public final void cancelTarget(ViewRequest target) {
        CacheKey key = target.wantedKey;
        if (key != null) {
            boolean noInterest = false;
            synchronized (this.lock) {
                LoadRequest job = (LoadRequest) this.jobsByKey.get(key);
                if (job != null) {
                    if (job.generation != target.generation) {
                        job = null;
                    }
                    if (job != null) {
                        job.callbacks.remove(target);
                        noInterest = job.callbacks.isEmpty();
                    }
                }
            }
            if (noInterest) {
                synchronized (stats.lock) {
                }
            }
        }
    }

    /**
     * Returns a bitmap sized for job.width and job.height, or null when the job is cancelled, the
     * download fails or is too large, or the data cannot be decoded within the pixel cap. Disk
     * data is tried first, and network data is then written back to disk. Errors from the HTTP
     * call or the body stream propagate to the caller.
     */
    public final Bitmap loadBitmap(LoadRequest job, long startTime) throws IOException {
        SystemClock.elapsedRealtime();
        String url = job.key.url;
        byte[] cached;
        synchronized (diskCache) {
            Object read;
            try {
                File file = diskCache.fileFor(url);
                if (file.isFile()) {
                    long len = file.length();
                    // only entries of 1 byte up to 512 KiB and at most 30 days old are used
                    if (1 <= len && len < 524289) {
                        long age = System.currentTimeMillis() - file.lastModified();
                        // A negative age, from a modification time in the future, also counts as a
                        // miss.
                        if (0 <= age && age < 2592000001L) {
                            read = FilesKt.readBytes(file);
                        } else {
                            read = null;
                        }
                    } else {
                        read = null;
                    }
                } else {
                    read = null;
                }
            } catch (Throwable th) {
                read = new Result.Failure(th);
            }
            // A read failure is wrapped in Result.Failure and treated as a cache miss, not an error.
            cached = (!(read instanceof Result.Failure)) ? ((byte[]) read) : null;
        }
        SystemClock.elapsedRealtime();
        synchronized (this.stats.lock) {
        }
        byte[] data;
        if (cached == null) {
            if (job.cancelled) {
                return null;
            }
            OkHttpClient client = this.httpClient;
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(job.key.url);
            Request request = requestBuilder.build();
            Call call = client.newCall(request);
            // The call is stored on the job before the second cancelled check. That way clearRequests
            // or an eviction can reach it, and a cancel that lands in between is handled right
            // here.
            job.call = call;
            if (job.cancelled) {
                call.cancel();
                return null;
            }
            SystemClock.elapsedRealtime();
            // execute blocks this worker until the response headers arrive or until a timeout or a
            // cancel ends the call.
            Response response = call.execute();
            byte[] downloaded = null;
            try {
                SystemClock.elapsedRealtime();
                ResponseBody body = response.body();
                // bodies over 4 MiB are rejected
                if (body != null && response.isSuccessful() && body.contentLength() <= 4194304L) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    InputStream in = body.byteStream();
                    boolean tooLarge = false;
                    try {
                        // If the job is cancelled mid-download the loop stops, downloaded stays
                        // null and the method returns null.
                        while (!job.cancelled) {
                            int read = in.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            // Example: with 4190000 bytes buffered, a read of 8192 gives 4198192,
                            // which is over 4194304, so the body is dropped.
                            if (byteArrayOutputStream.size() + read > 4194304) {
                                tooLarge = true;
                                break;
                            }
                            byteArrayOutputStream.write(buffer, 0, read);
                        }
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(in, th);
                        throw th;
                    }
                    in.close();
                    if (!tooLarge) {
                        SystemClock.elapsedRealtime();
                        if (!job.cancelled) {
                            downloaded = byteArrayOutputStream.toByteArray();
                        }
                    }
                }
            } catch (Throwable th) {
                CloseableKt.closeFinally(response, th);
                throw th;
            }
            response.close();
            if (downloaded == null) {
                return null;
            }
            data = downloaded;
        } else {
            data = cached;
        }
        if (!job.cancelled) {
            SystemClock.elapsedRealtime();
            int width = job.width;
            int height = job.height;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // A bounds-only decode fills outWidth and outHeight without allocating pixels;
            // undecodable data leaves them at -1, which fails the 1..32768 range check.
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            Bitmap scaled = null;
            if (1 <= opts.outWidth && opts.outWidth < 32769 && 1 <= opts.outHeight && opts.outHeight < 32769) {
                // min is at most 1, so images are never scaled up. Example: a 2000x1000 image for
                // a 640x320 job gives min 0.32 and a 640x320 target.
                double min = Math.min(1.0, Math.min((double) width / (double) opts.outWidth, (double) height / (double) opts.outHeight));
                int targetWidth = Math.max(1, (int) ((double) opts.outWidth * min));
                int targetHeight = Math.max(1, (int) ((double) opts.outHeight * min));
                int downscale = 1;
                // largest power-of-two sample size that stays at or above the target size
                while (opts.outWidth / (downscale * 2) >= targetWidth && opts.outHeight / (downscale * 2) >= targetHeight) {
                    downscale *= 2;
                }
                // Images whose sampled size exceeds 2097152 pixels on low-RAM devices, or 4194304
                // pixels otherwise, are not decoded and yield null.
                if ((long) (opts.outWidth / downscale) * (opts.outHeight / downscale) <= (this.lowRamDevice ? 2 : 4) * 1048576) {
                    BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
                    decodeOpts.inSampleSize = downscale;
                    decodeOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    int decodedWidth = opts.outWidth / downscale;
                    int decodedHeight = opts.outHeight / downscale;
                    // When sampling alone leaves the image too big, inDensity and inTargetDensity
                    // make the decoder scale by targetWidth / decodedWidth, which is 640 / 1000 in
                    // the example.
                    if (decodedWidth > targetWidth || decodedHeight > targetHeight) {
                        decodeOpts.inScaled = true;
                        decodeOpts.inDensity = decodedWidth;
                        decodeOpts.inTargetDensity = targetWidth;
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOpts);
                    if (bitmap != null) {
                        if (job.cancelled) {
                            bitmap.recycle();
                        } else {
                            // Density scaling can still miss the exact size through rounding, so
                            // createScaledBitmap produces exactly targetWidth x targetHeight.
                            if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
                                Bitmap createScaledBitmap;
                                try {
                                    createScaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                                    // The source is recycled only if a new bitmap was returned, so
                                    // the bitmap that is kept is never recycled here.
                                    if (createScaledBitmap != bitmap) {
                                        bitmap.recycle();
                                    }
                                } catch (Throwable th) {
                                    bitmap.recycle();
                                    throw th;
                                }
                                bitmap = createScaledBitmap;
                            }
                            if (job.cancelled) {
                                bitmap.recycle();
                            } else {
                                scaled = bitmap;
                            }
                        }
                    }
                }
            }
            if (scaled != null) {
                SystemClock.elapsedRealtime();
                // Only network data is written to disk; a disk hit is returned without rewriting
                // its file.
                if (cached == null) {
                    if (job.cancelled) {
                        scaled.recycle();
                        return null;
                    }
                    SystemClock.elapsedRealtime();
                    // data that already is a RIFF/WEBP file is stored unchanged
                    if (data.length >= 12 && data[0] == 82 && data[1] == 73 && data[2] == 70 && data[3] == 70
                            && data[8] == 87 && data[9] == 69 && data[10] == 66 && data[11] == 80) {
                        this.diskCache.put(job.key.url, data);
                    } else {
                        byte[] bytes = null;
                        try {
                            ByteArrayOutputStream os = new ByteArrayOutputStream(32768);
                            // Other formats are re-encoded from the scaled bitmap as WEBP at
                            // quality 80, so the disk copy holds the reduced size. If encoding
                            // fails nothing is stored, but the bitmap is still returned.
                            scaled.compress(Bitmap.CompressFormat.WEBP, 80, os);
                            bytes = os.toByteArray();
                        } catch (Throwable th) {
                        }

                        if (bytes != null) {
                            this.diskCache.put(job.key.url, bytes);
                        }
                    }
                    SystemClock.elapsedRealtime();
                    synchronized (this.stats.lock) {
                    }
                }
                long elapsed = SystemClock.elapsedRealtime();
                // Decode time is measured from the startTime the caller passed, so it includes any
                // disk read or download.
                this.stats.recordDecode(elapsed - startTime);
                synchronized (this.lock) {
                    this.queue.size();
                }
                String link = job.key.url;
                String afterScheme = StringsKt.substringAfter(link, "//", link);
                StringsKt.substringBefore(afterScheme, "/", afterScheme);
                String afterTilde = StringsKt.substringAfter(job.key.url, "~", "none");
                StringsKt.take(StringsKt.substringBefore(afterTilde, "?", afterTilde), 34);
                return scaled;
            }
        }
        return null;
    }

    /**
     * Starts or joins a load for one view. It does nothing for a collected view, while paused, for
     * a target from an older generation, or for a target that no longer owns its view in
     * viewTargets.
     */
    public final void loadInto(ViewRequest target) {
        ImageView image = (ImageView) target.viewRef.get();
        if (image != null && !this.paused && target.generation == this.generation && this.viewTargets.get(image) == target) {
            int w = image.getWidth() - image.getPaddingLeft() - image.getPaddingRight();
            int h = image.getHeight() - image.getPaddingTop() - image.getPaddingBottom();
            // A view with no content area, such as one not laid out yet, gets no request.
            if (w > 0 && h > 0) {
                Pair targetSize = computeTargetSize(w, h);
                int width = ((Number) targetSize.getFirst()).intValue();
                int height = ((Number) targetSize.getSecond()).intValue();
                // The key uses the rewritten URL, so two URLs that rewrite to the same string
                // share cache entries and jobs.
                CacheKey key = new CacheKey(ImageUrls.rewriteImageUrl(target.url));
                LoadRequest bumped = null;
                // A new key detaches the target from its old job and forgets the old failure and
                // the old wait start time.
                if (!Objects.equals(target.wantedKey, key)) {
                    this.cancelTarget(target);
                    target.wantedKey = key;
                    target.failedKey = null;
                    target.timestamp = 0;
                }
                // Nothing is done when this key is already shown, or has already failed, for this
                // target.
                if (Objects.equals(target.shownKey, key) || Objects.equals(target.failedKey, key)) {
                    return;
                }
                // A memory hit is shown synchronously and never enters the queue.
                Bitmap bitmap = (Bitmap) this.memoryCache.get(key);
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                    target.shownKey = key;
                    target.timestamp = 0;
                    return;
                }
                // timestamp keeps the time the target first began waiting for this key; later
                // calls for the same key leave it unchanged.
                if (target.timestamp == 0) {
                    target.timestamp = SystemClock.elapsedRealtime();
                }
                boolean attached = false;
                boolean rejected = false;
                boolean evicted = false;
                synchronized (this.lock) {
                    LoadRequest existing = (LoadRequest) this.jobsByKey.get(key);
                    if (existing != null) {
                        attached = true;
                        // The last view to join sets the job's width and height, so a shared job
                        // decodes at the size of the most recent caller.
                        existing.callbacks.add(target);
                        if (width > 0) {
                            existing.width = width;
                        }
                        if (height > 0) {
                            existing.height = height;
                        }
                        // A lower number is more urgent. If the job is no longer in the queue,
                        // remove returns false and only the field changes.
                        if (target.priority < existing.viewPriority) {
                            boolean removed = this.queue.remove(existing);
                            existing.viewPriority = target.priority;
                            if (removed) {
                                this.queue.add(existing);
                            }
                        }
                    } else {
                        // a full queue either drops its weakest job or rejects this one
                        if (this.queue.size() >= 320) {
                            // The queue holds at least 320 jobs here, so maxWithOrNull cannot
                            // return null; it picks the job that this RequestComparator ranks
                            // last.
                            LoadRequest waiting = (LoadRequest) CollectionsKt.maxWithOrNull(this.queue, new RequestComparator(new ItemComparator(15), RequestComparator.BY_SEQUENCE_DESC));
                            // The chosen waiting job is dropped only if its viewPriority is at least
                            // target.priority. Otherwise the new request is rejected and the target
                            // stays without a job.
                            if (waiting.viewPriority >= target.priority) {
                                this.removeJob(waiting);
                                evicted = true;
                                bumped = waiting;
                            } else {
                                rejected = true;
                            }
                        }
                        if (!rejected) {
                            // The job records the current generation so cancelTarget can tell it
                            // apart from jobs made before a clearRequests.
                            long generation = this.generation;
                            int priority = target.priority;
                            this.sequence++;
                            LoadRequest request = new LoadRequest(key, generation, priority, this.sequence, width, height);
                            request.callbacks.add(target);
                            this.jobsByKey.put(key, request);
                            this.queue.add(request);
                            this.lock.notifyAll();
                        }
                    }
                }
                if (attached) {
                    synchronized (this.stats.lock) {
                    }
                } else if (!rejected) {
                    synchronized (this.stats.lock) {
                    }
                    synchronized (this.stats.lock) {
                    }
                }
                if (evicted) {
                    synchronized (this.stats.lock) {
                    }
                }
                // The evicted job's HTTP call is cancelled after the lock is released, as in
                // clearRequests.
                if (bumped != null) {
                    Call call = bumped.call;
                    if (call != null) {
                        call.cancel();
                    }
                }
                // Every request that gets this far is counted in the non-exact size bucket,
                // including one that was rejected.
                this.stats.recordSize(width, height, false);
            }
        }
    }

    /**
     * Unregisters a target from its view and its job. Clearing viewRef afterwards makes any later
     * loadInto for this target return at once.
     */
    public final void clearTarget(ViewRequest target) {
        Reference ref = target.viewRef;
        View view = (ImageView) ref.get();
        if (view != null) {
            view.removeOnLayoutChangeListener(target.layoutListener);
            view.removeOnAttachStateChangeListener(target.attachListener);
            WeakHashMap targets = this.viewTargets;
            // The entry is removed only if the view still maps to this target, so a newer target
            // on the same view stays registered.
            if (targets.get(view) == target) {
                targets.remove(view);
            }
        }
        this.cancelTarget(target);
        ref.clear();
    }
}
