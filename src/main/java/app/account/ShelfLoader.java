/*
 * Each kind runs one load. Kind 0 fetches the profile and catches its own errors. Kinds 1 to 3 and
 * every other kind build a ReadingListLoader with a different mode and pass it to
 * callOrRecordError with an empty list as the fallback. The errors map is a ConcurrentHashMap, so
 * loaders running in parallel can write to it together.
 */
package app.account;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Loads one account section per kind. Failures are recorded in the shared errors map under that
 * section's key instead of being thrown.
 */
public final class ShelfLoader
implements Callable {
    public final int kind;
    public final NovelClient source;
    public final ConcurrentHashMap errors;

    public ShelfLoader(NovelClient source, ConcurrentHashMap errors, int kind) {
        this.kind = kind;
        this.source = source;
        this.errors = errors;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                AccountProfile profile;
                try {
                    profile = this.source.fetchUserProfile();
                }
                catch (Exception exception) {
                    String message = exception.getMessage();
                    // A null message becomes "", which a ConcurrentHashMap would accept where it
                    // rejects null values. A 300-character message keeps its first 120 characters.
                    String truncated = StringsKt.take(message == null ? "" : message, 120);
                    this.errors.put("\u8d44\u6599", truncated);
                    profile = null;
                }
                return profile;
            }
            case 1: {
                ReadingListLoader loader = new ReadingListLoader(this.source, 2);
                return (List)NovelClient.callOrRecordError(this.errors, "\u6536\u85cf", loader, CollectionsKt.emptyList());
            }
            case 2: {
                ReadingListLoader loader = new ReadingListLoader(this.source, 0);
                return (List)NovelClient.callOrRecordError(this.errors, "\u5386\u53f2", loader, CollectionsKt.emptyList());
            }
            case 3: {
                ReadingListLoader loader = new ReadingListLoader(this.source, 3);
                return (List)NovelClient.callOrRecordError(this.errors, "\u70b9\u8d5e", loader, CollectionsKt.emptyList());
            }
            // Every kind other than 0 to 3 lands here, not only 4.
            default: {
                ReadingListLoader loader = new ReadingListLoader(this.source, 1);
                return (List)NovelClient.callOrRecordError(this.errors, "\u9884\u7ea6", loader, CollectionsKt.emptyList());
            }
        }
    }
}
