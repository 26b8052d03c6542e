package extractor;

public interface TrackOutput {
    void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData);

    /**
     * RawExtractor treats a return value of -1 as end of input.
     */
    int readSampleData(q.g_2 input, int length, boolean allowEndOfInput);

    void setFormat(q.p_2 format);

    void appendData(t.r_2 data, int length, int part);
}
