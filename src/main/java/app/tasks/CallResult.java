package app.tasks;

import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.exoplayer.util.ReleasableExecutor;
import java.io.IOException;

/**
 * Holds one data source; error and loader start null.
 */
public final class CallResult {
    public static final Loader.LoadErrorAction END_POSITION;
    /**
     * Both positions share the same time value and differ only in their first argument.
     */
    public static final Loader.LoadErrorAction UNSET_POSITION = Loader.DONT_RETRY;
    public IOException error;
    public Object loader;
    public final ReleasableExecutor source;

    static {
        long timeUnset = -9223372036854775807L;
        END_POSITION = Loader.DONT_RETRY_FATAL;
    }

    public CallResult(ReleasableExecutor dataSource) {
        this.source = dataSource;
    }
}
