/*
 * Runs one of two jobs, chosen by mode. In WORKER mode it loops: it waits on the loader's lock for
 * a queued LoadRequest. If no callbacks are waiting and the disk cache already holds the URL, it
 * skips the load. Otherwise it reads the memory cache or calls loadBitmap, caches a decoded
 * bitmap, drops the job from jobsByKey, and posts the result with a snapshot of the callbacks to
 * the main handler. In any other mode it shuts the HTTP client down by cancelling its calls,
 * evicting its connection pool and stopping its executor. The worker loop ends when the loader is
 * paused or the waiting thread is interrupted.
 */
package app.store;

import android.graphics.Bitmap;
import android.os.SystemClock;

import app.actions.UiTask;
import kotlin.collections.CollectionsKt;
import okhttp3.OkHttpClient;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public final class BitmapLoadTask implements Runnable {

   static final int WORKER = 0;

   public final ImageLoader loader;
   public final int mode;

   public BitmapLoadTask(ImageLoader loader, int mode) {
      this.mode = mode;
      this.loader = loader;
   }

   @Override
   public final void run() {
      switch (mode) {
         default: {
            OkHttpClient client = loader.httpClient;
            client.dispatcher().cancelAll();
            client.connectionPool().evictAll();
            ((ThreadPoolExecutor) client.dispatcher().executorService()).shutdown();
            break;
         }
         case WORKER: {
            while (true) {
               // Paused is checked before the lock is taken, so a pause set during a load stops
               // the loop on its next pass.
               if (loader.paused) {
                  break;
               }

               SystemClock.elapsedRealtime();

               LoadRequest request;
               try {
                  synchronized (loader.lock) {
                     while (true) {
                        // The wait happens only while the queue is empty and the loader is not
                        // paused; a pause returns at once even when items are still queued.
                        if (loader.queue.isEmpty() && !loader.paused) {
                           loader.lock.wait();
                        } else {
                           if (loader.paused) {
                              return;
                           }

                           request = (LoadRequest) loader.queue.poll();
                           if (request != null) {
                              break;
                           }
                        }
                     }
                  }
               } catch (InterruptedException e) {
                  // An interrupt while waiting ends the worker the same way a pause does.
                  break;
               }

               SystemClock.elapsedRealtime();

               LoadStats stats = loader.stats;
               synchronized (stats.lock) {
                  // only takes the stats lock
               }

               // No receivers: check the disk cache and skip the download on a hit
               if (request.callbacks.isEmpty()) {
                  long checkStart = SystemClock.elapsedRealtime();
                  boolean onDisk = loader.diskCache.contains(request.key.url);
                  long checkEnd = SystemClock.elapsedRealtime();

                  // In this branch recordDownload receives the time spent on the disk lookup.
                  stats.recordDownload(checkEnd - checkStart);

                  if (onDisk) {
                     stats.onStop();
                     LoadStats skipStats = loader.stats;
                     SystemClock.elapsedRealtime();
                     synchronized (skipStats.lock) {
                        // only takes the stats lock
                     }

                     synchronized (loader.lock) {
                        // The entry is removed only if it still maps to this request, so a newer
                        // request stored under the same key stays in place.
                        if (loader.jobsByKey.get(request.key) == request) {
                           loader.jobsByKey.remove(request.key);
                        }
                     }
                     continue;
                  }
               }

               long loadStart = SystemClock.elapsedRealtime();
               if (!request.callbacks.isEmpty()) {
                  // The wait is measured from the request's startTime on the same elapsedRealtime
                  // clock and is recorded only when callbacks are waiting.
                  loader.stats.recordMax(loadStart - request.startTime);
               }

               Bitmap bitmap = null;
               try {
                  // A request cancelled while queued skips both the cache and the load and keeps a
                  // null bitmap.
                  if (!request.cancelled) {
                     bitmap = (Bitmap) loader.memoryCache.get(request.key);
                     if (bitmap == null) {
                        bitmap = loader.loadBitmap(request, loadStart);
                     }
                  }
               } catch (Exception ignored) {
               } catch (OutOfMemoryError ignored) {
                  // After running out of memory the whole memory cache is cleared; the bitmap
                  // stays null, and that null is what gets posted.
                  loader.memoryCache.evictAll();
               }

               // a cancel is not counted as a miss; only a real cache miss is
               if (bitmap == null && !request.cancelled) {
                  loader.stats.onCacheMiss();
               }

               LoadStats endStats = loader.stats;
               SystemClock.elapsedRealtime();
               synchronized (endStats.lock) {
                  // only takes the stats lock
               }

               // Cache only while the request is still live and decoding succeeded
               if (!request.cancelled && !loader.paused && bitmap != null) {
                  loader.memoryCache.put(request.key, bitmap);
               }

               List targets;
               synchronized (loader.lock) {
                  if (loader.jobsByKey.get(request.key) == request) {
                     loader.jobsByKey.remove(request.key);
                  }
                  if (!request.cancelled && !loader.paused && bitmap != null) {
                     loader.pendingSet.add(request.key);
                  }
                  // The callbacks are copied and the set cleared under the loader lock, so
                  // callbacks added after this point are not in this delivery.
                  targets = CollectionsKt.toList(request.callbacks);
                  request.callbacks.clear();
               }

               // a cancelled request is of no use, so the UI thread is spared
               if (!request.cancelled && !loader.paused) {
                  // The posted task gets the snapshot rather than the live set, and it also
                  // receives a null bitmap when loading failed.
                  loader.mainHandler.post(new UiTask(request, loader, targets, bitmap, 1));
               }
            }
            break;
         }
      }
   }
}
