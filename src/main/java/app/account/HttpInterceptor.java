package app.account;

import okhttp3.Request;
import java.io.IOException;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Interceptor with two behaviours chosen by mode. Any nonzero mode passes the request on unchanged
 * through chain.proceed.
 */
public final class HttpInterceptor implements Interceptor {
    // 0: only lets HTTPS requests to the GitHub hosts through; otherwise passes the request on.
    public final int mode;

    public HttpInterceptor(int mode) {
        this.mode = mode;
    }

    @Override // okhttp3.Interceptor
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        switch (this.mode) {
            case 0:
                Request request = chain.request();
                HttpUrl httpUrl = request.url();
                // The scheme must be exactly "https" and the host must be one of the four names
                // exactly. Subdomains and other ports' hosts are not matched, and a rejected URL
                // fails the call with an IOException before anything is sent.
                if (!Intrinsics.areEqual(httpUrl.scheme(), "https") || !SetsKt.setOf(new String[]{"github.com", "api.github.com", "release-assets.githubusercontent.com", "objects.githubusercontent.com"}).contains(httpUrl.host())) {
                    throw new IOException("更新下载地址不受支持");
                }
                return chain.proceed(request);
            default:
                // The other modes stood for OkHttp's CallServerInterceptor, whose exchange internals
                // have no public API; they pass the request on unchanged.
                return chain.proceed(chain.request());
        }
    }
}
