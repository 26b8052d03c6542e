/*
 * Immutable snapshot of the account data that goes into a backup: favorite, history, later and
 * search lists, watched and hidden sets, and the player settings. The constructor rejects null for
 * all seven values, so the other methods read the fields without null checks. Equality, hashing
 * and the text form cover all seven fields.
 */
package app.account;

import java.util.List;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class BackupData {
    public final List favorites;
    public final Set hidden;
    public final List history;
    public final List later;
    public final List searches;
    public final PlayerSettings settings;
    public final Set watched;

    /**
     * The parameter order differs from the field declaration order: favorites, history, watched,
     * searches, settings, later, hidden. Swapping two arguments of the same type (the Lists or the
     * two Sets) compiles without error.
     */
    public BackupData(List favorites, List history, Set watched, List searches, PlayerSettings settings, List later, Set hidden) {
        Intrinsics.checkNotNullParameter(favorites, "favorites");
        Intrinsics.checkNotNullParameter(history, "history");
        Intrinsics.checkNotNullParameter(watched, "watched");
        Intrinsics.checkNotNullParameter(searches, "searches");
        Intrinsics.checkNotNullParameter(settings, "settings");
        Intrinsics.checkNotNullParameter(later, "later");
        Intrinsics.checkNotNullParameter(hidden, "hidden");
        this.favorites = favorites;
        this.history = history;
        this.watched = watched;
        this.searches = searches;
        this.settings = settings;
        this.later = later;
        this.hidden = hidden;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BackupData)) {
            return false;
        }
        BackupData backupData = (BackupData) obj;
        return Intrinsics.areEqual(this.favorites, backupData.favorites) && Intrinsics.areEqual(this.history, backupData.history) && Intrinsics.areEqual(this.watched, backupData.watched) && Intrinsics.areEqual(this.searches, backupData.searches) && Intrinsics.areEqual(this.settings, backupData.settings) && Intrinsics.areEqual(this.later, backupData.later) && Intrinsics.areEqual(this.hidden, backupData.hidden);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The nesting expands to favorites·31^6 + history·31^5 + watched·31^4 + searches·31^3 +
        // settings·31^2 + later·31 + hidden. It is computed in int arithmetic that wraps silently
        // on overflow.
        return this.hidden.hashCode() + ((this.later.hashCode() + ((this.settings.hashCode() + ((this.searches.hashCode() + ((this.watched.hashCode() + ((this.history.hashCode() + (this.favorites.hashCode() * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "BackupData(favorites=" + this.favorites + ", history=" + this.history + ", watched=" + this.watched + ", searches=" + this.searches + ", settings=" + this.settings + ", later=" + this.later + ", hidden=" + this.hidden + ")";
    }
}
