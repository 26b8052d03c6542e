package app.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts the stand-in content server (stubs/ContentServer.java) once per test JVM on a free port
 * and hands out its address. The address is kept in a system property, so test classes loaded by
 * other Robolectric sandboxes reuse the same server.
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
            Process process = new ProcessBuilder(java, "stubs/ContentServer.java", "0", "stubs/catalog.json")
                    .directory(root).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String first = out.readLine();
            if (first == null || !first.contains("http://")) {
                throw new IllegalStateException("stand-in server did not start: " + first);
            }
            url = first.substring(first.indexOf("http://")).trim();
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
}
