package app.actions;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Applies an animated Integer to view. Kind 0 (MainActivity's top-area rows) sets the layout
 * height; no other kind is used.
 */
public final class ViewAnimUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final int kind;

    public ViewAnimUpdate(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams params = this.view.getLayoutParams();
        if (params != null) {
            params.height = ((Integer) animation.getAnimatedValue()).intValue();
            this.view.setLayoutParams(params);
        }
    }
}
