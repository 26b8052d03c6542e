package app.account;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One show: its numeric id, title, cover URL, synopsis, a short badge (such as the episode count
 * "全 80 集") and its tags (the category text). Every field is non-null; a missing value is "".
 * toJson writes the same keys AccountCache.parseSeries reads.
 */
public final class Series {
    public final String id;
    public final String title;
    public final String cover;
    public final String description;
    public final String badge;
    public final String tags;

    public Series(String id, String title, String cover, String description, String badge, String tags) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(cover, "cover");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(badge, "badge");
        Intrinsics.checkNotNullParameter(tags, "tags");
        this.id = id;
        this.title = title;
        this.cover = cover;
        this.description = description;
        this.badge = badge;
        this.tags = tags;
    }

    /**
     * Each set bit of mask keeps the field of source (bit 0 id … bit 5 tags) instead of the
     * argument, so null may be passed for every kept field.
     */
    public static Series copy(Series source, String id, String title, String cover, String description, String badge, String tags, int mask) {
        return new Series(
                (mask & 1) != 0 ? source.id : id,
                (mask & 2) != 0 ? source.title : title,
                (mask & 4) != 0 ? source.cover : cover,
                (mask & 8) != 0 ? source.description : description,
                (mask & 16) != 0 ? source.badge : badge,
                (mask & 32) != 0 ? source.tags : tags);
    }

    public final JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("title", title).put("cover", cover)
                .put("description", description).put("badge", badge).put("tags", tags);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Series)) {
            return false;
        }
        Series that = (Series) other;
        return id.equals(that.id) && title.equals(that.title) && cover.equals(that.cover)
                && description.equals(that.description) && badge.equals(that.badge) && tags.equals(that.tags);
    }

    @Override
    public final int hashCode() {
        return ((((id.hashCode() * 31 + title.hashCode()) * 31 + cover.hashCode()) * 31
                + description.hashCode()) * 31 + badge.hashCode()) * 31 + tags.hashCode();
    }

    @Override
    public final String toString() {
        return "Series(id=" + id + ", title=" + title + ", cover=" + cover + ", description=" + description
                + ", badge=" + badge + ", tags=" + tags + ")";
    }
}
