/*
 * Identifies an image by its URL string alone: keys with equal URLs are equal and hash the same,
 * so they address the same cache and job-map entries.
 */
package app.store;

import kotlin.jvm.internal.Intrinsics;

public final class CacheKey {

   public final String url;

   public CacheKey(String url) {
      Intrinsics.checkNotNullParameter(url, "url");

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
      if (Intrinsics.areEqual(url, cacheKey.url) == false) {
         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      return url.hashCode();
   }

   public final String toString() {
      return "Key(url=" + url + ")";
   }
}
