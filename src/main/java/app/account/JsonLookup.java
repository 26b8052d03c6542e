/*
 * Function1 over one JSONObject that maps a key to the data stored under it, with kind choosing
 * the form. Kind 0 gives the child object or null, and kind 1 gives a (key, child) pair or null.
 * Any other kind gives a (key, FavoriteUpdate) pair built from checked fields, or null.
 */
package app.account;

import kotlin.jvm.functions.Function1;
import org.json.JSONObject;
import kotlin.Result;
import kotlin.Pair;

public final class JsonLookup
implements Function1 {
    public final int kind;
    public final JSONObject object;

    public JsonLookup(JSONObject object, int kind) {
        this.kind = kind;
        this.object = object;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return this.object.optJSONObject((String) value);
            case 1: {
                String key = (String) value;
                JSONObject child = this.object.optJSONObject(key);
                return child != null ? new Pair(key, child) : null;
            }
            default: {
                // Entries that are missing or fail validation yield null.
                String key = (String) value;
                JSONObject entry = this.object.optJSONObject(key);
                Object result;
                try {
                    // Throwing into the local catch turns every failure into a single null result,
                    // including a JSONException from a missing or non-numeric field.
                    if (entry == null) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    int total = entry.getInt("total");
                    int seen = entry.getInt("seen");
                    long checkedAt = entry.getLong("checkedAt");
                    // Example: total 10, seen 0, checkedAt 5 is rejected because seen must be at
                    // least 1. checkedAt 0 is accepted.
                    if (total <= 0 || seen <= 0 || checkedAt < 0L) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    result = new FavoriteUpdate(total, seen, checkedAt);
                }
                catch (Throwable throwable) {
                    result = new Result.Failure(throwable);
                }
                FavoriteUpdate update = (FavoriteUpdate) (result instanceof Result.Failure ? null : result);
                return update != null ? new Pair(key, update) : null;
            }
        }
    }
}
