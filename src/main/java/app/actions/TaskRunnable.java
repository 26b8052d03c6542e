/*
 * Picks its job from kind; the three-argument constructor fixes kind 1 and keeps the episode count
 * in requestId. Kind 0 merges a fetched AccountState with the activity's current one, compares
 * per-section field projections from AccountCache to find what changed, saves the result and turns
 * a failure into a toast. Kind 1 builds one JSON progress body and posts it through NovelClient
 * until a response has code 0 or the attempts run out. Kind 2 clears an UpdateController's flags,
 * schedules the next check and sets a status. Any Throwable leaves run() unchanged through
 * rethrow.
 */
package app.actions;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import app.account.AccountCache;
import app.account.AccountFavorite;
import app.account.AccountHistory;
import app.account.AccountLike;
import app.account.AccountReserve;
import app.account.BackupProgress;
import app.account.LoginRequiredException;
import app.account.NovelClient;
import app.account.AccountState;
import app.screen.MainScreenUtils;
import app.store.UpdateController;
import app.store.LocalStore;
import kotlin.jvm.functions.Function1;
import com.welrevel.star.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Runnable serves several jobs chosen by kind. Kind 0 applies a fetched account state to the
 * activity, 1 uploads playback progress, 2 reports an update failure to the update controller,
 * and any other kind does nothing.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object payload;
    /**
     * For kinds 0 and 2, the generation id that the target must still hold for the result to
     * apply; for kind 1, the series' episode count, written as 0 when negative.
     */
    public final int requestId;
    /**
     * Kind 1 expects a BackupProgress and kind 2 the Exception that ended the update; a wrong type
     * fails at the cast.
     */
    public final Object extra;

    public TaskRunnable(MainActivity activity, BackupProgress progress, int episodeCount) {
        this.kind = 1;
        this.payload = activity;
        this.extra = progress;
        this.requestId = episodeCount;
    }

    /**
     * Used for kinds 0 and 2 and any other value; unlike the kind-1 constructor, requestId comes
     * first.
     */
    public TaskRunnable(int requestId, int kind, Object payload, Object extra) {
        this.kind = kind;
        this.payload = payload;
        this.requestId = requestId;
        this.extra = extra;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            int kind = this.kind;
            // Scratch text, filled from the exception message in kind 0 and holding the status in
            // kind 2.
            String text = "";
            Object extra = this.extra;
            int requestId = this.requestId;
            Object payload = this.payload;
            switch (kind) {
                case 0:
                    MainActivity mainActivity = (MainActivity) payload;
                    // Drops stale results. A response is applied only when its id still matches
                    // accountRequestId and the activity is alive.
                    if (mainActivity.isDestroyed() || requestId != mainActivity.accountRequestId) {
                        return;
                    }
                    // Cleared on both the success path and the failure path once the response is
                    // known to be current.
                    mainActivity.autoRetry = false;
                    // extra is either a AccountState or a Result.Failure holding the failure.
                    if (!(extra instanceof Result.Failure)) {
                        AccountState fetchedState = (AccountState) extra;
                        Set changedSections = new LinkedHashSet();
                        // The whole previous state, or null until one has been stored; this
                        // decides both the merge and the diff below.
                        AccountState profileOld = mainActivity.accountState;
                        AccountState newState = fetchedState;
                        // Keys in the fetched flags name the sections to keep from the old state.
                        // Example: flags holding only the key tested for favorites, with an old
                        // state present, give the fetched profile, history, likes and reserves but
                        // the old favorites list.
                        Map preserveMask = newState.flags;
                        if (profileOld != null && !preserveMask.isEmpty()) {
                            newState = AccountState.copyWith(fetchedState, 
                                !preserveMask.containsKey("资料") ? fetchedState.profile : profileOld.profile, 
                                !preserveMask.containsKey("收藏") ? fetchedState.favorites : profileOld.favorites, 
                                !preserveMask.containsKey("历史") ? fetchedState.history : profileOld.history, 
                                !preserveMask.containsKey("点赞") ? fetchedState.likes : profileOld.likes, 
                                !preserveMask.containsKey("预约") ? fetchedState.reserves : profileOld.reserves, 
                                32);
                        }
                        // With no previous state, every name in SECTION_NAMES counts as changed,
                        // so the first load refreshes every section; the set is used as it is, not
                        // copied.
                        if (profileOld == null) {
                            changedSections = AccountCache.SECTION_NAMES;
                        } else {
                            // Sections are compared through projections rather than the objects
                            // themselves. Profile uses profileFields. Favorites and reserves are
                            // pairs of series fields and the episodes or online value as a string.
                            // History uses historyFields, and likes use series fields alone. Lists
                            // compare in order, so the same entries in a new order still mark the
                            // section changed.
                            if (!Intrinsics.areEqual(AccountCache.profileFields(profileOld.profile), AccountCache.profileFields(newState.profile))) {
                                changedSections.add("资料");
                            }
                            Iterable oldFavorites = profileOld.favorites;
                            Collection oldFavoritesMapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(oldFavorites, 10));
                            for (AccountFavorite oldFavorite : (Iterable<AccountFavorite>) oldFavorites) {
                                oldFavoritesMapped.add(new Pair(AccountCache.seriesFields(oldFavorite.series), String.valueOf(oldFavorite.episodes)));
                            }
                            Iterable newFavorites = newState.favorites;
                            Collection newFavoritesMapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(newFavorites, 10));
                            for (AccountFavorite newFavorite : (Iterable<AccountFavorite>) newFavorites) {
                                newFavoritesMapped.add(new Pair(AccountCache.seriesFields(newFavorite.series), String.valueOf(newFavorite.episodes)));
                            }
                            if (!Intrinsics.areEqual(oldFavoritesMapped, newFavoritesMapped)) {
                                changedSections.add("收藏");
                            }
                            Iterable oldHistory = profileOld.history;
                            Collection oldHistoryMapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(oldHistory, 10));
                            for (AccountHistory oldEntry : (Iterable<AccountHistory>) oldHistory) {
                                oldHistoryMapped.add(AccountCache.historyFields(oldEntry));
                            }
                            Iterable newHistory = newState.history;
                            Collection newHistoryMapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(newHistory, 10));
                            for (AccountHistory newEntry : (Iterable<AccountHistory>) newHistory) {
                                newHistoryMapped.add(AccountCache.historyFields(newEntry));
                            }
                            if (!Intrinsics.areEqual(oldHistoryMapped, newHistoryMapped)) {
                                changedSections.add("历史");
                            }
                            Iterable oldLikes = profileOld.likes;
                            Collection oldLikesMapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(oldLikes, 10));
                            for (AccountLike oldLike : (Iterable<AccountLike>) oldLikes) {
                                oldLikesMapped.add(AccountCache.seriesFields(oldLike.series));
                            }
                            Iterable newLikes = newState.likes;
                            Collection newLikesMapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(newLikes, 10));
                            for (AccountLike newLike : (Iterable<AccountLike>) newLikes) {
                                newLikesMapped.add(AccountCache.seriesFields(newLike.series));
                            }
                            if (!Intrinsics.areEqual(oldLikesMapped, newLikesMapped)) {
                                changedSections.add("点赞");
                            }
                            Iterable oldReserves = profileOld.reserves;
                            Collection oldReservesMapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(oldReserves, 10));
                            for (AccountReserve oldReserve : (Iterable<AccountReserve>) oldReserves) {
                                oldReservesMapped.add(new Pair(AccountCache.seriesFields(oldReserve.series), String.valueOf(oldReserve.online)));
                            }
                            Iterable newReserves = newState.reserves;
                            Collection newReservesMapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(newReserves, 10));
                            for (AccountReserve newReserve : (Iterable<AccountReserve>) newReserves) {
                                newReservesMapped.add(new Pair(AccountCache.seriesFields(newReserve.series), String.valueOf(newReserve.online)));
                            }
                            if (!Intrinsics.areEqual(oldReservesMapped, newReservesMapped)) {
                                changedSections.add("预约");
                            }
                        }
                        // The merged state is stored on the activity before LocalStore.save and
                        // refreshForChanges run, and pendingError is cleared because this response
                        // succeeded.
                        mainActivity.accountState = newState;
                        mainActivity.pendingError = null;
                        LocalStore.save(mainActivity.getLibrary(), newState);
                        // No refresh happens when every compared projection is equal.
                        if (!changedSections.isEmpty()) {
                            MainScreenUtils.refreshForChanges(mainActivity, changedSections);
                        }
                    }
                    String message = null;
                    // A successful extra gives e == null, so only the failure branch goes on and
                    // the success path just returns.
                    Throwable e = extra instanceof Result.Failure ? ((Result.Failure) extra).exception : null;
                    if (e != null) {
                        mainActivity.pendingError = e;
                        // A LoginRequiredException gets the import hint, and a message containing
                        // the fixed string tested next gets no toast at all. An
                        // UnknownHostException gets the offline text, and anything else gets the
                        // prefix plus the message. pendingError is set in every failure case,
                        // whether a toast follows or not.
                        if (e instanceof LoginRequiredException) {
                            message = "需要先在「我的」页导入账号参数（sessionid）";
                        } else if (!StringsKt.contains(e.getMessage() != null ? e.getMessage() : "", "空响应体", false)) {
                            if (e instanceof UnknownHostException) {
                                message = "网络不可用，账号信息暂时取不到";
                            } else {
                                // Example: a 100-character message is cut to its first 60
                                // characters after the prefix, and a null message leaves text
                                // empty, so the prefix shows alone.
                                if (e.getMessage() != null) {
                                    text = e.getMessage();
                                }
                                // The server message is passed through StringsKt.take with
                                // 60 before it is shown.
                                message = "账号信息读取失败：" + StringsKt.take(text, 60);
                            }
                        }
                        if (message != null) {
                            mainActivity.getTvTools().showToast(message);
                        }
                        // Only while accountState is still null: the top bar is rebuilt with a
                        // false flag when tab 5 is current or a libraryGroup is set; otherwise
                        // nothing more happens.
                        if (mainActivity.accountState == null && (mainActivity.currentTab == 5 || mainActivity.libraryGroup != null)) {
                            MainScreens.buildTopBar(15, mainActivity, false);
                            return;
                        }
                        return;
                    }
                    return;
                case 1:
                    MainActivity hostActivity = (MainActivity) payload;
                    BackupProgress progress = (BackupProgress) extra;
                    NovelClient novelClient = hostActivity.client;
                    String seriesId = progress.series.id;
                    String episodeId = progress.episodeId;
                    int episodeIndex = progress.episodeIndex;
                    long position = progress.position;
                    long duration = progress.duration;
                    // retryCount bounds the attempts, and retryDelays must hold at least
                    // retryCount - 1 entries, because each failed attempt except the last sleeps
                    // for retryDelays[attempt].
                    int retryCount = novelClient.retryCount;
                    Intrinsics.checkNotNullParameter(seriesId, "seriesId");
                    Intrinsics.checkNotNullParameter(episodeId, "episodeId");
                    // When the client is not logged in, nothing is sent and nothing is logged.
                    if (!novelClient.isLoggedIn()) {
                        return;
                    }
                    // Both ids must be 1 to 30 ASCII digits; an empty id, or one with letters,
                    // skips the upload without logging.
                    Pattern seriesPattern = Pattern.compile("[0-9]{1,30}");
                    Intrinsics.checkNotNullExpressionValue(seriesPattern, "compile(...)");
                    if (seriesPattern.matcher(seriesId).matches()) {
                        Pattern episodePattern = Pattern.compile("[0-9]{1,30}");
                        Intrinsics.checkNotNullExpressionValue(episodePattern, "compile(...)");
                        if (episodePattern.matcher(episodeId).matches()) {
                            // Example: position 30000 and duration 120000 give 0.25, written as
                            // "0.2500"; a duration of 0 or less gives 0.0, and the ratio is
                            // clamped to 0..1 before formatting. Locale.US keeps the decimal
                            // separator a dot whatever the device locale is.
                            double ratio = duration > 0 ? ((double) position) / ((double) duration) : 0.0d;
                            // vid_index is one-based from episodeIndex. A negative position,
                            // duration or episode count is written as 0. read_timestamp_ms comes
                            // from the client's clock, and the position is sent again as the
                            // cumulative duration.
                            String body = new JSONObject().put("books", new JSONArray().put(new JSONObject().put("book_id", seriesId).put("item_id", episodeId).put("vid_index", episodeIndex + 1).put("current_play_time", position < 0 ? 0L : position).put("current_total_time", duration < 0 ? 0L : duration).put("episode_count", requestId < 0 ? 0 : requestId).put("read_timestamp_ms", ((Number) novelClient.clock.invoke()).longValue()).put("book_type", novelClient.bookType).put("progress_rate", String.format(Locale.US, "%.4f", new Object[]{ Double.valueOf(ratio < 0.0d ? 0.0d : ratio > 1.0d ? 1.0d : ratio) })).put("player_cumulative_total_duration", position < 0 ? 0L : position))).put("write_mode", 1).toString();
                            Intrinsics.checkNotNullExpressionValue(body, "toString(...)");
                            // Encoded once as UTF-8 outside the loop, so every attempt posts the
                            // same bytes.
                            byte[] bytes = body.getBytes(Charsets.UTF_8);
                            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                            // Upload the progress, waiting the client's configured delay between failed attempts.
                            for (int attempt = 0; attempt < retryCount; attempt++) {
                                String detail = "";
                                Object outcome = null;
                                try {
                                    JSONObject response = novelClient.postApi("/reading/bookapi/read_progress/upload/v", MapsKt.emptyMap(), bytes);
                                    // A response without a code reads as -1. Only code 0 counts as
                                    // success, and any other code goes into the log detail.
                                    int code = response.optInt("code", -1);
                                    detail = code == 0 ? "" : "code=" + code + " message=" + response.optString("message");
                                    outcome = Boolean.valueOf(code == 0);
                                } catch (Throwable error) {
                                    // An exception from one attempt is captured so the loop can
                                    // retry instead of leaving run().
                                    outcome = new Result.Failure(error);
                                }
                                Throwable failure = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
                                if (failure != null) {
                                    detail = "异常 " + failure.getMessage();
                                }
                                // A captured failure becomes false, so the Boolean cast below
                                // never sees a Result.Failure; its exception text has already
                                // replaced the detail.
                                Boolean result = Boolean.FALSE;
                                if (outcome instanceof Result.Failure) {
                                    outcome = result;
                                }
                                // The first success ends run() without logging.
                                if (((Boolean) outcome).booleanValue()) {
                                    return;
                                }
                                Function1 logger = novelClient.logger;
                                logger.invoke("进度写接口失败 attempt=" + (attempt + 1) + " id=" + seriesId + " " + detail);
                                // There is no sleep after the last attempt. Example: retryCount 3
                                // sleeps for retryDelays[0] and retryDelays[1], logs three
                                // failures and stops; retryCount 0 or less sends nothing.
                                if (attempt < retryCount - 1) {
                                    // An interrupt here throws InterruptedException, which the
                                    // outer catch passes to rethrow, so the upload ends.
                                    Thread.sleep(novelClient.retryDelays[attempt]);
                                }
                            }
                            return;
                        }
                        return;
                    }
                    return;
                case 2:
                    UpdateController updater = (UpdateController) payload;
                    Exception updateError = (Exception) extra;
                    // Ignored when the controller is inactive or a newer request has replaced this one.
                    if (!updater.active || updater.generation != requestId) {
                        return;
                    }
                    // Both in-progress flags are cleared before the status is set and finish() is
                    // called.
                    updater.checking = false;
                    updater.downloading = false;
                    // The next check is set retryDelayMs from now.
                    updater.nextCheckAt = System.currentTimeMillis() + updater.retryDelayMs;
                    // An IOException shows its own message, or a retry text when that message is
                    // null; any other Exception shows a different fixed text.
                    if (updateError instanceof IOException) {
                        text = updateError.getMessage();
                        if (text == null) {
                            text = "更新失败，请重试";
                        }
                    } else {
                        text = "更新校验失败，请重试";
                    }
                    updater.setStatus(text);
                    updater.finish();
                    return;
                default:
                    // Media3's ListenerSet queued-event body (its listener holders are private); no
                    // public API runs it, so nothing is done here.
                    return;
            }
        } catch (Throwable th) {
            // rethrow always throws the Throwable it is given, so this throw is never reached and
            // only gives the catch block a throw statement.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions (such as InterruptedException) unchanged from run().
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original object is thrown
        // without wrapping, whatever T is inferred to be.
        throw (T) thrown;
    }
}
