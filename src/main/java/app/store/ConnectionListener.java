package app.store;

import java.net.InetSocketAddress;
import java.net.Proxy;

import d1.e_2;
import http.ConnectionEventListener;
import o1.i_2;

/**
 * HTTP event hook that only takes the loader's stats lock on onConnect and onCall events.
 */
public final class ConnectionListener extends ConnectionEventListener {

   public final ImageLoader imageLoader;

   public ConnectionListener(ImageLoader imageLoader) {
      this.imageLoader = imageLoader;
   }

   @Override
   public final void onConnect(i_2 call, InetSocketAddress inetSocketAddress, Proxy proxy) {
      // Only the socket address is null-checked; call and proxy are passed through unchecked.
      e_2.e(inetSocketAddress, "inetSocket");

      LoadStats stats = imageLoader.stats;
      synchronized (stats.lock) {
         // только захват блокировки статистики
      }
   }

   @Override
   public final void onCall(i_2 call) {
      LoadStats stats = imageLoader.stats;
      synchronized (stats.lock) {
         // только захват блокировки статистики
      }
   }
}
