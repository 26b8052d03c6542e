/*
 * Draws a horizontal progress bar. A rounded track covers the whole view in a 0.72 blend of the
 * theme's track colors, and a rounded fill in progressFill grows from the left edge over it.
 * onSizeChanged keeps the track rect matched to the view size, and setPercent stores a clamped
 * value.
 */
package app.dialog;

import app.actions.MainScreens;

import kotlin.ranges.RangesKt;

import app.catalog.CatalogUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class ProgressBarView extends View {
    public final RectF bounds;

    public int percent;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final float radius;

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        ThemeColors theme = ButtonStyles.theme;
        this.paint.setColor(MainScreens.blendColors(0.72f, theme.trackStart, theme.trackEnd));
        RectF rect = this.bounds;
        float radius = this.radius;
        canvas.drawRoundRect(rect, radius, radius, this.paint);
        // Fill width scales the full view width: a 300 px view at 40 percent fills 120 px, and at
        // 0 percent only the track is drawn.
        float fillWidth = (this.percent / 100.0f) * getWidth();
        if (fillWidth <= 0.0f) {
            return;
        }
        this.paint.setColor(theme.progressFill);
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, fillWidth, getHeight()), radius, radius, this.paint);
    }

    public final int getPercent() {
        return this.percent;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.bounds.set(0.0f, 0.0f, w, h);
    }

    public final void setPercent(int percent) {
        // Clamps to 0..100 (130 becomes 100) and skips the redraw when the clamped value is
        // unchanged.
        int next = RangesKt.coerceIn(percent, 0, 100);
        if (next == this.percent) {
            return;
        }
        this.percent = next;
        invalidate();
    }

    public ProgressBarView(Context context) {
        super(context);
        this.radius = CatalogUtil.dp(context, 12);
        this.bounds = new RectF();
    }

}
