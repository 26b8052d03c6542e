package app.account;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The rank boards shown on the home screen. key names the board in the rank URL
 * ("/rank/<key>?page=N"), in the home column key ("rank-<key>") and in its cache key
 * ("home-<key>").
 */
public enum RankList {
    HOT("hot", "热播榜"),
    NEW("new", "新剧榜"),
    RISING("rising", "飙升榜");

    public static final EnumEntries<RankList> entries = EnumEntriesKt.enumEntries(values());

    public final String key;
    public final String title;

    RankList(String key, String title) {
        this.key = key;
        this.title = title;
    }
}
