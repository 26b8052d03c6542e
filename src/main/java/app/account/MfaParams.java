/*
 * Immutable bundle of five string values with value-based equality and hashing, and a Mfa(...)
 * text form that lists every field.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

public final class MfaParams {

    public final String encryptUid;
    public final String codeKey;
    public final String logId;
    public final String number;
    public final String content;

    /**
     * The arguments are stored as given, in the same order as the fields, with no checks.
     */
    public MfaParams(String encryptUid, String codeKey, String logId, String number, String content) {
        this.encryptUid = encryptUid;
        this.codeKey = codeKey;
        this.logId = logId;
        this.number = number;
        this.content = content;
    }

    /**
     * Fields are compared in declaration order with null-tolerant checks, and the first mismatch
     * returns false.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MfaParams)) {
            return false;
        }
        MfaParams mfaParams = (MfaParams) obj;
        if (!Intrinsics.areEqual(this.encryptUid, mfaParams.encryptUid)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.codeKey, mfaParams.codeKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.logId, mfaParams.logId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.number, mfaParams.number)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.content, mfaParams.content)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // A nested 31-multiplier hash, equal to ((((encryptUid*31 + codeKey)*31 + logId)*31 +
        // number)*31 + content). Unlike equals, it calls hashCode on each field, so any null field
        // throws.
        return this.content.hashCode() + (((this.encryptUid.hashCode() * 31 + this.codeKey.hashCode()) * 31 + this.logId.hashCode()) * 31 + this.number.hashCode()) * 31;
    }

    public final String toString() {
        // The text form names all five fields in declaration order, content included.
        StringBuilder sb = new StringBuilder("Mfa(encryptUid=");
        sb.append(this.encryptUid);
        sb.append(", codeKey=");
        sb.append(this.codeKey);
        sb.append(", logId=");
        sb.append(this.logId);
        sb.append(", number=");
        sb.append(this.number);
        sb.append(", content=");
        return sb.append(this.content).append(")").toString();
    }
}
