package app.actions;

import app.account.CacheFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.welrevel.star.MainActivity;

/**
 * Runs task.execute and posts the outcome to mainHandler with the same code. onSuccess receives the
 * created value and onError receives the exception.
 */
public final class BackgroundTask implements Runnable
{
    public final CacheFactory task;
    public final Function0 action;
    public final MainActivity activity;
    public final int code;
    public final Function1 onSuccess;
    public final Function1 onError;

    public BackgroundTask(final CacheFactory task, final Function0 action, final MainActivity activity, final int code, final Function1 onSuccess, final Function1 onError) {
        this.task = task;
        this.action = action;
        this.activity = activity;
        this.code = code;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public final void run() {
        final CacheFactory task = this.task;
        final Function0 action = this.action;
        final MainActivity mainActivity = this.activity;
        final int code = this.code;
        final Function1 onSuccess = this.onSuccess;
        // Only Exception is caught, so an Error from execute reaches neither callback. A failure
        // posting the success result also goes to onError.
        try {
            final Object created = task.execute(action);
            mainActivity.mainHandler.post(new PlayerTask(code, 0, mainActivity, onSuccess, created));
        }
        catch (Exception ex) {
            mainActivity.mainHandler.post(new PlayerTask(code, 1, mainActivity, this.onError, ex));
        }
    }
}
