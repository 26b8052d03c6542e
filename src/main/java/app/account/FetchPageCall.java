package app.account;

import app.actions.ActivityActionTask;
import kotlin.Pair;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Loads a page off the caller's thread. Without a cache factory the task runs directly; otherwise
 * the factory executes it. The result is cast to Pair; a failed fetch gives null.
 */
public final class FetchPageCall
implements Callable {
    public final CacheFactory cacheFactory;
    public final NovelClient source;
    public final String key;
    public final int count;
    public final RequestHandler options;

    public FetchPageCall(CacheFactory cacheFactory, NovelClient source, String key, int count, RequestHandler options) {
        this.cacheFactory = cacheFactory;
        this.source = source;
        this.key = key;
        this.count = count;
        this.options = options;
    }

    @Override
    public final Object call() throws IOException {
        ActivityActionTask task = new ActivityActionTask(this.count, 4, this.source, this.key, this.options);
        return (Pair) (this.cacheFactory == null ? task.invoke() : this.cacheFactory.execute(task));
    }
}
