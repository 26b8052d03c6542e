package app.testing;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * An HTTP relay on this machine in front of the stand-in (StubServer): tests point the app at it to
 * count requests or to make some fail. Text answers have the stand-in's address replaced by the
 * relay's, so absolute URLs in them (covers) come through the relay too.
 */
public final class Relay implements AutoCloseable {
    /** Requests per path that reached the stand-in through the relay. */
    public final Map<String, Integer> requests = new ConcurrentHashMap<>();
    /** A request whose path (with query) it accepts is answered 503 and not passed on. */
    public volatile Predicate<String> refuse = path -> false;
    public final String url;
    private final HttpServer server;

    public Relay() throws Exception {
        String target = StubServer.url();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().toString();
            if (refuse.test(path)) {
                ex.sendResponseHeaders(503, -1);
                ex.close();
                return;
            }
            requests.merge(ex.getRequestURI().getPath(), 1, Integer::sum);
            HttpURLConnection c = (HttpURLConnection) new URL(target + path).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            ex.getRequestHeaders().forEach((k, v) -> {
                if (!k.equalsIgnoreCase("Host") && !k.equalsIgnoreCase("Content-length")) {
                    v.forEach(value -> c.addRequestProperty(k, value));
                }
            });
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(out);
            }
            c.getHeaderFields().forEach((k, v) -> {
                if (k != null && !k.equalsIgnoreCase("Transfer-encoding") && !k.equalsIgnoreCase("Content-length")) {
                    ex.getResponseHeaders().put(k, v);
                }
            });
            byte[] answer = out.toByteArray();
            String type = c.getContentType();
            if (type != null && (type.contains("json") || type.startsWith("text/"))) {
                answer = new String(answer, StandardCharsets.UTF_8).replace(target, url).getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
