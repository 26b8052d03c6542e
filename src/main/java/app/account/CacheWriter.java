package app.account;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One episode's video, read in byte ranges (HTTP 206) from the stream that video names and kept in memory
 * from the start: buffer holds the first bytes, size is the whole length. prepare() reads the head
 * of the MP4 and the 'senc' box after the media data, and turns them into the plain header that
 * EncryptedVideoSource lays over the first bytes (the encrypted sample entry named by its codec
 * again) and the encrypted ranges it decrypts with AES-CTR: per sample an 8-byte IV, and per
 * subsample a clear run and a protected run, the counter running on across one sample's protected
 * runs. close() cancels the reads in flight and every later one.
 */
public final class CacheWriter implements Closeable {
    /** How much prepare() reads first; the head of a file made for streaming holds its moov. */
    private static final int HEAD_BYTES = 65536;

    private final OkHttpClient httpClient;
    public final VideoInfo video;
    public volatile long size;
    public byte[] buffer;
    public PreparedTrack prepared;
    public volatile boolean cancelled;
    private boolean isPrepared;
    private final Set calls = ConcurrentHashMap.newKeySet();

    public CacheWriter(OkHttpClient httpClient, VideoInfo video) {
        this.httpClient = httpClient;
        this.video = video;
        this.buffer = new byte[0];
        this.prepared = new PreparedTrack(new byte[0], CollectionsKt.emptyList());
    }

    /**
     * Reads bytes start to end (inclusive) of the stream. The answer must be a 206 with a matching
     * Content-Range (RangeResponseParser); a closed writer throws "播放请求已取消".
     */
    public final ByteRange fetchRange(long start, long end) {
        try {
            if (this.cancelled) {
                throw new IOException("播放请求已取消");
            }
            Request request = new Request.Builder().url(this.video.url).header("Range", "bytes=" + start + "-" + end).build();
            Call call = this.httpClient.newCall(request);
            this.calls.add(call);
            try (Response response = call.execute()) {
                return (ByteRange) new RangeResponseParser(end, start, this.video).invoke(response);
            } catch (IOException e) {
                throw this.cancelled ? new IOException("播放请求已取消") : e;
            } finally {
                this.calls.remove(call);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Reads the head and the encryption boxes once; later calls return at once. */
    public final synchronized void prepare() {
        if (this.isPrepared) {
            return;
        }
        ByteRange head = fetchRange(0L, HEAD_BYTES - 1L);
        this.size = head.total;
        this.buffer = head.bytes;
        byte[] header = new byte[0];
        long[] offsets = null;
        int[] sizes = null;
        byte[] senc = null;
        long position = 0L;
        // Top-level boxes: moov is read whole into buffer, the media data is skipped, senc is read.
        while (position + 8L <= this.size) {
            byte[] boxHead = bytesAt(position, (int) Math.min(16L, this.size - position));
            long boxSize = readInt(boxHead, 0, 4) & 0xffffffffL;
            int headerSize = 8;
            if (boxSize == 1L && boxHead.length >= 16) {
                boxSize = ((long) readInt(boxHead, 8, 4) << 32) | (readInt(boxHead, 12, 4) & 0xffffffffL);
                headerSize = 16;
            } else if (boxSize == 0L) {
                boxSize = this.size - position;
            }
            if (boxSize < headerSize || position + boxSize > this.size) {
                break;
            }
            String type = new String(boxHead, 4, 4, StandardCharsets.ISO_8859_1);
            long end = position + boxSize;
            if (type.equals("moov")) {
                if (end > this.buffer.length) {
                    this.buffer = ArraysKt.plus(this.buffer, fetchRange(this.buffer.length, end - 1L).bytes);
                }
                Mp4Box[] found = encryptedEntry(new Mp4Box((int) position, (int) end, (int) position + headerSize, type));
                if (found != null) {
                    Mp4Box entry = found[0];
                    Mp4Box stbl = found[1];
                    header = ArraysKt.copyOfRange(this.buffer, 0, (int) end);
                    byte[] format = ("h265".equals(this.video.codec) || "hevc".equals(this.video.codec) ? "hvc1" : "avc1").getBytes(StandardCharsets.ISO_8859_1);
                    ArraysKt.copyInto(format, header, entry.start + 4, 0, 4);
                    sizes = sampleSizes(child(stbl, "stsz"));
                    offsets = sampleOffsets(stbl, sizes);
                }
            } else if (type.equals("senc")) {
                senc = bytesAt(position + headerSize, (int) (boxSize - headerSize));
            }
            position = end;
        }
        ArrayList samples = new ArrayList();
        if (offsets != null && senc != null) {
            int flags = readInt(senc, 0, 4) & 0xffffff;
            int count = readInt(senc, 4, 4);
            int p = 8;
            for (int i = 0; i < count && i < offsets.length; i++) {
                byte[] iv = new byte[16];
                ArraysKt.copyInto(senc, iv, 0, p, p + 8);
                p += 8;
                long at = offsets[i];
                if ((flags & 2) == 0) {
                    samples.add(new CryptoSample(at, at + sizes[i], iv, 0L));
                    continue;
                }
                int runs = readInt(senc, p, 2);
                p += 2;
                long protectedSoFar = 0L;
                for (int r = 0; r < runs; r++) {
                    int clear = readInt(senc, p, 2);
                    long protectedBytes = readInt(senc, p + 2, 4) & 0xffffffffL;
                    p += 6;
                    at += clear;
                    if (protectedBytes > 0L) {
                        samples.add(new CryptoSample(at, at + protectedBytes, iv, protectedSoFar));
                    }
                    at += protectedBytes;
                    protectedSoFar += protectedBytes;
                }
            }
        }
        this.prepared = new PreparedTrack(header, CollectionsKt.sortedWith(samples, new java.util.Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return Long.compare(((CryptoSample) a).start, ((CryptoSample) b).start);
            }
        }));
        this.isPrepared = true;
    }

    @Override
    public final void close() {
        this.cancelled = true;
        for (Object call : this.calls.toArray()) {
            ((Call) call).cancel();
        }
    }

    // ---- MP4 boxes, read from buffer -----------------------------------------------------

    /** The first track's 'encv' (or 'enca') sample entry under moov and that track's stbl, or null. */
    private Mp4Box[] encryptedEntry(Mp4Box moov) {
        for (Mp4Box trak : boxes(moov.body, moov.end)) {
            if (!trak.type.equals("trak")) {
                continue;
            }
            Mp4Box mdia = child(trak, "mdia");
            Mp4Box minf = mdia == null ? null : child(mdia, "minf");
            Mp4Box stbl = minf == null ? null : child(minf, "stbl");
            Mp4Box stsd = stbl == null ? null : child(stbl, "stsd");
            if (stsd == null) {
                continue;
            }
            // stsd: version and flags, entry count, then the entries.
            for (Mp4Box entry : boxes(stsd.body + 8, stsd.end)) {
                if (entry.type.equals("encv") || entry.type.equals("enca")) {
                    return new Mp4Box[]{entry, stbl};
                }
            }
        }
        return null;
    }

    private List<Mp4Box> boxes(int from, int to) {
        ArrayList<Mp4Box> out = new ArrayList<>();
        int p = from;
        while (p + 8 <= to) {
            long boxSize = readInt(this.buffer, p, 4) & 0xffffffffL;
            if (boxSize < 8L || p + boxSize > to) {
                break;
            }
            out.add(new Mp4Box(p, (int) (p + boxSize), p + 8, new String(this.buffer, p + 4, 4, StandardCharsets.ISO_8859_1)));
            p += (int) boxSize;
        }
        return out;
    }

    private Mp4Box child(Mp4Box parent, String type) {
        for (Mp4Box box : boxes(parent.body, parent.end)) {
            if (box.type.equals(type)) {
                return box;
            }
        }
        return null;
    }

    /** stsz: version and flags, a fixed size (0 when each sample has its own), the count, the sizes. */
    private int[] sampleSizes(Mp4Box stsz) {
        int p = stsz.body + 4;
        int fixed = readInt(this.buffer, p, 4);
        int[] sizes = new int[readInt(this.buffer, p + 4, 4)];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = fixed != 0 ? fixed : readInt(this.buffer, p + 8 + 4 * i, 4);
        }
        return sizes;
    }

