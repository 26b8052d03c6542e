package app.dialog;

import java.io.Closeable;
import java.io.IOException;

/** 0、1：到主线程提示二维码过期；其余：对话框仍是当前那个时关掉它持有的资源并清空。 */
public final class ViewUpdateCallable implements kotlin.jvm.functions.Function0 {
    /**
     * sheet marks which dialog this callable belongs to; the close branch acts only while
     * activeDialog is still that same instance.
     */
    public final TvTools presenter;
    public final ActionSheet sheet;
    @Override
    public Object invoke() {
        try {
            // Modes 0 and 1 only post to handler. ExpiredQrRunnable checks the dialog again when
            // it runs.
            switch (this.mode) {
                case 0: {
                    this.presenter.handler.post(new ExpiredQrRunnable(this.presenter, this.sheet, 0));
                    break;
                }
                case 1: {
                    this.presenter.handler.post(new ExpiredQrRunnable(this.presenter, this.sheet, 1));
                    break;
                }
                default: {
                    TvTools presenter = this.presenter;
                    // If close throws, closeable and activeDialog stay set and the IOException
                    // goes up unchecked.
                    if (presenter.activeDialog == this.sheet) {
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

    public ViewUpdateCallable(final TvTools presenter, final ActionSheet sheet, final int mode) {
        super();
        this.mode = mode;
        this.presenter = presenter;
        this.sheet = sheet;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
