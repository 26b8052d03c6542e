package app.store;

import app.account.Series;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function0;

/**
 * One home board as cached under "home-" plus its key: {"savedAt": ms, "hasMore": bool,
 * "items": [Series.toJson()]}, the form ContentParseKt.parseCachedFeed reads back at start. The
 * JSON is built when the home queue writes it.
 */
public final class CacheEntry implements Function0 {
    public final List items;
    public final boolean hasMore;
    public final long savedAt;

    public CacheEntry(List items, boolean hasMore, long savedAt) {
        this.items = items;
        this.hasMore = hasMore;
        this.savedAt = savedAt;
    }

    @Override
    public final Object invoke() {
        try {
            ArrayList array = new ArrayList(this.items.size());
            for (Object item : this.items) {
                array.add(((Series) item).toJson());
            }
            return new JSONObject().put("savedAt", this.savedAt).put("hasMore", this.hasMore).put("items", new JSONArray(array)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
