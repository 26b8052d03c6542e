/*
 * Wraps System.currentTimeMillis as a Kotlin Function0 reference; the shared CURRENT_TIME_MILLIS
 * instance returns the current wall-clock time in milliseconds, boxed as a Long, on each call.
 */
package app.account;

import kotlin.jvm.functions.Function0;

public final class CurrentTimeSource extends kotlin.jvm.internal.FunctionReferenceImpl implements Function0 {
    public static final CurrentTimeSource CURRENT_TIME_MILLIS = new CurrentTimeSource(0, System.class, "currentTimeMillis", "currentTimeMillis()J");

    @Override
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public CurrentTimeSource(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature, 0);
    }
}
