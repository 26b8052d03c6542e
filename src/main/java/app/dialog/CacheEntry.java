/*
 * Holds one cached render result with its estimated memory cost, which ImageCache.totalBytes sums
 * to drive eviction.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Shader;

public final class CacheEntry {
    public final int byteSize;

    public final Bitmap bitmap;

    public final Shader fillShader;

    public final Shader overlayShader;

    public CacheEntry(Bitmap bitmap, LinearGradient fillShader, Shader overlayShader) {
        int bitmapBytes;
        this.bitmap = bitmap;
        this.fillShader = fillShader;
        this.overlayShader = overlayShader;
        int shaderBytes = 0;
        if (bitmap != null) {
            bitmapBytes = bitmap.getAllocationByteCount();
        } else {
            bitmapBytes = 0;
        }
        // Shaders are counted with a flat estimate.
        if (fillShader != null || overlayShader != null) {
            shaderBytes = 512;
        }
        // Example: a fresh 100x40 ARGB_8888 bitmap (16000 bytes) with any shader gives 16512; with
        // no bitmap and no shaders the size is 0.
        this.byteSize = bitmapBytes + shaderBytes;
    }

}
