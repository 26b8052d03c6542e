/*
 * Orders LoadRequest objects in one of three modes fixed at construction. Each mode asks the
 * wrapped comparator first and falls back only on a tie. BY_PRIORITY breaks ties by ascending
 * priority and BY_SEQUENCE_DESC by descending sequence. Any other mode expects another
 * RequestComparator as its inner comparator and breaks ties by ascending sequence, so comparators
 * can be stacked.
 */
package app.store;

import java.util.Comparator;

import app.account.ItemComparator;
import app.series.SeriesViewsKt;

public final class RequestComparator implements Comparator {

   static final int BY_SEQUENCE_DESC = 0;
   static final int BY_PRIORITY = 1;
   public final int mode;
   public final Comparator comparator;

   public RequestComparator(Comparator comparator, int mode) {
      this.mode = mode;
      this.comparator = comparator;
   }

   @Override
   public final int compare(Object lhs, Object rhs) {
      switch (mode) {
         // Any other mode wraps another RequestComparator and breaks ties by ascending sequence.
         default: {
            // For example, wrapping a BY_PRIORITY comparator gives order by item, then priority,
            // then oldest sequence.
            int cmp = ((RequestComparator) comparator).compare(lhs, rhs);
            if (cmp == 0) {
               cmp = SeriesViewsKt.compareNullable(Long.valueOf(((LoadRequest) lhs).sequence), Long.valueOf(((LoadRequest) rhs).sequence));
            }

            return cmp;
         }
         case BY_PRIORITY: {
            // Both BY_PRIORITY and BY_SEQUENCE_DESC must be built with an ItemComparator, or this
            // cast throws ClassCastException.
            int cmp = ((ItemComparator) comparator).compare(lhs, rhs);
            if (cmp == 0) {
               cmp = SeriesViewsKt.compareNullable(Integer.valueOf(((LoadRequest) lhs).priority), Integer.valueOf(((LoadRequest) rhs).priority));
            }

            return cmp;
         }
         // Negated sequences put larger sequences first; for example, 500 sorts before 200.
         case BY_SEQUENCE_DESC: {
            int cmp = ((ItemComparator) comparator).compare(lhs, rhs);
            if (cmp == 0) {
               cmp = SeriesViewsKt.compareNullable(Long.valueOf(-((LoadRequest) lhs).sequence), Long.valueOf(-((LoadRequest) rhs).sequence));
            }

            return cmp;
         }
      }
   }
}
