package app.media;

import java.io.IOException;

import app.choice.ComponentHub;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;

public interface CodecAdapterFactory {

    /**
     * Creation can fail with IOException, which callers must handle.
     */
    MediaCodecAdapter createAdapter(ComponentHub configuration) throws IOException;
}
