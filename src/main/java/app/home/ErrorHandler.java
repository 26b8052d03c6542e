/*
 * Handles a load failure on the main screen. Kind 0 keeps showing the cached home boards with a
 * toast when any exist, and otherwise replaces the container with an error view whose retry is
 * MainActivityAction 6. Other kinds either roll back a failed append so the shown list stays
 * intact, or clear the list state and show an error view. A SearchExpiredException instead resets
 * to page 1 and refreshes the catalog.
 */
package app.home;

import app.account.SearchExpiredException;
import app.actions.MainActivityAction;
import app.actions.MainScreens;
import app.screen.MainScreenUtils;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevel.star.MainActivity;

public final class ErrorHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;
    public final LinearLayout container;
    public final boolean append;
    public final int page;

    public ErrorHandler(int kind, MainActivity activity, LinearLayout container, boolean append, int page) {
        this.kind = kind;
        this.activity = activity;
        this.container = container;
        this.append = append;
        this.page = page;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable problem = (Throwable) obj;
        switch (kind) {
            case 0:
                if (!activity.rankBoards.isEmpty()) {
                    activity.getTvTools().showToast("\u70ed\u95e8\u6682\u65f6\u53d6\u4e0d\u5230\uff0c\u4ecd\u5728\u663e\u793a\u4e0a\u6b21\u5185\u5bb9");
                    break;
                } else {
                    container.removeAllViews();
                    MainScreens.showError(activity, container, problem, new MainActivityAction(activity, 6));
                    break;
                }
            default:
                if (append) {
                    // pageNumber goes back to the page before the failed one. Example: a failure
                    // on page 3 leaves pageNumber at 2.
                    activity.pageNumber = page - 1;
                    // This is the same "load:more" value that FocusRestoreTask matches as its
                    // action and that BoardResultHandler reads back as a scroll target.
                    activity.currentChannel = "load:more";
                    TextView status = activity.statusText;
                    if (status != null) {
                        // The status reports how many items are already shown, and those items are
                        // kept.
                        status.setText("加载更多失败 · 当前显示 " + activity.items.size() + " 部");
                    }
                    container.removeAllViews();
                    MainScreens.buildContent(activity, container, false, null, false, 124);
                    break;
                } else {
                    // A failed first-page load clears items, ranking and hasMorePages, so no stale
                    // list remains.
                    activity.items = CollectionsKt.emptyList();
                    activity.hasMorePages = false;
                    activity.ranking = null;
                    TextView status = activity.statusText;
                    if (status != null) {
                        // currentTab 1 selects the search failure text, and every other tab gets
                        // the board failure text.
                        status.setText(activity.currentTab == 1 ? "搜索失败" : "榜单加载失败");
                    }
                    if (problem instanceof SearchExpiredException) {
                        // For an expired search, the page number and focusTitle are reset before
                        // the refresh starts, and no error view is shown.
                        activity.pageNumber = 1;
                        activity.focusTitle = "";
                        activity.getTvTools().showToast("\u641c\u7d22\u7ed3\u679c\u5df2\u8fc7\u671f\uff0c\u5df2\u56de\u5230\u7b2c 1 \u9875\u5237\u65b0");
                        MainScreens.refreshCatalog(14, activity, true);
                    } else {
                        container.removeAllViews();
                        View errorView = MainScreens.showError(activity, container, problem, new MainActivityAction(activity, 7));
                        // When a view matches currentSeriesId, it and the error view are linked
                        // for up and down focus, and focus moves to that view. currentSeriesId is
                        // cleared in this branch whether or not a view was found.
                        View keyView = MainScreenUtils.findViewByKey(activity, activity.currentSeriesId);
                        if (keyView != null) {
                            keyView.setNextFocusDownId(errorView.getId());
                            errorView.setNextFocusUpId(keyView.getId());
                            keyView.requestFocus();
                        }
                        activity.currentSeriesId = null;
                    }
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
