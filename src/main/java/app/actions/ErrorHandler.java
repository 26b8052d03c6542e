/*
 * Turns a load failure into an error view by passing it to MainScreens.showLoadError. A
 * ButtonAction built from the same series, activity and retry flag goes with it as the view's
 * action.
 */
package app.actions;

import app.account.Series;

import android.widget.LinearLayout;

import com.welrevel.star.MainActivity;

public final class ErrorHandler implements kotlin.jvm.functions.Function1 {
    public final Series request;
    public final boolean retry;
    public final MainActivity activity;
    public final LinearLayout container;

    public ErrorHandler(MainActivity activity, LinearLayout container, Series request, boolean retry) {
        this.activity = activity;
        this.container = container;
        this.request = request;
        this.retry = retry;
    }

    @Override
    public final Object invoke(Object result) {
        Throwable throwable = (Throwable) result;
        // A null failure is rejected here before any view is built.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(throwable, "problem");
        MainScreens.showLoadError(this.activity, this.container, throwable,
                new ButtonAction(this.request, this.activity, this.retry));
        return kotlin.Unit.INSTANCE;
    }
}
