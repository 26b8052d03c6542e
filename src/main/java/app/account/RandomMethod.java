/*
 * Kotlin function-reference object for Math.random, usable as a zero-argument Function0 through
 * the shared randomMethod instance.
 */
package app.account;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class RandomMethod extends FunctionReferenceImpl implements Function0 {
    public static final RandomMethod randomMethod = new RandomMethod(0, java.lang.Math.class, "random", "random()D");

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Returns a boxed double in the range [0.0, 1.0).
        return Double.valueOf(java.lang.Math.random());
    }

    public RandomMethod(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature, 0);
    }
}
