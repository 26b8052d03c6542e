/*
 * ThreadFactory whose kind sets the name and setup of every thread it creates. Kinds 0 to 4 give
 * daemon threads, which do not keep the JVM running. Kinds 5 and 7 set priority 4, one below
 * Thread.NORM_PRIORITY. Kind 6 and every value outside 0 to 7 give plain threads.
 */
package app.account;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory
implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            // Although default is written first, it still matches only values that have no case
            // label.
            default: {
                return new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread");
            }
            case 0: {
                Thread thread = new Thread(runnable, "hgtv-homefeed");
                thread.setDaemon(true);
                return thread;
            }
            case 1: {
                Thread thread = new Thread(runnable, "hgtv-catalog-search");
                thread.setDaemon(true);
                return thread;
            }
            case 2: {
                Thread thread = new Thread(runnable, "hgtv-rank-page");
                thread.setDaemon(true);
                return thread;
            }
            case 3: {
                Thread thread = new Thread(runnable, "hgtv-account");
                thread.setDaemon(true);
                return thread;
            }
            case 4: {
                Thread thread = new Thread(runnable, "hgtv-hotword");
                thread.setDaemon(true);
                return thread;
            }
            case 5: {
                Thread thread = new Thread(runnable, "hgtv-artwork");
                thread.setPriority(4);
                return thread;
            }
            case 6: {
                return new Thread(runnable, "hgtv-library-load");
            }
            // Case 7 has no body, so it falls out of the switch into the code below.
            case 7: 
        }
        Thread thread = new Thread(runnable, "hgtv-emoji");
        thread.setPriority(4);
        return thread;
    }
}
