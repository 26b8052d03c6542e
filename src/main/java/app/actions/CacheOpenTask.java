package app.actions;

import app.account.CacheWriter;
import app.account.NovelClient;

public final class CacheOpenTask implements c1.a_2 {
   public final k1.u_2 httpClient;
   public final NovelClient source;
   public final String path;
   public final int page;
   public final d1.j_2 holder;

   public CacheOpenTask(k1.u_2 httpClient, NovelClient source, String path, int page, d1.j_2 holder) {
      this.httpClient = httpClient;
      this.source = source;
      this.path = path;
      this.page = page;
      this.holder = holder;
   }

   @Override
   public final Object b() {
      CacheWriter writer = new CacheWriter(this.httpClient, this.source.fetchPlayInfo(this.page, this.path));
      // Published before prepare() so the caller can close the writer if anything below throws.
      this.holder.e = writer;
      synchronized (writer) {
         writer.prepare();
         // Preloads at most the first 1 MiB into the buffer.
         int limit = (int)Math.min(writer.totalSize, 1048576L);
         // Reads only the missing range. totalSize 300000 with 65536 bytes buffered fetches bytes
         // 65536..299999 and appends them.
         if (writer.buffer.length < limit) {
            writer.buffer = Q0.g_2.Z(writer.buffer, writer.readAt(writer.buffer.length, (long)limit - 1L).data);
         }
      }

      return writer;
   }
}
