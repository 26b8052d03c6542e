package app.account;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * What NovelClient.requestAccount gives back for an imported account: the cookie header text to
 * send ("name=value; …") and the device params the platform registered (device_id, install_id …).
 * LocalStore.saveAccount keeps both.
 */
public final class AccountResult {
    public final String cookie;
    public final Map device;

    public AccountResult(String cookie, Map device) {
        Intrinsics.checkNotNullParameter(cookie, "cookie");
        Intrinsics.checkNotNullParameter(device, "device");
        this.cookie = cookie;
        this.device = device;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AccountResult)) {
            return false;
        }
        AccountResult that = (AccountResult) other;
        return cookie.equals(that.cookie) && device.equals(that.device);
    }

    @Override
    public final int hashCode() {
        return cookie.hashCode() * 31 + device.hashCode();
    }

    @Override
    public final String toString() {
        // The cookie is a secret, so only the device params are printed.
        return "AccountResult(device=" + device + ")";
    }
}
