/*
 * Runs one of several deferred actions, chosen by the kind fixed at construction, against the
 * stored target and argument. Kinds 0, 7 and 9 load data through a client and return it. Kinds 0
 * to 14 each cast target and argument to their own types, and any other kind runs a regex search.
 * Several kinds change MainActivity state, such as search text, theme, category or selected
 * account, then hand off to MainScreens.refresh or MainScreenUtils to redraw. Nothing is cached
 * between calls, so each invoke() repeats its action.
 */
package app.actions;

import app.account.AppUpdate;
import app.account.CatalogPage;
import app.account.CategoryGroup;
import app.account.CategoryTag;
import app.account.NovelClient;
import app.account.PlaylistState;
import app.account.RankList;
import app.account.Series;
import app.series.SeriesViewsKt;
import app.dialog.ButtonStyles;
import app.dialog.TvTools;
import app.dialog.ImageCache;
import app.dialog.SelectableChipView;
import app.dialog.ThemeColors;
import app.screen.MainScreenUtils;
import app.store.FavoriteMonitor;
import app.media.ActionRunnable;
import app.store.UpdateController;
import com.welrevel.star.MainActivity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Regex;

/**
 * Runs one small action chosen by kind and returns its result, or Unit.INSTANCE when there is none. A
 * mismatched target or argument type fails with ClassCastException.
 */
public final class ActionRunner implements Function0 {
    public final Object argument;
    public final Object target;
    /**
     * Picks the branch in invoke(). Kinds 0 to 14 each have a case, and any other value falls
     * through to the Regex search.
     */
    public final int kind;

