package app.store;

import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.Map;
import java.util.Set;

/**
 * Writes one batch of a PersistenceQueue into a SharedPreferences file and commits it. A value
 * that is a Function0 is evaluated here, on the queue's thread, so the JSON of a list is built
 * only when the batch is written. A null value removes the key. The result is the commit's
 * Boolean, which the queue reads as success or failure.
 */
public final class PrefsWriter implements Function1 {
    public final Lazy prefs;

    public PrefsWriter(Lazy prefs) {
        this.prefs = prefs;
    }

    @Override
    public final Object invoke(Object batch) {
        SharedPreferences.Editor editor = ((SharedPreferences) this.prefs.getValue()).edit();
        for (Map.Entry entry : (Set<Map.Entry>) ((Map) batch).entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Function0) {
                value = ((Function0) value).invoke();
            }
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set) value);
            } else {
                editor.putString(key, value.toString());
            }
        }
        return Boolean.valueOf(editor.commit());
    }
}
