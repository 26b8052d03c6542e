package app.media;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.os.Bundle;

public final class LoudnessListener implements LoudnessCodecController.OnLoudnessCodecUpdateListener {
    public final androidx.media3.exoplayer.mediacodec.LoudnessCodecController controller;

    public LoudnessListener(androidx.media3.exoplayer.mediacodec.LoudnessCodecController controller) {
        this.controller = controller;
    }

    /**
     * Returns the given bundle unchanged, so loudness parameters pass through as is.
     */
    public final Bundle onLoudnessCodecUpdate(MediaCodec mediaCodec, Bundle bundle) {
        this.controller.getClass();
        return bundle;
    }
}
