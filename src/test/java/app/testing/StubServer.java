package app.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Starts the stand-in content server (stubs/ContentServer.java) once per test JVM on a free port
 * and hands out its address. The address is kept in a system property, so test classes loaded by
 * other Robolectric sandboxes reuse the same server. With the system property stub.tls (a folder)
 * the stand-in also serves HTTPS; tlsUrl() gives that address.
 */
public final class StubServer {
    private StubServer() {
    }

    public static synchronized String url() {
        String url = System.getProperty("stub.url");
        if (url != null) {
            return url;
        }
        try {
            File root = new File(System.getProperty("user.dir")).getParentFile();
            if (!new File(root, "stubs").isDirectory()) {
                root = new File(System.getProperty("user.dir"));
            }
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            String tls = System.getProperty("stub.tls");
            List<String> command = new ArrayList<>(List.of(java, "stubs/ContentServer.java", "0", "stubs/catalog.json"));
            if (tls != null) {
                command.add(1, "-Dstub.tls=" + tls);
            }
            Process process = new ProcessBuilder(command).directory(root).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String first = out.readLine();
            if (first == null || !first.contains("http://")) {
                throw new IllegalStateException("stand-in server did not start: " + first);
            }
            url = first.substring(first.indexOf("http://")).trim();
            if (tls != null) {
                String second = out.readLine();
                System.setProperty("stub.tlsUrl", second.substring(second.indexOf("https://")).trim());
            }
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                    }
                } catch (Exception ignored) {
                }
            });
            drain.setDaemon(true);
            drain.start();
            System.setProperty("stub.url", url);
            return url;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in's HTTPS address (needs the system property stub.tls). */
    public static String tlsUrl() {
        url();
        return System.getProperty("stub.tlsUrl");
    }

    /**
     * POSTs body to url (the stand-in, or a LAN page of the app), with the session cookie when
     * sessionId is given; fails unless the answer is 200, and returns its text.
     */
    public static String post(String url, String sessionId, String type, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (sessionId != null) {
            c.setRequestProperty("Cookie", "sessionid=" + sessionId);
        }
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(url + " -> " + text, 200, code);
        return text;
    }
}
