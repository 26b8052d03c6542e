package app.account;

import app.actions.ActionRunner;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Fetches the detail for a rank list request. It runs directly when no cache factory is set, else
 * through the factory; IOException propagates.
 */
public final class FetchDetailCall
implements Callable {
    public final CacheFactory client;
    public final NovelClient source;
    public final RankList request;

    public FetchDetailCall(CacheFactory client, NovelClient source, RankList request) {
        this.client = client;
        this.source = source;
        this.request = request;
    }

    @Override
    public final Object call() throws IOException {
        ThreadLocal current = CacheFactory.current;
        ActionRunner callable = new ActionRunner(this.source, this.request, 7);
        CacheFactory cacheFactory = this.client;
        return (CatalogPage) (cacheFactory == null ? callable.invoke() : cacheFactory.execute(callable));
    }
}
