/*
 * Function1 that maps an index in one JSONArray to text. Kind 0 prefers the "name" of an object
 * entry, and every other kind uses the entry's optString.
 */
package app.account;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonNameAt
implements Function1 {
    public final int kind;
    public final JSONArray array;

    public JsonNameAt(JSONArray array, int kind) {
        this.kind = kind;
        this.array = array;
    }

    @Override
    public final Object invoke(Object value) {
        // Unboxing throws NullPointerException for a null index.
        int index = (Integer) value;
        switch (this.kind) {
            case 0: {
                // Prefer the "name" of an object entry, else the entry as text.
                JSONObject item = this.array.optJSONObject(index);
                String name;
                if (item != null) {
                    name = ContentParseKt.getTrimmedString(item, "name");
                    if (name.length() > 0) {
                        return name;
                    }
                }
                // optString gives "" for an index out of range. For an object entry with an empty
                // name, it gives that object's JSON text.
                name = this.array.optString(index);
                Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                return name;
            }
            default: {
                String text = this.array.optString(index);
                Intrinsics.checkNotNullExpressionValue(text, "optString(...)");
                return text;
            }
        }
    }
}
