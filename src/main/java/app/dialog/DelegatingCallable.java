package app.dialog;

/** 调用被包装的回调，返回 Unit。 */
public final class DelegatingCallable implements kotlin.jvm.functions.Function0 {
    public final kotlin.jvm.functions.Function0 delegate;
    public final int mode;

    public DelegatingCallable(final kotlin.jvm.functions.Function0 delegate, final int mode) {
        super();
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override
    public Object invoke() {
        // Both modes do the same thing. The delegate's return value is discarded.
        switch (this.mode) {
            case 0: {
                this.delegate.invoke();
                break;
            }
            default: {
                this.delegate.invoke();
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
