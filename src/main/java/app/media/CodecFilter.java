package app.media;

import java.util.List;

public final class CodecFilter implements D_2 {
    public static final CodecFilter primary = new CodecFilter();
    public static final CodecFilter fallback = new CodecFilter();

    public List getDecoderInfos(String mimeType, boolean secure, boolean tunneling) throws B_2 {
        return E_2.d(mimeType, secure, tunneling);
    }

    @Override
    public int h(Object codecInfo) {
        String codecName = ((s_2) codecInfo).a;
        // Codec names starting with OMX.google or c2.android score 1, and all others score 0.
        return codecName.startsWith("OMX.google") || codecName.startsWith("c2.android") ? 1 : 0;
    }
}
