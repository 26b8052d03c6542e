/*
 * Connects an image view's window attachment to the loader: each time the view attaches, its
 * request goes to the loader's loadInto, and each time it detaches, the same request goes to
 * clearTarget.
 */
package app.store;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class AttachStateListener implements View.OnAttachStateChangeListener {

   public final ImageLoader imageLoader;
   public final ViewRequest request;

   public AttachStateListener(ImageLoader imageLoader, ViewRequest request) {
      this.imageLoader = imageLoader;
      this.request = request;
   }

   @Override
   public final void onViewAttachedToWindow(View v) {
      Intrinsics.checkNotNullParameter(v, "v");

      // This runs on every attach, so a view that is detached and attached again sends the same
      // request object to the loader again.
      imageLoader.loadInto(request);
   }

   @Override
   public final void onViewDetachedFromWindow(View v) {
      Intrinsics.checkNotNullParameter(v, "v");

      imageLoader.clearTarget(request);
   }
}
