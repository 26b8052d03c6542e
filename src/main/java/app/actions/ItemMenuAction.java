package app.actions;

import android.view.View;

import app.account.AccountSyncPlan;
import app.account.KeyAction;
import app.account.BackupData;
import app.account.CardMenuItem;
import app.account.KeyMap;
import app.account.KeyBinding;
import app.account.Series;
import app.dialog.ActionSheet;
import app.dialog.TvTools;
import app.dialog.DialogTask;
import app.screen.MainScreenUtils;
import app.series.SeriesViewsKt;
import app.store.LocalStore;
import app.store.FavoriteMonitor;
import app.ui.ActivityUtils;

import kotlin.jvm.functions.Function1;

import com.welrevel.star.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;

import kotlin.NoWhenBranchMatchedException;

import kotlin.Pair;
import kotlin.Unit;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Mode 0 acts on a card menu choice for a series, mode 1 binds a key to an action, and mode 2
 * hands backup data to a dialog task. What each field holds depends on the constructor used.
 */
public final class ItemMenuAction implements Function1 {

    public final int mode;
    public final Object source;
    public final Object owner;
    public final Object anchor;
    public final Object handler;

    /**
     * In mode 2, source is the dialog host and owner is the sheet.
     */
    public ItemMenuAction(final TvTools dialogHost, final ActionSheet dialog, final View view, final DataMergeAction dataMergeAction) {
        this.mode = 2;
        this.source = dialogHost;
        this.owner = dialog;
        this.anchor = view;
        this.handler = dataMergeAction;
    }

    /**
     * In mode 1, source is the key, handler is the choices list and anchor is the screen to
     * refresh.
     */
    public ItemMenuAction(final MainActivity mainActivity, final KeyBinding series, final EnumEntries actionChoices, final ShowTitleAction showTitleAction) {
        this.mode = 1;
        this.owner = mainActivity;
        this.source = series;
        this.handler = actionChoices;
        this.anchor = showTitleAction;
    }

