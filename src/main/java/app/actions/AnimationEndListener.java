package app.actions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import com.welrevel.star.MainActivity;

/** Clears the running-animation entry and settles visibility after a fade animation ends. */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final MainActivity activity;
    public final View view;
    public final ValueAnimator animator;
    public final boolean visible;

    public AnimationEndListener(MainActivity activity, View view, ValueAnimator animator, boolean visible) {
        this.activity = activity;
        this.view = view;
        this.animator = animator;
        this.visible = visible;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(animation, "animation");
        // Visibility is settled only when the finished animator is the one registered for this
        // view in heightAnimators.
        if (activity.heightAnimators.remove(view) == animator) {
            activity.applyCollapsed(view, visible);
            // After hiding, ViewTask is queued on the view, so it runs after this callback has
            // returned.
            if (!visible) view.post(new ViewTask(activity, view, 0));
        }
    }
}
