package app.store;

import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

/**
 * Per-view load state. The view is held weakly, so a pending request does not keep a detached
 * ImageView alive.
 */
public final class ViewRequest {

   public int maxSize;
   public CacheKey previous;
   public android.view.View.OnLayoutChangeListener state;
   public CacheKey head;
   public CacheKey next;
   public AttachStateListener attachListener;
   public long timestamp;
   public final long id;
   public final String url;
   public final WeakReference viewRef;

   public ViewRequest(ImageView view, long id, String url, int maxSize) {
      Intrinsics.checkNotNullParameter(view, "view");
      Intrinsics.checkNotNullParameter(url, "url");

      this.id = id;
      this.url = url;
      this.maxSize = maxSize;
      this.viewRef = new WeakReference(view);
   }
}
