/*
 * Holds one parsed registration answer as an immutable value, with a Kotlin-style null check on
 * every reference parameter. equals and hashCode cover all five fields, so two answers with the
 * same ids, token, new-user flag and cookies compare equal. toString prints the cookie names but
 * leaves out the device token and the cookie values.
 */
package data;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * The platform's answer to a device registration: the device and install ids, the device token,
 * whether the platform saw a new user, and the cookies it set (name to value, in arrival order).
 */
public final class DeviceRegistration {
    public final String deviceId;
    public final String installId;
    public final String deviceToken;
    public final boolean newUser;
    /**
     * LinkedHashMap keeps the cookies in insertion order, but its equals ignores order, so maps
     * holding the same entries in a different order still make equal registrations.
     */
    public final LinkedHashMap cookies;

    public DeviceRegistration(String deviceId, String installId, String deviceToken, boolean newUser, LinkedHashMap cookies) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(installId, "installId");
        Intrinsics.checkNotNullParameter(deviceToken, "deviceToken");
        Intrinsics.checkNotNullParameter(cookies, "cookies");
        this.deviceId = deviceId;
        this.installId = installId;
        this.deviceToken = deviceToken;
        this.newUser = newUser;
        this.cookies = cookies;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeviceRegistration)) {
            return false;
        }
        DeviceRegistration that = (DeviceRegistration) other;
        return deviceId.equals(that.deviceId) && installId.equals(that.installId) && deviceToken.equals(that.deviceToken)
                && newUser == that.newUser && cookies.equals(that.cookies);
    }

    @Override
    public final int hashCode() {
        // Folds the fields with the usual 31 multiplier, in the order equals compares them; int
        // overflow simply wraps, which is harmless for a hash.
        return (((deviceId.hashCode() * 31 + installId.hashCode()) * 31 + deviceToken.hashCode()) * 31
                + Boolean.hashCode(newUser)) * 31 + cookies.hashCode();
    }

    @Override
    public final String toString() {
        return "DeviceRegistration(deviceId=" + deviceId + ", installId=" + installId + ", newUser=" + newUser
                + ", cookies=" + cookies.keySet() + ")";
    }
}
