/*
 * Login result that holds the signed-in credentials. Equality and hash code come from the
 * credentials alone, and toString labels the value LoggedIn rather than using the class name.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

public final class LoggedInState extends LoginResult {
    
    public final Credentials credentials;
    
    public LoggedInState(final Credentials credentials) {
        this.credentials = credentials;
    }
    
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof LoggedInState)) {
            return false;
        }
        LoggedInState other = (LoggedInState) object;
        if (!Intrinsics.areEqual(this.credentials, other.credentials)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        return this.credentials.hashCode();
    }
    
    @Override
    public String toString() {
        return "LoggedIn(credentials=" + this.credentials + ")";
    }
}
