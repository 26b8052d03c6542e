/*
 * Runnable that the code posts to a Handler, with kind choosing one of five jobs over four untyped
 * slots. Kind 0 links focus between a related list's first item and the buttons above it. Kind 1
 * delivers a loaded bitmap to the image views waiting for it and then queues loads for other
 * visible views. Kinds 2 and 3 finish an action sheet, with a result or a failure message, but
 * only while it is still the active dialog. Any other kind flushes and releases an AudioTrack.
 * Each case casts the slots to the types its poster must supply.
 */
package app.actions;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import app.account.ItemComparator;
import app.dialog.ActionButton;
import app.dialog.ActionSheet;
import app.dialog.TvTools;
import app.home.RelatedListView;
import app.home.ShelfItem;
import app.home.ShelfRow;
import app.store.ImageLoader;
import app.store.LoadRequest;
import app.store.LoadStats;
import app.store.ViewRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class UiTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public UiTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                RelatedListView listView = (RelatedListView) this.first;
                Ref.ObjectRef synopsisButton = (Ref.ObjectRef) this.second;
                Ref.ObjectRef relatedButton = (Ref.ObjectRef) this.third;
                View focused = (View) this.fourth;
                // firstOrNull is applied to the rows and then to the items, so an empty list at
                // either level leaves itemView null and the task does nothing.
                ShelfRow shelfRow = (ShelfRow) CollectionsKt.firstOrNull(listView.rows);
                ShelfItem shelfItem = shelfRow != null ? (ShelfItem) CollectionsKt.firstOrNull(shelfRow.items) : null;
                View itemView = shelfItem != null ? shelfItem.view : null;
                if (itemView != null) {
                    ((ActionButton) synopsisButton.element).setNextFocusDownId(itemView.getId());
                    ((ActionButton) relatedButton.element).setNextFocusDownId(itemView.getId());
                    int id = ((ActionButton) relatedButton.element).getId();
                    // Both buttons send down-focus to the item, but the item's up-focus goes only
                    // to the related button.
                    itemView.setNextFocusUpId(id);
                    // The item takes focus only when nothing was focused, so an existing focus is
                    // left alone.
                    if (focused == null) {
                        itemView.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                LoadRequest request = (LoadRequest) this.first;
                ImageLoader loader = (ImageLoader) this.second;
                List waiting = (List) this.third;
                Bitmap bitmap = (Bitmap) this.fourth;
                // Results from an older generation, or arriving while the loader is paused, are
                // dropped entirely, and so is the queueing pass. For example, a request of
                // generation 4 does nothing once the loader is on generation 5.
                if (request.generation == loader.generation && !loader.paused) {
                    Long now = Long.valueOf(SystemClock.elapsedRealtime());
                    for (ViewRequest entry : (Iterable<ViewRequest>) waiting) {
                        ImageView imageView = (ImageView) entry.viewRef.get();
                        // An entry is handled only if its view still exists and the view still
                        // maps to this exact entry. Rebound or collected views are skipped.
                        if (imageView != null && loader.viewTargets.get(imageView) == entry) {
                            // Only entries that still want this key are updated, so a view that
                            // moved on to another image keeps its state.
                            if (Intrinsics.areEqual(entry.wantedKey, request.key)) {
                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                    entry.shownKey = request.key;
                                    long timestamp = entry.timestamp;
                                    // A non-positive timestamp means no start time was recorded
                                    Long startedAt = timestamp > 0L ? Long.valueOf(timestamp) : null;
                                    if (startedAt != null) {
                                        long startTime = startedAt.longValue();
                                        LoadStats metrics = loader.stats;
                                        long elapsed = now.longValue() - startTime;
                                        synchronized (metrics.lock) {
                                            // The timing list is capped at 8000 samples, but the
                                            // maximum is still tracked after the cap. For example,
                                            // an elapsed time of 120 ms with a current maximum of
                                            // 90 raises the maximum to 120.
                                            if (metrics.timings.size() < 8000) {
                                                metrics.timings.add(Integer.valueOf((int) elapsed));
                                            }
                                            if (elapsed > ((long) metrics.maxDeliveryMs)) {
                                                metrics.maxDeliveryMs = (int) elapsed;
                                            }
                                        }
                                    }
                                    // Clearing the timestamp means a later delivery to this entry
                                    // records no time until a new start is set.
                                    entry.timestamp = 0;
                                } else {
                                    // A null bitmap marks the key as failed, so the pass below
                                    // does not queue this entry again while it wants the same key.
                                    entry.failedKey = request.key;
                                }
                            }
                        }
                    }
                    // Queue visible targets that are neither shown nor failed
                    Rect visibleRect = new Rect();
                    // The loop iterates a copy of the map values, not the live map.
                    Iterable targets = CollectionsKt.toList(loader.viewTargets.values());
                    List pending = new ArrayList();
                    for (Object element : targets) {
                        ViewRequest target = (ViewRequest) element;
                        if (!Intrinsics.areEqual(target.shownKey, target.wantedKey) && !Intrinsics.areEqual(target.failedKey, target.wantedKey)) {
                            ImageView targetView = (ImageView) target.viewRef.get();
                            // getGlobalVisibleRect returns false for views with no on-screen area,
                            // so those views are not queued.
                            if (targetView != null && targetView.getGlobalVisibleRect(visibleRect)) {
                                pending.add(element);
                            }
                        }
                    }
                    // Pending targets are ordered by ItemComparator(14), and at most 320 loads
                    // start per pass.
                    Iterator it = CollectionsKt.take(CollectionsKt.sortedWith(pending, new ItemComparator(14)), 320).iterator();
                    while (it.hasNext()) {
                        loader.loadInto((ViewRequest) it.next());
                    }
                    return;
                }
                return;
            case 2:
                TvTools host = (TvTools) this.first;
                ActionSheet dialog = (ActionSheet) this.second;
                CallbackAction resolve = (CallbackAction) this.third;
                String result = (String) this.fourth;
                // A result for a sheet that is no longer the active dialog is discarded, and the
                // callback never runs.
                if (host.activeDialog == dialog) {
                    dialog.dismiss();
                    resolve.invoke(result);
                    return;
                }
                return;
            case 3:
                TvTools failedHost = (TvTools) this.first;
                ActionSheet sheet = (ActionSheet) this.second;
                String message = (String) this.third;
                View anchorView = (View) this.fourth;
                if (failedHost.activeDialog == sheet) {
                    sheet.dismiss();
                    // A generic retry message replaces a null message.
                    failedHost.showMessage("验证失败", message == null ? "请稍后重试。" : message, anchorView);
                }
                return;
            default:
                AudioTrack audioTrack = (AudioTrack) this.first;
                // Media3's DefaultAudioSink release: its end callback and shared release executor
                // are private, so only the public AudioTrack calls remain.
                audioTrack.flush();
                // Flush drops any buffered audio before release frees the track.
                audioTrack.release();
                return;
        }
    }
}