    public ItemMenuAction(final ArrayList list, final MainActivity mainActivity, final Series series2, final View view) {
        this.mode = 0;
        this.source = list;
        this.owner = mainActivity;
        this.handler = series2;
        this.anchor = view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Object invoke(final Object o) {
        switch (this.mode) {
            case 0:{
                final int intValue = (int) o;
                final MainActivity activity = (MainActivity) this.owner;
                final Series item = (Series) this.handler;
                final View v = (View) this.anchor;
                // This dispatches on the ordinal of the chosen action, so reordering that enum
                // changes which branch runs. Any ordinal above 6 throws.
                switch (((CardMenuItem) ((ArrayList) this.source).get(intValue)).action.ordinal()) {
                    case 0: {
                        SeriesViewsKt.openSeriesDefault(activity, item, true, 4);
                        break;
                    }
                    case 1: {
                        final String id = item.id;
                        final boolean favorited = MainScreens.isFavorited(activity, id);
                        // The store is toggled only if the plan's seriesIds holds the id, while
                        // the shown state is set to false either way.
                        if (favorited) {
                            if (activity.getLibrary().state().seriesIds.contains(id)) {
                                activity.getLibrary().toggleFavorite(item);
                            }
                            ActivityUtils.updateFavoriteState(item, activity, false);
                        }
                        else {
                            // Only adding a favorite triggers a sync; removing one does not.
                            activity.getLibrary().toggleFavorite(item);
                            ActivityUtils.updateFavoriteState(item, activity, true);
                            FavoriteMonitor.refresh(activity.getFavoriteMonitor());
                        }
                        // The flag is true only when removing while the favorites page is pending.
                        MainScreens.refreshForChangedItem(activity, id, favorited && Intrinsics.areEqual(activity.pendingPath, "favorites"));
                        break;
                    }
                    case 2: {
                        final LocalStore library = activity.getLibrary();
                        Intrinsics.checkNotNullParameter(item, "series");
                        final String id2 = item.id;
                        final AccountSyncPlan currentPlan = library.state();
                        Intrinsics.checkNotNullParameter(id2, "id");
                        final boolean contains = currentPlan.episodeIds.contains(id2);
                        final ArrayList destination;
                        // When the id is absent, the item is combined with the list, passed first.
                        // When present, it is filtered out.
                        if (!contains) {
                            destination = (ArrayList) CollectionsKt.plus(CollectionsKt.listOf(item), currentPlan.episodeList);
                        }
                        else {
                            destination = new ArrayList();
                            for (final Object next : currentPlan.episodeList) {
                                if (!Intrinsics.areEqual(((Series) next).id, id2)) {
                                    destination.add(next);
                                }
                            }
                        }
                        final List take = CollectionsKt.take(destination, 100);
                        currentPlan.episodeList = take;
                        final ArrayList collectionSizeOrDefault = new ArrayList(CollectionsKt.collectionSizeOrDefault(take, 10));
                        final Iterator iterator2 = take.iterator();
                        while (iterator2.hasNext()) {
                            collectionSizeOrDefault.add(((Series) iterator2.next()).id);
                        }
                        // episodeIds is rebuilt from the same trimmed list, so it stays in step
                        // with episodeList.
                        currentPlan.episodeIds = CollectionsKt.toSet(collectionSizeOrDefault);
                        library.markDirty("later");
                        // The flag is true only on removal while the later page is pending.
                        MainScreens.refreshForChangedItem(activity, id2, contains && Intrinsics.areEqual(activity.pendingPath, "later"));
                        break;
                    }
                    case 3: {
                        SeriesViewsKt.openSeriesDefault(activity, item, false, 6);
                        break;
                    }
                    case 4: {
                        ActivityUtils.openItemDetail(activity, item);
                        break;
                    }
                    case 5: {
                        final LocalStore library2 = activity.getLibrary();
                        final String id3 = item.id;
                        Intrinsics.checkNotNullParameter(id3, "id");
                        final AccountSyncPlan currentPlan2 = library2.state();
                        final Set hidden = currentPlan2.favoriteIds;
                        Intrinsics.checkNotNullParameter(hidden, "<this>");
                        // Copying into a LinkedHashSet keeps the existing order. The new id goes
                        // last, or stays in place if it is already hidden.
                        final AbstractCollection value = new LinkedHashSet(MapsKt.mapCapacity(hidden.size() + 1));
                        value.addAll(hidden);
                        value.add(id3);
                        currentPlan2.favoriteIds = CollectionsKt.toSet(CollectionsKt.takeLast(CollectionsKt.toList(value), 500));
                        library2.markDirty("hidden");
                        MainScreens.refreshForChangedItem(activity, item.id, true);
                        break;
                    }
                    case 6: {
                        MainScreenUtils.showSeriesMenu(activity, item, v);
                        break;
                    }
                    default: {
                        throw new NoWhenBranchMatchedException();
                    }
                }
                break;
            }
            case 1: {
                final int intValue2 = (int) o;
                final MainActivity mainActivity = (MainActivity) this.owner;
                final KeyBinding s = (KeyBinding) this.source;
                final EnumEntries list = (EnumEntries) this.handler;
                final ShowTitleAction handler = (ShowTitleAction) this.anchor;
                final LocalStore library3 = mainActivity.getLibrary();
                final KeyMap keyMap = mainActivity.getLibrary().keyBindings();
                final KeyAction key = (KeyAction) list.get(intValue2);
                Objects.requireNonNull(keyMap);
                Intrinsics.checkNotNullParameter(s, "key");
                Intrinsics.checkNotNullParameter(key, "action");
                // The bindings are saved as a new KeyMap, and the screen refreshes only after
                // saving.
                library3.saveKeyMap(new KeyMap(MapsKt.plus(keyMap.bindings, new Pair(s, key))));
                handler.invoke();
                break;
            }
            default: {
                final TvTools dialogHost = (TvTools) this.source;
                final ActionSheet dialog = (ActionSheet) this.owner;
                final View view = (View) this.anchor;
                final DataMergeAction mergeAction = (DataMergeAction) this.handler;
                final BackupData data = (BackupData) o;
                Intrinsics.checkNotNullParameter(data, "data");
                // This is posted to the host's handler, so the dialog task runs later on that
                // handler's thread, not inside this callback.
                dialogHost.handler.post(new DialogTask(dialogHost, dialog, data, view, mergeAction, 1));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
