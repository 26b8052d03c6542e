/*
 * Runs one follow-up step after a shelf list restore. Mode 0 reports the content's current scrollY
 * to settledCallback, and other modes resync focus. ScrollTask posts a mode 0 instance to the
 * content right after its own report, so the callback fires a second time on a later pass of the
 * message queue.
 */
package app.home;

import kotlin.jvm.functions.Function1;

/**
 * generation is the shelf generation at posting time. Both modes do nothing once the shelf has
 * moved to another generation.
 */
public final class ScrollSettleTask implements Runnable {
    public final int mode;
    public final int generation;
    public final RelatedListView listView;

    public ScrollSettleTask(RelatedListView listView, int generation, int mode) {
        this.mode = mode;
        this.listView = listView;
        this.generation = generation;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                int expected = this.generation;
                if (listView.generation != expected) {
                    break;
                } else {
                    // settledCallback is optional; when it is null, mode 0 does nothing.
                    Function1 settledCallback = listView.settledCallback;
                    if (settledCallback != null) {
                        settledCallback.invoke(listView.content.getScrollY());
                        break;
                    }
                }
                break;
            default:
                int expectedGeneration = this.generation;
                if (listView.generation != expectedGeneration) {
                    break;
                } else {
                    listView.syncFocus();
                    break;
                }
        }
    }
}
