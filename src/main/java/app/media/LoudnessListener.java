package app.media;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.os.Bundle;

public final class LoudnessListener implements LoudnessCodecController.OnLoudnessCodecUpdateListener {
    public final n_2 controller;

    public LoudnessListener(n_2 controller) {
        this.controller = controller;
    }

    /**
     * Returns the given bundle unchanged, so loudness parameters pass through as is.
     */
    public final Bundle onLoudnessCodecUpdate(MediaCodec mediaCodec, Bundle bundle) {
        ((CodecFilter) this.controller.f).getClass();
        return bundle;
    }
}
