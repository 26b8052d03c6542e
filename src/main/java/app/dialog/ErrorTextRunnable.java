package app.dialog;

import android.widget.TextView;

/**
 * 对话框仍是当前那个时，按 mode 显示打开失败的提示。
 */
public final class ErrorTextRunnable implements Runnable {
    public final int mode;
    public final TvTools presenter;
    public final ActionSheet sheet;
    public final TextView statusView;
    @Override
    public void run() {
        // Mode 0 shows the backup-transfer message; any other mode shows the upload-page message.
        // Nothing changes if another dialog has become current since this was posted.
        switch (this.mode) {
            case 0:
                if (this.presenter.activeDialog == this.sheet) {
                    this.statusView.setText("无法开启备份传输，请检查网络后重试。");
                }
                break;
            default:
                if (this.presenter.activeDialog == this.sheet) {
                    this.statusView.setText("无法开启上传页面，请检查网络后重试。");
                }
                break;
        }
    }

    public ErrorTextRunnable(final TvTools presenter, final ActionSheet sheet, final TextView statusView, final int mode) {
        super();
        this.mode = mode;
        this.presenter = presenter;
        this.sheet = sheet;
        this.statusView = statusView;
    }
}
