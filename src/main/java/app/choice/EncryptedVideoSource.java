package app.choice;

import app.account.ContentParseKt;
import app.account.CryptoSample;
import app.account.PreparedTrack;
import app.account.CacheWriter;

import android.net.Uri;
import android.os.SystemClock;

import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.media3.common.C;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;

import kotlin.collections.ArraysKt;

/**
 * 播放器直接读取的视频字节来源，边读边解密，不落盘。
 */
public final class EncryptedVideoSource extends BaseDataSource {
    public final CacheWriter video;
    public boolean opened;
    public Uri uri;
    public long position;
    public long bytesRemaining;
    public byte[] buffer;
    public int bufferOffset;
    public DataSpec dataSpec;

    public EncryptedVideoSource(CacheWriter video) {
        super(true);
        this.video = video;
        // The buffer starts empty, so the first read after open always fills a chunk.
        this.buffer = new byte[0];
    }

    /**
     * Each fill serves one chunk of up to 524288 bytes from position, decrypted in memory; later
     * calls hand out the rest of it. Returns -1 only once bytesRemaining reaches 0.
     */
    @Override
    public int read(byte[] target, int offset, int length) {
        try {
            if (length == 0) return 0;
            if (this.bytesRemaining == 0L) return -1;
            if (this.bufferOffset >= this.buffer.length) {
                CacheWriter video = this.video;
                long start = this.position;
                // The chunk is capped by what remains to read. The check below rejects a count
                // under 1 or over 1048576, and a negative start.
                int count = (int) Math.min(524288L, this.bytesRemaining);
                if (1 > count || count >= 1048577 || start < 0L) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (video.cancelled) {
                    throw new IOException("播放请求已取消");
                }
                byte[] buffer;
                // At or past the end of the video the chunk is empty, which leads to the
                // EOFException below.
                if (start >= video.size) {
                    buffer = new byte[0];
                } else {
                    // 内存里已有的部分直接取，剩下的再去拉取
                    byte[] cached = video.buffer;
                    // Example: size 1000, start 900, count 524288 gives end 1000. With 950 cached
                    // bytes, 50 come from memory and bytes 950 to 999 are fetched.
                    long end = Math.min(video.size, count + start);
                    long available = Math.min(end, cached.length) - start;
                    int cachedCount = (int) (available < 0L ? 0L : available);
                    byte[] encrypted;
                    if (cachedCount > 0) {
                        int from = (int) start;
                        encrypted = ArraysKt.copyOfRange(cached, from, from + cachedCount);
                    } else {
                        encrypted = new byte[0];
                    }
                    long fetchFrom = cachedCount + start;
                    if (fetchFrom < end) {
                        // The second argument is end - 1, the last byte wanted, so the cached and
                        // fetched parts together cover start up to end.
                        encrypted = ArraysKt.plus(encrypted, video.fetchRange(fetchFrom, end - 1L).bytes);
                    }
                    byte[] key = video.video.key;
                    PreparedTrack prepared = video.prepared;
                    if (start < 0L) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // buffer is a fresh copy, so nothing done to it below changes encrypted.
                    buffer = Arrays.copyOf(encrypted, encrypted.length);
                    // chunkEnd is exclusive: it is the absolute offset just past the last byte of
                    // this chunk.
                    long chunkEnd = encrypted.length + start;
                    // 开头的明文头部覆盖到输出上
                    byte[] header = prepared.header;
                    if (start < header.length) {
                        ArraysKt.copyInto(header, buffer, 0, (int) start, (int) Math.min(chunkEnd, header.length));
                    }
                    // With no key the chunk stays as read, apart from the header bytes.
                    if (key != null) {
                        List samples = prepared.samples;
                        // 二分查找第一个结束位置在 start 之后的加密段
                        int high = samples.size();
                        int index = 0;
                        while (index < high) {
                            int mid = (index + high) >>> 1;
                            if (((CryptoSample) samples.get(mid)).end <= start) {
                                index = mid + 1;
                            } else {
                                high = mid;
                            }
                        }
                        int sampleCount = samples.size();
                        // Later samples are visited until one starts at or past chunkEnd.
                        for (; index < sampleCount; index++) {
                            CryptoSample sample = (CryptoSample) samples.get(index);
                            long sampleStart = sample.start;
                            if (sampleStart >= chunkEnd) {
                                break;
                            }
                            // Only the part of the sample that overlaps this chunk is decrypted.
                            long from = Math.max(start, sampleStart);
                            long to = Math.min(chunkEnd, sample.end);
                            if (from < to) {
                                // CTR：计数器推进到 from 所在的块，块内偏移用补位字节跳过
                                long streamOffset = from - sample.start + sample.encryptedOffset;
                                long blockSize = 16;
                                int skip = (int) (streamOffset % blockSize);
                                BigInteger counter = new BigInteger(1, sample.iv).add(BigInteger.valueOf(streamOffset / blockSize));
                                BigInteger one = BigInteger.ONE;
                                // The counter wraps at 128 bits, so iv plus the block count never
                                // needs more than 16 bytes.
                                BigInteger mask = one.shiftLeft(128).subtract(one);
                                byte[] counterBytes = counter.and(mask).toByteArray();
                                byte[] iv = new byte[16];
                                // toByteArray can give 17 bytes (a leading zero) or fewer than 16,
                                // hence the offsets 16 - length and length - 16, each clamped at
                                // 0.
                                ArraysKt.copyInto(counterBytes, iv, Math.max(0, 16 - counterBytes.length), Math.max(0, counterBytes.length - 16),
                                        counterBytes.length);
                                // skip zero bytes are placed before the data so it starts at its
                                // offset within the 16-byte block.
                                byte[] padding = new byte[skip];
                                int outOffset = (int) (from - start);
                                byte[] decrypted = ContentParseKt.aesCrypt("CTR", key, iv,
                                        ArraysKt.plus(padding, ArraysKt.copyOfRange(buffer, outOffset, (int) (to - start))));
                                ArraysKt.copyInto(decrypted, buffer, outOffset, skip, decrypted.length);
                            }
                        }
                    }
                }
                this.buffer = buffer;
                this.bufferOffset = 0;
            }
            // An empty chunk while bytesRemaining is still above 0 means the video ended early.
            if (this.buffer.length == 0) throw new EOFException("视频分段意外结束");

            // bytesRemaining can end partway through a chunk when the opened length is shorter
            // than the video.
            int read = Math.min(length, (int) Math.min(this.buffer.length - this.bufferOffset, this.bytesRemaining));
            ArraysKt.copyInto(this.buffer, target, offset, this.bufferOffset, this.bufferOffset + read);
            this.bufferOffset += read;
            this.position += read;
            this.bytesRemaining -= read;
            this.bytesTransferred(read);
            return read;
        } catch (IOException e) {
            // read 没有声明 IOException，原样抛出
            throw sneakyThrow(e);
        }
    }

    @Override
    public Uri getUri() {
        return this.uri;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.transferInitializing(dataSpec);
        this.uri = dataSpec.uri;
        this.position = dataSpec.position;

        long size = this.video.size;
        if (this.position > size) throw new IOException("读取位置超出视频长度");

        long length = dataSpec.length;
        this.bytesRemaining = length != C.LENGTH_UNSET ? Math.min(length, size - this.position) : size - this.position;
        // Dropping the old chunk makes the next read fill from the new position.
        this.buffer = new byte[0];
        this.bufferOffset = 0;
        this.opened = true;
        this.transferStarted(dataSpec);
        this.dataSpec = dataSpec;
        return this.bytesRemaining;
    }

    @Override
    public void close() {
        // Listeners are told of the end only if open ran; a second close only clears the buffer
        // and uri.
        this.buffer = new byte[0];
        this.uri = null;
        if (this.opened) {
            this.opened = false;
            this.transferEnded();
            this.dataSpec = null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
