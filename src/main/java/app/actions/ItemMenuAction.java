/*
 * A one-argument callback serving three menus, with the mode fixed by which constructor is used.
 * Mode 0 takes the index of the chosen card menu item and dispatches on that item's action. Mode 1
 * takes an index into the key action choices and binds the stored key to that action. Mode 2 takes
 * restored backup data and queues a DialogTask on the dialog host's handler. Several mode 0
 * actions, and mode 1, write to the local store and then refresh what is shown.
 */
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

public final class ItemMenuAction implements Function1 {

    public final int mode;
    public final Object source;
    public final Object owner;
    public final Object anchor;
    public final Object handler;

    public ItemMenuAction(final TvTools dialogHost, final ActionSheet dialog, final View view, final DataMergeAction dataMergeAction) {
        this.mode = 2;
        this.source = dialogHost;
        this.owner = dialog;
        this.anchor = view;
        this.handler = dataMergeAction;
    }

    /**
     * In mode 1, source is the key, handler is the choices list and anchor is the action that
     * rewrites the key buttons' titles.
     */
    public ItemMenuAction(final MainActivity activity, final KeyBinding key, final EnumEntries actionChoices, final ShowTitleAction showTitleAction) {
        this.mode = 1;
        this.owner = activity;
        this.source = key;
        this.handler = actionChoices;
        this.anchor = showTitleAction;
    }

