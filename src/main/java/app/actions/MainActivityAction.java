package app.actions;

import android.content.Intent;

import app.account.AccountSyncPlan;
import app.account.BackupProgress;
import app.account.AccountState;
import app.account.Series;
import app.account.AccountHistory;
import app.catalog.CatalogUtil;
import app.dialog.TvTools;
import app.store.LocalStore;
import app.ui.ActivityUtils;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Main-screen actions run from menus and dialogs, selected by `kind`. */
public final class MainActivityAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final MainActivity activity;

    public MainActivityAction(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Every kind returns the same value, so callers can rely only on side effects. Kinds not
     * listed here fall back to a catalog refresh.
     */
    @Override public final Object invoke() {
        switch (kind) {
            case 0: {
                // Opens the system file picker; without one, points the user to the phone upload.
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                MainActivity a = activity;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(a, "<this>");
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES,
                        new String[]{"text/xml", "application/xml", "text/plain", "*/*"});
                Object result;
                // Catching Throwable covers a device with no activity for OPEN_DOCUMENT. Any
                // failure to launch leads to the same message.
                try {
                    // The picked document comes back through onActivityResult under request code
                    // 81.
                    a.startActivityForResult(intent, 81);
                    result = unit;
                } catch (Throwable error) {
                    result = new kotlin.Result.Failure(error);
                }
                if ((result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null) != null) {
                    a.getTvTools().showMessage("本机文件",
                            "这台设备上没有可用的文件选择器。可以改用「手机扫码」上传。", null);
                }
                return unit;
            }
            case 1: {
                LocalStore store = activity.getLibrary();
                store.state().searches = kotlin.collections.CollectionsKt.emptyList();
                store.markDirty("searches");
                break;
            }
            case 2: CatalogUtil.refreshCatalog(activity); break;
            case 3: {
                MainActivity a = activity;
                // Paging back stops at page 1. focusTitle is cleared before the top bar is
                // rebuilt, so no series stays selected.
                if (a.pageNumber > 1) { a.pageNumber--; a.focusTitle = ""; MainScreens.buildTopBar(15, a, false); }
                break;
            }
            case 4: {
                MainActivity a = activity;
                // There is no upper bound on forward paging here. It is guarded only by
                // isBuffering.
                if (a.hasMorePages) { a.pageNumber++; a.focusTitle = ""; MainScreens.buildTopBar(15, a, false); }
                break;
            }
            case 5: {
                MainActivity a = activity;
                a.getTvTools().showConfirm("清空历史记录", "将删除本机所有观看进度，收藏会保留。",
                        a.historyManage, new MainActivityAction(a, 9));
                break;
            }
            case 6:
            case 7: MainScreens.buildTopBar(14, activity, true); break;
            case 8: { // show the page holding the selected series, else the first page
                MainActivity a = activity;
                Iterator<Series> it = a.displayItems.iterator();
                int idx = -1;
                // Items are matched by title, so with duplicate titles the first match wins. With
                // no match, index 0 is shown.
                for (int i = 0; it.hasNext(); i++) if (kotlin.jvm.internal.Intrinsics.areEqual(it.next().title, a.focusTitle)) { idx = i; break; }
                Integer page = idx < 0 ? null : idx;
                CatalogUtil.showPage(page != null ? page : 0, a, false);
                break;
            }
            case 9: {
                // Clears the local progress, then removes the synced entries on the account.
                MainActivity a = activity;
                LocalStore store = a.getLibrary();
                AccountSyncPlan state = store.state();
                List empty = kotlin.collections.CollectionsKt.emptyList();
                // Progress, the watched set and positions are reset together and written in one
                // save call. Nothing else in the state is touched.
                state.history = empty;
                state.watchedIds = kotlin.collections.SetsKt.emptySet();
                state.historyById.clear();
                store.markDirty("progress", "watched");
                AccountState plan = a.accountState;
                List ids;
                if (plan != null) {
                    Iterable entries = plan.history;
                    // Titles of the synced entries are collected from the current plan before it
                    // is replaced by the copy below.
                    ArrayList collected = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(entries, 10));
                    ids = collected;
                    for (AccountHistory entry : (Iterable<AccountHistory>) entries) {
                        collected.add(entry.series.title);
                    }
                } else {
                    ids = null;
                }
                // With no plan there are no synced titles, so all account steps below are skipped.
                if (ids == null) {
                    ids = empty;
                }
                if (!ids.isEmpty()) {
                    AccountState current = a.accountState;
                    if (current != null) {
                        ActivityUtils.saveSyncPlan(a, AccountState.copyWith(current, null, null, empty, null, null, 59));
                        ActivityUtils.syncAccount(a);
                        // Remote deletion runs on the worker pool and only when logged in. The
                        // local reset above has already happened either way.
                        if (a.client.isLoggedIn()) {
                            a.workerPool.submit(new ImportTask(a, ids));
                        }
                    }
                }
                a.focusTitle = "";
                MainScreens.buildTopBar(15, a, false);
                break;
            }
            case 10: {
                MainActivity a = activity;
                List entries = a.getLibrary().state().history;
                TvTools dialogs = a.getTvTools();
                // Labels keep the order of the progress list. The picked position therefore
                // indexes `entries` directly in ItemSelectAction.
                ArrayList labels = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(entries, 10));
                Iterator iterator = entries.iterator();
                while (iterator.hasNext()) {
                    labels.add(((BackupProgress) iterator.next()).series.title);
                }
                // The extra button opens the clear-all confirm (kind 5). Confirming it runs kind
                // 9.
                dialogs.showChoice("选择要管理的历史记录", labels, a.historyManage, new ItemSelectAction(a, entries, 1),
                        "清空记录", new MainActivityAction(a, 5));
                break;
            }
            default: CatalogUtil.refreshCatalog(activity); break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