    public ActionRunner(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * The result depends on kind: a PlaylistState, CatalogPage or null, an episode count, a regex
     * match, or Unit for the actions that only cause effects.
     */
    @Override
    public final Object invoke() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object argument = this.argument;
        Object target = this.target;

        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                Series series = (Series) argument;
                // Returns the playlist the activity's client loads for this series id, not Unit.
                return activity.client.loadPlaylist(series.id);
            }
            case 1: {
                // Only the series id is taken from the playlist state to request the episode load.
                SeriesViewsKt.requestEpisodeLoad((MainActivity) target, ((PlaylistState) argument).series.id);
                return unit;
            }
            // Kinds 2 and 3 both pass the argument to a Function1 target. Kind 3 casts it to
            // Exception first, so any other argument type fails there.
            case 2: {
                ((Function1) target).invoke(argument);
                return unit;
            }
            case 3: {
                ((Function1) target).invoke((Exception) argument);
                return unit;
            }
            case 4: {
                MainActivity activity = (MainActivity) target;
                TextView editView = (TextView) argument;
                // updateJob is cleared first. Focus then moves to the view only if it is still
                // attached to a window.
                activity.updateJob = null;
                if (editView.isAttachedToWindow()) {
                    editView.requestFocus();
                }
                return unit;
            }
            case 5: {
                MainActivity activity = (MainActivity) target;
                String query = (String) argument;
                View searchView = activity.searchInput;
                // The query text is written into searchInput only when that view is an EditText,
                // but the search is submitted in every case.
                EditText searchEdit = searchView instanceof EditText ? (EditText) searchView : null;
                if (searchEdit != null) {
                    searchEdit.setText(query);
                }
                MainScreenUtils.submitSearch(activity, query);
                return unit;
            }
            case 6: {
                MainActivity activity = (MainActivity) target;
                ThemeColors selected = (ThemeColors) argument;
                LinkedHashMap themeButtons = activity.themeButtons;
                ThemeColors current = ButtonStyles.theme;
                // Choosing the theme that is already active only moves focus to its button.
                // Nothing is saved, cleared or redrawn.
                if (selected == current) {
                    View btn = (View) themeButtons.get(selected);
                    if (btn != null) {
                        btn.requestFocus();
                    }
                } else {
                    String key = selected.key;
                    // Stores the theme's key under "theme" in the private preferences file before
                    // the new theme is applied in memory.
                    activity.getSharedPreferences("native-theme-v1", Context.MODE_PRIVATE)
                            .edit()
                            .putString("theme", key)
                            .apply();
                    if (ButtonStyles.theme != selected) {
                        // ImageCache's entries and its byte total are reset together, so the total
                        // stays in step with the emptied map.
                        ButtonStyles.theme = selected;
                        ImageCache.entries.clear();
                        ImageCache.totalBytes = 0;
                    }
                    // Both the window background and the root view take the new theme's background
                    // colour before the screen is refreshed.
                    activity.getWindow().setBackgroundDrawable(
                            new ColorDrawable(ButtonStyles.theme.background));
                    activity.getRoot().setBackgroundColor(ButtonStyles.theme.background);
                    MainScreens.refresh(15, activity, false);
                    // The button is looked up again after the refresh, then focused, and a kind-5
                    // ActionRunnable is posted to it.
                    View focused = (View) themeButtons.get(selected);
                    if (focused != null) {
                        focused.requestFocus();
                        focused.post(new ActionRunnable(5, focused));
                    }
                }
                return unit;
            }
            case 7: {
                NovelClient novelClient = (NovelClient) target;
                RankList category = (RankList) argument;
                Object result;
                try {
                    // Any exception from the rank fetch becomes a Result.Failure, and that is
                    // returned as null. Callers therefore get either the first CatalogPage or
                    // null, and never a throw from the fetch.
                    result = novelClient.fetchRankFirstPage(category);
                } catch (Throwable error) {
                    result = new Result.Failure(error);
                }
                return result instanceof Result.Failure ? null : (CatalogPage) result;
            }
            case 8: {
                ((UpdateController) target).handleUpdate((AppUpdate) argument);
                return unit;
            }
            case 9: {
                FavoriteMonitor monitor = (FavoriteMonitor) target;
                Series series = (Series) argument;
                // Returns the episode count of the freshly loaded playlist, boxed as an Integer.
                return monitor.client.loadPlaylist(series.id).episodes.size();
            }
            case 10: {
                MainActivity activity = (MainActivity) target;
                CategoryGroup group = (CategoryGroup) argument;
                // Only the group's first tag is used. A group without tags does nothing.
                CategoryTag tag = (CategoryTag) CollectionsKt.firstOrNull(group.tags);
                if (tag != null) {
                    String key = tag.path;
                    // The category opens unless it is already both the current key and on tab 2.
                    // Example: with the same key on tab 0, it still opens.
                    if (!Intrinsics.areEqual(key, activity.categoryKey) || activity.currentTab != 2) {
                        MainScreenUtils.openCategory(activity, key);
                    }
                }
                return unit;
            }
            case 11: {
                MainActivity activity = (MainActivity) target;
                CategoryTag tag = (CategoryTag) argument;
                String key = tag.path;
                if (!Intrinsics.areEqual(key, activity.categoryKey) || activity.currentTab != 2) {
                    MainScreenUtils.openCategory(activity, key);
                }
                return unit;
            }
            case 12: {
                MainActivity activity = (MainActivity) target;
                String accountKey = (String) ((Pair) argument).getFirst();
                // Picking the account that is already selected changes nothing.
                if (!accountKey.equals(activity.selectedAccount)) {
                    activity.selectedAccount = accountKey;
                    for (Map.Entry entry : (Set<Map.Entry>) activity.accountViews.entrySet()) {
                        String key = (String) entry.getKey();
                        View view = (View) entry.getValue();
                        SelectableChipView chip = view instanceof SelectableChipView ? (SelectableChipView) view : null;
                        if (chip != null) {
                            // Each chip in accountViews is marked active only when its key matches
                            // the chosen account. Views that are not SelectableChipView are
                            // skipped.
                            chip.setActive(Intrinsics.areEqual(key, accountKey));
                        }
                    }
                    // Resets paging to page 1, clears the filter and the end flag, and points the
                    // catalog at "account:" plus the key before refresh(7) reloads it.
                    activity.pageNumber = 1;
                    activity.catalogFilter = "";
                    activity.catalogSource = "account:".concat(accountKey);
                    activity.catalogEnd = false;
                    MainScreens.refresh(7, activity, false);
                }
                return unit;
            }
            case 13: {
                Ref.BooleanRef ref = (Ref.BooleanRef) target;
                Ref.ObjectRef holderRef = (Ref.ObjectRef) argument;
                // Flips ref.element and shows the new value on the chip and in its label.
                boolean active = ref.element ^= true;
                Object view = holderRef.element;
                // An unset holder throws through Intrinsics, naming the "settings" property. The
                // same check repeats before the label is set.
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settings");
                    throw null;
                }
                ((SelectableChipView) view).setActive(active);
                Object settingsView = holderRef.element;
                if (settingsView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settings");
                    throw null;
                }
                // The suffix comes from ref.element, which already holds the flipped value used
                // for setActive.
                String onOff = ref.element ? "开" : "关";
                ((SelectableChipView) settingsView).setLabel("同时恢复播放设置和内容分类 · ".concat(onOff));
                return unit;
            }
            case 14: {
                Ref.ObjectRef ref = (Ref.ObjectRef) target;
                TvTools tools = (TvTools) argument;
                Runnable runnable = (Runnable) ref.element;
                // Cancels only a callback still held in ref.element. Without one, this does nothing.
                if (runnable != null) {
                    tools.handler.removeCallbacks(runnable);
                }
                return unit;
            }
            default:
                // Returns the first match of the pattern in the string, searching from index 0, or
                // null when nothing matches.
                return ((Regex) target).find((String) argument, 0);
        }
    }
}
