package app.account;

import java.util.Map;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

/**
 * A signed-in session on the content platform: its cookies by name. The sessionid cookie is what
 * makes it a session; isValid tells whether one is present and well-formed.
 */
public final class Credentials {
    private static final Pattern SESSION_ID = Pattern.compile("[0-9a-fA-F]{32}");

    public final Map cookies;

    public Credentials(Map cookies) {
        Intrinsics.checkNotNullParameter(cookies, "cookies");
        this.cookies = cookies;
    }

    public final boolean isValid() {
        Object sessionId = cookies.get("sessionid");
        return sessionId instanceof String && SESSION_ID.matcher((String) sessionId).matches();
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || (other instanceof Credentials && cookies.equals(((Credentials) other).cookies));
    }

    @Override
    public final int hashCode() {
        return cookies.hashCode();
    }

    @Override
    public final String toString() {
        // Cookie values are secrets, so only their names are printed.
        return "Credentials(cookies=" + cookies.keySet() + ")";
    }
}
