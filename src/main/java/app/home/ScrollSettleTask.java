package app.home;

import kotlin.jvm.functions.Function1;

/**
 * position holds the shelf generation at posting time. Both modes do nothing once the shelf has
 * moved to another generation.
 */
public final class ScrollSettleTask implements Runnable {
    public final int mode;
    public final int position;
    public final RelatedListView shelf;

    public ScrollSettleTask(RelatedListView relatedListView, int i, int i2) {
        this.mode = i2;
        this.shelf = relatedListView;
        this.position = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Mode 0 reports the current scrollY to settledCallback, if one is set. Any other mode
        // re-syncs focus.
        switch (this.mode) {
            case 0:
                int expected = this.position;
                RelatedListView relatedListView = this.shelf;
                if (relatedListView.generation != expected) {
                    break;
                } else {
                    Function1 settledCallback = relatedListView.settledCallback;
                    if (settledCallback != null) {
                        settledCallback.invoke(relatedListView.content.getScrollY());
                        break;
                    }
                }
                break;
            default:
                int expectedGeneration = this.position;
                RelatedListView relatedListView2 = this.shelf;
                if (relatedListView2.generation != expectedGeneration) {
                    break;
                } else {
                    relatedListView2.syncFocus();
                    break;
                }
        }
    }
}
