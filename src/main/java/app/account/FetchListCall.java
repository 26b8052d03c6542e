package app.account;

import app.actions.PlaybackModeTask;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Fetches one page of a rank list for the given page and size. The task runs directly when no
 * cache factory is set. A CatalogPage is expected back.
 */
public final class FetchListCall
implements Callable {
    public final CacheFactory cacheFactory;
    public final NovelClient source;
    public final RankList request;
    public final int page;
    public final int size;

    public FetchListCall(CacheFactory cacheFactory, NovelClient source, RankList request, int page, int size) {
        this.cacheFactory = cacheFactory;
        this.source = source;
        this.request = request;
        this.page = page;
        this.size = size;
    }

    @Override
    public final Object call() throws IOException {
        PlaybackModeTask task = new PlaybackModeTask(this.source, this.request, this.page, this.size);
        return (CatalogPage) (this.cacheFactory == null ? task.invoke() : this.cacheFactory.execute(task));
    }
}
