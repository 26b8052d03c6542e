/*
 * Turns the response to a range request into a ByteRange after checking that it matches the
 * requested span. It accepts only status 206 and parses the Content-Range header. It then checks
 * that the returned start and end equal startByte and the expected last byte, and that the total
 * agrees with the resource's known size. Finally it reads exactly that many bytes from the body,
 * and each check that fails throws an IOException.
 */
package app.account;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;

public final class RangeResponseParser implements Function1 {
    public final long endByte;
    public final long startByte;
    public final VideoInfo resource;

    public RangeResponseParser(long endByte, long startByte, VideoInfo resource) {
        this.endByte = endByte;
        this.startByte = startByte;
        this.resource = resource;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            okhttp3.Response response = (okhttp3.Response) obj;
            int code = response.code();
            // A plain 200 carrying the whole file is rejected as well.
            if (code != 206) {
                throw new IOException("视频服务器不支持分段读取（HTTP " + code + "）");
            }
            Pattern pattern = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");
            String headerValue = response.header("Content-Range");
            if (headerValue == null) {
                headerValue = "";
            }
            Matcher matcher = pattern.matcher(headerValue);
            Matcher match = !matcher.matches() ? null : matcher;
            if (match == null) {
                throw new IOException("视频分段响应异常");
            }
            String rangeStart = match.group(1);
            String rangeEnd = match.group(2);
            long total = Long.parseLong(match.group(3));
            // The server may clip the end at the resource size: a request for 0–1048575 on a
            // 500000-byte resource expects the header to report 0–499999/500000.
            long lastByte = Math.min(this.endByte, total - 1);
            if (Long.parseLong(rangeStart) != this.startByte || Long.parseLong(rangeEnd) != lastByte || total <= 0) {
                throw new IOException("视频分段范围不匹配");
            }
            long knownSize = this.resource.size;
            // A known size of 0 skips this check.
            if (knownSize != 0 && total != knownSize) {
                throw new IOException("视频资源已变化，请重试");
            }
            // For the example above this is 499999 - 0 + 1 = 500000 bytes; okio's readByteArray
            // throws EOFException if the body ends before that many bytes.
            int length = (int) ((lastByte - this.startByte) + 1);
            okhttp3.ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("视频分段为空");
            }
            return new ByteRange(body.source().readByteArray(length), total);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from invoke(), which declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
