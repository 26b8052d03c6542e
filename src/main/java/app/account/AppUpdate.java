/*
 * Immutable value describing one published update: version code and name, minimum SDK, release
 * tag, APK file name, byte size, SHA-256 digest and notes. Equality and hashing cover all eight
 * fields, and the static patterns give the accepted shape of the name, tag, file name and digest
 * text.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class AppUpdate {
    public final long versionCode;
    public final String versionName;
    public final int minSdk;
    public final String tag;
    public final String fileName;
    public final long size;
    public final String sha256;
    public final String notes;
    /**
     * A digit followed by up to 63 letters, digits, dots, pluses or hyphens, so 1 to 64
     * characters; "2.10.3-beta" fits.
     */
    public static final Regex versionNamePattern = new Regex("[0-9][0-9A-Za-z.+-]{0,63}");
    /**
     * Lowercase "v", then a digit, then up to 80 more such characters; "v2.10.3" fits, "2.10.3"
     * does not.
     */
    public static final Regex tagPattern = new Regex("v[0-9][0-9A-Za-z.+-]{0,80}");
    /**
     * Fixed prefix, a version-like body starting with a digit, and a literal ".apk" ending.
     */
    public static final Regex apkFileNamePattern = new Regex("HGTV_[0-9][0-9A-Za-z.+-]{0,80}\\.apk");
    /**
     * Exactly 64 lowercase hex digits; an uppercase digest does not fit.
     */
    public static final Regex sha256Pattern = new Regex("[0-9a-f]{64}");

    public AppUpdate(long versionCode, String versionName, int minSdk, String tag, String fileName, long size, String sha256, String notes) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.minSdk = minSdk;
        this.tag = tag;
        this.fileName = fileName;
        this.size = size;
        this.sha256 = sha256;
        this.notes = notes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppUpdate)) {
            return false;
        }
        AppUpdate appUpdate = (AppUpdate) obj;
        return this.versionCode == appUpdate.versionCode && Intrinsics.areEqual(this.versionName, appUpdate.versionName) && this.minSdk == appUpdate.minSdk && Intrinsics.areEqual(this.tag, appUpdate.tag) && Intrinsics.areEqual(this.fileName, appUpdate.fileName) && this.size == appUpdate.size && Intrinsics.areEqual(this.sha256, appUpdate.sha256) && Intrinsics.areEqual(this.notes, appUpdate.notes);
    }

    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31. It calls hashCode directly on
        // each String, so all five must be non-null here.
        return this.notes.hashCode() + ((Long.hashCode(this.size) + (((Integer.hashCode(this.minSdk) + (Long.hashCode(this.versionCode) * 31 + this.versionName.hashCode()) * 31) * 31 + this.tag.hashCode()) * 31 + this.fileName.hashCode()) * 31) * 31 + this.sha256.hashCode()) * 31;
    }

    public final String toString() {
        return "AppUpdate(versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", minSdk=" + this.minSdk
                + ", tag=" + this.tag + ", fileName=" + this.fileName + ", size=" + this.size + ", sha256=" + this.sha256
                + ", notes=" + this.notes + ")";
    }
}
