/*
 * Opens a CacheWriter for one page in the background and files it in the activity's cacheStore.
 * run() makes sure the device profile exists, then has cacheFactory execute a CacheOpenTask that
 * creates, prepares and preloads the writer. holder is shared with that task, so a writer created
 * before a failure can still be closed here.
 */
package app.actions;

import app.account.CacheFactory;
import app.account.CacheWriter;
import app.account.NovelClient;

import app.screen.MainScreenUtils;

import com.welrevel.star.MainActivity;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Ref;

import okhttp3.OkHttpClient;

public final class CacheLoadTask implements Runnable {
   public final MainActivity activity;
   public final NovelClient source;
   public final CacheFactory cacheFactory;
   public final long cacheId;
   public final String cacheKey;
   public final OkHttpClient httpClient;
   public final String baseUrl;
   public final int page;

   public CacheLoadTask(MainActivity activity, NovelClient source, CacheFactory cacheFactory, long cacheId, String cacheKey, OkHttpClient httpClient, String baseUrl, int page) {
      this.activity = activity;
      this.source = source;
      this.cacheFactory = cacheFactory;
      this.cacheId = cacheId;
      this.cacheKey = cacheKey;
      this.httpClient = httpClient;
      this.baseUrl = baseUrl;
      this.page = page;
   }

   @Override
   public final void run() {
      MainActivity activity = this.activity;
      NovelClient source = this.source;
      // holder receives the writer as soon as CacheOpenTask constructs it, before prepare() or the
      // preload runs.
      Ref.ObjectRef holder = new Ref.ObjectRef();

      try {
         // Before the library is ready, source gets the client's device params and its own copy of
         // the cookie map, so later cookie changes on either side stay separate.
         if (!activity.getLibrary().isReady()) {
            MainScreenUtils.ensureDeviceProfile(activity);
            NovelClient client = activity.client;
            source.setDeviceParams(client.deviceParams);
            source.cookies = new LinkedHashMap(client.cookies);
         }

         CacheWriter writer = (CacheWriter)this.cacheFactory.execute(new CacheOpenTask(this.httpClient, source, this.baseUrl, this.page, holder));
         // The writer is stored under both cacheId and cacheKey.
         activity.cacheStore.store(this.cacheId, this.cacheKey, writer);
      } catch (Exception error) {
         CacheWriter opened = (CacheWriter)holder.element;
         if (opened != null) {
            opened.close();
         }
      }

   }
}
