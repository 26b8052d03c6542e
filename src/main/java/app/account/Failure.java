/*
 * A login result that carries an error message. Two failures are equal when their messages are
 * equal, and toString prints the failure as Failed(message=...).
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

public final class Failure extends LoginResult {

    public final String message;

    public Failure(String message) {
        this.message = message;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Failure)) {
            return false;
        }
        Failure failure = (Failure) obj;
        if (!Intrinsics.areEqual(this.message, failure.message)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // This dereferences message, so hashing needs a non-null message even though equals
        // accepts null.
        return this.message.hashCode();
    }

    public final String toString() {
        return "Failed(message=" + this.message + ")";
    }
}
