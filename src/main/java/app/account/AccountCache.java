/*
 * Restores a cached account state from a JSON string and turns account records into flat field
 * lists. parse checks the size, version and age of the cache. It then reads the profile with
 * parseProfile and each of four arrays with parseList. parseList hands every array entry to an
 * AccountEntryParser, which in turn calls parseSeries. Any exception along the way makes parse
 * return null instead of a snapshot. seriesToJson is the writing side for a series and caps long
 * text before serializing.
 */
package app.account;

import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;
import kotlin.ranges.IntRange;
import kotlin.collections.IntIterator;
import kotlin.Result;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountCache {
    public static final AccountCache INSTANCE = new AccountCache();

    public static final Set SECTION_NAMES = SetsKt.setOf(new String[]{"资料", "收藏", "历史", "点赞", "预约"});
    /**
     * Regex.matches needs the whole id to match, so an id must be one to thirty ASCII digits with
     * nothing else around it.
     */
    public static final Regex SERIES_ID_PATTERN = new Regex("[0-9]{1,30}");

    /**
     * Appends episode index, episode count and update time, as strings, after the five series
     * fields, giving eight entries in all.
     */
    public static ArrayList historyFields(AccountHistory history) {
        return (ArrayList) CollectionsKt.plus(seriesFields(history.series),
                CollectionsKt.listOf(new String[]{String.valueOf(history.episodeIndex), String.valueOf(history.episodes), String.valueOf(history.updatedAt)}));
    }

    /**
     * Returns null both when the key is absent and when it holds JSON null, so callers can tell a
     * missing count from a real zero, which optInt alone would report as 0.
     */
    public static Integer optIntOrNull(JSONObject source, String name) {
        if (source.has(name) && !source.isNull(name)) {
            return source.optInt(name);
        }
        return null;
    }

    public static AccountProfile parseProfile(JSONObject source) {
        String nickname = ContentParseKt.getTrimmedString(source, "nickname");
        String avatar = ContentParseKt.getTrimmedString(source, "avatar");
        // A profile with neither nickname nor avatar counts as no profile, so the snapshot carries
        // null rather than an empty record.
        if (nickname.length() == 0 && avatar.length() == 0) {
            return null;
        }
        return new AccountProfile(
                ContentParseKt.getTrimmedString(source, "userId"),
                nickname,
                ContentParseKt.unescapeJsonString(avatar),
                ContentParseKt.getTrimmedString(source, "displayId"),
                ContentParseKt.getTrimmedString(source, "signature"),
                optIntOrNull(source, "follows"),
                optIntOrNull(source, "fans"),
                optIntOrNull(source, "likes"),
                source.optBoolean("anonymous", false));
    }

    /**
     * Yields eight display fields in a fixed order, leaving out userId, or null when there is no
     * profile.
     */
    public static List profileFields(AccountProfile profile) {
        if (profile != null) {
            return CollectionsKt.listOf(profile.nickname, profile.avatar, profile.displayId, profile.signature, profile.follows, profile.fans, profile.likes, profile.anonymous);
        }
        return null;
    }

    /**
     * Reads an optional array and maps each object entry through parser. A missing array gives an
     * empty list. More than 200 entries throws, and parse turns that into a null snapshot. Entries
     * that are not objects, or that the parser rejects, are dropped without error. Example: three
     * entries where the second is a number and the third has no valid series yield a one-item
     * list.
     */
    public static List parseList(JSONObject parent, String name, Function1 parser) {
        JSONArray array = parent.optJSONArray(name);
        if (array == null) {
            return CollectionsKt.emptyList();
        }
        if (array.length() > 200) {
            throw new IllegalArgumentException("账号缓存条目过多");
        }
        IntRange range = RangesKt.until(0, array.length());
        ArrayList items = new ArrayList();
        Iterator it = range.iterator();

        while (it.hasNext()) {
            JSONObject entry = array.optJSONObject(((IntIterator) it).nextInt());
            Object parsed;
            if (entry != null) {
                parsed = parser.invoke(entry);
            } else {
                parsed = null;
            }

            if (parsed != null) {
                items.add(parsed);
            }
        }

        return items;
    }

    public static Series parseSeries(JSONObject source) {
        Series series = null;
        // A null source or any throw while the Series is built also yields null, so callers need
        // only one null check.
        if (source != null) {
            Object result;
            try {
                result = new Series(ContentParseKt.getTrimmedString(source, "id"), ContentParseKt.getTrimmedString(source, "title"),
                        ContentParseKt.getTrimmedString(source, "cover"), ContentParseKt.getTrimmedString(source, "description"),
                        ContentParseKt.getTrimmedString(source, "badge"), ContentParseKt.getTrimmedString(source, "tags"));
            } catch (Throwable e) {
                result = new Result.Failure(e);
            }
            Series parsed = (Series) (result instanceof Result.Failure ? null : result);
            // Only numeric ids with a non-blank title are accepted
            if (parsed != null && SERIES_ID_PATTERN.matches(parsed.id) && !StringsKt.isBlank(parsed.title)) {
                series = parsed;
            }
        }
        return series;
    }

    public static JSONObject seriesToJson(Series series) throws JSONException {
        // Caps description at 400 and cover at 2048 characters before toJson; shorter strings pass
        // through unchanged.
        String description = StringsKt.take(series.description, 400);
        return Series.copy(series, null, null, StringsKt.take(series.cover, 2048), description, null, null, 51).toJson();
    }

    /**
     * Five fields in this order; description is left out.
     */
    public static List seriesFields(Series series) {
        return CollectionsKt.listOf(new String[]{series.id, series.title, series.cover, series.badge, series.tags});
    }

    public final AccountSnapshot parse(String raw, long now) {
        Object result;
        try {
            // Bounds the input to 1..524288 characters before any JSON parsing, so an empty or
            // oversized string fails before the parser runs.
            if (raw.length() <= 0 || raw.length() > 0x80000) {
                throw new IllegalArgumentException("账号缓存体积异常");
            }

            JSONObject root = new JSONObject(raw);
            // optInt yields 0 for a missing version, so a cache without one is rejected too.
            if (root.optInt("version") != 1) {
                throw new IllegalArgumentException("账号缓存版本不支持");
            }

            // Caches older than seven days, or dated in the future, are rejected
            long savedAt = root.optLong("savedAt");
            long age = now - savedAt;
            // The accepted window is 0..604800000 inclusive. Example: a missing savedAt reads as
            // 0, so age equals now, and the cache is accepted only if now itself is at most
            // 604800000.
            if (0L > age || age >= 604800001L) {
                throw new IllegalArgumentException("账号缓存已过期");
            }

            JSONObject profileObj = root.optJSONObject("profile");
            AccountProfile profile = profileObj != null ? parseProfile(profileObj) : null;

            // The last constructor argument picks the entry type inside AccountEntryParser: 0
            // favorite, 1 history, 2 like, 3 reserve. A throw from any parseList call, such as an
            // over-long array, drops the whole snapshot, not just that list.
            List favorites = parseList(root, "favorites", new AccountEntryParser(1, this, AccountCache.class, "favorite", "favorite(Lorg/json/JSONObject;)Lcom/welrevel/star/core/AccountFavorite;", 0, 0, 0));
            List history = parseList(root, "history", new AccountEntryParser(1, this, AccountCache.class, "history", "history(Lorg/json/JSONObject;)Lcom/welrevel/star/core/AccountHistory;", 0, 0, 1));
            List likes = parseList(root, "likes", new AccountEntryParser(1, this, AccountCache.class, "like", "like(Lorg/json/JSONObject;)Lcom/welrevel/star/core/AccountLike;", 0, 0, 2));
            List reserves = parseList(root, "reserves", new AccountEntryParser(1, this, AccountCache.class, "reserve", "reserve(Lorg/json/JSONObject;)Lcom/welrevel/star/core/AccountReserve;", 0, 0, 3));
            AccountState state = new AccountState(profile, favorites, history, likes, reserves, MapsKt.emptyMap());
            result = new AccountSnapshot(state, savedAt);
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }

        // Any failure collapses to null and the cause is discarded, so callers cannot tell a stale
        // cache from a corrupt one.
        return (AccountSnapshot) (!(result instanceof Result.Failure) ? result : null);
    }
}
