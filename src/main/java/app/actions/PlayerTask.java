/*
 * Runnable that carries one of six UI jobs, picked by kind, with target, callback and payload cast
 * per kind. In most kinds, token is compared with a generation counter so that results for a stale
 * screen or request are dropped. Kinds 0 and 1 deliver a loaded result or an error to the
 * activity, at once when it is resumed and otherwise parked in deferredUi. Kinds 2 and 3 run an
 * update task and hand its result back through the controller's handler. Kind 4 restores focus to
 * a shelf row, and kind 5 resizes the catalog covers.
 */
package app.actions;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.catalog.CatalogUtil;
import app.dialog.SeriesCardView;
import app.home.RelatedListView;
import app.home.Shelf;
import app.home.ShelfRow;
import app.store.UpdateController;

import com.welrevel.star.MainActivity;

import java.util.Iterator;

public final class PlayerTask implements Runnable {
   /**
    * Generation stamp taken when the job was created; in kind 5 it holds the maximum cover height
    * instead.
    */
   public final int token;
   public final Object target;
   public final int kind;
   public final Object callback;
   public final Object payload;

   public PlayerTask(int token, int kind, Object target, Object callback, Object payload) {
      this.kind = kind;
      this.target = target;
      this.token = token;
      this.callback = callback;
      this.payload = payload;
   }

   public PlayerTask(kotlin.jvm.functions.Function0 task, UpdateController controller, int token, kotlin.jvm.functions.Function1 callback) {
      this.kind = 2;
      this.target = task;
      this.payload = controller;
      this.token = token;
      this.callback = callback;
   }

   public PlayerTask(MainActivity target, ScrollView scrollView, int token, Integer scrollY) {
      this.kind = 5;
      this.target = target;
      this.callback = scrollView;
      this.token = token;
      this.payload = scrollY;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            MainActivity activity = (MainActivity)this.target;
            kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1)this.callback;
            Object payload = this.payload;
            CloseableResult closeable = new CloseableResult(0, payload);
            // A destroyed activity or a changed destroyGeneration marks the result as stale, so
            // the payload is closed instead of delivered.
            if (!activity.isDestroyed() && activity.destroyGeneration == this.token) {
               if (activity.isResumed) {
                  callback.invoke(payload);
               } else {
                  // Only one deferred entry is kept. The older entry's discard action runs before
                  // it is replaced, so a parked CacheWriter is closed rather than dropped.
                  DeferredUi pending = activity.deferredUi;
                  if (pending != null) {
                     pending.discard.invoke();
                  }

                  // The discard action here is the CloseableResult, so a payload that is never
                  // delivered still gets closed.
                  activity.deferredUi = new DeferredUi(new ActionRunner(callback, payload, 2), closeable);
               }
            } else {
               closeable.invoke();
            }
            break;
         }
         case 1: {
            MainActivity activity = (MainActivity)this.target;
            kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1)this.callback;
            Exception error = (Exception)this.payload;
            // Unlike kind 0, a stale error is dropped with no cleanup step.
            if (!activity.isDestroyed() && activity.destroyGeneration == this.token) {
               if (activity.isResumed) {
                  callback.invoke(error);
               } else {
                  // As in case 0, the replaced entry's discard action runs first.
                  DeferredUi pending = activity.deferredUi;
                  if (pending != null) {
                     pending.discard.invoke();
                  }
                  activity.deferredUi = new DeferredUi(new ActionRunner(callback, error, 3), new LogCallable(2));
               }
            }
            break;
         }
         case 2: {
            kotlin.jvm.functions.Function0 task = (kotlin.jvm.functions.Function0)this.target;
            UpdateController controller = (UpdateController)this.payload;
            Handler handler = controller.handler;
            int token = this.token;
            kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1)this.callback;

            try {
               // task runs on whatever thread runs this job. Its result or exception is posted
               // back to the controller's handler, and token goes along for the generation check
               // in kind 3.
               Object result = task.invoke();
               handler.post(new PlayerTask(token, 3, controller, callback, result));
            } catch (Exception error) {
               handler.post(new TaskRunnable(token, 2, controller, error));
            }
            break;
         }
         case 3: {
            UpdateController controller = (UpdateController)this.target;
            kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1)this.callback;
            // The callback fires only while the controller is active and still on the same
            // generation, so a result from a superseded check is ignored.
            if (controller.active && controller.generation == this.token) {
               // checking is cleared before the callback and finish() runs after it.
               controller.checking = false;
               callback.invoke(this.payload);
               controller.finish();
            }
            break;
         }
         case 4: {
            RelatedListView listView = (RelatedListView)this.target;
            View container = (ViewGroup)this.callback;
            Shelf shelf = (Shelf)this.payload;
            // Focus is restored only if no newer load has changed the list's generation and focus
            // is still inside container.
            if (listView.generation == this.token && container.hasFocus()) {
               String key = shelf.key;
               ShelfRow match = null;
               Iterator rows = listView.rows.iterator();

               while (rows.hasNext()) {
                  ShelfRow row = (ShelfRow)rows.next();
                  if (kotlin.jvm.internal.Intrinsics.areEqual(row.key, key)) {
                     match = row;
                     break;
                  }
               }

               // A shelf with no row matching its key falls back to defaultFocusView.
               listView.focusRow(match != null ? match.itemsLayout : listView.defaultFocusView, true);
            }
            break;
         }
         case 5: {
            MainActivity activity = (MainActivity)this.target;
            ScrollView scrollView = (ScrollView)this.callback;
            Number scrollY = (Integer)this.payload;
            if (activity.catalogScroll != scrollView) {
               break;
            }

            // Cover height is the scroll view's height minus dp(56), raised to at least dp(120)
            // and then capped at token. For example, height 900 with dp(56)=150, dp(120)=320 and
            // token 600 gives min(600, 750) = 600.
            int available = scrollView.getHeight() - CatalogUtil.dp(activity, 56);
            int minimum = CatalogUtil.dp(activity, 120);
            int height = available;
            if (available < minimum) {
               height = minimum;
            }

            height = Math.min(this.token, height);
            activity.coverHeight = height;
            activity.focusIndex = 0;
            Iterator holders = activity.gridRows.iterator();

            while (holders.hasNext()) {
               Iterator cards = ((LayoutHolder)holders.next()).items.iterator();

               while (cards.hasNext()) {
                  View cover = ((SeriesCardView)cards.next()).coverFrame;
                  ViewGroup.LayoutParams params = cover.getLayoutParams();
                  // Layout params are reassigned only when the height differs, which avoids a
                  // layout request for each unchanged card.
                  if (params.height != height) {
                     params.height = height;
                     cover.setLayoutParams(params);
                  }
               }
            }

            CatalogUtil.refreshPageLayout(activity);
            // The scroll happens after refreshPageLayout, so the position is applied to the
            // resized content.
            if (scrollY != null) {
               scrollView.scrollTo(0, scrollY.intValue());
            }

            CatalogUtil.setTopAreaVisibility(activity, true, CatalogUtil.measureTopArea(activity));
            activity.tabsEnabled = false;
            activity.refreshTopArea();
            break;
         }
      }

   }
}
