package app.media;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import java.util.List;

public final class CodecFilter implements MediaCodecSelector {
    public static final CodecFilter primary = new CodecFilter();
    public static final CodecFilter fallback = new CodecFilter();

    public List getDecoderInfos(String mimeType, boolean secure, boolean tunneling) throws MediaCodecUtil.DecoderQueryException {
        return MediaCodecUtil.getDecoderInfos(mimeType, secure, tunneling);
    }

    public int getScore(Object codecInfo) {
        String codecName = ((MediaCodecInfo) codecInfo).name;
        // Codec names starting with OMX.google or c2.android score 1, and all others score 0.
        return codecName.startsWith("OMX.google") || codecName.startsWith("c2.android") ? 1 : 0;
    }
}