    /** Each sample's file offset, from the chunk offsets (stco or co64) and samples per chunk (stsc). */
    private long[] sampleOffsets(Mp4Box stbl, int[] sizes) {
        Mp4Box stco = child(stbl, "stco");
        Mp4Box co = stco != null ? stco : child(stbl, "co64");
        Mp4Box stsc = child(stbl, "stsc");
        int chunks = readInt(this.buffer, co.body + 4, 4);
        long[] chunkOffsets = new long[chunks];
        for (int i = 0; i < chunks; i++) {
            chunkOffsets[i] = stco != null ? readInt(this.buffer, co.body + 8 + 4 * i, 4) & 0xffffffffL
                    : ((long) readInt(this.buffer, co.body + 8 + 8 * i, 4) << 32) | (readInt(this.buffer, co.body + 12 + 8 * i, 4) & 0xffffffffL);
        }
        int runs = readInt(this.buffer, stsc.body + 4, 4);
        long[] offsets = new long[sizes.length];
        int sample = 0;
        for (int r = 0; r < runs; r++) {
            int first = readInt(this.buffer, stsc.body + 8 + 12 * r, 4);
            int perChunk = readInt(this.buffer, stsc.body + 12 + 12 * r, 4);
            int last = r + 1 < runs ? readInt(this.buffer, stsc.body + 8 + 12 * (r + 1), 4) - 1 : chunks;
            for (int chunk = first; chunk <= last && sample < sizes.length; chunk++) {
                long offset = chunkOffsets[chunk - 1];
                for (int k = 0; k < perChunk && sample < sizes.length; k++) {
                    offsets[sample] = offset;
                    offset += sizes[sample++];
                }
            }
        }
        return offsets;
    }

    /** count bytes at position, from buffer when it holds them, else from the server. */
    private byte[] bytesAt(long position, int count) {
        if (position + count <= this.buffer.length) {
            return ArraysKt.copyOfRange(this.buffer, (int) position, (int) position + count);
        }
        return fetchRange(position, position + count - 1L).bytes;
    }

    private static int readInt(byte[] bytes, int at, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (bytes[at + i] & 0xff);
        }
        return value;
    }

    @Override
    public final String toString() {
        return String.format(Locale.ROOT, "CacheWriter(%s, size=%d, buffered=%d)", this.video, this.size, this.buffer.length);
    }

    // Rethrows checked exceptions from methods that declare none, as the Kotlin code did.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
