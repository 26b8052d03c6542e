package app.tasks;

import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.exoplayer.util.ReleasableExecutor;
import java.io.IOException;

/**
 * Holds one download executor; error and loader start null.
 */
public final class CallResult {
    public static final Loader.LoadErrorAction DONT_RETRY_FATAL;
    /**
     * Both actions share the same retry delay and differ only in their type.
     */
    public static final Loader.LoadErrorAction DONT_RETRY = Loader.DONT_RETRY;
    public IOException error;
    public Object loader;
    public final ReleasableExecutor downloadExecutor;

    static {
        DONT_RETRY_FATAL = Loader.DONT_RETRY_FATAL;
    }

    public CallResult(ReleasableExecutor downloadExecutor) {
        this.downloadExecutor = downloadExecutor;
    }
}
