/*
 * Holds load state for one ImageView: its URL, generation and priority, the keys wanted, shown and
 * failed, and the listeners attached for it. The view is held only through a WeakReference, so
 * this object does not keep the view alive.
 */
package app.store;

import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

public final class ViewRequest {

   public int priority;
   public CacheKey wantedKey;
   public android.view.View.OnLayoutChangeListener layoutListener;
   public CacheKey failedKey;
   public CacheKey shownKey;
   public AttachStateListener attachListener;
   public long timestamp;
   public final long generation;
   public final String url;
   public final WeakReference viewRef;

   public ViewRequest(ImageView view, long generation, String url, int priority) {
      Intrinsics.checkNotNullParameter(view, "view");
      Intrinsics.checkNotNullParameter(url, "url");

      this.generation = generation;
      this.url = url;
      this.priority = priority;
      this.viewRef = new WeakReference(view);
   }
}
