package app.store;

import app.account.BackupProgress;
import app.account.RecentSearch;
import app.account.Series;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * Serializes rows to a JSON array string. Each kind expects a fixed element type, and a mismatch
 * throws ClassCastException during iteration.
 */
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
            // An empty list yields "[]" for every kind.
            switch (this.kind) {
                // Kinds 0 and 1 produce identical output from Series rows.
                case 0:
                    Iterable<Series> iterable = this.rows;
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                    for (Series series : iterable) {
                        arrayList.add(series.toJson());
                    }
                    JSONArray seriesArray = new JSONArray((Collection) arrayList);
                    String seriesJson = seriesArray.toString();
                    return seriesJson;
                case 1:
                    Iterable<Series> iterable2 = this.rows;
                    ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
                    for (Series series2 : iterable2) {
                        arrayList2.add(series2.toJson());
                    }
                    JSONArray seriesArray2 = new JSONArray((Collection) arrayList2);
                    String seriesJson2 = seriesArray2.toString();
                    return seriesJson2;
                case 2:
                    Iterable<BackupProgress> iterable3 = this.rows;
                    ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable3, 10));
                    // Each progress entry nests the series' own JSON and copies the playback
                    // fields as they are.
                    for (BackupProgress backupProgress : iterable3) {
                        arrayList3.add(new JSONObject().put("series", backupProgress.series.toJson()).put("episodeId", backupProgress.episodeId).put("episodeIndex", backupProgress.episodeIndex).put("position", backupProgress.position).put("duration", backupProgress.duration).put("completed", backupProgress.completed).put("updatedAt", backupProgress.updatedAt));
                    }
                    JSONArray progressArray = new JSONArray((Collection) arrayList3);
                    String progressJson = progressArray.toString();
                    return progressJson;
                // Any kind other than 0 to 2 treats the rows as SearchQuery and keeps only the
                // query text.
                default:
                    Iterable iterable4 = this.rows;
                    ArrayList arrayList4 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable4, 10));
                    Iterator it = iterable4.iterator();
                    while (it.hasNext()) {
                        RecentSearch searchQuery = (RecentSearch) it.next();
                        arrayList4.add(new JSONObject().put("query", searchQuery.query));
                    }
                    JSONArray queryArray = new JSONArray((Collection) arrayList4);
                    String queryJson = queryArray.toString();
                    return queryJson;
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
