package app.account;

import app.actions.LayoutHolder;
import app.choice.DrawEntry;
import app.series.SeriesViewsKt;
import app.store.LoadRequest;
import app.store.ViewRequest;

import java.io.File;
import java.util.Comparator;
import kotlin.Pair;

/**
 * One comparator shared by many element types. kind picks the cast and the field compared. Kinds 0
 * to 4, 7 and 9 to 11 compare b against a, giving descending order (newest or largest first). The
 * others are ascending. Elements of the wrong type for the kind throw ClassCastException.
 */
public final class ItemComparator implements Comparator {
    public final int kind;

    public ItemComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 0:
                // The arguments are swapped so that a larger collectTime sorts first.
                return SeriesViewsKt.compareNullable(((AccountFavorite)b).collectTime, ((AccountFavorite)a).collectTime);
            case 1:
                return SeriesViewsKt.compareNullable(((AccountHistory)b).updatedAt, ((AccountHistory)a).updatedAt);
            case 2:
                return SeriesViewsKt.compareNullable(((AccountLike)b).updatedAt, ((AccountLike)a).updatedAt);
            case 3:
                return SeriesViewsKt.compareNullable(((AccountReserve)b).updatedAt, ((AccountReserve)a).updatedAt);
            case 4:
                return SeriesViewsKt.compareNullable(((AccountReserve)b).updatedAt, ((AccountReserve)a).updatedAt);
            case 5:
                return SeriesViewsKt.compareNullable(((DanmakuItem)a).time, ((DanmakuItem)b).time);
            case 6:
                return SeriesViewsKt.compareNullable(((DanmakuItem)a).time, ((DanmakuItem)b).time);
            case 7:
                // Pair.first must be an Integer. Larger values sort first.
                return SeriesViewsKt.compareNullable((Integer)((Pair)b).getFirst(), (Integer)((Pair)a).getFirst());
            case 8:
                return SeriesViewsKt.compareNullable(((DanmakuItem)a).time, ((DanmakuItem)b).time);
            case 9:
                return SeriesViewsKt.compareNullable(((BackupProgress)b).updatedAt, ((BackupProgress)a).updatedAt);
            case 10:
                return SeriesViewsKt.compareNullable(((BackupProgress)b).updatedAt, ((BackupProgress)a).updatedAt);
            case 11:
                return SeriesViewsKt.compareNullable(((BackupProgress)b).updatedAt, ((BackupProgress)a).updatedAt);
            case 12:
                return SeriesViewsKt.compareNullable(((CryptoSample)a).start, ((CryptoSample)b).start);
            case 13:
                return SeriesViewsKt.compareNullable(Long.valueOf(((File)a).lastModified()), Long.valueOf(((File)b).lastModified()));
            case 14:
                return SeriesViewsKt.compareNullable(((ViewRequest)a).priority, ((ViewRequest)b).priority);
            case 15:
                return SeriesViewsKt.compareNullable(((LoadRequest)a).viewPriority, ((LoadRequest)b).viewPriority);
            case 16:
                return SeriesViewsKt.compareNullable(((LoadRequest)a).viewPriority, ((LoadRequest)b).viewPriority);
            case 17:
                return SeriesViewsKt.compareNullable(((LayoutHolder)a).count, ((LayoutHolder)b).count);
            case 18:
                return SeriesViewsKt.compareNullable(((DrawEntry)a).startSeconds, ((DrawEntry)b).startSeconds);
            case 19:
                return SeriesViewsKt.compareNullable(((DanmakuItem)a).time, ((DanmakuItem)b).time);
            // Every kind outside 0 to 19, including negative ones, lands here and expects
            // ViewItem.
            default: {
                /* items without a view last, attached first, then higher priority, then lower order */
                // That was RecyclerView's GapWorker task order. Its Task class is not public API, and
                // no caller uses such a kind.
                /* Library internals this stood for (not public):
                ViewItem ai = (ViewItem)a;
                ViewItem bi = (ViewItem)b;
                boolean an = (ai.view == null);
                boolean bn = (bi.view == null);
                if (an != bn) {
                    // An item without a view sorts after one with a view.
                    return an ? 1 : -1;
                }
                if (ai.attached != bi.attached) {
                    return ai.attached ? -1 : 1;
                }
                // Positive when b has higher priority, so higher priority sorts first.
                int c = bi.priority - ai.priority;
                if (c != 0) {
                    return c;
                }
                // The last tie-break is ascending order.
                return ai.order - bi.order;
                */
                throw new IllegalArgumentException("kind " + this.kind);
            }
        }
    }
}
