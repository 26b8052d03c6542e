package app.account;

import java.io.Closeable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

/**
 * Each instance owns its own OkHttpClient. Every request passes HttpInterceptor mode 0, so only
 * HTTPS requests to the listed GitHub hosts are made.
 */
public final class NetworkClient implements Closeable {
    public final OkHttpClient client;

    public NetworkClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        httpClientBuilder.connectTimeout(10L, timeUnit);
        httpClientBuilder.readTimeout(20L, timeUnit);
        httpClientBuilder.callTimeout(5L, TimeUnit.MINUTES);
        httpClientBuilder.addInterceptor(new HttpInterceptor(0));
        this.client = new OkHttpClient(httpClientBuilder);
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        OkHttpClient httpClient = this.client;
        httpClient.dispatcher().cancelAll();
        httpClient.connectionPool().evictAll();
        ((ThreadPoolExecutor) httpClient.dispatcher().executorService()).shutdown();
    }
}
