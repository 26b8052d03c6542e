/*
 * Loads catalog data for one screen and returns it as a map from RankList to CatalogPage. For kind
 * 0 it fetches every RankList entry in parallel and keeps each board whose fetch returned a page.
 * Kinds 1, 2 and 3, and any other value, make a single client call (search, category or rank) and
 * wrap that page under the given board. Every failure, including checked exceptions such as
 * IOException, is rethrown unchanged through sneakyThrow, so callers see the original exception
 * type.
 */
package app.home;

import app.account.CacheFactory;
import app.account.CatalogPage;
import app.account.FetchRankCall;
import app.account.NamedThreadFactory;
import app.account.NovelClient;
import app.account.RankList;
import app.catalog.CatalogUtil;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

import com.welrevel.star.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class BoardLoader implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final RankList board;
    public final int page;
    public final String query;
    public final String category;

    public BoardLoader(int kind, MainActivity activity, RankList board, int page, String query, String category) {
        this.kind = kind;
        this.activity = activity;
        this.board = board;
        this.page = page;
        this.query = query;
        this.category = category;
    }

    @Override
    public final Object invoke() {
        try {
            CatalogPage catalogPage;
            switch (kind) {
                case 0: {
                    NovelClient client = activity.client;
                    // The cache is read once and shared by every FetchRankCall submitted below.
                    CacheFactory cache = (CacheFactory) CacheFactory.current.get();
                    List boards = RankList.entries;
                    // 所有榜单并行加载
                    ExecutorService service = Executors.newFixedThreadPool(boards.size(), new NamedThreadFactory(0));
                    try {
                        // Each future stays paired with its board in submission order, so the
                        // LinkedHashMap below keeps the order of RankList.entries.
                        ArrayList pending = new ArrayList(CollectionsKt.collectionSizeOrDefault(boards, 10));
                        Iterator iterator = boards.iterator();
                        while (iterator.hasNext()) {
                            RankList rankList = (RankList) iterator.next();
                            Future future = service.submit(new FetchRankCall(cache, client, rankList));
                            pending.add(new Pair(rankList, future));
                        }
                        LinkedHashMap results = new LinkedHashMap();
                        int size = pending.size();
                        int i = 0;
                        // get() blocks until each fetch finishes. A failure inside a fetch
                        // surfaces here as an ExecutionException, which leaves the loop, skips the
                        // remaining boards and is rethrown from the outer catch.
                        while (i < size) {
                            Pair pair = (Pair) pending.get(i);
                            i++;
                            RankList rankList = (RankList) pair.getFirst();
                            CatalogPage result = (CatalogPage) ((Future) pair.getSecond()).get();
                            // A null page drops only that board from the map and does not fail the
                            // load.
                            if (result != null) {
                                results.put(rankList, result);
                            }
                        }
                        Collection loadedPages = results.values();
                        // 至少一个榜单有内容才算成功
                        for (Object loaded : loadedPages) {
                            if (!((Collection) ((CatalogPage) loaded).items).isEmpty()) {
                                return results;
                            }
                        }
                        // This point is reached when the map is empty or every page in it has no
                        // items.
                        throw new IOException("\u70ed\u95e8\u699c\u6682\u4e0d\u53ef\u7528");
                    } finally {
                        // shutdownNow runs on both success and failure, and it interrupts any
                        // fetches still running after an early exception.
                        service.shutdownNow();
                    }
                }
                case 1:
                // Unknown kinds fall through to the search path.
                default:
                    catalogPage = activity.client.searchBooks(page, query);
                    // Search and category pages are still keyed by the board passed in, so the
                    // receiver must look them up under that same board.
                    return MapsKt.mapOf(new Pair(board, catalogPage));
                case 2:
                    catalogPage = activity.client.fetchCategory(page, category);
                    return MapsKt.mapOf(new Pair(board, catalogPage));
                case 3:
                    catalogPage = activity.client.fetchRank(page, board);
                    return MapsKt.mapOf(new Pair(board, catalogPage));
            }
        } catch (Throwable thrown) {
            // The declared RuntimeException return value is never produced. It exists only so the
            // call site can be written as a throw statement that the compiler accepts as ending
            // the method.
            throw sneakyThrow(thrown);
        }
    }

    // 原样抛出受检异常, 不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
