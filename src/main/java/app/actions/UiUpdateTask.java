/*
 * Carries one result or job back into MainActivity, in one of three modes set by which constructor
 * is used. Mode 0 applies a related-works result, and mode 2 shows search suggestions. Both run
 * only while the activity is alive and their request id still matches the activity's latest one,
 * so stale responses are dropped. Mode 1 does the danmaku fetch inside run() and posts the list to
 * mainHandler as a DanmakuRunnable. The key and result fields change meaning with the mode.
 */
package app.actions;

import app.account.SuggestionItem;
import app.account.PlaylistState;
import app.account.RelatedWorks;
import app.series.SeriesViewsKt;
import app.screen.MainScreenUtils;
import com.welrevel.star.MainActivity;

import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class UiUpdateTask implements Runnable {
    public final long requestId;
    /**
     * Holds the series id in mode 0, the episode id in mode 1 and the typed query in mode 2.
     */
    public final String key;
    /**
     * Holds a RelatedWorks or Result.Failure in mode 0, the series id string in mode 1 and the
     * suggestion list in mode 2.
     */
    public final Object result;
    public final MainActivity activity;
    public final int kind;

    public UiUpdateTask(MainActivity activity, long requestId, Object result, String seriesId) {
        this.kind = 0;
        this.activity = activity;
        this.requestId = requestId;
        this.result = result;
        this.key = seriesId;
    }

    public UiUpdateTask(MainActivity activity, String episodeId, String seriesId, long requestId) {
        this.kind = 1;
        this.activity = activity;
        this.key = episodeId;
        this.result = seriesId;
        this.requestId = requestId;
    }

    public UiUpdateTask(long requestId, MainActivity activity, String query, List result) {
        this.kind = 2;
        this.activity = activity;
        this.requestId = requestId;
        this.key = query;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                // Results arrive late, so they are ignored once the activity is destroyed or
                // relatedRequestId holds a newer requestId.
                if (!activity.isDestroyed() && activity.relatedRequestId.get() == requestId) {
                    // The loading flag is cleared on both success and failure. A failure sets
                    // relatedFailed but leaves any earlier relatedWorks in place.
                    activity.relatedLoading = false;
                    if (!(result instanceof kotlin.Result.Failure)) {
                        activity.relatedWorks = (RelatedWorks) result;
                    }
                    if ((result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null) != null) {
                        activity.relatedFailed = true;
                    }
                    // The detail page is redrawn only if the related section is shown, the detail
                    // screen is current and its series id still equals key. A result for a series
                    // the user has left updates state without redrawing.
                    if (activity.relatedShown && kotlin.jvm.internal.Intrinsics.areEqual(activity.currentScreen, "detail")) {
                        PlaylistState detail = activity.currentDetail;
                        String detailId = detail != null ? detail.series.id : null;
                        if (kotlin.jvm.internal.Intrinsics.areEqual(detailId, key)) {
                            SeriesViewsKt.showDetailPage(activity, false, null);
                        }
                    }
                }
                break;
            }
            case 1: {
                MainActivity activity = this.activity;
                String episodeId = this.key;
                // The series id travels in the result field for this mode.
                final String seriesId = (String) result;
                final long requestId = this.requestId;
                Object result;
                try {
                    // The fetch runs inside this task. Its outcome, or an empty list after a logged
                    // failure, is posted back through mainHandler.
                    result = activity.client.collectDanmaku(episodeId, seriesId, new StaleCheck(activity, requestId), new PartialListHandler(activity, requestId));
                } catch (Throwable t) {
                    result = new kotlin.Result.Failure(t);
                }
                final Throwable error = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
                if (error != null) {
                    Log.w("VideoApp", "Danmaku fetch failed episode=" + episodeId, error);
                }
                // On failure, an empty list is posted, so DanmakuRunnable always receives a List.
                List danmaku = (List) (result instanceof kotlin.Result.Failure ? kotlin.collections.CollectionsKt.emptyList() : result);
                activity.mainHandler.post(new DanmakuRunnable(requestId, activity, episodeId, danmaku));
                break;
            }
            default: {
                MainActivity activity = this.activity;
                List result = (List) this.result;
                // Suggestions apply only on the catalog screen with tab 1 selected.
                if (!activity.isDestroyed()
                        && kotlin.jvm.internal.Intrinsics.areEqual(activity.currentScreen, "catalog")
                        && activity.currentTab == 1) {
                    // A newer value in requestCounter means a later query has replaced this one,
                    // so its suggestions are discarded.
                    long current = activity.requestCounter.get();
                    if (requestId == current) {
                        View searchView = activity.searchInput;
                        EditText editText = searchView instanceof EditText ? (EditText) searchView : null;
                        String currentText;
                        if (editText != null) {
                            Editable editable = editText.getText();
                            currentText = editable != null ? editable.toString() : null;
                            if (currentText != null) {
                                // The field text is trimmed before it is compared. Example: "cat "
                                // becomes "cat" and matches key "cat".
                                currentText = kotlin.text.StringsKt.trim(currentText).toString();
                            }
                        } else {
                            currentText = null;
                        }
                        if (currentText == null) {
                            // With no EditText or no text, the comparison uses "", so only an
                            // empty query can match.
                            currentText = "";
                        }
                        // Only show suggestions that still match the typed query
                        if (currentText.equals(key)) {
                            // Each SuggestionItem is mapped to its text, and the list is sized
                            // from the result list's size.
                            ArrayList labels = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(result, 10));
                            Iterator it = result.iterator();
                            while (it.hasNext()) {
                                labels.add(((SuggestionItem) it.next()).text);
                            }
                            MainScreenUtils.showSuggestions(activity, labels);
                        }
                    }
                }
                break;
            }
        }
    }
}
