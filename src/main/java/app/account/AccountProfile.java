/*
 * Holds a user profile read from the account cache as an immutable value with field-by-field
 * equality. userId, nickname, displayId and signature must be non-null. avatar and the three
 * counters may be null, and parseProfile leaves a counter null when the cache did not supply it.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

public final class AccountProfile {
   public final String userId;
   public final String nickname;
   public final String avatar;
   public final String displayId;
   public final String signature;
   public final Integer follows;
   public final Integer fans;
   public final Integer likes;
   public final boolean anonymous;

   /**
    * Null for any of the four checked strings fails right away through checkNotNullParameter;
    * avatar and the counters are stored unchecked.
    */
   public AccountProfile(String userId, String nickname, String avatar, String displayId, String signature, Integer follows, Integer fans, Integer likes, boolean anonymous) {
      Intrinsics.checkNotNullParameter(userId, "userId");
      Intrinsics.checkNotNullParameter(nickname, "nickname");
      Intrinsics.checkNotNullParameter(displayId, "displayId");
      Intrinsics.checkNotNullParameter(signature, "signature");
      this.userId = userId;
      this.nickname = nickname;
      this.avatar = avatar;
      this.displayId = displayId;
      this.signature = signature;
      this.follows = follows;
      this.fans = fans;
      this.likes = likes;
      this.anonymous = anonymous;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof AccountProfile)) {
         return false;
      }
      AccountProfile profile = (AccountProfile) other;
      if (!Intrinsics.areEqual(this.userId, profile.userId)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.nickname, profile.nickname)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.avatar, profile.avatar)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.displayId, profile.displayId)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.signature, profile.signature)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.follows, profile.follows)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.fans, profile.fans)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.likes, profile.likes)) {
         return false;
      }
      return this.anonymous == profile.anonymous;
   }

   @Override
   public final int hashCode() {
      // Uses the same fields in the same order as equals and folds each with a factor of 31. A
      // null avatar or counter adds 0, so equal profiles always hash alike.
      int hash = ((((this.userId.hashCode() * 31 + this.nickname.hashCode()) * 31 + (this.avatar == null ? 0 : this.avatar.hashCode())) * 31 + this.displayId.hashCode()) * 31 + this.signature.hashCode()) * 31;
      int result = (hash + (this.follows == null ? 0 : this.follows.hashCode())) * 31;
      result = (result + (this.fans == null ? 0 : this.fans.hashCode())) * 31;
      result = (result + (this.likes == null ? 0 : this.likes.hashCode())) * 31;
      return Boolean.hashCode(this.anonymous) + result;
   }

   @Override
   public final String toString() {
      return "AccountProfile(userId=" + this.userId + ", nickname=" + this.nickname + ", avatar=" + this.avatar + ", displayId=" + this.displayId + ", signature=" + this.signature + ", follows=" + this.follows + ", fans=" + this.fans + ", likes=" + this.likes + ", anonymous=" + this.anonymous + ")";
   }
}
