package app.actions;

import app.account.Series2;

import android.widget.LinearLayout;

import com.welrevel.star.MainActivity;

/**
 * Shows the load error with a DeferredAction built from the same request and retry flag, so the
 * retry repeats the original load.
 */
public final class ErrorHandler implements c1.l_2 {
    public final Series2 request;
    public final boolean retry;
    public final MainActivity activity;
    public final LinearLayout container;

    public ErrorHandler(MainActivity activity, LinearLayout container, Series2 request, boolean retry) {
        this.activity = activity;
        this.container = container;
        this.request = request;
        this.retry = retry;
    }

    @Override
    public final Object a(Object result) {
        Throwable throwable = (Throwable) result;
        d1.e_2.e(throwable, "problem");
        MainScreens.showLoadError(this.activity, this.container, throwable,
                new DeferredAction(this.request, this.activity, this.retry));
        return P0.g_2.a;
    }
}
