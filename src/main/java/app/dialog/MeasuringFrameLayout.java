package app.dialog;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds an ActionSheet's message scroll view and caps its height at the sheet's
 * computeMaxHeight(), so long messages scroll instead of pushing the buttons off screen.
 */
public final class MeasuringFrameLayout extends FrameLayout {
    public final ActionSheet sheet;

    public MeasuringFrameLayout(ActionSheet sheet) {
        super(sheet.activity);
        this.sheet = sheet;
        setClipChildren(false);
        setClipToPadding(false);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = this.sheet.computeMaxHeight();
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        // An unbounded or larger offer is narrowed to the cap; a smaller bound is kept.
        if (mode == View.MeasureSpec.UNSPECIFIED || View.MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
