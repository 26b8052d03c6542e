/*
 * Immutable value holding a list of items, a raw list beside it, and the fields nextStart, cursor
 * and hasMore, with equality and hashing over all five fields.
 */
package app.account;

import java.util.ArrayList;


public final class DanmakuPage {
    public final ArrayList items;
    public final boolean hasMore;
    public final String cursor;
    public final ArrayList raw;
    public final long nextStart;

    public DanmakuPage(ArrayList items, long nextStart, String cursor, boolean hasMore, ArrayList raw) {
        this.items = items;
        this.nextStart = nextStart;
        this.cursor = cursor;
        this.hasMore = hasMore;
        this.raw = raw;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DanmakuPage) {
                DanmakuPage danmakuPage = (DanmakuPage) obj;
                // Lists compare element by element and in order, so the same items in a different
                // order make two pages unequal.
                if (this.items.equals(danmakuPage.items) && this.nextStart == danmakuPage.nextStart && this.cursor.equals(danmakuPage.cursor) && this.hasMore == danmakuPage.hasMore && this.raw.equals(danmakuPage.raw)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in constructor order (items, nextStart, cursor, hasMore, raw),
        // multiplying the running hash by 31 before adding each next field's hash.
        return this.raw.hashCode() + ((Boolean.hashCode(this.hasMore) + ((Long.hashCode(this.nextStart) + (this.items.hashCode() * 31)) * 31 + this.cursor.hashCode()) * 31) * 31);
    }

    @Override
    public final String toString() {
        return "DanmakuPage(items=" + this.items + ", nextStart=" + this.nextStart + ", cursor=" + this.cursor + ", hasMore=" + this.hasMore + ", raw=" + this.raw + ")";
    }
}
