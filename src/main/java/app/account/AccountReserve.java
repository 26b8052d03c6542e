/*
 * Records a reserved series with its update time and an online flag, as an immutable value
 * compared by all three fields.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

public final class AccountReserve {
   public final Series series;
   public final long updatedAt;
   public final boolean online;

   public AccountReserve(Series series, long updatedAt, boolean online) {
      this.series = series;
      this.updatedAt = updatedAt;
      this.online = online;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof AccountReserve)) {
         return false;
      }
      AccountReserve reserve = (AccountReserve) other;
      if (!Intrinsics.areEqual(this.series, reserve.series)) {
         return false;
      }
      if (this.updatedAt != reserve.updatedAt) {
         return false;
      }
      return this.online == reserve.online;
   }

   @Override
   public final int hashCode() {
      // Folds series, updatedAt and online with factor 31, the same fields equals compares.
      return (this.series.hashCode() * 31 + Long.hashCode(this.updatedAt)) * 31 + Boolean.hashCode(this.online);
   }

   @Override
   public final String toString() {
      return "AccountReserve(series=" + this.series + ", updatedAt=" + this.updatedAt + ", online=" + this.online + ")";
   }
}
