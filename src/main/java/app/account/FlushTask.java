/*
 * Runs on a PersistenceQueue executor. Kind 0 performs one flush; any other kind flushes and, if
 * entries are still pending afterwards, flushes once more, which close uses for its final drain.
 */
package app.account;

public final class FlushTask implements Runnable {
    public final int kind;
    public final PersistenceQueue owner;

    public FlushTask(PersistenceQueue owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        PersistenceQueue queue;
        switch (this.kind) {
            case 0:
                this.owner.flush();
                return;
            default: {
                /* flush, then once more if entries are still pending */
                queue = this.owner;
                queue.flush();
                boolean empty;
                // pending is read under the queue's lock because enqueue and flush change it while
                // holding that lock.
                synchronized (queue) {
                    empty = queue.pending.isEmpty();
                }
                if (!empty) {
                    queue.flush();
                }
                return;
            }
        }
    }
}
