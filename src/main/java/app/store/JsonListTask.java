/*
 * Turns a list of rows into JSON array text, with the row type picked by kind: kinds 0 and 1 read
 * the rows as Series and emit each one's own toJson form, kind 2 reads them as BackupProgress and
 * builds a flat object per row around a nested series, and every other kind reads them as
 * RecentSearch. The rows are only read, never changed, and each invoke() rebuilds the text from
 * their current contents. Rows of the wrong type for the kind fail with ClassCastException while
 * the loop runs.
 */
package app.store;

import app.account.BackupProgress;
import app.account.RecentSearch;
import app.account.Series;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class JsonListTask implements Function0 {
    public final int kind;
    public final List rows;

    public JsonListTask(int kind, List rows) {
        this.kind = kind;
        this.rows = rows;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    Iterable<Series> favorites = this.rows;
                    // collectionSizeOrDefault presizes the list to the row count when the rows
                    // form a Collection and to 10 otherwise, so the output keeps the input order
                    // and length.
                    ArrayList favoriteList = new ArrayList(CollectionsKt.collectionSizeOrDefault(favorites, 10));
                    for (Series series : favorites) {
                        favoriteList.add(series.toJson());
                    }
                    return new JSONArray(favoriteList).toString();
                case 1:
                    Iterable<Series> later = this.rows;
                    ArrayList laterList = new ArrayList(CollectionsKt.collectionSizeOrDefault(later, 10));
                    for (Series series : later) {
                        laterList.add(series.toJson());
                    }
                    return new JSONArray(laterList).toString();
                case 2:
                    Iterable<BackupProgress> progressRows = this.rows;
                    ArrayList progressList = new ArrayList(CollectionsKt.collectionSizeOrDefault(progressRows, 10));
                    for (BackupProgress backupProgress : progressRows) {
                        // Each progress row becomes one object with seven keys, e.g. a row for
                        // episode index 3 at position 1200 gives "episodeIndex": 3 and "position":
                        // 1200 beside the nested "series" object.
                        progressList.add(new JSONObject().put("series", backupProgress.series.toJson()).put("episodeId", backupProgress.episodeId).put("episodeIndex", backupProgress.episodeIndex).put("position", backupProgress.position).put("duration", backupProgress.duration).put("completed", backupProgress.completed).put("updatedAt", backupProgress.updatedAt));
                    }
                    return new JSONArray(progressList).toString();
                // Any kind other than 0 to 2 treats the rows as RecentSearch and keeps only the
                // query text.
                default:
                    Iterable searches = this.rows;
                    ArrayList searchList = new ArrayList(CollectionsKt.collectionSizeOrDefault(searches, 10));
                    Iterator it = searches.iterator();
                    while (it.hasNext()) {
                        RecentSearch search = (RecentSearch) it.next();
                        searchList.add(new JSONObject().put("query", search.query));
                    }
                    return new JSONArray(searchList).toString();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException, which invoke() does not declare.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
