package app.actions;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class OvalOutlineProvider extends ViewOutlineProvider {
    @Override public final void getOutline(View view, Outline outline) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(outline, "outline");
        // Uses the view's current bounds, so a non-square view gets an ellipse rather than a
        // circle.
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
