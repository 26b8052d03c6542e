package app.dialog;

import android.view.ViewGroup;

// 对话框仍是当前那个时，把内容换成二维码过期的提示。
public final class ExpiredQrRunnable implements Runnable {
    public final int mode;
    public final TvTools presenter;
    public final ActionSheet sheet;

    @Override
    public void run() {
        ActionSheet sheet;
        ViewGroup container;
        // Both modes show the same message. The check runs when the posted work runs, so a dialog
        // replaced since then keeps its content.
        switch (this.mode) {
            case 0:
                sheet = this.sheet;
                container = sheet.messageContainer;
                if (this.presenter.activeDialog == sheet) {
                    // Old content is removed first so that only the expiry message remains.
                    container.removeAllViews();
                    container.addView(this.presenter.createText("二维码已过期，请关闭后重新打开。", 16.0f));
                }
                break;
            default:
                sheet = this.sheet;
                container = sheet.messageContainer;
                if (this.presenter.activeDialog == sheet) {
                    container.removeAllViews();
                    container.addView(this.presenter.createText("二维码已过期，请关闭后重新打开。", 16.0f));
                }
                break;
        }
    }

    public ExpiredQrRunnable(final TvTools presenter, final ActionSheet sheet, final int mode) {
        super();
        this.mode = mode;
        this.presenter = presenter;
        this.sheet = sheet;
    }
}
