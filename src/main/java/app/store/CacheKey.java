package app.store;

import d1.e_2;
import text.HashCombiner;

/**
 * Equality and hash depend only on url, so requests for the same url share one cache entry and one
 * job slot.
 */
public final class CacheKey {

   public final String url;

   public CacheKey(String url) {
      e_2.e(url, "url");

      this.url = url;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if ((other instanceof CacheKey) == false) {
         return false;
      }

      CacheKey cacheKey = (CacheKey) other;
      if (e_2.a(url, cacheKey.url) == false) {
         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      return url.hashCode();
   }

   public final String toString() {
      return HashCombiner.concat("Key(url=", url, ")");
   }
}
