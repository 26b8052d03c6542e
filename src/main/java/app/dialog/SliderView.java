/*
 * Draws a slider whose sizes all come from dims: a rounded track centered vertically, a filled
 * part up to the progress fraction, and a round thumb. setProgress clamps the fraction to 0..1 and
 * redraws.
 */
package app.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.choice.DimensionConverter;

import com.welrevel.star.MainActivity;

import kotlin.ranges.RangesKt;

public final class SliderView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final DimensionConverter dimens;

    public float progress;

    @Override
    public final void onDraw(Canvas canvas) {
        float cy = getHeight() / 2.0f;
        float trackHeight = ((Number) dimens.invoke(4)).intValue();
        // The track is at least 1 px tall, so a tiny converted value still draws.
        if (trackHeight < 1.0f) {
            trackHeight = 1.0f;
        }
        float top = cy - (trackHeight / 2.0f);
        float bottom = cy + (trackHeight / 2.0f);
        float halfHeight = trackHeight / 2.0f;
        this.paint.setColor(ButtonStyles.overlayColor);
        canvas.drawRoundRect(0.0f, top, getWidth(), bottom, halfHeight, halfHeight, this.paint);
        float r = ((Number) dimens.invoke(5)).intValue();
        float maxCx = getWidth() - r;
        float cx = RangesKt.coerceIn(getWidth() * this.progress, 0.0f, getWidth());
        this.paint.setColor(ButtonStyles.surfaceColor);
        // The filled part is drawn only once it is wider than its corner radius. Example: width
        // 200 at progress 0.5 fills to 100; progress 0 leaves only the thumb.
        if (cx > halfHeight) {
            canvas.drawRoundRect(0.0f, top, cx, bottom, halfHeight, halfHeight, this.paint);
        }
        if (getWidth() <= 0) {
            return;
        }
        // The thumb center is clamped to [r, width - r] so the circle stays inside the view; at
        // progress 1 it sits at width - r rather than at the edge.
        canvas.drawCircle(RangesKt.coerceIn(cx, r, maxCx), cy, r, this.paint);
    }

    public final float getProgress() {
        return this.progress;
    }

    public final void setProgress(float progress) {
        this.progress = RangesKt.coerceIn(progress, 0.0f, 1.0f);
        invalidate();
    }

    public SliderView(MainActivity activity) {
        super(activity);
        this.dimens = new DimensionConverter(activity, 6);
    }

}
