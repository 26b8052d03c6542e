/*
 * Holds at most one Closeable result for a key and records, via the clock, when it was saved. All
 * access is synchronized. The caller takes a generation snapshot before starting work; if clear
 * runs before the result arrives, the generation moves on and the late result is closed rather
 * than kept.
 */
package app.account;

import app.actions.LogCallable;
import kotlin.jvm.internal.Intrinsics;
import java.io.Closeable;

public final class ResultSlot {
    
    public final LogCallable clock;
    
    public Closeable resource;
    
    public long savedAt;
    
    public String key;
    
    public long generation;
    
    public ResultSlot(final LogCallable clock) {
        this.clock = clock;
        this.key = "";
    }
    
    public final synchronized void clear() {
        try {
            // The generation is bumped first, so any store still in flight with the old snapshot
            // is rejected.
            this.generation += 1L;
            Closeable resource = this.resource;
            if (resource != null) {
                resource.close();
            }
            this.resource = null;
            this.key = "";
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }
    
    public final synchronized void store(long generationSnapshot, String expectedKey, final CacheWriter result) {
        Intrinsics.checkNotNullParameter(result, "result");
        
        // Example: snapshot 3, then clear raises generation to 4, so store(3, ...) closes the
        // result. A store into a slot that is already filled is closed the same way.
        if (generationSnapshot == this.generation && this.key.equals(expectedKey) && this.resource == null) {
            this.resource = result;
            this.savedAt = ((Number)this.clock.invoke()).longValue();
            return;
        }
        result.close();
    }
    
    // Rethrows any throwable unchecked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
