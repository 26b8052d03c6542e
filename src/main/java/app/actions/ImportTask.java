package app.actions;

import com.welrevel.star.MainActivity;

import app.dialog.TvTools;

import java.io.Serializable;
import java.util.List;

import kotlin.Result;
import kotlin.text.StringsKt;

/**
 * kind 0 — handles the text read from a picked file and starts checking it,
 * otherwise — deletes each given read-history id.
 */
public final class ImportTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Object data;

    /**
     * The constructor is chosen by the argument's static type. A value typed as List selects kind
     * 1, anything else Serializable selects kind 0.
     */
    public ImportTask(MainActivity activity, Serializable data) {
        kind = 0;
        this.activity = activity;
        this.data = data;
    }

    public ImportTask(MainActivity activity, List data) {
        kind = 1;
        this.data = data;
        this.activity = activity;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                if (!activity.isDestroyed()) {
                    Object content = this.data;
                    // Content is either the file text or a read error. Null text, or text the
                    // check rejects, gets the empty-file message.
                    if (!(content instanceof Result.Failure)) {
                        String text = (String) content;
                        if (text != null && !StringsKt.isBlank(text)) {
                            activity.getTvTools().showToast("正在验证账号参数…");
                            // Parsing and validation move to the worker pool. BackgroundTask2 kind
                            // 1 posts the outcome back.
                            activity.workerPool.submit(new BackgroundTask2(activity, text, null, 1));
                        } else {
                            activity.getTvTools().showMessage("导入失败", "文件是空的，或读不到内容。", null);
                        }
                    }
                    Throwable e = content instanceof Result.Failure ? ((Result.Failure) content).exception : null;
                    if (e != null) {
                        TvTools tools = activity.getTvTools();
                        String msg = e.getMessage();
                        tools.showMessage("导入失败", "读取文件失败：" + StringsKt.take(msg != null ? msg : "", 120), null);
                    }
                }
                return;
            }
            default:
                // Ids are deleted one at a time on the pool thread. An exception stops the
                // remaining deletions, and an empty list does nothing.
                for (String id : (Iterable<String>) this.data) {
                    this.activity.client.deleteReadHistory(id);
                }
                return;
        }
    }
}
