package app.home;

/**
 * mode 0 clears loading, 1 sets loading and syncs focus, and any other value only syncs focus. No
 * generation check is made.
 */
public final class ShelfTask implements Runnable {
    public final RelatedListView shelf;
    public final int mode;

    public ShelfTask(RelatedListView relatedListView, int i) {
        this.mode = i;
        this.shelf = relatedListView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.shelf.updateLoading(false);
                break;
            case 1:
                RelatedListView relatedListView = this.shelf;
                relatedListView.updateLoading(true);
                relatedListView.syncFocus();
                break;
            default:
                this.shelf.syncFocus();
                break;
        }
    }
}
