package app.account;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing and encoding helpers for the content platform's JSON, the local records and the update
 * manifest.
 *
 * <p>JSON shapes read here (a "series item" is an object with book_id or series_id, book_name or
 * title, thumb_url or audio_thumb_uri, abstract, category, and episode_cnt, drama_chapter_number or
 * serial_count):
 * <ul>
 * <li>parseSeriesItem: a series item; a field missing from the item is taken from the outer object.
 * <li>parseSubscribeItems: {"data": {"subscribe_list": [{"video_data": series item,
 * "subscribe_time": n, "is_online": bool}]}}.
 * <li>parseRankPage: {"data": {"list": [series item with "rank" (int) and "heat" (text)],
 * "total_pages": n, "update_text": text}}; "data" may be left out.
 * <li>parseCachedFeed: {"savedAt": ms, "hasMore": bool, "items": [Series.toJson()]}.
 * <li>parseAppUpdate: {"versionCode", "versionName", "minSdk", "tag", "fileName", "size", "sha256",
 * "notes"}.
 * <li>parseSyncPlan: the local record preferences, see there.
 * </ul>
 */
public final class ContentParseKt {
    private static final Pattern SERIES_ID = Pattern.compile("[0-9]{1,30}");
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ContentParseKt() {
    }

    /**
     * The value of name as trimmed text: "" when it is missing or JSON null; numbers and booleans
     * as their text.
     */
    public static String getTrimmedString(JSONObject source, String name) {
        Intrinsics.checkNotNullParameter(source, "<this>");
        Intrinsics.checkNotNullParameter(name, "name");
        Object value = source.opt(name);
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        return StringsKt.trim(String.valueOf(value)).toString();
    }

