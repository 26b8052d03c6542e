/*
 * Draws a rounded, optionally stroked background in one of four styles and reuses costly rendered
 * parts through a shared cache. onBoundsChange derives an inner rect inset by strokeInset and
 * drops the memoized key and entry. draw clamps the corner radius, paints the fill and any cached
 * bitmap or shaders for the style, and draws the stroke last. getCachedEntry keys
 * ImageCache.entries by geometry, style, tint, scales and theme. On a miss it has a SnapshotTask
 * render the entry, then trims the shared map by bytes and by count. One fillPaint serves every
 * pass, so each pass resets its shader and style.
 */
package app.dialog;

import app.actions.MainScreens;

import app.store.SnapshotTask;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BezelDrawable extends Drawable {
    /**
     * Memo for the current bounds, cleared by onBoundsChange so the next draw looks the entry up
     * again.
     */
    public CacheEntry cachedEntry;
    public final int fillColor;
    public final float cornerRadius;
    public final float strokeInset;
    public final BezelStyle style;
    public final RectF frameRect;
    public final int strokeColor;
    public final Path clipPath;
    public final float strokeWidth;
    public final int tint;
    public final float gradientScale;
    public final Paint bitmapPaint;
    public String cacheKey;
    public final Paint fillPaint;
    /**
     * Inner drawing rect: the bounds shrunk by strokeInset on every side; frameRect keeps the
     * uncut bounds.
     */
    public final RectF bounds;
    /** setAlpha's value; draw fades all of its passes by it at once. */
    public int alpha = 255;

    public BezelDrawable(int fillColor, float cornerRadius, float strokeInset, BezelStyle style, int strokeColor, float strokeWidth, int tint, float gradientScale) {
        this.fillColor = fillColor;
        this.cornerRadius = cornerRadius;
        this.strokeInset = strokeInset;
        this.style = style;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.tint = tint;
        this.gradientScale = gradientScale;
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        this.bounds = new RectF();
        this.frameRect = new RectF();
        this.clipPath = new Path();
    }

    /**
     * Paints the plain rounded fill, and skips the pass when the fill color has zero alpha. The
     * shader is cleared first because the shared paint may still hold one from a gradient pass.
     */
    public final void drawFill(android.graphics.Canvas canvas, float radius) {
        if (android.graphics.Color.alpha(this.fillColor) == 0) {
            return;
        }
        final android.graphics.Paint p = this.fillPaint;
        p.setShader(null);
        p.setStyle(android.graphics.Paint.Style.FILL);
        p.setColor(this.fillColor);
        canvas.drawRoundRect(this.bounds, radius, radius, p);
    }

    /**
     * Checks the per-drawable memo first, then the shared access-ordered map, and renders through
     * SnapshotTask only on a miss. A hit through get also moves that entry to the most recently
     * used end.
     */
    public final CacheEntry getCachedEntry() {
        final CacheEntry existing = this.cachedEntry;
        if (existing != null) {
            return existing;
        }
        String key = this.cacheKey;
        if (key == null) {
            int left = getBounds().left;
            int top = getBounds().top;
            int width = getBounds().width();
            int height = getBounds().height();
            int radius = (int) this.cornerRadius;
            int inset = (int) this.strokeInset;
            int ordinal = this.style.ordinal();
            int tint = this.tint;
            // Float inputs are keyed to one decimal by multiplying by 10 and truncating, so
            // gradientScale 1.35 gives d13, as does 1.31. Example: bounds 0,0 200x80, radius 12,
            // inset 6, RAISED, tint 0, scale 1.0 and theme ordinal 0 give
            // 0+0:200x80r12b6s0g0d13q10t0.
            float precision = 10;
            // Everything that changes the rendered entry goes into the key.
            key = left + "+" + top + ":" + width + "x" + height + "r" + radius + "b" + inset + "s" + ordinal + "g" + tint + "d"
                    + (int) (this.gradientScale * precision) + "q" + (int) (ImageCache.scale * precision) + "t" + ButtonStyles.theme.ordinal();
            this.cacheKey = key;
        }
        float scale = ImageCache.scale;
        SnapshotTask task = new SnapshotTask(3, this);
        LinkedHashMap entries = ImageCache.entries;
        CacheEntry entry = (CacheEntry) entries.get(key);
        if (entry == null) {
            // The rendered entry's byte size is added to the running total that all drawables
            // share.
            entry = (CacheEntry) task.invoke();
            entries.put(key, entry);
            ImageCache.totalBytes += entry.byteSize;
            // Drop least recently used entries while over the 8 MiB budget.
            Iterator iterator = entries.entrySet().iterator();
            // The new entry was just put, so it sits at the most recently used end, and the size >
            // 1 guard leaves it in place. Example: if adding a 2 MiB entry lifts the total to 9
            // MiB, the oldest entries go until the total is at most 8388608 bytes.
            while (ImageCache.totalBytes > 8388608 && entries.size() > 1 && iterator.hasNext()) {
                Map.Entry evicted = (Map.Entry) iterator.next();
                ImageCache.totalBytes -= ((CacheEntry) evicted.getValue()).byteSize;
                iterator.remove();
            }
            // Then cap the number of entries.
            if (entries.size() > 48) {
                // Each entry dropped by count also gives back its bytes, keeping totalBytes
                // matched to what remains in the map.
                Iterator countIterator = entries.entrySet().iterator();
                while (entries.size() > 48 && countIterator.hasNext()) {
                    Map.Entry evicted = (Map.Entry) countIterator.next();
                    ImageCache.totalBytes -= ((CacheEntry) evicted.getValue()).byteSize;
                    countIterator.remove();
                }
            }
        }
        this.cachedEntry = entry;
        return entry;
    }

    /**
     * Builds a diagonal fade of length strokeInset × 2.6 × gradientScale (inset 6 at scale 1.0
     * gives 15.6 px on each axis). With fromBottomRight it runs up-left from the inner
     * bottom-right corner, starting at gradientStart at 0.1 on dark themes or 0.5 otherwise.
     * Without it, it runs down-right from the top-left corner, starting at trackEnd at 0.5 or
     * 0.72. Both fade to color 0.
     */
    public final LinearGradient createGradient(boolean fromBottomRight) {
        float gradientLength = (this.strokeInset * 2.6f) * this.gradientScale;
        if (fromBottomRight) {
            float right = this.bounds.right;
            float bottom = this.bounds.bottom;
            float left = right - gradientLength;
            float top = bottom - gradientLength;
            ThemeColors theme = ButtonStyles.theme;
            int gradientStart = theme.gradientStart;
            int highlightColor = MainScreens.withAlpha(theme.isDark ? 0.1f : 0.5f, gradientStart);
            return new LinearGradient(right, bottom, left, top, highlightColor, 0, Shader.TileMode.CLAMP);
        }
        float startX = this.bounds.left;
        float startY = this.bounds.top;
        float endX = startX + gradientLength;
        float endY = startY + gradientLength;
        ThemeColors activeTheme = ButtonStyles.theme;
        int trackEnd = activeTheme.trackEnd;
        int edgeColor = MainScreens.withAlpha(activeTheme.isDark ? 0.5f : 0.72f, trackEnd);
        return new LinearGradient(startX, startY, endX, endY, edgeColor, 0, Shader.TileMode.CLAMP);
    }

    @Override
    public final void draw(android.graphics.Canvas canvas) {
        float width = this.bounds.width();
        float height = this.bounds.height();
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        // Each pass sets its paint's color, which would replace a paint alpha, so a fade is one layer.
        int layer = this.alpha < 255 ? canvas.saveLayerAlpha(this.frameRect, this.alpha) : -1;
        // The radius is capped at half the shorter side: a 200x80 inner rect with cornerRadius 48
        // draws with 40.
        float minSide = java.lang.Math.min(width, height) * 0.5f;
        float cornerRadius = this.cornerRadius;
        if (cornerRadius > minSide) {
            cornerRadius = minSide;
        }
        // Styles are picked by ordinal. RAISED (0) draws the cached bitmap, then the fill on top.
        // INSET (1) draws the fill, then the fill shader and overlay clipped to the rounded rect.
        // RING (2) draws only the fill. SHADE, or any later ordinal, draws the fill plus the
        // clipped overlay.
        int ordinal = this.style.ordinal();
        android.graphics.Paint paint = this.fillPaint;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    drawFill(canvas, cornerRadius);
                    Shader shader = getCachedEntry().overlayShader;
                    if (shader != null) {
                        int saveCount = canvas.save();
                        this.clipPath.reset();
                        this.clipPath.addRoundRect(this.bounds, cornerRadius, cornerRadius, android.graphics.Path.Direction.CW);
                        canvas.clipPath(this.clipPath);
                        paint.setStyle(android.graphics.Paint.Style.FILL);
                        // Opaque white keeps the paint's alpha at 255, so the shader's own colors
                        // reach the canvas unscaled.
                        paint.setColor(Color.WHITE);
                        paint.setShader(shader);
                        canvas.drawRect(this.bounds, paint);
                        // The shader is removed because the stroke and later drawFill calls reuse
                        // this paint.
                        paint.setShader(null);
                        canvas.restoreToCount(saveCount);
                    }
                } else {
                    drawFill(canvas, cornerRadius);
                }
            } else {
                drawFill(canvas, cornerRadius);
                CacheEntry cachedEntry = getCachedEntry();
                Shader fillShader = cachedEntry.fillShader;
                Shader overlayShader = cachedEntry.overlayShader;
                if (fillShader != null) {
                    int saveCount = canvas.save();
                    this.clipPath.reset();
                    this.clipPath.addRoundRect(this.bounds, cornerRadius, cornerRadius, android.graphics.Path.Direction.CW);
                    canvas.clipPath(this.clipPath);
                    paint.setStyle(android.graphics.Paint.Style.FILL);
                    paint.setColor(Color.WHITE);
                    paint.setShader(fillShader);
                    canvas.drawRect(this.bounds, paint);
                    if (overlayShader != null) {
                        paint.setShader(overlayShader);
                        canvas.drawRect(this.bounds, paint);
                    }
                    paint.setShader(null);
                    canvas.restoreToCount(saveCount);
                }
            }
        } else {
            Bitmap bitmap = getCachedEntry().bitmap;
            if (bitmap != null) {
                // A null source rect scales the whole bitmap into frameRect, which includes the
                // inset margin around bounds.
                canvas.drawBitmap(bitmap, null, this.frameRect, this.bitmapPaint);
            }
            drawFill(canvas, cornerRadius);
        }
        // The stroke is skipped for zero width or a fully transparent color. When drawn, it is
        // centered on the inner rect's edge.
        if (this.strokeWidth > 0.0f) {
            int strokeColor = this.strokeColor;
            if (android.graphics.Color.alpha(strokeColor) > 0) {
                paint.setShader(null);
                paint.setStyle(android.graphics.Paint.Style.STROKE);
                paint.setStrokeWidth(this.strokeWidth);
                paint.setColor(strokeColor);
                canvas.drawRoundRect(this.bounds, cornerRadius, cornerRadius, paint);
                paint.setStyle(android.graphics.Paint.Style.FILL);
            }
        }
        // A layer is restored only if one was opened; -1 means the drawable was drawn unfaded.
        if (layer >= 0) {
            canvas.restoreToCount(layer);
        }
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void onBoundsChange(android.graphics.Rect bounds) {
        // Example: Rect 0,0,100,40 with strokeInset 6 gives inner bounds 6,6,94,34, while
        // frameRect stays 0,0,100,40. Clearing the key and entry makes the next getCachedEntry
        // rebuild both for the new size.
        this.bounds.set(bounds.left + this.strokeInset, bounds.top + this.strokeInset, bounds.right - this.strokeInset, bounds.bottom - this.strokeInset);
        this.frameRect.set(bounds);
        this.cacheKey = null;
        this.cachedEntry = null;
    }

    @Override
    public final void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(android.graphics.ColorFilter colorFilter) {
        // Both paints take the filter, so the fill, shader and stroke passes and the RAISED bitmap
        // are all filtered. No redraw is requested here.
        this.fillPaint.setColorFilter(colorFilter);
        this.bitmapPaint.setColorFilter(colorFilter);
    }

}
