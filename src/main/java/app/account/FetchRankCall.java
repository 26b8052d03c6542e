package app.account;

import app.actions.ActionRunner;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Fetches the first page of a rank list (null when the fetch fails). It runs directly when no cache
 * factory is set, else through the factory.
 */
public final class FetchRankCall
implements Callable {
    public final CacheFactory cacheFactory;
    public final NovelClient source;
    public final RankList request;

    public FetchRankCall(CacheFactory cacheFactory, NovelClient source, RankList request) {
        this.cacheFactory = cacheFactory;
        this.source = source;
        this.request = request;
    }

    @Override
    public final Object call() throws IOException {
        ActionRunner task = new ActionRunner(this.source, this.request, 7);
        return (CatalogPage) (this.cacheFactory == null ? task.invoke() : this.cacheFactory.execute(task));
    }
}
