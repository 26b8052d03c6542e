/*
 * A button that draws its own horizontal slider with a percentage label, and lets the D-pad change
 * a float value. The value sits on a grid of 0.1 steps counted from min and is clamped to
 * min..max. setValue snaps, stores, updates the accessibility description and redraws; stepBy
 * moves one grid step and is the only path that notifies the listener. onDraw sizes the track from
 * the space left of the right-aligned percentage text.
 */
package app.choice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.KeyEvent;

import app.dialog.ActionButton;
import app.dialog.ButtonSize;
import app.dialog.ButtonStyle;

import kotlin.ranges.RangesKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ValueSlider extends ActionButton {
    public final String label;
    public final float min;
    public final float max;
    public final float step;
    public final Function1 listener;
    public final DimensionConverter dimens;
    public final Paint trackPaint;
    public final Paint textPaint;
    /**
     * After construction this always equals the snapped, clamped form of the initial value, and
     * only setValue changes it.
     */
    public float value;

    public ValueSlider(Context context, String label, float min, float max, float initial, Function1 listener) {
        super(context, "", ButtonSize.COMPACT, ButtonStyle.SECONDARY, null, null, 96);
        Intrinsics.checkNotNullParameter(context, "context");
        this.label = label;
        this.min = min;
        this.max = max;
        this.step = 0.1f;
        this.listener = listener;
        this.dimens = new DimensionConverter(context, 0);
        this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 15sp text that follows the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15.0f, context.getResources().getDisplayMetrics()));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.RIGHT);
        this.textPaint = paint;
        this.value = initial;
        setValue(initial);
        // Set here because setValue returns early, without touching the description, when the
        // initial value is already on the grid.
        String percent = Math.round(this.value * 100) + "%";
        setContentDescription(label + " " + percent + "，左右键调节");
    }

    public final float getValue() {
        return this.value;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        float paddingLeft = getPaddingLeft();
        float width = getWidth() - getPaddingRight();
        String percent = Math.round(this.value * 100) + "%";
        int currentTextColor = getCurrentTextColor();
        Paint paint = this.textPaint;
        float textStart = width - paint.measureText(percent);
        DimensionConverter dimensionConverter = this.dimens;
        // The gap before the text and the minimum track end both come from dimens, which converts
        // 12 and 24.
        float candidateEnd = textStart - ((Number) dimensionConverter.invoke(12)).floatValue();
        float minEnd = ((Number) dimensionConverter.invoke(24)).floatValue() + paddingLeft;
        // The track ends before the percentage text but never shorter than the minimum width.
        float trackEnd = candidateEnd < minEnd ? minEnd : candidateEnd;
        float centerY = getHeight() / 2.0f;
        // Thickness is truncated to whole pixels and kept at 1 or more, so a line is still drawn
        // at low density.
        float thickness = ((Number) dimensionConverter.invoke(4)).intValue();
        if (thickness < 1.0f) {
            thickness = 1.0f;
        }
        float radius = thickness / 2.0f;
        float current = this.value;
        float start = this.min;
        // Example: min 0, max 2 and value 0.5 give a fraction of 0.25. Values outside min..max are
        // pinned to 0 or 1.
        float fraction = RangesKt.coerceIn((current - start) / (this.max - start), 0.0f, 1.0f);
        float knobRadius = ((Number) dimensionConverter.invoke(5)).intValue();
        float knobMin = paddingLeft + knobRadius;
        // Keeps the knob circle within the track: its centre stays between paddingLeft+knobRadius
        // and trackEnd-knobRadius, and when the track is shorter than the knob, both bounds
        // collapse to knobMin.
        float knobX = RangesKt.coerceIn((trackEnd - paddingLeft) * fraction + paddingLeft, knobMin, (trackEnd - knobRadius) < knobMin ? knobMin : trackEnd - knobRadius);
        Paint track = this.trackPaint;
        track.setColor(currentTextColor);
        // The unfilled track uses alpha 56 of 255. setAlpha comes after setColor because setColor
        // replaces the alpha with the colour's own.
        track.setAlpha(56);
        canvas.drawRoundRect(paddingLeft, centerY - radius, trackEnd, centerY + radius, radius, radius, track);
        track.setAlpha(255);
        // The filled part runs at full alpha from the left edge to the knob centre, over the faint
        // track.
        canvas.drawRoundRect(paddingLeft, centerY - radius, knobX, centerY + radius, radius, radius, track);
        canvas.drawCircle(knobX, centerY, knobRadius, track);
        paint.setColor(currentTextColor);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The text is right-aligned, so x = width puts its right edge at the padding. Subtracting
        // half of ascent plus descent centres it vertically; for example, ascent -14 and descent 4
        // give a baseline of centerY+5.
        canvas.drawText(percent, width, centerY - ((fontMetrics.ascent + fontMetrics.descent) / 2.0f), paint);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Left/right step the value; center and enter are consumed.
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
            if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                    return super.onKeyDown(keyCode, event);
                }
            } else {
                // stepBy's result is returned as is, so at either end of the range the key is
                // reported as unhandled and the framework may use it elsewhere.
                return stepBy(1);
            }
        } else {
            return stepBy(-1);
        }
        // Center and enter arrive here and are consumed without changing the value.
        return true;
    }

    /**
     * Example with min 0, max 1 and step 0.1: a target of 0.537 is 5.37 steps, rounded to 5,
     * giving 0.5. A target of 1.26 snaps to 1.3 and is then clamped to 1.0. The rounding to
     * hundredths trims float error left by multiplying the step.
     */
    public final void setValue(float target) {
        float start = this.min;
        float step = this.step;
        // Snap to the step grid, round to two decimals and keep within range.
        float rounded = Math.round((Math.round((target - start) / step) * step + start) * 100.0f) / 100.0f;
        float end = this.max;
        float clamped = RangesKt.coerceIn(rounded, start, end);
        // An unchanged value means no description update and no redraw, and setValue never calls
        // the listener.
        if (this.value == clamped) {
            return;
        }
        this.value = clamped;
        String percent = Math.round(clamped * 100) + "%";
        setContentDescription(this.label + " " + percent + "，左右键调节");
        invalidate();
    }

    /**
     * Moves from the current value's grid index by delta steps. It returns false and skips the
     * listener when clamping leaves the value unchanged. Example: with min 0, max 1 and value 1.0,
     * a delta of 1 gives index 11 and target 1.1, which clamps back to 1.0, so the result is
     * false.
     */
    public final boolean stepBy(int delta) {
        float previous = this.value;
        float start = this.min;
        float step = this.step;
        setValue((Math.round((previous - start) / step) + delta) * step + start);
        if (this.value == previous) {
            return false;
        }
        // Only a real change reaches the listener, and it receives the new snapped value.
        this.listener.invoke(Float.valueOf(this.value));
        return true;
    }
}
