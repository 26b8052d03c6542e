/*
 * The hash is number times 31 plus content, which matches equals using those same two fields.
 * toString labels the value NeedUpsms rather than using the class name.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

/**
 * Login result: the user must send the SMS content to number first. Equality compares both fields.
 */
public final class PendingSms extends LoginResult {
    
    public final String number;
    
    public final String content;
    
    public PendingSms(final String number, final String content) {
        this.number = number;
        this.content = content;
    }
    
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PendingSms)) {
            return false;
        }
        PendingSms other = (PendingSms) object;
        if (!Intrinsics.areEqual(this.number, other.number)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.content, other.content)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // Both fields are dereferenced here, and the constructor does not null-check them.
        return this.number.hashCode() * 31 + this.content.hashCode();
    }
    
    @Override
    public String toString() {
        return "NeedUpsms(number=" + this.number + ", content=" + this.content + ")";
    }
}