    /**
     * In mode 0, source is the list of CardMenuItem entries that the chosen index points into,
     * handler is the series, and anchor is the card's view.
     */
    public ItemMenuAction(final ArrayList items, final MainActivity activity, final Series series, final View view) {
        this.mode = 0;
        this.source = items;
        this.owner = activity;
        this.handler = series;
        this.anchor = view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Object invoke(final Object o) {
        switch (this.mode) {
            case 0:{
                final int choice = (int) o;
                final MainActivity activity = (MainActivity) this.owner;
                final Series item = (Series) this.handler;
                final View anchor = (View) this.anchor;
                // Dispatch uses the action enum's ordinal, so the seven cases follow its
                // constants' declaration order, and reordering them changes which branch runs. An
                // ordinal past 6 throws NoWhenBranchMatchedException.
                switch (((CardMenuItem) ((ArrayList) this.source).get(choice)).action.ordinal()) {
                    case 0: {
                        SeriesViewsKt.openSeriesDefault(activity, item, true, 4);
                        break;
                    }
                    case 1: {
                        final String id = item.id;
                        final boolean favorited = MainScreens.isFavorited(activity, id);
                        // The store is toggled only if the plan's favoriteIds holds the id, while
                        // the shown state is set to false either way.
                        if (favorited) {
                            if (activity.getLibrary().state().favoriteIds.contains(id)) {
                                activity.getLibrary().toggleFavorite(item);
                            }
                            ActivityUtils.updateFavoriteState(item, activity, false);
                        }
                        else {
                            activity.getLibrary().toggleFavorite(item);
                            ActivityUtils.updateFavoriteState(item, activity, true);
                            // Only adding a favorite refreshes the favorite monitor.
                            FavoriteMonitor.refresh(activity.getFavoriteMonitor());
                        }
                        // The last argument is true only when a favorite was removed while the
                        // favorites group is shown.
                        MainScreens.refreshForChangedItem(activity, id, favorited && Intrinsics.areEqual(activity.libraryGroup, "favorites"));
                        break;
                    }
                    case 2: {
                        final LocalStore library = activity.getLibrary();
                        Intrinsics.checkNotNullParameter(item, "series");
                        final String id = item.id;
                        final AccountSyncPlan currentPlan = library.state();
                        Intrinsics.checkNotNullParameter(id, "id");
                        final boolean wasLater = currentPlan.laterIds.contains(id);
                        final ArrayList destination;
                        // Adding puts the series at the front, while removing drops every entry
                        // with that id. With 100 entries already saved, an added series stays
                        // first and the take below cuts the last one.
                        if (!wasLater) {
                            destination = (ArrayList) CollectionsKt.plus(CollectionsKt.listOf(item), currentPlan.later);
                        }
                        else {
                            destination = new ArrayList();
                            for (final Object next : currentPlan.later) {
                                if (!Intrinsics.areEqual(((Series) next).id, id)) {
                                    destination.add(next);
                                }
                            }
                        }
                        final List trimmed = CollectionsKt.take(destination, 100);
                        // The plan returned by state() is changed in place rather than replaced,
                        // and only then is the field marked dirty.
                        currentPlan.later = trimmed;
                        final ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(trimmed, 10));
                        final Iterator iterator = trimmed.iterator();
                        while (iterator.hasNext()) {
                            ids.add(((Series) iterator.next()).id);
                        }
                        // laterIds is rebuilt from the same trimmed list, so it stays in step
                        // with later.
                        currentPlan.laterIds = CollectionsKt.toSet(ids);
                        library.markDirty("later");
                        // As with favorites, this is true only when the series was removed while
                        // the watch-later group is shown.
                        MainScreens.refreshForChangedItem(activity, id, wasLater && Intrinsics.areEqual(activity.libraryGroup, "later"));
                        break;
                    }
                    case 3: {
                        // This is the same call as DataMergeAction mode 0, false with 6, whereas
                        // action 0 above passes true with 4.
                        SeriesViewsKt.openSeriesDefault(activity, item, false, 6);
                        break;
                    }
                    case 4: {
                        ActivityUtils.removeFromHistory(activity, item);
                        break;
                    }
                    case 5: {
                        final LocalStore library = activity.getLibrary();
                        final String id = item.id;
                        Intrinsics.checkNotNullParameter(id, "id");
                        final AccountSyncPlan currentPlan = library.state();
                        final Set hidden = currentPlan.hiddenIds;
                        Intrinsics.checkNotNullParameter(hidden, "<this>");
                        // LinkedHashSet keeps insertion order, so an id that is already hidden
                        // keeps its old place and a new id goes last. takeLast then keeps the last
                        // 500 in that order, so with 500 already hidden, adding one pushes out the
                        // first.
                        final AbstractCollection hiddenIds = new LinkedHashSet(MapsKt.mapCapacity(hidden.size() + 1));
                        hiddenIds.addAll(hidden);
                        hiddenIds.add(id);
                        currentPlan.hiddenIds = CollectionsKt.toSet(CollectionsKt.takeLast(CollectionsKt.toList(hiddenIds), 500));
                        library.markDirty("hidden");
                        // Unlike the favorite and watch-later cases, the refresh here always
                        // passes true.
                        MainScreens.refreshForChangedItem(activity, item.id, true);
                        break;
                    }
                    case 6: {
                        MainScreenUtils.showSeriesMenu(activity, item, anchor);
                        break;
                    }
                    default: {
                        throw new NoWhenBranchMatchedException();
                    }
                }
                break;
            }
            case 1: {
                final int index = (int) o;
                final MainActivity activity = (MainActivity) this.owner;
                final KeyBinding key = (KeyBinding) this.source;
                final EnumEntries actions = (EnumEntries) this.handler;
                final ShowTitleAction showTitles = (ShowTitleAction) this.anchor;
                final LocalStore library = activity.getLibrary();
                final KeyMap keyMap = activity.getLibrary().keyBindings();
                // The index selects from the enum entries in declaration order. An index out of
                // range throws from get before anything is saved.
                final KeyAction action = (KeyAction) actions.get(index);
                Objects.requireNonNull(keyMap);
                Intrinsics.checkNotNullParameter(key, "key");
                Intrinsics.checkNotNullParameter(action, "action");
                // Adding the pair to the existing bindings replaces any earlier action for this
                // key and keeps the others. A new KeyMap is saved rather than the old one being
                // changed, and then the button titles are redrawn.
                library.saveKeyMap(new KeyMap(MapsKt.plus(keyMap.bindings, new Pair(key, action))));
                showTitles.invoke();
                break;
            }
            default: {
                final TvTools dialogHost = (TvTools) this.source;
                final ActionSheet dialog = (ActionSheet) this.owner;
                final View view = (View) this.anchor;
                final DataMergeAction mergeAction = (DataMergeAction) this.handler;
                final BackupData data = (BackupData) o;
                Intrinsics.checkNotNullParameter(data, "data");
                // The work is queued on the host's handler together with the sheet, data, view and
                // merge action, so it runs after this callback returns.
                dialogHost.handler.post(new DialogTask(dialogHost, dialog, data, view, mergeAction, 1));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
