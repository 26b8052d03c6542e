package app.dialog;

import java.io.Closeable;
import java.io.IOException;

/** 0、1：到主线程提示二维码过期；其余：对话框仍是当前那个时关掉它持有的资源并清空。 */
public final class ViewUpdateCallable implements kotlin.jvm.functions.Function0 {
    /**
     * token marks which dialog this callable belongs to; the close branch acts only while
     * activeDialog is still that same instance.
     */
    public final TvTools presenter;
    public final ActionSheet token;
    @Override
    public Object invoke() {
        try {
            TvTools presenter;
            ActionSheet token;
            // Modes 0 and 1 only post to handler. ExpiredQrRunnable checks the dialog again when
            // it runs.
            switch (this.mode) {
                case 0: {
                    presenter = this.presenter;
                    token = this.token;
                    presenter.handler.post(new ExpiredQrRunnable(presenter, token, 0));
                    break;
                }
                case 1: {
                    presenter = this.presenter;
                    token = this.token;
                    presenter.handler.post(new ExpiredQrRunnable(presenter, token, 1));
                    break;
                }
                default: {
                    presenter = this.presenter;
                    // If close throws, closeable and activeDialog stay set and the IOException
                    // goes up unchecked.
                    if (presenter.activeDialog == this.token) {
                        Closeable closeable = presenter.closeable;
                        if (closeable != null) {
                            closeable.close();
                        }
                        presenter.closeable = null;
                        presenter.activeDialog = null;
                    }
                    return kotlin.Unit.INSTANCE;
                }
            }
            return kotlin.Unit.INSTANCE;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public final int mode;

    public ViewUpdateCallable(final TvTools actionHost, final ActionSheet dialogBuilder, final int n) {
        super();
        this.mode = n;
        this.presenter = actionHost;
        this.token = dialogBuilder;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
