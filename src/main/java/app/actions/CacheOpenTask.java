/*
 * Builds a CacheWriter from the source's play info for one page, prepares it and preloads its
 * leading bytes, then returns it to whoever executes the task. The writer goes into the shared
 * holder before any I/O, so a caller can still close it if a later step throws.
 */
package app.actions;

import app.account.CacheWriter;
import app.account.NovelClient;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import okhttp3.OkHttpClient;

public final class CacheOpenTask implements Function0 {
   public final OkHttpClient httpClient;
   public final NovelClient source;
   public final String path;
   public final int page;
   public final Ref.ObjectRef holder;

   public CacheOpenTask(OkHttpClient httpClient, NovelClient source, String path, int page, Ref.ObjectRef holder) {
      this.httpClient = httpClient;
      this.source = source;
      this.path = path;
      this.page = page;
      this.holder = holder;
   }

   @Override
   public final Object invoke() {
      CacheWriter writer = new CacheWriter(this.httpClient, this.source.fetchPlayInfo(this.page, this.path));
      // Publishing here, before prepare(), is what lets CacheLoadTask close a half-opened writer.
      this.holder.element = writer;
      // prepare and the buffer growth run under the writer's own lock, so code that also locks the
      // writer never sees them half done.
      synchronized (writer) {
         writer.prepare();
         // Preloads at most the first 1 MiB into the buffer.
         int limit = (int)Math.min(writer.size, 1048576L);
         // Reads only the missing range. size 300000 with 65536 bytes buffered fetches bytes
         // 65536..299999 and appends them.
         if (writer.buffer.length < limit) {
            // ArraysKt.plus builds a new array that joins the old bytes and the fetched range, and
            // the result replaces buffer.
            writer.buffer = ArraysKt.plus(writer.buffer, writer.fetchRange(writer.buffer.length, (long)limit - 1L).bytes);
         }
      }

      return writer;
   }
}
