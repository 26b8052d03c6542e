package app.store;

import java.net.InetSocketAddress;
import java.net.Proxy;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Call;
import okhttp3.EventListener;

/**
 * HTTP event hook that only takes the loader's stats lock on connectStart and callStart events.
 */
public final class ConnectionListener extends EventListener {

   public final ImageLoader imageLoader;

   public ConnectionListener(ImageLoader imageLoader) {
      this.imageLoader = imageLoader;
   }

   @Override
   public final void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
      // Only the socket address is null-checked; call and proxy are passed through unchecked.
      Intrinsics.checkNotNullParameter(inetSocketAddress, "inetSocket");

      LoadStats stats = imageLoader.stats;
      synchronized (stats.lock) {
         // only takes the stats lock
      }
   }

   @Override
   public final void callStart(Call call) {
      LoadStats stats = imageLoader.stats;
      synchronized (stats.lock) {
         // only takes the stats lock
      }
   }
}
