/*
 * Fetches one account list through NovelClient when invoked and returns it as a sorted list with
 * at most one entry per series ID. Each branch first requires a login, otherwise throwing
 * LoginRequiredException. It then parses the JSON with ContentParseKt helpers, drops later entries
 * whose series ID repeats an earlier one, and sorts with an ItemComparator whose mode differs per
 * list. History, favorites and likes also drop entries whose ID is not 1 to 30 digits. History
 * takes a second request to fill in series details, and the likes branch sleeps and retries on
 * empty responses.
 */
package app.account;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one of the account lists selected by {@code kind}: 0 watch history, 1 subscriptions,
 * 2 bookshelf favorites, anything else liked items.
 */
public final class ReadingListLoader implements Function0 {
    /**
     * Fixed at construction; every call to invoke runs the matching branch again, so the same
     * loader can be invoked repeatedly to refetch.
     */
    public final int kind;
    public final NovelClient api;

    public ReadingListLoader(NovelClient client, int kind) {
        this.kind = kind;
        this.api = client;
    }

    /**
     * Runs synchronously on the calling thread, including the Thread.sleep pauses in the likes
     * branch; exceptions leave unwrapped through sneakyThrow.
     */
    @Override
    public final Object invoke() {
        try {
            NovelClient novelClient = this.api;
            switch (this.kind) {
                case 0: {
                    if (!novelClient.isLoggedIn()) {
                        throw new LoginRequiredException();
                    }
                    // Reads watch progress with book_types 2 and a limit taken from the client's
                    // pageSize.
                    JSONObject progressResponse = NovelClient.requestAccount$default(novelClient, "/reading/bookapi/read_progress/list/v", MapsKt.mapOf(new Pair("book_types", "2"), new Pair("limit", String.valueOf(novelClient.pageSize))), 4);
                    // video_data may sit at the top level or under data; the top-level array wins
                    // when both exist.
                    JSONArray progressArray = progressResponse.optJSONArray("video_data");
                    if (progressArray == null) {
                        JSONObject progressData = progressResponse.optJSONObject("data");
                        progressArray = progressData != null ? progressData.optJSONArray("video_data") : null;
                    }
                    List history;
                    // No array gives an empty history, which also skips the detail request below.
                    if (progressArray == null) {
                        history = CollectionsKt.emptyList();
                    } else {
                        ArrayList<JSONObject> objectList = ContentParseKt.getObjectList(progressArray);
                        ArrayList entries = new ArrayList();
                        for (JSONObject jsonObject : objectList) {
                            String seriesId = ContentParseKt.getTrimmedString(jsonObject, "series_id");
                            // book_id is used only when series_id is empty.
                            if (seriesId.length() == 0) {
                                seriesId = ContentParseKt.getTrimmedString(jsonObject, "book_id");
                            }
                            AccountHistory entry;
                            // IDs such as "abc" or a 31-digit number fail this test and the entry
                            // is skipped, as is one still empty after the book_id fallback.
                            if (Pattern.compile("[0-9]{1,30}").matcher(seriesId).matches()) {
                                // vid_index is one-based and becomes a zero-based episode index
                                // clamped at 0: 5 gives 4, and a missing or zero value gives 0.
                                // This Series carries only the ID; the title and other fields
                                // come from the detail request below.
                                entry = new AccountHistory(new Series(seriesId, "", "", "", "", ""), Math.max(jsonObject.optInt("vid_index") - 1, 0), ContentParseKt.getTrimmedString(jsonObject, "vid"), jsonObject.optLong("last_watch_time"), jsonObject.optInt("episode_count"));
                            } else {
                                entry = null;
                            }
                            if (entry != null) {
                                entries.add(entry);
                            }
                        }
                        // Keeps the first entry seen for each series ID, in response order; later
                        // duplicates are dropped before sorting.
                        HashSet seenIds = new HashSet();
                        ArrayList uniqueEntries = new ArrayList();
                        for (Object item : entries) {
                            if (seenIds.add(((AccountHistory) item).series.id)) {
                                uniqueEntries.add(item);
                            }
                        }
                        // Sorted with comparator mode 1 before the detail lookup, and the
                        // resolving loop below keeps this order.
                        history = CollectionsKt.sortedWith(uniqueEntries, new ItemComparator(1));
                    }
                    if (!history.isEmpty()) {
                        ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(history, 10));
                        Iterator it = history.iterator();
                        while (it.hasNext()) {
                            ids.add(((AccountHistory) it.next()).series.id);
                        }
                        // IDs are joined with commas, e.g. ["12", "34"] becomes "12,34", and a
                        // limit of -1 means no truncation, so one detail request covers the whole
                        // history.
                        JSONArray detailArray = NovelClient.requestAccount$default(novelClient, "/reading/bookapi/multi-detail/v", MapsKt.mapOf(new Pair("book_id", CollectionsKt.joinToString(ids, ",", "", "", -1, "...", null)), new Pair("book_type", "2")), 4).optJSONArray("data");
                        Map seriesById;
                        // Without a data array the map is empty, so the loop below drops every
                        // history entry and an empty list is returned.
                        if (detailArray == null) {
                            seriesById = MapsKt.emptyMap();
                        } else {
                            ArrayList<JSONObject> detailList = ContentParseKt.getObjectList(detailArray);
                            ArrayList seriesPairs = new ArrayList();
                            for (JSONObject detail : detailList) {
                                // book_id falls back to series_id, and book_name to title, when
                                // the first key is empty.
                                String bookId = ContentParseKt.getTrimmedString(detail, "book_id");
                                if (bookId.length() == 0) {
                                    bookId = ContentParseKt.getTrimmedString(detail, "series_id");
                                }
                                String title = ContentParseKt.getTrimmedString(detail, "book_name");
                                if (title.length() == 0) {
                                    title = ContentParseKt.getTrimmedString(detail, "title");
                                }
                                Pair seriesPair;
                                // A detail is usable only with a numeric ID and a title that
                                // is not blank.
                                if (Pattern.compile("[0-9]{1,30}").matcher(bookId).matches() && !StringsKt.isBlank(title)) {
                                    // Episode count comes from drama_chapter_number, else
                                    // serial_count; a missing or non-numeric value ends as 0. For
                                    // 12 the label is "全 12 集", for 0 it stays empty.
                                    Integer episodeCount = StringsKt.toIntOrNull(ContentParseKt.getTrimmedString(detail, "drama_chapter_number"));
                                    if (episodeCount == null) {
                                        episodeCount = StringsKt.toIntOrNull(ContentParseKt.getTrimmedString(detail, "serial_count"));
                                    }
                                    int episodes = episodeCount != null ? episodeCount : 0;
                                    String thumb = ContentParseKt.getTrimmedString(detail, "thumb_url");
                                    // thumb_url falls back to audio_thumb_uri when empty.
                                    if (thumb.length() == 0) {
                                        thumb = ContentParseKt.getTrimmedString(detail, "audio_thumb_uri");
                                    }
                                    String coverUrl = ContentParseKt.normalizeUrl(thumb);
                                    String summary = ContentParseKt.getTrimmedString(detail, "abstract");
                                    String episodeLabel = episodes > 0 ? "全 " + episodes + " 集" : "";
                                    String category = ContentParseKt.getTrimmedString(detail, "category");
                                    seriesPair = new Pair(bookId, new Series(bookId, title, coverUrl, summary, episodeLabel, category));
                                } else {
                                    seriesPair = null;
                                }
                                if (seriesPair != null) {
                                    seriesPairs.add(seriesPair);
                                }
                            }
                            // If the response repeats a book_id, toMap keeps the later pair.
                            seriesById = MapsKt.toMap(seriesPairs);
                        }
                        ArrayList resolvedHistory = new ArrayList();
                        // Rebuilds each entry with the detailed Series while keeping its progress
                        // fields; an entry whose ID has no usable detail is dropped.
                        for (AccountHistory accountHistory : (List<AccountHistory>) history) {
                            Series fullSeries = (Series) seriesById.get(accountHistory.series.id);
                            AccountHistory resolved;
                            if (fullSeries != null) {
                                resolved = new AccountHistory(fullSeries, accountHistory.episodeIndex, accountHistory.episodeId, accountHistory.updatedAt, accountHistory.episodes);
                            } else {
                                resolved = null;
                            }
                            if (resolved != null) {
                                resolvedHistory.add(resolved);
                            }
                        }
                        history = resolvedHistory;
                    }
                    return history;
                }
                case 1: {
                    if (!novelClient.isLoggedIn()) {
                        throw new LoginRequiredException();
                    }
                    // Online subscriptions, first page of 20; unlike the offline request below, a
                    // failure here propagates out of invoke.
                    List onlineItems = ContentParseKt.parseSubscribeItems(NovelClient.requestAccount$default(novelClient, "/reading/user/subscribe/list/v0/", MapsKt.mapOf(new Pair("offset", "0"), new Pair("limit", "20"), new Pair("is_online", "true"), new Pair("tab_type", "13"), new Pair("subscribe_order_type", "0"), new Pair("swipe_type", "0"), new Pair("need_calendar_schema", "false"), new Pair("subscribe_offset", "0")), 4));
                    // The offline list is optional; a failed request contributes nothing.
                    Object offlineItems;
                    try {
                        offlineItems = ContentParseKt.parseSubscribeItems(NovelClient.requestAccount$default(novelClient, "/reading/user/subscribe/list/v0/", MapsKt.mapOf(new Pair("offset", "0"), new Pair("limit", "20"), new Pair("is_online", "false"), new Pair("tab_type", "13"), new Pair("subscribe_order_type", "0"), new Pair("swipe_type", "0"), new Pair("need_calendar_schema", "false"), new Pair("subscribe_offset", "0")), 4));
                    } catch (Throwable th) {
                        // Any Throwable is caught here, not only IOException; the Failure marker
                        // then becomes an empty list on the next line.
                        offlineItems = new Result.Failure(th);
                    }
                    // Online items come first, so when a series appears in both lists the dedupe
                    // below keeps the online entry.
                    List combinedItems = CollectionsKt.plus(onlineItems, (List) (offlineItems instanceof Result.Failure ? CollectionsKt.emptyList() : offlineItems));
                    HashSet seenIds = new HashSet();
                    ArrayList uniqueItems = new ArrayList();
                    for (Object item : combinedItems) {
                        if (seenIds.add(((AccountReserve) item).series.id)) {
                            uniqueItems.add(item);
                        }
                    }
                    // Sorted with comparator mode 4 after the dedupe.
                    return CollectionsKt.sortedWith(uniqueItems, new ItemComparator(4));
                }
                case 2: {
                    if (!novelClient.isLoggedIn()) {
                        throw new LoginRequiredException();
                    }
                    // The bookshelf request takes no parameters; a missing data object or
                    // video_shelf_info array gives the empty list at the end of this branch.
                    JSONObject shelfData = NovelClient.requestAccount$default(novelClient, "/reading/bookapi/bookshelf/video/info/v", null, 6).optJSONObject("data");
                    if (shelfData != null) {
                        JSONArray shelfArray = shelfData.optJSONArray("video_shelf_info");
                        if (shelfArray != null) {
                            ArrayList<JSONObject> objectList = ContentParseKt.getObjectList(shelfArray);
                            ArrayList favorites = new ArrayList();
                            for (JSONObject shelfItem : objectList) {
                                JSONObject videoData = shelfItem.optJSONObject("video_data");
                                // A missing video_data becomes an empty object rather than
                                // skipping the item; the ID and title checks below then decide
                                // whether it is kept.
                                if (videoData == null) {
                                    videoData = new JSONObject();
                                }
                                Series series = ContentParseKt.parseSeriesItem(videoData, shelfItem);
                                AccountFavorite favorite;
                                // Same acceptance rule as the history details: a numeric ID of 1
                                // to 30 digits and a title that is not blank.
                                if (Pattern.compile("[0-9]{1,30}").matcher(series.id).matches() && !StringsKt.isBlank(series.title)) {
                                    // org.json's optLong and optInt return 0 when collect_time or
                                    // episode_cnt is absent or not a number.
                                    favorite = new AccountFavorite(series, shelfItem.optLong("collect_time"), videoData.optInt("episode_cnt"));
                                } else {
                                    favorite = null;
                                }
                                if (favorite != null) {
                                    favorites.add(favorite);
                                }
                            }
                            HashSet seenIds = new HashSet();
                            ArrayList uniqueFavorites = new ArrayList();
                            for (Object item : favorites) {
                                // The first occurrence of each ID wins, and sorting then uses
                                // comparator mode 0.
                                if (seenIds.add(((AccountFavorite) item).series.id)) {
                                    uniqueFavorites.add(item);
                                }
                            }
                            return CollectionsKt.sortedWith(uniqueFavorites, new ItemComparator(0));
                        }
                    }
                    return CollectionsKt.emptyList();
                }
                default: {
                    if (!novelClient.isLoggedIn()) {
                        throw new LoginRequiredException();
                    }
                    // Asks for up to 50 actions from offset 0, with the object types and action
                    // type fixed.
                    Map params = MapsKt.mapOf(new Pair("count", "50"), new Pair("object_type_list", "6,15,10"), new Pair("offset", "0"), new Pair("action_type", "3"));
                    // With retryCount of 0 or less, the loop never runs and the IOException below
                    // is thrown.
                    int maxRetries = novelClient.retryCount;
                    Throwable lastError = null;
                    // Retries only while the server answers with an empty body.
                    for (int attempt = 0; attempt < maxRetries; attempt++) {
                        JSONObject likesResponse;
                        try {
                            likesResponse = NovelClient.requestAccount$default(novelClient, "/reading/ugc/action/mget/v", params, 4);
                        } catch (Exception e) {
                            // Only Exception is caught, so an Error leaves the loop at once.
                            lastError = e;
                            String message = e.getMessage();
                            if (message == null) {
                                message = "";
                            }
                            // Case-sensitive substring test; any other message is rethrown
                            // immediately instead of retried.
                            if (!StringsKt.contains(message, "空响应体", false)) {
                                throw e;
                            }
                            // The pause grows linearly: 300 ms after the first attempt, 550 ms
                            // after the second, 800 ms after the third.
                            Thread.sleep(attempt * 250L + 300L);
                            continue;
                        }
                        // Once a response arrives there is no further retry: a missing data object
                        // or mixed_data_list returns an empty list on this attempt.
                        JSONObject likesData = likesResponse.optJSONObject("data");
                        if (likesData != null) {
                            JSONArray mixedArray = likesData.optJSONArray("mixed_data_list");
                            if (mixedArray != null) {
                                ArrayList<JSONObject> objectList = ContentParseKt.getObjectList(mixedArray);
                                ArrayList likes = new ArrayList();
                                for (JSONObject mixedItem : objectList) {
                                    // video_data is preferred over book_data; an item with neither
                                    // is skipped.
                                    JSONObject itemData = mixedItem.optJSONObject("video_data");
                                    if (itemData == null) {
                                        itemData = mixedItem.optJSONObject("book_data");
                                    }
                                    AccountLike like;
                                    if (itemData != null) {
                                        Series series = ContentParseKt.parseSeriesItem(itemData, mixedItem);
                                        // Likes use the same numeric-ID and non-blank-title rule
                                        // as favorites.
                                        if (Pattern.compile("[0-9]{1,30}").matcher(series.id).matches() && !StringsKt.isBlank(series.title)) {
                                            // user_digg_timestamp_ms is used when positive,
                                            // otherwise create_time, which is 0 when absent.
                                            long likedAt = itemData.optLong("user_digg_timestamp_ms");
                                            if (likedAt <= 0) {
                                                likedAt = itemData.optLong("create_time");
                                            }
                                            like = new AccountLike(series, likedAt);
                                        } else {
                                            like = null;
                                        }
                                    } else {
                                        like = null;
                                    }
                                    if (like != null) {
                                        likes.add(like);
                                    }
                                }
                                HashSet seenIds = new HashSet();
                                ArrayList uniqueLikes = new ArrayList();
                                for (Object item : likes) {
                                    // Keeps the first like per series ID, and the result is then
                                    // sorted with comparator mode 2.
                                    if (seenIds.add(((AccountLike) item).series.id)) {
                                        uniqueLikes.add(item);
                                    }
                                }
                                return CollectionsKt.sortedWith(uniqueLikes, new ItemComparator(2));
                            }
                        }
                        return CollectionsKt.emptyList();
                    }
                    // Reached only when every attempt ended in an empty-body error, in which case
                    // the last one is rethrown.
                    throw (lastError != null ? lastError : new IOException("账号接口暂无响应"));
                }
            }
        } catch (Throwable thrown) {
            // Rethrows anything, including a checked IOException or the InterruptedException from
            // Thread.sleep, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from invoke(), which declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
