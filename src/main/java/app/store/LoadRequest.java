/*
 * Represents one pending image load under a CacheKey, holding the callbacks waiting on it, its
 * size and ordering fields, and a volatile call and cancelled flag that other threads read.
 */
package app.store;

import android.os.SystemClock;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Call;

import java.util.LinkedHashSet;

public final class LoadRequest {

   public final long startTime;
   public final long generation;
   public final LinkedHashSet callbacks;
   public volatile Call call;
   public final CacheKey key;
   public final long sequence;
   public int width;
   public int viewPriority;
   public int priority;
   public int height;
   public volatile boolean cancelled;

   public LoadRequest(CacheKey key, long generation, int viewPriority, long sequence, int width, int height) {
      Intrinsics.checkNotNullParameter(key, "key");

      this.key = key;
      this.generation = generation;
      this.viewPriority = viewPriority;
      this.sequence = sequence;
      this.width = width;
      this.height = height;
      // The LinkedHashSet keeps callbacks in insertion order and ignores duplicates.
      this.callbacks = new LinkedHashSet();
      this.startTime = SystemClock.elapsedRealtime();
      // BY_PRIORITY ordering breaks ties in ascending order of this field, so this large default
      // sorts after any smaller priority.
      this.priority = 0x3FFFFFFF;
   }
}
