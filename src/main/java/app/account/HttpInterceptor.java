package app.account;

import app.choice.ComponentHub;
import java.io.IOException;
import java.net.ProtocolException;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.Exchange;
import okhttp3.internal.connection.RealCall;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.http.ExchangeCodec;
import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.internal.http.RealResponseBody;
import okhttp3.internal.http2.ConnectionShutdownException;
import okio.RealBufferedSink;
import okio.RealBufferedSource;
import okio.Sink;
import okio.Source;

/**
 * Interceptor with two behaviours chosen by mode. Any nonzero mode does the request and response
 * exchange itself and returns the response without calling chain.proceed.
 */
public final class HttpInterceptor implements Interceptor {
    // 0: only lets HTTPS requests to the GitHub hosts through; otherwise sends the request over the exchange.
    public final int mode;

    public HttpInterceptor(int mode) {
        this.mode = mode;
    }

    @Override // okhttp3.Interceptor
    public final Response intercept(RealInterceptorChain chain) throws IOException {
        switch (this.mode) {
            case 0:
                ComponentHub request = chain.request;
                HttpUrl httpUrl = (HttpUrl) request.payload;
                // The scheme must be exactly "https" and the host must be one of the four names
                // exactly. Subdomains and other ports' hosts are not matched, and a rejected URL
                // fails the call with an IOException before anything is sent.
                if (!Intrinsics.areEqual(httpUrl.scheme, "https") || !Q0.w_2.V(new String[]{"github.com", "api.github.com", "release-assets.githubusercontent.com", "objects.githubusercontent.com"}).contains(httpUrl.host)) {
                    throw new IOException("更新下载地址不受支持");
                }
                return chain.proceed(request);
            default:
                Exchange exchange = chain.exchange;
                // This throws when the chain carries no exchange, so this mode works only once a
                // connection has been opened for the call.
                Intrinsics.checkNotNull(exchange);
                RealCall call = exchange.call;
                ExchangeCodec codec = exchange.codec;
                RealConnection connection = exchange.connection;
                ComponentHub request2 = chain.request;
                RequestBody requestBody = (RequestBody) request2.pending;
                // Taken before the headers are written and reported below as sentRequestAtMillis.
                long currentTimeMillis = System.currentTimeMillis();
                Response.Builder readResponseHeaders = null;
                IOException sendRequestException = null;
                try {
                    try {
                        codec.writeRequestHeaders(request2);
                    } catch (IOException e) {
                        // Marks the exchange as failed so that the outer catch sees hasFailure and
                        // still tries to read a response.
                        exchange.trackFailure(e);
                        throw e;
                    }
                    // With no body to send, the request side is finished as soon as the headers
                    // are out.
                    if (!Q0.t_2.W((String) request2.secondary) || requestBody == null) {
                        call.messageDone(exchange, true, false, null);
                    } else {
                        // With Expect: 100-continue the headers are flushed and an early response
                        // is read first. A null builder means the body should be sent.
                        if ("100-continue".equalsIgnoreCase(((Headers) request2.cache).get("Expect"))) {
                            try {
                                codec.flushRequest();
                            } catch (IOException e) {
                                exchange.trackFailure(e);
                                throw e;
                            }
                            readResponseHeaders = exchange.readResponseHeaders(true);
                        }
                        if (readResponseHeaders == null) {
                            Intrinsics.checkNotNull(requestBody);
                            long contentLength = requestBody.b;
                            Sink requestSink = codec.createRequestBody(request2, contentLength);
                            RealBufferedSink realBufferedSink = new RealBufferedSink(new o1.c_2(exchange, requestSink, contentLength));
                            byte[] content = requestBody.c;
                            int byteCount = requestBody.b;
                            Intrinsics.checkNotNullParameter(content, "source");
                            if (realBufferedSink.closed) {
                                throw new IllegalStateException("closed");
                            }
                            realBufferedSink.e.x(byteCount, content);
                            realBufferedSink.emitCompleteSegments();
                            realBufferedSink.close();
                        } else {
                            call.messageDone(exchange, true, false, null);
                            if (connection.http2Connection == null) {
                                codec.getConnection().noNewExchanges();
                            }
                        }
                    }
                    try {
                        codec.finishRequest();
                    } catch (IOException e) {
                        exchange.trackFailure(e);
                        throw e;
                    }
                } catch (IOException e) {
                    // Shutdown errors and failures not recorded on the exchange end the call here.
                    // Other send failures are kept so that a response the server already sent can
                    // still be read.
                    if (e instanceof ConnectionShutdownException) {
                        throw e;
                    }
                    if (!exchange.hasFailure) {
                        throw e;
                    }
                    sendRequestException = e;
                }
                try {
                    if (readResponseHeaders == null) {
                        readResponseHeaders = exchange.readResponseHeaders(false);
                        Intrinsics.checkNotNull(readResponseHeaders);
                    }
                    readResponseHeaders.request = request2;
                    readResponseHeaders.handshake = connection.handshake;
                    readResponseHeaders.sentRequestAtMillis = currentTimeMillis;
                    readResponseHeaders.receivedResponseAtMillis = System.currentTimeMillis();
                    Response build = readResponseHeaders.build();
                    int code = build.code;
                    // Informational codes 100 and 102 to 199 are skipped by reading the next
                    // header block once. 101 is not treated as interim.
                    if (code == 100 || 102 <= code && code < 200) {
                        Response.Builder continued = exchange.readResponseHeaders(false);
                        Intrinsics.checkNotNull(continued);
                        continued.request = request2;
                        continued.handshake = connection.handshake;
                        continued.sentRequestAtMillis = currentTimeMillis;
                        continued.receivedResponseAtMillis = System.currentTimeMillis();
                        build = continued.build();
                        code = build.code;
                    }
                    Response.Builder newBuilder = build.newBuilder();
                    RealResponseBody realResponseBody;
                    try {
                        String contentType = Response.q("Content-Type", build);
                        long reportedContentLength = codec.reportedContentLength(build);
                        Source responseSource = codec.openResponseBodySource(build);
                        o1.d_2 bodySource = new o1.d_2(exchange, responseSource, reportedContentLength);
                        realResponseBody = new RealResponseBody(contentType, reportedContentLength, new RealBufferedSource(bodySource));
                    } catch (IOException e) {
                        exchange.trackFailure(e);
                        throw e;
                    }
                    newBuilder.body = realResponseBody;
                    Response build2 = newBuilder.build();
                    // "Connection: close" on either the request or the response stops this
                    // connection from being reused.
                    if ("close".equalsIgnoreCase(((Headers) build2.request.cache).get("Connection")) || "close".equalsIgnoreCase(Response.q("Connection", build2))) {
                        codec.getConnection().noNewExchanges();
                    }
                    // 204 and 205 may not carry a body, so a positive Content-Length is a protocol
                    // error. An unknown length of -1 passes.
                    if (code == 204 || code == 205) {
                        ResponseBody body = build2.body;
                        if ((body != null ? body.contentLength() : -1L) > 0L) {
                            ResponseBody body2 = build2.body;
                            throw new ProtocolException("HTTP " + code + " had non-zero Content-Length: " + (body2 != null ? Long.valueOf(body2.contentLength()) : null));
                        }
                    }
                    return build2;
                } catch (IOException e) {
                    // When both the send and the read failed, the send exception is the one
                    // thrown.
                    if (sendRequestException != null) {
                        Q0.t_2.c(sendRequestException, e);
                        throw sendRequestException;
                    }
                    throw e;
                }
        }
    }
}
