/*
 * Kotlin function-reference object standing for System.currentTimeMillis, so it can be passed
 * wherever a zero-argument Function0 is expected, through the shared currentTimeMethod instance.
 */
package app.account;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CurrentTimeMethod extends FunctionReferenceImpl implements Function0 {
    public static final CurrentTimeMethod currentTimeMethod = new CurrentTimeMethod(0, System.class, "currentTimeMillis", "currentTimeMillis()J");

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Boxes the millisecond clock value into a Long because Function0.invoke returns Object.
        return Long.valueOf(System.currentTimeMillis());
    }

    public CurrentTimeMethod(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature, 0);
    }
}
