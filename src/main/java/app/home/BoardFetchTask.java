/*
 * Runs one page fetch off the main thread and posts the outcome to the main handler as a
 * LoadMoreTask. The kind and name fields choose the client call. Kind 1 with no name runs a search
 * by query, kind 2 with no name loads a category, and every other case loads the rank board. Any
 * Throwable is wrapped as a Result.Failure, which then becomes a null page, so the posted task
 * receives either a CatalogPage or null.
 */
package app.home;

import app.account.CatalogPage;
import app.account.RankList;

import kotlin.Result;

import com.welrevel.star.MainActivity;

public final class BoardFetchTask implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final String name;
    public final String query;
    public final int page;
    public final String category;
    public final RankList board;
    public final int requestId;
    public final long requestTime;

    public BoardFetchTask(MainActivity activity, int kind, String name, String query, int page, String category, RankList board, int requestId, long requestTime) {
        this.activity = activity;
        this.kind = kind;
        this.name = name;
        this.query = query;
        this.page = page;
        this.category = category;
        this.board = board;
        this.requestId = requestId;
        this.requestTime = requestTime;
    }

    @Override
    public final void run() {
        Object result;
        try {
            // A non-null name sends kinds 1 and 2 to the rank call as well.
            if (kind == 1 && name == null) {
                result = activity.client.searchBooks(page, query);
            } else if (kind == 2 && name == null) {
                result = activity.client.fetchCategory(page, category);
            } else {
                result = activity.client.fetchRank(page, board);
            }
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }

        // A Failure maps to null, and any other result is cast straight to CatalogPage.
        CatalogPage success = (CatalogPage) ((result instanceof Result.Failure) ? null : result);

        // The request fields pass through unchanged to LoadMoreTask, which then runs on the thread
        // of the main handler.
        activity.mainHandler.post(new LoadMoreTask(activity, requestId, page, success, requestTime, name, kind, query, board, category));
    }
}
