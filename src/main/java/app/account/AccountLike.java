/*
 * Immutable value pairing a Series with an updatedAt long, compared by content: equals and
 * hashCode both combine the two fields.
 */
package app.account;

import java.util.Objects;

/**
 * A series paired with the time it was updated.
 */
public final class AccountLike {
  public final Series series;
  public final long updatedAt;

  public AccountLike(Series series, long updatedAt) {
    this.series = series;
    this.updatedAt = updatedAt;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof AccountLike)) return false;
    AccountLike that = (AccountLike) other;
    if (!Objects.equals(series, that.series)) return false;
    return updatedAt == that.updatedAt;
  }

  @Override
  public int hashCode() {
    // Hash is the series hash times 31 plus the long's hash, e.g. series hash 1 and updatedAt 5
    // give 31 + 5 = 36.
    int result = series.hashCode();
    return result * 31 + Long.hashCode(updatedAt);
  }

  @Override
  public String toString() {
    return "AccountLike(series=" + series + ", updatedAt=" + updatedAt + ")";
  }
}
