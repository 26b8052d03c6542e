/*
 * Posted helper that runs one list update by mode. 0 turns the loading state off, 1 turns it on
 * and resyncs focus, and any other value only resyncs focus. Unlike ScrollTask, it does not check
 * the list's generation before acting.
 */
package app.home;

public final class ShelfTask implements Runnable {
    public final RelatedListView listView;
    public final int mode;

    public ShelfTask(RelatedListView listView, int mode) {
        this.mode = mode;
        this.listView = listView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.listView.updateLoading(false);
                break;
            case 1:
                listView.updateLoading(true);
                listView.syncFocus();
                break;
            default:
                this.listView.syncFocus();
                break;
        }
    }
}
