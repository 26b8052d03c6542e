package app.tasks;

import java.io.IOException;

/**
 * Holds one data source; error and loader start null.
 */
public final class CallResult {
    public static final SeekPoint END_POSITION;
    /**
     * Both positions share the same time value and differ only in their first argument.
     */
    public static final SeekPoint UNSET_POSITION = new SeekPoint(2, -9223372036854775807L);
    public IOException error;
    public ComparatorFactory loader;
    public final loading.DataSource source;

    static {
        long timeUnset = -9223372036854775807L;
        END_POSITION = new SeekPoint(3, timeUnset);
    }

    public CallResult(loading.DataSource dataSource) {
        this.source = dataSource;
    }
}
