/*
 * Turns BackupData into the backup JSON text and back. encode writes every list and the player
 * settings under fixed keys with version 1. decode checks size and version, then rebuilds each
 * part through the ContentParseKt helpers, falling back to defaults for settings that are missing
 * or unreadable. The two methods share no state, and the class is a static holder that cannot be
 * instantiated.
 */
package app.account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backup file: one JSON object
 * {"version": 1, "favorites": [series], "history": [progress], "watched": [id], "searches":
 * [{"query"}], "settings": {…}, "later": [series], "hidden": [id]}, where a series is
 * Series.toJson() and a progress entry is {series, episodeId, episodeIndex, position, duration,
 * completed, updatedAt}, the same forms the local records use.
 */
public final class BackupCodec {
    /**
     * A series id as the backup keeps it; ids in watched and hidden that do not match are dropped
     * on decode.
     */
    public static final Regex pattern = new Regex("[0-9]{1,30}");

    /**
     * Longest backup text decode accepts (4 MiB of characters).
     */
    private static final int MAX_LENGTH = 4 * 1024 * 1024;

    private BackupCodec() {
    }

    /**
     * Writes each list in its given order, with no dedup or cap of its own.
     */
    public static String encode(BackupData data) throws JSONException {
        Intrinsics.checkNotNullParameter(data, "data");
        JSONArray favorites = new JSONArray();
        for (Object series : data.favorites) {
            favorites.put(((Series) series).toJson());
        }
        JSONArray history = new JSONArray();
        for (Object item : data.history) {
            BackupProgress progress = (BackupProgress) item;
            // Writes the seven keys the class comment lists for a progress entry, which is the
            // form decode hands to parseProgressArray.
            history.put(new JSONObject().put("series", progress.series.toJson()).put("episodeId", progress.episodeId)
                    .put("episodeIndex", progress.episodeIndex).put("position", progress.position)
                    .put("duration", progress.duration).put("completed", progress.completed)
                    .put("updatedAt", progress.updatedAt));
        }
        JSONArray searches = new JSONArray();
        for (Object search : data.searches) {
            searches.put(new JSONObject().put("query", ((RecentSearch) search).query));
        }
        JSONArray later = new JSONArray();
        for (Object series : data.later) {
            later.put(((Series) series).toJson());
        }
        PlayerSettings settings = data.settings;
        // Floats are widened to double for JSONObject.put. frame and danmakuSpeed are written as
        // enum names and danmaku as its code, the forms that decode's enumValue and danmakuMode
        // read back.
        JSONObject settingsJson = new JSONObject().put("quality", settings.quality).put("speed", (double) settings.speed)
                .put("autoNext", settings.autoNext).put("frame", settings.frame.name())
                .put("danmaku", settings.danmaku.code).put("danmakuScale", (double) settings.danmakuScale)
                .put("danmakuAlpha", (double) settings.danmakuAlpha).put("danmakuSpeed", settings.danmakuSpeed.name())
                .put("keys", settings.keys);
        // watched and hidden are written as plain id arrays; version 1 here is the only value
        // decode accepts.
        return new JSONObject().put("version", 1).put("favorites", favorites).put("history", history)
                .put("watched", new JSONArray((Collection) data.watched)).put("searches", searches)
                .put("settings", settingsJson).put("later", later).put("hidden", new JSONArray((Collection) data.hidden))
                .toString();
    }

    /**
     * Reads a backup written by encode. Entries that do not parse are skipped; a text that is not a
     * version-1 backup object throws IllegalArgumentException.
     */
    public static BackupData decode(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        // The length is counted in chars, not bytes. A blank but non-empty text passes this check
        // and fails JSON parsing instead.
        if (text.length() == 0 || text.length() > MAX_LENGTH) {
            throw new IllegalArgumentException("备份文件大小异常");
        }
        JSONObject root;
        try {
            // Surrounding whitespace is trimmed first, and a JSON parse error is rethrown as
            // IllegalArgumentException so callers only have to catch that one type.
            root = new JSONObject(StringsKt.trim(text).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("不是有效的备份文件", e);
        }
        // optInt gives 0 for a missing or non-numeric version, so such a file is refused like any
        // other unsupported version.
        if (root.optInt("version") != 1) {
            throw new IllegalArgumentException("备份版本不支持");
        }
        // optJSONArray gives null when a key is absent or is not an array; the parse helpers
        // receive that null as it is.
        List favorites = ContentParseKt.parseSeriesArray(root.optJSONArray("favorites"));
        List history = ContentParseKt.parseProgressArray(root.optJSONArray("history"));
        Set watched = ContentParseKt.parseIdSet(root.optJSONArray("watched"));
        Set hidden = ContentParseKt.parseIdSet(root.optJSONArray("hidden"));
        List later = ContentParseKt.parseSeriesArray(root.optJSONArray("later"));
        ArrayList searches = new ArrayList();
        JSONArray searchArray = root.optJSONArray("searches");
        if (searchArray != null) {
            for (JSONObject item : ContentParseKt.getObjectList(searchArray)) {
                String query = ContentParseKt.getTrimmedString(item, "query");
                // Queries that are empty after trimming are dropped instead of being stored as
                // blank searches.
                if (query.length() > 0) {
                    searches.add(new RecentSearch(query));
                }
            }
        }
        JSONObject settingsJson = root.optJSONObject("settings");
        // A missing settings object is replaced by an empty one, so each setting below takes its
        // default.
        if (settingsJson == null) {
            settingsJson = new JSONObject();
        }
        // Defaults when a key is missing or unreadable: quality 720, speed 1.0, autoNext true,
        // frame FIT, scale and alpha 1.0, danmaku speed NORMAL, keys empty. The fourth argument is
        // always RequestHandler.DEFAULT, since encode writes no field for it.
        PlayerSettings settings = new PlayerSettings(
                ContentParseKt.intValue(settingsJson.opt("quality"), 720),
                ContentParseKt.floatValue(settingsJson.opt("speed"), 1.0f),
                ContentParseKt.booleanValue(settingsJson.opt("autoNext"), true),
                RequestHandler.DEFAULT,
                ContentParseKt.enumValue(FrameMode.values(), settingsJson.opt("frame"), FrameMode.FIT),
                ContentParseKt.danmakuMode(settingsJson.opt("danmaku")),
                ContentParseKt.floatValue(settingsJson.opt("danmakuScale"), 1.0f),
                ContentParseKt.floatValue(settingsJson.opt("danmakuAlpha"), 1.0f),
                ContentParseKt.enumValue(DanmakuSpeed.values(), settingsJson.opt("danmakuSpeed"), DanmakuSpeed.NORMAL),
                settingsJson.optString("keys", ""));
        return new BackupData(favorites, history, watched, searches, settings, later, hidden);
    }
}
