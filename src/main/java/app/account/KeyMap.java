/*
 * Resolves key bindings to player actions by laying a map of overrides over DEFAULT_BINDINGS.
 * actionFor resolves one key. describeOverrides and countOverrides walk KeyBinding.VALUES and
 * report the keys whose action differs from the default. Equality and hashing use only the
 * override map.
 */
package app.account;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class KeyMap {
    /**
     * Default action per key; UP and MENU both open settings. getValue on this map throws
     * NoSuchElementException for a key it lacks, so every key that gets looked up needs an entry
     * here.
     */
    public static final Object DEFAULT_BINDINGS = MapsKt.mapOf(new Pair(KeyBinding.UP, KeyAction.SETTINGS), new Pair(KeyBinding.DOWN, KeyAction.EPISODES), new Pair(KeyBinding.LEFT, KeyAction.SEEK_BACK), new Pair(KeyBinding.RIGHT, KeyAction.SEEK_FORWARD), new Pair(KeyBinding.MENU, KeyAction.SETTINGS), new Pair(KeyBinding.OK, KeyAction.PLAY_PAUSE));
    public static final KeyMap DEFAULT = new KeyMap(MapsKt.emptyMap());
    public final Map bindings;

    public KeyMap(Map bindings) {
        Intrinsics.checkNotNullParameter(bindings, "bindings");
        this.bindings = bindings;
    }

    public final KeyAction actionFor(KeyBinding key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // An override wins; without one, the default is returned.
        KeyAction override = (KeyAction) bindings.get(key);
        return override == null ? (KeyAction) MapsKt.getValue((Map) DEFAULT_BINDINGS, key) : override;
    }

    public final String describeOverrides() {
        /* iterate key bindings, listing "key:action" for each one that differs from the default */
        ArrayList parts = new ArrayList();
        Iterator it = KeyBinding.VALUES.iterator();
        while (true) {
            KeyBinding key;
            String part;
            KeyAction resolved;
            if (!it.hasNext()) {
                return CollectionsKt.joinToString(parts, ",", "", "", -1, "...", null);
            }
            key = (KeyBinding) it.next();
            resolved = (KeyAction) bindings.get(key);
            // An override equal to the default is skipped, so mapping OK to PLAY_PAUSE explicitly
            // adds nothing to the text. Parts are joined with commas, with no limit.
            if (resolved != null && resolved != MapsKt.getValue((Map) DEFAULT_BINDINGS, key)) {
                part = key.label + ":" + resolved.label;
            } else {
                part = null;
            }
            if (part != null) {
                parts.add(part);
            }
        }
    }

    /**
     * Counts keys whose resolved action differs from the default, which matches the number of
     * parts describeOverrides produces.
     */
    public final int countOverrides() {
        int n = 0;
        EnumEntries values = KeyBinding.VALUES;
        if (values != null && values.isEmpty()) {
            return 0;
        }
        Iterator it = values.iterator();
        for (;;) {
            KeyBinding key;
            KeyAction resolved;
            if (!it.hasNext()) {
                return n;
            }
            key = (KeyBinding) it.next();
            resolved = actionFor(key);
            if (resolved != MapsKt.getValue((Map) DEFAULT_BINDINGS, key)) {
                n++;
                if (n < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyMap)) {
            return false;
        }
        KeyMap other = (KeyMap) obj;
        // Compares only the override maps. A KeyMap that explicitly maps a key to its default
        // therefore does not equal DEFAULT, even though it behaves the same.
        if (!Intrinsics.areEqual(bindings, other.bindings)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return bindings.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("KeyMap(bindings=");
        sb.append(bindings);
        sb.append(")");
        return sb.toString();
    }
}
