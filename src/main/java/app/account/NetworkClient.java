/*
 * Owns one OkHttpClient whose requests all pass through HttpInterceptor in mode 0, and releases
 * its resources on close.
 */
package app.account;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

public final class NetworkClient implements Closeable {
    public final OkHttpClient client;

    public NetworkClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connecting is limited to 10 s and each read to 20 s, while the whole call, including the
        // body download, is capped at 5 minutes.
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        builder.callTimeout(5L, TimeUnit.MINUTES);
        builder.addInterceptor(new HttpInterceptor(0));
        this.client = new OkHttpClient(builder);
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        // Cancelling calls first stops in-flight work before pooled connections are evicted. Once
        // the executor is shut down, this client cannot run asynchronous calls.
        this.client.dispatcher().cancelAll();
        this.client.connectionPool().evictAll();
        this.client.dispatcher().executorService().shutdown();
    }
}
