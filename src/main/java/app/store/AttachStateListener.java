package app.store;

import android.view.View;

import d1.e_2;

/**
 * Ties loading to window attachment: attaching calls loadInto and detaching calls clearTarget, so
 * one ViewRequest can load repeatedly.
 */
public final class AttachStateListener implements View.OnAttachStateChangeListener {

   public final ImageLoader imageLoader;
   public final ViewRequest request;

   public AttachStateListener(ImageLoader imageLoader, ViewRequest request) {
      this.imageLoader = imageLoader;
      this.request = request;
   }

   @Override
   public final void onViewAttachedToWindow(View v) {
      e_2.e(v, "v");

      imageLoader.loadInto(request);
   }

   @Override
   public final void onViewDetachedFromWindow(View v) {
      e_2.e(v, "v");

      imageLoader.clearTarget(request);
   }
}
