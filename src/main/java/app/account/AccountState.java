package app.account;

import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * The account's state as last read from the platform: the profile (null when unknown) and the
 * favorites, history, likes and reserves lists. flags names the sections ("资料", "收藏", "历史",
 * "点赞", "预约") whose fresh value failed to load, so the previous value is kept for them.
 */
public final class AccountState {
    public final AccountProfile profile;
    public final List favorites;
    public final List history;
    public final List likes;
    public final List reserves;
    public final Map flags;

    public AccountState(AccountProfile profile, List favorites, List history, List likes, List reserves, Map flags) {
        Intrinsics.checkNotNullParameter(favorites, "favorites");
        Intrinsics.checkNotNullParameter(history, "history");
        Intrinsics.checkNotNullParameter(likes, "likes");
        Intrinsics.checkNotNullParameter(reserves, "reserves");
        Intrinsics.checkNotNullParameter(flags, "flags");
        this.profile = profile;
        this.favorites = favorites;
        this.history = history;
        this.likes = likes;
        this.reserves = reserves;
        this.flags = flags;
    }

    /**
     * Each set bit of mask keeps the field of source (bit 0 profile … bit 4 reserves, bit 5 flags)
     * instead of the argument. flags has no argument: without bit 5 the copy has no flags.
     */
    public static AccountState copyWith(AccountState source, AccountProfile profile, List favorites, List history, List likes, List reserves, int mask) {
        return new AccountState(
                (mask & 1) != 0 ? source.profile : profile,
                (mask & 2) != 0 ? source.favorites : favorites,
                (mask & 4) != 0 ? source.history : history,
                (mask & 8) != 0 ? source.likes : likes,
                (mask & 16) != 0 ? source.reserves : reserves,
                (mask & 32) != 0 ? source.flags : MapsKt.emptyMap());
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AccountState)) {
            return false;
        }
        AccountState that = (AccountState) other;
        return Intrinsics.areEqual(profile, that.profile) && favorites.equals(that.favorites) && history.equals(that.history)
                && likes.equals(that.likes) && reserves.equals(that.reserves) && flags.equals(that.flags);
    }

    @Override
    public final int hashCode() {
        int result = profile == null ? 0 : profile.hashCode();
        result = result * 31 + favorites.hashCode();
        result = result * 31 + history.hashCode();
        result = result * 31 + likes.hashCode();
        result = result * 31 + reserves.hashCode();
        return result * 31 + flags.hashCode();
    }

    @Override
    public final String toString() {
        return "AccountState(profile=" + profile + ", favorites=" + favorites + ", history=" + history + ", likes=" + likes
                + ", reserves=" + reserves + ", flags=" + flags + ")";
    }
}