    /**
     * The object elements of array, in order; other elements are skipped.
     */
    public static ArrayList<JSONObject> getObjectList(JSONArray array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        ArrayList<JSONObject> objects = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                objects.add(item);
            }
        }
        return objects;
    }

    /**
     * Resolves JSON escape sequences (\/ \" \\ \b \f \n \r \t and \\uXXXX) left in a text that was
     * escaped twice. A broken sequence is kept as it is.
     */
    public static String unescapeJsonString(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        if (text.indexOf('\\') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c != '\\' || i + 1 >= text.length()) {
                out.append(c);
                i++;
                continue;
            }
            char next = text.charAt(i + 1);
            switch (next) {
                case '/': out.append('/'); i += 2; break;
                case '"': out.append('"'); i += 2; break;
                case '\\': out.append('\\'); i += 2; break;
                case 'b': out.append('\b'); i += 2; break;
                case 'f': out.append('\f'); i += 2; break;
                case 'n': out.append('\n'); i += 2; break;
                case 'r': out.append('\r'); i += 2; break;
                case 't': out.append('\t'); i += 2; break;
                case 'u': {
                    Integer code = i + 6 <= text.length() ? StringsKt.toIntOrNull(text.substring(i + 2, i + 6), 16) : null;
                    if (code != null && text.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                        out.append((char) code.intValue());
                        i += 6;
                    } else {
                        out.append(c);
                        i++;
                    }
                    break;
                }
                default:
                    out.append(c);
                    i++;
                    break;
            }
        }
        return out.toString();
    }

    /**
     * A cover or link URL in the form the loaders expect: trimmed, escaped slashes resolved,
     * "//host/…" given https, and http turned into https unless the configured content address
     * (NovelClient.defaultBaseUrl) is itself plain http. Blank gives "".
     */
    public static String normalizeUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        String value = StringsKt.trim(unescapeJsonString(url)).toString();
        if (value.length() == 0) {
            return "";
        }
        if (value.startsWith("//")) {
            return "https:" + value;
        }
        if (value.regionMatches(true, 0, "http://", 0, 7)
                && !NovelClient.defaultBaseUrl.regionMatches(true, 0, "http://", 0, 7)) {
            return "https://" + value.substring(7);
        }
        return value;
    }

    /**
     * The first non-empty value of the names, looked up in item, then in outer.
     */
    private static String firstOf(JSONObject item, JSONObject outer, String... names) {
        for (JSONObject source : new JSONObject[]{item, outer}) {
            if (source == null) {
                continue;
            }
            for (String name : names) {
                String value = getTrimmedString(source, name);
                if (value.length() > 0) {
                    return value;
                }
            }
        }
        return "";
    }

    /**
     * Builds a Series from a series item. It is not checked here: callers test the id and title.
     * The badge is "全 N 集" when the episode count is known.
     */
    public static Series parseSeriesItem(JSONObject item, JSONObject outer) {
        Intrinsics.checkNotNullParameter(item, "item");
        Integer episodes = StringsKt.toIntOrNull(firstOf(item, outer, "episode_cnt", "drama_chapter_number", "serial_count"));
        String badge = episodes != null && episodes > 0 ? "全 " + episodes + " 集" : "";
        return new Series(
                firstOf(item, outer, "series_id", "book_id"),
                firstOf(item, outer, "book_name", "title"),
                normalizeUrl(firstOf(item, outer, "thumb_url", "audio_thumb_uri")),
                firstOf(item, outer, "abstract"),
                badge,
                firstOf(item, outer, "category"));
    }

    private static boolean isValidSeries(Series series) {
        return SERIES_ID.matcher(series.id).matches() && !StringsKt.isBlank(series.title);
    }

    /**
     * The reservations in one subscribe-list answer, in order; entries without a numeric id and a
     * title are skipped. The time is subscribe_time, else update_time; online is is_online of the
     * entry, else of its video data.
     */
    public static List parseSubscribeItems(JSONObject response) {
        Intrinsics.checkNotNullParameter(response, "response");
        JSONObject data = response.optJSONObject("data");
        JSONArray list = data != null ? data.optJSONArray("subscribe_list") : null;
        if (list == null) {
            return CollectionsKt.emptyList();
        }
        ArrayList reserves = new ArrayList();
        for (JSONObject entry : getObjectList(list)) {
            JSONObject video = entry.optJSONObject("video_data");
            if (video == null) {
                video = entry;
            }
            Series series = parseSeriesItem(video, entry);
            if (!isValidSeries(series)) {
                continue;
            }
            long time = entry.optLong("subscribe_time");
            if (time <= 0) {
                time = entry.optLong("update_time", video.optLong("update_time"));
            }
            boolean online = entry.has("is_online") ? entry.optBoolean("is_online") : video.optBoolean("is_online");
            reserves.add(new AccountReserve(series, time, online));
        }
        return reserves;
    }

    /**
     * Reads an update manifest and checks every field, so nothing unchecked reaches the download.
     */
    public static AppUpdate parseAppUpdate(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("更新信息格式错误", e);
        }
        long versionCode = root.optLong("versionCode");
        String versionName = getTrimmedString(root, "versionName");
        int minSdk = root.optInt("minSdk", 1);
        String tag = getTrimmedString(root, "tag");
        String fileName = getTrimmedString(root, "fileName");
        long size = root.optLong("size");
        String sha256 = getTrimmedString(root, "sha256");
        String notes = StringsKt.take(getTrimmedString(root, "notes"), 2000);
        if (versionCode <= 0 || minSdk < 1 || size <= 0
                || !AppUpdate.versionNamePattern.matches(versionName) || !AppUpdate.tagPattern.matches(tag)
                || !AppUpdate.apkFileNamePattern.matches(fileName) || !AppUpdate.sha256Pattern.matches(sha256)) {
            throw new IllegalArgumentException("更新信息无效");
        }
        return new AppUpdate(versionCode, versionName, minSdk, tag, fileName, size, sha256, notes);
    }

    /**
     * One page of a rank board. Items keep their order; each valid item's rank and heat go into the
     * ranking's positions by series id. hasMore holds while page is below total_pages.
     */
    public static CatalogPage parseRankPage(String body, int page, RankList rankList) {
        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(rankList, "rankList");
        JSONObject root;
        try {
            root = new JSONObject(body);
        } catch (JSONException e) {
            throw new IllegalStateException(rankList.title + "数据格式错误", e);
        }
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            data = root;
        }
        JSONArray list = data.optJSONArray("list");
        if (list == null) {
            throw new IllegalStateException(rankList.title + "数据为空");
        }
        ArrayList items = new ArrayList();
        LinkedHashMap positions = new LinkedHashMap();
        for (JSONObject item : getObjectList(list)) {
            Series series = parseSeriesItem(item, item);
            if (!isValidSeries(series) || positions.containsKey(series.id)) {
                continue;
            }
            items.add(series);
            Integer rank = item.has("rank") && !item.isNull("rank") ? Integer.valueOf(item.optInt("rank")) : null;
            positions.put(series.id, new RankPosition(rank, getTrimmedString(item, "heat")));
        }
        int totalPages = Math.max(data.optInt("total_pages", page), 0);
        ComicRanking ranking = new ComicRanking(positions, totalPages, getTrimmedString(data, "update_text"));
        return new CatalogPage(items, page < totalPages, ranking);
    }

    /**
     * A cached rank board as the home screen saved it, or null when the text is not one (blank,
     * malformed, no savedAt, or saved later than nowMs). Items that fail AccountCache.parseSeries
     * are skipped.
     */
    public static CatalogPage parseCachedFeed(String json, long nowMs) {
        Intrinsics.checkNotNullParameter(json, "json");
        if (StringsKt.isBlank(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            long savedAt = root.optLong("savedAt", -1L);
            if (savedAt <= 0 || savedAt > nowMs) {
                return null;
            }
            JSONArray array = root.optJSONArray("items");
            if (array == null) {
                return null;
            }
            ArrayList items = new ArrayList();
            for (JSONObject item : getObjectList(array)) {
                Series series = AccountCache.parseSeries(item);
                if (series != null) {
                    items.add(series);
                }
            }
            return new CatalogPage(items, root.optBoolean("hasMore", false), null);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Rebuilds the local records from the record preferences (SharedPreferences.getAll()). Keys and
     * forms, each optional:
     * "favorites", "later": JSON array of Series.toJson(); "progress": JSON array of
     * {series, episodeId, episodeIndex, position, duration, completed, updatedAt};
     * "watched", "hidden": a string set or a JSON array of ids; "searches": JSON array of {query};
     * "favoriteUpdates": {id: {total, seen, checkedAt}}; settings "quality" (int),
     * "playbackSpeed" (float), "autoNext" (boolean), "frameMode" (FrameMode name),
     * "danmakuMode" (DanmakuMode code), "danmakuScale", "danmakuAlpha" (float), "danmakuSpeed"
     * (DanmakuSpeed name) and "keymap" (text). Numbers and booleans may also be stored as text.
     * A value that does not parse counts as missing.
     */
    public static AccountSyncPlan parseSyncPlan(Map prefs) {
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        List favorites = parseSeriesArray(prefs.get("favorites"));
        List later = parseSeriesArray(prefs.get("later"));
        List history = parseProgressArray(prefs.get("progress"));
        Set watched = parseIdSet(prefs.get("watched"));
        Set hidden = parseIdSet(prefs.get("hidden"));
        ArrayList searches = new ArrayList();
        JSONArray searchArray = jsonArray(prefs.get("searches"));
        if (searchArray != null) {
            for (JSONObject item : getObjectList(searchArray)) {
                String query = getTrimmedString(item, "query");
                if (query.length() > 0) {
                    searches.add(new RecentSearch(query));
                }
            }
        }
        PlayerSettings settings = new PlayerSettings(
                intValue(prefs.get("quality"), 720),
                floatValue(prefs.get("playbackSpeed"), 1.0f),
                booleanValue(prefs.get("autoNext"), true),
                RequestHandler.DEFAULT,
                enumValue(FrameMode.values(), prefs.get("frameMode"), FrameMode.FIT),
                danmakuMode(prefs.get("danmakuMode")),
                floatValue(prefs.get("danmakuScale"), 1.0f),
                floatValue(prefs.get("danmakuAlpha"), 1.0f),
                enumValue(DanmakuSpeed.values(), prefs.get("danmakuSpeed"), DanmakuSpeed.NORMAL),
                prefs.get("keymap") instanceof String ? (String) prefs.get("keymap") : "");
        LinkedHashMap updates = new LinkedHashMap();
        JSONObject updateObject = jsonObject(prefs.get("favoriteUpdates"));
        if (updateObject != null) {
            JsonLookup lookup = new JsonLookup(updateObject, 2);
            Iterator keys = updateObject.keys();
            while (keys.hasNext()) {
                Pair entry = (Pair) lookup.invoke(keys.next());
                if (entry != null) {
                    updates.put(entry.getFirst(), entry.getSecond());
                }
            }
        }
        return new AccountSyncPlan(new BackupData(favorites, history, watched, searches, settings, later, hidden), updates);
    }

    static List parseSeriesArray(Object value) {
        ArrayList series = new ArrayList();
        JSONArray array = value instanceof JSONArray ? (JSONArray) value : jsonArray(value);
        if (array != null) {
            for (JSONObject item : getObjectList(array)) {
                Series parsed = AccountCache.parseSeries(item);
                if (parsed != null) {
                    series.add(parsed);
                }
            }
        }
        return series;
    }

    static List parseProgressArray(Object value) {
        ArrayList progress = new ArrayList();
        JSONArray array = value instanceof JSONArray ? (JSONArray) value : jsonArray(value);
        if (array != null) {
            for (JSONObject item : getObjectList(array)) {
                Series series = AccountCache.parseSeries(item.optJSONObject("series"));
                String episodeId = getTrimmedString(item, "episodeId");
                if (series == null || episodeId.length() == 0) {
                    continue;
                }
                progress.add(new BackupProgress(series, episodeId, Math.max(item.optInt("episodeIndex"), 0),
                        Math.max(item.optLong("position"), 0L), Math.max(item.optLong("duration"), 0L),
                        item.optBoolean("completed"), item.optLong("updatedAt")));
            }
        }
        return progress;
    }

    static Set parseIdSet(Object value) {
        LinkedHashSet ids = new LinkedHashSet();
        if (value instanceof Collection) {
            for (Object id : (Collection) value) {
                if (id instanceof String && SERIES_ID.matcher((String) id).matches()) {
                    ids.add(id);
                }
            }
            return ids;
        }
        JSONArray array = value instanceof JSONArray ? (JSONArray) value : jsonArray(value);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String id = StringsKt.trim(array.optString(i)).toString();
                if (SERIES_ID.matcher(id).matches()) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    private static JSONArray jsonArray(Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        try {
            return new JSONArray((String) value);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject jsonObject(Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        try {
            return new JSONObject((String) value);
        } catch (JSONException e) {
            return null;
        }
    }

    static int intValue(Object value, int fallback) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        Integer parsed = value instanceof String ? StringsKt.toIntOrNull(StringsKt.trim((String) value).toString()) : null;
        return parsed != null ? parsed : fallback;
    }

    static float floatValue(Object value, float fallback) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        Float parsed = value instanceof String ? StringsKt.toFloatOrNull(StringsKt.trim((String) value).toString()) : null;
        return parsed != null && !parsed.isNaN() ? parsed : fallback;
    }

    static boolean booleanValue(Object value, boolean fallback) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equals(value)) {
            return true;
        }
        return "false".equals(value) ? false : fallback;
    }

    /**
     * The constant whose name matches value (any case), or whose ordinal value is.
     */
    static <E extends Enum<E>> E enumValue(E[] values, Object value, E fallback) {
        if (value instanceof Number) {
            int ordinal = ((Number) value).intValue();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : fallback;
        }
        if (value instanceof String) {
            for (E candidate : values) {
                if (candidate.name().equalsIgnoreCase(StringsKt.trim((String) value).toString())) {
                    return candidate;
                }
            }
        }
        return fallback;
    }

    /**
     * The danmaku mode stored as its code (or name); FULL when missing or unknown.
     */
    static DanmakuMode danmakuMode(Object value) {
        if (value instanceof String) {
            for (DanmakuMode mode : DanmakuMode.values()) {
                if (mode.code.equals(value)) {
                    return mode;
                }
            }
        }
        return enumValue(DanmakuMode.values(), value, DanmakuMode.FULL);
    }

    /**
     * Percent-encodes text as UTF-8 the way encodeURIComponent does: letters, digits and
     * - _ . ! ~ * ' ( ) stay as they are.
     */
    public static String encodeComponent(String text) {
        return percentEncode(text, "-_.!~*'()");
    }

    /**
     * Percent-encodes text as UTF-8 keeping only letters, digits and - _ . ~ (RFC 3986), as
     * request signatures need.
     */
    public static String escapeComponent(String text) {
        return percentEncode(text, "-_.~");
    }

    private static String percentEncode(String text, String keep) {
        Intrinsics.checkNotNullParameter(text, "text");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            int c = b & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c < 128 && keep.indexOf(c) >= 0)) {
                out.append((char) c);
            } else {
                out.append('%').append(HEX[c >> 4]).append(HEX[c & 0x0F]);
            }
        }
        return out.toString();
    }

    /**
     * AES in the given mode without padding ("CTR", "CBC" or "ECB"; iv is ignored for ECB). In CTR
     * encrypting and decrypting are the same operation.
     */
    public static byte[] aesCrypt(String mode, byte[] key, byte[] iv, byte[] data) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(data, "data");
        try {
            String name = mode.toUpperCase(Locale.ROOT);
            Cipher cipher = Cipher.getInstance("AES/" + name + "/NoPadding");
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            if (name.equals("ECB")) {
                cipher.init(Cipher.DECRYPT_MODE, spec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * True when file already holds this update: a file of the expected size whose SHA-256 matches.
     */
    public static boolean isUpdateFileReady(File file, AppUpdate update) {
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(update, "update");
        if (!file.isFile() || file.length() != update.size) {
            return false;
        }
        try (InputStream input = new FileInputStream(file)) {
            MessageDigest digest = sha256();
            byte[] buffer = new byte[65536];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest()).equals(update.sha256);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the download into file through a ".part" file beside it, reporting whole percents to
     * progress as they change. It fails if the data runs past update.size, ends short of it, or has
     * another SHA-256; then no file is left behind and file is unchanged.
     */
    public static void writeUpdate(InputStream input, File file, AppUpdate update, Function1 progress) throws IOException {
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(update, "update");
        Intrinsics.checkNotNullParameter(progress, "progress");
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("无法创建更新目录");
        }
        File part = new File(file.getPath() + ".part");
        MessageDigest digest = sha256();
        long written = 0L;
        int lastPercent = -1;
        boolean done = false;
        try {
            try (OutputStream output = new FileOutputStream(part)) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    written += read;
                    if (written > update.size) {
                        throw new IOException("安装包长度异常");
                    }
                    output.write(buffer, 0, read);
                    digest.update(buffer, 0, read);
                    int percent = (int) (written * 100L / update.size);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress.invoke(percent);
                    }
                }
            }
            if (written != update.size) {
                throw new IOException("安装包长度异常");
            }
            if (!toHex(digest.digest()).equals(update.sha256)) {
                throw new IOException("安装包校验失败");
            }
            if (file.exists() && !file.delete()) {
                throw new IOException("无法替换旧的安装包");
            }
            if (!part.renameTo(file)) {
                throw new IOException("无法保存安装包");
            }
            done = true;
        } finally {
            if (!done) {
                part.delete();
            }
        }
    }

    private static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            out.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        }
        return out.toString();
    }

    // Rethrows a checked exception without declaring it, as the Kotlin original did.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
