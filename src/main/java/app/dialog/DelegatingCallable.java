package app.dialog;

/** 调用被包装的回调，返回 Unit。 */
public final class DelegatingCallable implements c1.a_2 {
    public final c1.a_2 delegate;
    public final int mode;

    public DelegatingCallable(final c1.a_2 delegate, final int n) {
        super();
        this.mode = n;
        this.delegate = delegate;
    }

    @Override
    public Object b() {
        // Both modes do the same thing. The delegate's return value is discarded.
        switch (this.mode) {
            case 0: {
                this.delegate.b();
                break;
            }
            default: {
                this.delegate.b();
                break;
            }
        }
        return P0.g_2.a;
    }
}
