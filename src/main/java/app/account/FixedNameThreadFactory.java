/*
 * Creates every thread with the same fixed name whatever the kind; PersistenceQueue uses it for
 * its single worker thread.
 */
package app.account;

import java.util.concurrent.ThreadFactory;

public final class FixedNameThreadFactory implements ThreadFactory {
    public final int kind;
    public final String name;

    public FixedNameThreadFactory(int kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable r) {
        switch (this.kind) {
            case 0:
                return new Thread(r, this.name);
            default:
                return new Thread(r, this.name);
        }
    }
}
