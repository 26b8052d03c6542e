/*
 * Builds, once at class load, the home columns: history, favorites and later with empty titles and
 * no rank, then one column per RankList entry keyed "rank-" plus its key and titled by it.
 */
package app.account;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import kotlin.collections.CollectionsKt;

/**
 * The fixed history, favorites and later columns, followed by one column per
 * rank list.
 */
public abstract class SourceCatalog {
  public static final ArrayList sources;

  static {
    List fixed =
        CollectionsKt.listOf(
            new HomeColumn[] {
              new HomeColumn("history", "", null),
              new HomeColumn("favorites", "", null),
              new HomeColumn("later", "", null)
            });

    ArrayList rankColumns = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(RankList.entries, 10));
    for (Object entry : RankList.entries) {
      RankList rank = (RankList) entry;
      rankColumns.add(new HomeColumn("rank-".concat(rank.key), rank.title, rank));
    }

    sources = (ArrayList) CollectionsKt.plus(fixed, rankColumns);
  }

  /**
   * Linear search over sources; keys not found fall back to the key itself, while the fixed
   * columns return their empty title.
   */
  public static String labelFor(String key) {
    for (Object item : sources) {
      HomeColumn homeColumn = (HomeColumn) item;
      if (Objects.equals(homeColumn.key, key)) {
        return homeColumn.title;
      }
    }
    return key;
  }
}
