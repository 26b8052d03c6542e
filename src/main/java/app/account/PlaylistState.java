package app.account;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * A show opened for playing: the show and the ids of its episodes in play order.
 */
public final class PlaylistState {
    public final Series series;
    public final ArrayList<String> episodes;

    public PlaylistState(Series series, ArrayList<String> episodes) {
        Intrinsics.checkNotNullParameter(series, "series");
        Intrinsics.checkNotNullParameter(episodes, "episodes");
        this.series = series;
        this.episodes = episodes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlaylistState)) {
            return false;
        }
        PlaylistState that = (PlaylistState) other;
        return series.equals(that.series) && episodes.equals(that.episodes);
    }

    @Override
    public final int hashCode() {
        return series.hashCode() * 31 + episodes.hashCode();
    }

    @Override
    public final String toString() {
        return "Playlist(series=" + series + ", episodes=" + episodes + ")";
    }
}
