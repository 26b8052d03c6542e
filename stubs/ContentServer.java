/*
 * Stand-in for the app's outside servers on this machine: the short-drama content API that
 * app.account.NovelClient calls (rank boards, categories and their themes, search with paging and
 * expiring search sessions, suggestions, series playlists, related works, play info, the episode
 * video served in byte ranges and encrypted the way app.choice.EncryptedVideoSource decrypts it,
 * danmaku, covers), the account API (reading lists, bookshelf, progress upload, profile, device
 * registration) and the sign-in API that app.account.ApiClient calls (SMS code and SMS login, a
 * plain stand-in that accepts and answers with a session).
 *
 * Run:  java stubs/ContentServer.java <port> <data file, e.g. stubs/catalog.json> [bind address]
 * JDK only (com.sun.net.httpserver), no build. Everything posted is kept in memory while it runs.
 * POST /admin/series/<id>/episodes adds an episode to a series (the stand-in's own change, for tests).
 *
 * It also stands in for the GitHub releases the app's self-update reads (app.store.UpdateController):
 * POST /admin/releases/<tag>/<file> publishes a file under a release, and the release published last
 * is "latest". GET /<owner>/<repo>/releases/latest/download/<file> and
 * GET /<owner>/<repo>/releases/download/<tag>/<file> serve them. The app fetches these over HTTPS
 * only: with -Dstub.tls=<folder> the same routes are also served over HTTPS on a second free port,
 * with a certificate for the GitHub host names that keytool makes in that folder (server.p12; its
 * certificate alone in trust.p12, password "changeit", for the client's javax.net.ssl.trustStore).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer {
    static final int SEARCH_PAGE = 4, CATEGORY_PAGE = 4, RANK_PAGE = 5, DANMAKU_PAGE = 8;
    static final long SEARCH_TTL_MS = Long.getLong("stub.searchTtlMs", 600_000L);

    final Map<String, Object> data;
    final Path dir;
    final List<Map<String, Object>> series = new ArrayList<>();
    final Map<String, Map<String, Object>> seriesById = new LinkedHashMap<>();
    final Map<String, Object[]> searches = new ConcurrentHashMap<>();   // id -> {query, createdAt}
    final Map<String, User> users = new ConcurrentHashMap<>();         // sessionid -> user
    final Map<String, byte[]> videos = new ConcurrentHashMap<>();      // episode id -> encrypted file
    final Map<String, byte[]> covers = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    final Map<String, Map<String, byte[]>> releases = new ConcurrentHashMap<>();  // tag -> file -> bytes
    volatile String latestTag;
    byte[] clip;
    /** "http://host:port" of the request being answered, for the absolute URLs in answers. */
    final ThreadLocal<String> base = new ThreadLocal<>();

    /** What one signed-in user has posted: bookshelf, progress, likes and reserves. */
    static final class User {
        final String id;
        final Map<String, Long> shelf = Collections.synchronizedMap(new LinkedHashMap<>());
        final Map<String, Map<String, Object>> progress = Collections.synchronizedMap(new LinkedHashMap<>());
        final Map<String, Long> likes = Collections.synchronizedMap(new LinkedHashMap<>());
        final Map<String, Boolean> reserves = Collections.synchronizedMap(new LinkedHashMap<>());
        User(String id) { this.id = id; }
    }

    @SuppressWarnings("unchecked")
    ContentServer(Path dataFile) throws IOException {
        dir = dataFile.toAbsolutePath().getParent();
        data = (Map<String, Object>) Json.parse(Files.readString(dataFile));
        for (Object o : (List<Object>) data.get("series")) {
            Map<String, Object> s = (Map<String, Object>) o;
            series.add(s);
            seriesById.put(str(s, "id"), s);
        }
        clip = Files.readAllBytes(dir.resolve(str(video(), "file")));
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubs/ContentServer.java <port> <data file> [bind address]");
            System.exit(2);
        }
        ContentServer app = new ContentServer(Path.of(args[1]));
        String host = args.length > 2 ? args[2] : "127.0.0.1";
        HttpServer server = HttpServer.create(new InetSocketAddress(host, Integer.parseInt(args[0])), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", app::handle);
        server.start();
        System.out.println("ContentServer on http://" + host + ":" + server.getAddress().getPort());
        String tls = System.getProperty("stub.tls");
        if (tls != null) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(Path.of(tls))));
            https.setExecutor(Executors.newCachedThreadPool());
            https.createContext("/", app::handle);
            https.start();
            System.out.println("ContentServer on https://" + host + ":" + https.getAddress().getPort());
        }
    }

    /** The server's TLS context; keytool makes the key and certificate on the first run. */
    static SSLContext sslContext(Path dir) throws Exception {
        Path server = dir.resolve("server.p12"), cert = dir.resolve("server.crt"), trust = dir.resolve("trust.p12");
        if (!Files.exists(trust)) {
            Files.createDirectories(dir);
            Files.deleteIfExists(server);
            String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
            run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=github.com", "-ext", "SAN=dns:github.com,dns:api.github.com,"
                            + "dns:release-assets.githubusercontent.com,dns:objects.githubusercontent.com,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", server.toString(), "-storepass", "changeit");
            run(keytool, "-exportcert", "-rfc", "-alias", "stub", "-keystore", server.toString(), "-storepass", "changeit",
                    "-file", cert.toString());
            run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cert.toString(), "-storetype", "PKCS12",
                    "-keystore", trust.toString(), "-storepass", "changeit");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (var in = Files.newInputStream(server)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + out);
        }
    }

    // ---- dispatch -------------------------------------------------------------------------

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            base.set("http://" + ex.getRequestHeaders().getFirst("Host"));
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("POST".equals(ex.getRequestMethod()) && contentType(ex).startsWith("application/x-www-form-urlencoded")) {
                q.putAll(query(new String(body, StandardCharsets.UTF_8)));
            }
            Matcher m;
            if ((m = match("/rank/([^/]+)", path)) != null) json(ex, 200, rank(m.group(1), intParam(q, "page", 1)));
            else if (path.equals("/search")) json(ex, 200, search(q));
            else if (path.equals("/suggest")) json(ex, 200, suggest(q.getOrDefault("q", ""), intParam(q, "count", 10)));
            else if ((m = match("/category/([^/]+)/themes", path)) != null) json(ex, 200, themes(m.group(1)));
            else if ((m = match("/category/([^/]+)", path)) != null) json(ex, 200, category(m.group(1), q));
            else if ((m = match("/feed/([^/]+)", path)) != null) json(ex, 200, feed(m.group(1), q));
            else if ((m = match("/series/([0-9]+)", path)) != null) json(ex, 200, playlist(m.group(1)));
            else if ((m = match("/series/([0-9]+)/related", path)) != null) json(ex, 200, related(m.group(1)));
            else if ((m = match("/video/([0-9]+)/play_info", path)) != null) json(ex, 200, playInfo(ex, m.group(1)));
            else if ((m = match("/video/([0-9]+)/stream", path)) != null) stream(ex, m.group(1));
            else if ((m = match("/video/([0-9]+)/danmaku", path)) != null) json(ex, 200, danmaku(m.group(1), q));
            else if ((m = match("/cover/([0-9]+)\\.png", path)) != null) bytes(ex, 200, "image/png", cover(m.group(1)));
            else if ((m = match("/admin/series/([0-9]+)/episodes", path)) != null && "POST".equals(ex.getRequestMethod())) json(ex, 200, addEpisode(m.group(1)));
            else if ((m = match("/admin/releases/([^/]+)/([^/]+)", path)) != null && "POST".equals(ex.getRequestMethod())) json(ex, 200, publish(m.group(1), m.group(2), body));
            else if ((m = match("/[^/]+/[^/]+/releases/latest/download/([^/]+)", path)) != null) release(ex, latestTag, m.group(1));
            else if ((m = match("/[^/]+/[^/]+/releases/download/([^/]+)/([^/]+)", path)) != null) release(ex, m.group(1), m.group(2));
            else if (path.equals("/device/register")) deviceRegister(ex, body);
            else if (path.equals("/passport/mobile/send_code/v1/")) json(ex, 200, sendCode(q));
            else if (path.equals("/passport/mobile/sms_login/v1/")) smsLogin(ex, q);
            else if (path.startsWith("/reading/")) account(ex, path, q, body);
            else json(ex, 404, err(404, "no such path " + path));
        } catch (IllegalArgumentException e) {
            json(ex, 400, err(400, String.valueOf(e.getMessage())));
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, err(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // ---- content --------------------------------------------------------------------------

    /** One page of a rank board: the board's series in data order, RANK_PAGE per page. */
    Map<String, Object> rank(String board, int page) {
        @SuppressWarnings("unchecked")
        List<Object> ids = (List<Object>) ((Map<String, Object>) data.get("ranks")).get(board);
        if (ids == null) throw new IllegalArgumentException("unknown rank board " + board);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Object id : ids) all.add(seriesById.get(String.valueOf(id)));
        int pages = Math.max(1, (all.size() + RANK_PAGE - 1) / RANK_PAGE);
        List<Object> items = new ArrayList<>();
        int from = (page - 1) * RANK_PAGE;
        for (int i = from; i < Math.min(all.size(), from + RANK_PAGE); i++) {
            Map<String, Object> item = seriesJson(all.get(i));
            item.put("rank", i + 1);
            item.put("heat", heatText(num(all.get(i), "heat")));
            items.add(item);
        }
        return ok(obj("list", items, "total_pages", pages, "update_text", str(data, "rank_updated")));
    }

    /** Search by title, description and tags; page 1 opens a search session, later pages need it. */
    Map<String, Object> search(Map<String, String> q) {
        int page = intParam(q, "page", 1);
        String query = q.getOrDefault("q", "").trim();
        if (query.isEmpty()) throw new IllegalArgumentException("empty query");
        String id = q.get("search_id");
        long now = System.currentTimeMillis();
        searches.values().removeIf(s -> now - (Long) s[1] > SEARCH_TTL_MS);
        if (page > 1) {
            Object[] session = id == null ? null : searches.get(id);
            if (session == null || !query.equals(session[0])) return err(410, "搜索结果已过期");
        } else {
            id = UUID.randomUUID().toString().replace("-", "");
            searches.put(id, new Object[]{query, now});
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        String needle = query.toLowerCase(Locale.ROOT);
        for (Map<String, Object> s : series) {
            String hay = (str(s, "title") + " " + str(s, "description") + " " + s.get("tags")).toLowerCase(Locale.ROOT);
            if (hay.contains(needle)) hits.add(s);
        }
        hits.sort((a, b) -> Boolean.compare(!str(a, "title").toLowerCase(Locale.ROOT).contains(needle),
                !str(b, "title").toLowerCase(Locale.ROOT).contains(needle)));
        Map<String, Object> results = pageOf(hits, page, SEARCH_PAGE);
        results.put("search_id", id);
        return ok(results);
    }

    /** Suggestions: titles and hot words containing the typed text; an empty text gives hot words. */
    Map<String, Object> suggest(String text, int count) {
        List<Object> out = new ArrayList<>();
        List<String> words = new ArrayList<>();
        for (Object w : (List<?>) data.get("hot_words")) words.add(String.valueOf(w));
        for (Map<String, Object> s : series) words.add(str(s, "title"));
        for (String w : words) {
            if (out.size() >= count) break;
            if (text.isEmpty() || w.contains(text)) {
                Map<String, Object> item = obj("word", w, "id", seriesIdForTitle(w));
                if (out.stream().noneMatch(o -> w.equals(((Map<?, ?>) o).get("word")))) out.add(item);
            }
        }
        return ok(out);
    }

    /** The themes of a category group: its sub-paths (as CategoryRegistry names them) with their ids. */
    @SuppressWarnings("unchecked")
    Map<String, Object> themes(String group) {
        List<Object> list = (List<Object>) ((Map<String, Object>) data.get("themes")).get(group);
        if (list == null) throw new IllegalArgumentException("unknown category " + group);
        List<Object> out = new ArrayList<>();
        for (Object t : list) {
            String[] p = String.valueOf(t).split(":");
            out.add(obj("key", p[0], "id", p[1], "name", p[2]));
        }
        return ok(out);
    }

    /** A category page: series of the group, filtered by theme id when one is given. */
    @SuppressWarnings("unchecked")
    Map<String, Object> category(String group, Map<String, String> q) {
        String themeKey = null;
        String theme = q.get("theme");
        List<Object> list = (List<Object>) ((Map<String, Object>) data.get("themes")).get(group);
        if (list == null) throw new IllegalArgumentException("unknown category " + group);
        if (theme != null && !theme.isEmpty()) {
            for (Object t : list) {
                String[] p = String.valueOf(t).split(":");
                if (p[1].equals(theme)) themeKey = p[0];
            }
            if (themeKey == null) throw new IllegalArgumentException("unknown theme " + theme);
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> s : series) {
            if (group.equals(str(s, "group")) && (themeKey == null || ((List<Object>) s.get("themes")).contains(themeKey))) hits.add(s);
        }
        return ok(pageOf(hits, intParam(q, "page", 1), CATEGORY_PAGE));
    }

    /** A feed of a rank board or a category group: `count` series from `offset`. */
    @SuppressWarnings("unchecked")
    Map<String, Object> feed(String key, Map<String, String> q) {
        int offset = intParam(q, "offset", 0), count = intParam(q, "count", 10);
        List<Object> ids = (List<Object>) ((Map<String, Object>) data.get("ranks")).get(key);
        List<Map<String, Object>> pool = new ArrayList<>();
        if (ids != null) {
            for (Object id : ids) pool.add(seriesById.get(String.valueOf(id)));
        } else {
            for (Map<String, Object> s : series) if (key.equals(str(s, "group"))) pool.add(s);
        }
        if (pool.isEmpty()) throw new IllegalArgumentException("unknown feed " + key);
        List<Object> items = new ArrayList<>();
        for (int i = offset; i < Math.min(pool.size(), offset + count); i++) items.add(seriesJson(pool.get(i)));
        return ok(obj("items", items, "has_more", offset + count < pool.size()));
    }

    /** The stand-in's own data change (no app calls it): the series gets one more episode. */
    Map<String, Object> addEpisode(String id) {
        Map<String, Object> s = seriesById.get(id);
        if (s == null) throw new IllegalArgumentException("unknown series " + id);
        synchronized (s) {
            s.put("episodes", num(s, "episodes") + 1);
        }
        return ok(obj("episode_cnt", num(s, "episodes")));
    }

    /** The series and its episodes. */
    Map<String, Object> playlist(String id) {
        Map<String, Object> s = seriesById.get(id);
        if (s == null) throw new IllegalArgumentException("unknown series " + id);
        List<Object> episodes = new ArrayList<>();
        for (int i = 1; i <= num(s, "episodes"); i++) {
            episodes.add(obj("id", episodeId(id, i), "index", i, "title", "第" + i + "集", "duration", num(video(), "duration_ms")));
        }
        return ok(obj("series", seriesJson(s), "episodes", episodes));
    }

    /** Related works: the series' listed relations, then others sharing a theme; seasons share season_key. */
    @SuppressWarnings("unchecked")
    Map<String, Object> related(String id) {
        Map<String, Object> s = seriesById.get(id);
        if (s == null) throw new IllegalArgumentException("unknown series " + id);
        List<Object> items = new ArrayList<>();
        List<String> seen = new ArrayList<>(List.of(id));
        for (Object r : (List<Object>) s.getOrDefault("related", List.of())) {
            Map<String, Object> other = seriesById.get(String.valueOf(r));
            if (other != null && !seen.contains(str(other, "id"))) {
                seen.add(str(other, "id"));
                items.add(obj("series", seriesJson(other), "tag", "相关推荐"));
            }
        }
        for (Map<String, Object> other : series) {
            if (seen.contains(str(other, "id"))) continue;
            List<Object> shared = new ArrayList<>((List<Object>) other.get("themes"));
            shared.retainAll((List<Object>) s.get("themes"));
            if (!shared.isEmpty() && str(other, "group").equals(str(s, "group"))) {
                seen.add(str(other, "id"));
                items.add(obj("series", seriesJson(other), "tag", "同类题材"));
            }
        }
        List<Object> seasons = new ArrayList<>();
        String key = str(s, "season_key");
        if (!key.isEmpty()) {
            for (Map<String, Object> other : series) {
                if (key.equals(str(other, "season_key"))) seasons.add(seriesJson(other));
            }
        }
        return ok(obj("items", items, "seasons", seasons));
    }

    /** Play info for an episode: its one stream, the URL of the encrypted file, its size and key. */
    Map<String, Object> playInfo(HttpExchange ex, String episode) throws Exception {
        seriesOf(episode);
        Map<String, Object> v = video();
        byte[] file = encryptedVideo(episode);
        Map<String, Object> stream = obj("main_url", base.get() + "/video/" + episode + "/stream", "codec_type", str(v, "codec"),
                "quality_desc", str(v, "quality"), "vheight", num(v, "height"), "vwidth", num(v, "width"),
                "size", file.length, "decrypt_key", hex(videoKey(episode)));
        return ok(obj("video_id", episode, "duration", num(v, "duration_ms"), "video_list", obj("video_1", stream)));
    }

    /** The encrypted episode file, whole (200) or one byte range (206 with Content-Range). */
    void stream(HttpExchange ex, String episode) throws Exception {
        seriesOf(episode);
        byte[] file = encryptedVideo(episode);
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null) {
            bytes(ex, 200, "video/mp4", file);
            return;
        }
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            bytes(ex, 416, "text/plain", new byte[0]);
            return;
        }
        long start, end;
        if (m.group(1).isEmpty()) {          // suffix range: the last N bytes
            start = Math.max(0, file.length - Long.parseLong(m.group(2)));
            end = file.length - 1;
        } else {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? file.length - 1 : Math.min(Long.parseLong(m.group(2)), file.length - 1);
        }
        if (start >= file.length || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            bytes(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        bytes(ex, 206, "video/mp4", Arrays.copyOfRange(file, (int) start, (int) end + 1));
    }

    /** Danmaku of an episode from start_time (ms), oldest first, DANMAKU_PAGE per page. */
    @SuppressWarnings("unchecked")
    Map<String, Object> danmaku(String episode, Map<String, String> q) {
        Map<String, Object> s = seriesOf(episode);
        long start = Long.parseLong(q.getOrDefault("start_time", "0"));
        int count = intParam(q, "count", DANMAKU_PAGE);
        List<Map<String, Object>> lines = new ArrayList<>();
        int n = 0;
        for (Object o : (List<Object>) s.getOrDefault("danmaku", data.get("danmaku"))) {
            Map<String, Object> d = (Map<String, Object>) o;
            lines.add(obj("id", episode + "-" + (n++), "time_ms", num(d, "t"), "text", str(d, "text")));
        }
        lines.sort((a, b) -> Long.compare(((Number) a.get("time_ms")).longValue(), ((Number) b.get("time_ms")).longValue()));
        List<Object> items = new ArrayList<>();
        long next = start;
        int left = 0;
        for (Map<String, Object> d : lines) {
            long t = ((Number) d.get("time_ms")).longValue();
            if (t < start) continue;
            if (items.size() < count) {
                items.add(d);
                next = t + 1;
            } else {
                left++;
            }
        }
        return ok(obj("items", items, "next_start", next, "cursor", String.valueOf(next), "has_more", left > 0));
    }

    /** A plain placeholder cover: two colour bands from the series id, 270x360 PNG. */
    byte[] cover(String id) throws IOException {
        if (!seriesById.containsKey(id)) throw new IllegalArgumentException("unknown series " + id);
        byte[] cached = covers.get(id);
        if (cached != null) return cached;
        BufferedImage img = new BufferedImage(270, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (Math.abs(id.hashCode()) % 360) / 360f;
        g.setColor(Color.getHSBColor(hue, 0.55f, 0.55f));
        g.fillRect(0, 0, 270, 360);
        g.setColor(Color.getHSBColor(hue, 0.35f, 0.85f));
        g.fillRect(0, 250, 270, 110);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        covers.put(id, out.toByteArray());
        return out.toByteArray();
    }

    // ---- releases ---------------------------------------------------------------------------

    Map<String, Object> publish(String tag, String file, byte[] body) {
        releases.computeIfAbsent(tag, t -> new ConcurrentHashMap<>()).put(file, body);
        // Every posted file moves latest to its tag, even an older tag. On GitHub, uploading an
        // asset does not change which release is the latest.
        latestTag = tag;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("tag", tag);
        out.put("file", file);
        out.put("size", body.length);
        return out;
    }

    void release(HttpExchange ex, String tag, String file) throws IOException {
        Map<String, byte[]> files = tag == null ? null : releases.get(tag);
        byte[] body = files == null ? null : files.get(file);
        if (body == null) {
            bytes(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } else {
            // The bytes come back directly with 200, whereas GitHub answers these download URLs
            // with a redirect to its asset host, so no client follows a redirect against this
            // stub.
            bytes(ex, 200, file.endsWith(".json") ? "application/json" : "application/octet-stream", body);
        }
    }

    // ---- sign-in and device ---------------------------------------------------------------

    /** Registers a device: answers with ids and a cookie, as the client's registration reader expects. */
    void deviceRegister(HttpExchange ex, byte[] body) throws IOException {
        Object parsed = body.length == 0 ? Map.of() : Json.parse(new String(body, StandardCharsets.UTF_8));
        if (!(parsed instanceof Map)) throw new IllegalArgumentException("device profile must be a JSON object");
        String device = String.valueOf(1_000_000_000L + random.nextInt(1_000_000_000));
        String install = String.valueOf(2_000_000_000L + random.nextInt(1_000_000_000));
        ex.getResponseHeaders().add("Set-Cookie", "install_id=" + install + "; Path=/; HttpOnly");
        ex.getResponseHeaders().add("Set-Cookie", "device_ticket=" + device + "; Path=/");
        json(ex, 200, obj("device_id", Long.parseLong(device), "device_id_str", device, "install_id", Long.parseLong(install),
                "install_id_str", install, "device_token", "dt-" + device, "new_user", 1));
    }

    Map<String, Object> sendCode(Map<String, String> q) {
        String mobile = q.getOrDefault("mobile", "");
        if (!mobile.matches("1[0-9]{10}")) return obj("message", "error", "data", obj("error_code", 1001, "description", "手机号格式不正确"));
        return obj("message", "success", "data", obj("retry_time", 60, "mobile", mobile));
    }

    /** Any 11-digit phone with a 4-8 digit code signs in; the answer carries a session cookie and token. */
    void smsLogin(HttpExchange ex, Map<String, String> q) throws IOException {
        String mobile = q.getOrDefault("mobile", ""), code = q.getOrDefault("code", "");
        if (!mobile.matches("1[0-9]{10}") || !code.matches("[0-9]{4,8}")) {
            json(ex, 200, obj("message", "error", "data", obj("error_code", 1202, "description", "验证码错误")));
            return;
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        User user = userFor(session);
        ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/; Max-Age=5184000; HttpOnly");
        ex.getResponseHeaders().add("Set-Cookie", "uid_tt=" + user.id + "; Path=/; Max-Age=5184000");
        ex.getResponseHeaders().set("X-Tt-Token", "tt-" + session);
        json(ex, 200, obj("message", "success", "data", obj("user_id", user.id, "mobile", mobile, "session_key", session)));
    }

    // ---- account --------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    void account(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        String session = cookie(ex, "sessionid");
        if (session == null) {
            String token = ex.getRequestHeaders().getFirst("X-Tt-Token");
            if (token != null && token.startsWith("tt-")) session = token.substring(3);
        }
        if (path.equals("/reading/user/info/v")) {
            json(ex, 200, ok(profile(session)));
            return;
        }
        if (session == null || session.isBlank()) {
            json(ex, 401, err(401, "未登录"));
            return;
        }
        User u = userFor(session);
        switch (path) {
            case "/reading/bookapi/read_progress/list/v": {
                List<Map<String, Object>> list;
                synchronized (u.progress) { list = new ArrayList<>(u.progress.values()); }
                list.sort((a, b) -> Long.compare(num(b, "last_watch_time"), num(a, "last_watch_time")));
                json(ex, 200, ok(obj("video_data", list.subList(0, Math.min(list.size(), intParam(q, "limit", 50))))));
                return;
            }
            case "/reading/bookapi/read_progress/upload/v": {
                Map<String, Object> in = (Map<String, Object>) Json.parse(new String(body, StandardCharsets.UTF_8));
                for (Object o : (List<Object>) in.get("books")) {
                    Map<String, Object> b = (Map<String, Object>) o;
                    Map<String, Object> s = seriesById.get(str(b, "book_id"));
                    if (s == null) {
                        json(ex, 200, err(1004, "unknown book " + str(b, "book_id")));
                        return;
                    }
                    u.progress.put(str(s, "id"), obj("series_id", str(s, "id"), "vid", str(b, "item_id"), "vid_index", num(b, "vid_index"),
                            "current_play_time", num(b, "current_play_time"), "last_watch_time", num(b, "read_timestamp_ms"),
                            "episode_count", num(s, "episodes"), "progress_rate", str(b, "progress_rate")));
                }
                json(ex, 200, ok(null));
                return;
            }
            case "/reading/bookapi/read_progress/delete/v": {
                String id = q.getOrDefault("book_id", "");
                json(ex, 200, u.progress.remove(id) != null ? ok(null) : err(1004, "no history for " + id));
                return;
            }
            case "/reading/bookapi/multi-detail/v": {
                List<Object> out = new ArrayList<>();
                for (String id : q.getOrDefault("book_id", "").split(",")) {
                    Map<String, Object> s = seriesById.get(id.trim());
                    if (s != null) out.add(seriesJson(s));
                }
                json(ex, 200, ok(out));
                return;
            }
            case "/reading/bookapi/bookshelf/video/info/v": {
                List<Object> out = new ArrayList<>();
                synchronized (u.shelf) {
                    for (Map.Entry<String, Long> e : u.shelf.entrySet()) {
                        Map<String, Object> video = seriesJson(seriesById.get(e.getKey()));
                        out.add(obj("video_data", video, "collect_time", e.getValue()));
                    }
                }
                json(ex, 200, ok(obj("video_shelf_info", out)));
                return;
            }
            case "/reading/bookapi/bookshelf/video/update/v": {
                String id = q.getOrDefault("book_id", "");
                if (!seriesById.containsKey(id)) {
                    json(ex, 200, err(1004, "unknown book " + id));
                    return;
                }
                if ("0".equals(q.get("operate_type"))) u.shelf.put(id, System.currentTimeMillis() / 1000);
                else u.shelf.remove(id);
                json(ex, 200, ok(null));
                return;
            }
            case "/reading/ugc/action/mget/v": {
                List<Object> out = new ArrayList<>();
                synchronized (u.likes) {
                    for (Map.Entry<String, Long> e : u.likes.entrySet()) {
                        Map<String, Object> video = seriesJson(seriesById.get(e.getKey()));
                        video.put("user_digg_timestamp_ms", e.getValue());
                        out.add(obj("video_data", video));
                    }
                }
                int offset = intParam(q, "offset", 0), count = intParam(q, "count", 50);
                json(ex, 200, ok(obj("mixed_data_list", out.subList(Math.min(offset, out.size()), Math.min(out.size(), offset + count)))));
                return;
            }
            case "/reading/user/subscribe/list/v0/": {
                boolean online = !"false".equals(q.get("is_online"));
                List<Object> out = new ArrayList<>();
                synchronized (u.reserves) {
                    for (Map.Entry<String, Boolean> e : u.reserves.entrySet()) {
                        if (e.getValue() != online) continue;
                        Map<String, Object> video = seriesJson(seriesById.get(e.getKey()));
                        out.add(obj("video_data", video, "subscribe_time", System.currentTimeMillis() / 1000, "is_online", online));
                    }
                }
                json(ex, 200, ok(obj("subscribe_list", out, "has_more", false)));
                return;
            }
            default:
                json(ex, 404, err(404, "no such path " + path));
        }
    }

    /** The profile of a session; a request without a known session is an anonymous device. */
    Map<String, Object> profile(String session) {
        if (session == null || session.isBlank()) {
            return obj("user_id", "0", "nickname", "", "avatar", "", "display_id", "", "signature", "", "anonymous", true);
        }
        User u = userFor(session);
        return obj("user_id", u.id, "nickname", "用户" + u.id.substring(u.id.length() - 4),
                "avatar", "", "display_id", u.id, "signature", "", "follows", 0, "fans", 0, "likes", u.likes.size(), "anonymous", false);
    }

    /** A user per session id; a new one starts with the likes and reserves of the data file. */
    @SuppressWarnings("unchecked")
    User userFor(String session) {
        return users.computeIfAbsent(session, s -> {
            User u = new User(String.valueOf(100_000_000L + (s.hashCode() & 0x3fffffff)));
            Map<String, Object> seed = (Map<String, Object>) data.getOrDefault("account", Map.of());
            long now = System.currentTimeMillis();
            for (Object id : (List<Object>) seed.getOrDefault("likes", List.of())) u.likes.put(String.valueOf(id), now);
            for (Object r : (List<Object>) seed.getOrDefault("reserves", List.of())) {
                Map<String, Object> m = (Map<String, Object>) r;
                u.reserves.put(str(m, "id"), Boolean.TRUE.equals(m.get("online")));
            }
            return u;
        });
    }

    // ---- the encrypted video --------------------------------------------------------------

    /** A per-episode AES-128 key (SHA-256 of a fixed label and the id, first 16 bytes). */
    byte[] videoKey(String episode) throws Exception {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(("stub-video-key:" + episode).getBytes(StandardCharsets.UTF_8)), 16);
    }

    /**
     * The episode file: the clip with its video sample entry renamed 'avc1' -> 'encv' (the client
     * puts the plain header back), each sample's NAL payloads AES-CTR encrypted (NAL length and
     * header byte clear; SPS/PPS/SEI wholly clear; the counter runs on across one sample's
     * protected ranges from IV||0), and a top-level 'senc' box appended after the media data:
     * full box, flags 2, sample count, then per sample an 8-byte IV, the subsample count and
     * (clear u16, protected u32) pairs.
     */
    synchronized byte[] encryptedVideo(String episode) throws Exception {
        byte[] cached = videos.get(episode);
        if (cached != null) return cached;
        byte[] file = clip.clone();
        Mp4.Track track = Mp4.videoTrack(file);
        if (track == null) throw new IllegalStateException("clip has no avc1 video track");
        file[track.entryTypeOffset] = 'e';
        file[track.entryTypeOffset + 1] = 'n';
        file[track.entryTypeOffset + 2] = 'c';
        file[track.entryTypeOffset + 3] = 'v';
        byte[] key = videoKey(episode);
        ByteArrayOutputStream senc = new ByteArrayOutputStream();
        Mp4.u32(senc, 0);                    // size, patched below
        senc.write("senc".getBytes(StandardCharsets.US_ASCII));
        Mp4.u32(senc, 2);                    // version 0, flags 2: subsample information present
        Mp4.u32(senc, track.offsets.length);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        for (int i = 0; i < track.offsets.length; i++) {
            int start = (int) track.offsets[i], end = start + track.sizes[i];
            byte[] iv8 = new byte[8];
            random.nextBytes(iv8);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(iv8, 16)));
            List<int[]> subs = new ArrayList<>();
            int p = start;
            while (p < end) {
                int len = Mp4.readInt(file, p, track.lengthSize);
                int nalEnd = Math.min(end, p + track.lengthSize + len);
                int type = file[p + track.lengthSize] & 0x1f;
                int clear = (type == 6 || type == 7 || type == 8) ? nalEnd - p : Math.min(nalEnd - p, track.lengthSize + 1);
                int prot = nalEnd - p - clear;
                if (prot > 0) {
                    byte[] out = cipher.update(file, p + clear, prot);
                    System.arraycopy(out, 0, file, p + clear, prot);
                }
                subs.add(new int[]{clear, prot});
                p = nalEnd;
            }
            List<int[]> entries = new ArrayList<>();
            for (int[] sub : subs) {
                int clear = sub[0];
                // a clear run longer than 65535 bytes goes out as clear-only entries first
                for (; clear > 0xffff; clear -= 0xffff) entries.add(new int[]{0xffff, 0});
                entries.add(new int[]{clear, sub[1]});
            }
            senc.write(iv8);
            senc.write(entries.size() >> 8);
            senc.write(entries.size());
            for (int[] e : entries) {
                senc.write(e[0] >> 8);
                senc.write(e[0]);
                Mp4.u32(senc, e[1]);
            }
        }
        byte[] box = senc.toByteArray();
        Mp4.putInt(box, 0, box.length);
        byte[] result = Arrays.copyOf(file, file.length + box.length);
        System.arraycopy(box, 0, result, file.length, box.length);
        videos.put(episode, result);
        return result;
    }

    /** The few MP4 box reads the stand-in needs. */
    static final class Mp4 {
        static final class Track {
            int entryTypeOffset, lengthSize;
            long[] offsets;
            int[] sizes;
        }

        static int readInt(byte[] b, int p, int n) {
            int v = 0;
            for (int i = 0; i < n; i++) v = (v << 8) | (b[p + i] & 0xff);
            return v;
        }

        static long readLong(byte[] b, int p) {
            return ((long) readInt(b, p, 4) << 32) | (readInt(b, p + 4, 4) & 0xffffffffL);
        }

        static void putInt(byte[] b, int p, int v) {
            b[p] = (byte) (v >> 24); b[p + 1] = (byte) (v >> 16); b[p + 2] = (byte) (v >> 8); b[p + 3] = (byte) v;
        }

        static void u32(ByteArrayOutputStream out, int v) {
            out.write(v >> 24); out.write(v >> 16); out.write(v >> 8); out.write(v);
        }

        /** Child boxes of [from, to): {type, start, bodyStart, end} each. */
        static List<Object[]> boxes(byte[] b, int from, int to) {
            List<Object[]> out = new ArrayList<>();
            int p = from;
            while (p + 8 <= to) {
                long size = readInt(b, p, 4) & 0xffffffffL;
                int header = 8;
                if (size == 1) { size = readLong(b, p + 8); header = 16; }
                else if (size == 0) size = to - p;
                if (size < header || p + size > to) break;
                out.add(new Object[]{new String(b, p + 4, 4, StandardCharsets.US_ASCII), p, p + header, (int) (p + size)});
                p += (int) size;
            }
            return out;
        }

        static Object[] child(byte[] b, Object[] parent, String type) {
            for (Object[] box : boxes(b, (Integer) parent[2], (Integer) parent[3])) if (type.equals(box[0])) return box;
            return null;
        }

        /** The first track whose sample entry is 'avc1', with its samples' file offsets and sizes. */
        static Track videoTrack(byte[] b) {
            for (Object[] top : boxes(b, 0, b.length)) {
                if (!"moov".equals(top[0])) continue;
                for (Object[] trak : boxes(b, (Integer) top[2], (Integer) top[3])) {
                    if (!"trak".equals(trak[0])) continue;
                    Object[] mdia = child(b, trak, "mdia");
                    Object[] minf = mdia == null ? null : child(b, mdia, "minf");
                    Object[] stbl = minf == null ? null : child(b, minf, "stbl");
                    Object[] stsd = stbl == null ? null : child(b, stbl, "stsd");
                    if (stsd == null) continue;
                    int entry = (Integer) stsd[2] + 8;
                    if (!"avc1".equals(new String(b, entry + 4, 4, StandardCharsets.US_ASCII))) continue;
                    Track t = new Track();
                    t.entryTypeOffset = entry + 4;
                    int entryEnd = entry + readInt(b, entry, 4);
                    Object[] avcC = null;
                    for (Object[] c : boxes(b, entry + 8 + 78, entryEnd)) if ("avcC".equals(c[0])) avcC = c;
                    t.lengthSize = avcC == null ? 4 : (b[(Integer) avcC[2] + 4] & 3) + 1;
                    sampleTable(b, stbl, t);
                    return t;
                }
            }
            return null;
        }

        static void sampleTable(byte[] b, Object[] stbl, Track t) {
            Object[] stsz = child(b, stbl, "stsz"), stsc = child(b, stbl, "stsc");
            Object[] stco = child(b, stbl, "stco"), co64 = child(b, stbl, "co64");
            int p = (Integer) stsz[2] + 4;
            int fixed = readInt(b, p, 4), count = readInt(b, p + 4, 4);
            t.sizes = new int[count];
            for (int i = 0; i < count; i++) t.sizes[i] = fixed != 0 ? fixed : readInt(b, p + 8 + 4 * i, 4);
            Object[] co = stco != null ? stco : co64;
            int cp = (Integer) co[2] + 4, chunks = readInt(b, cp, 4);
            long[] chunkOffsets = new long[chunks];
            for (int i = 0; i < chunks; i++) chunkOffsets[i] = stco != null ? readInt(b, cp + 4 + 4 * i, 4) & 0xffffffffL : readLong(b, cp + 4 + 8 * i);
            int sp = (Integer) stsc[2] + 4, runs = readInt(b, sp, 4);
            t.offsets = new long[count];
            int sample = 0;
            for (int r = 0; r < runs; r++) {
                int first = readInt(b, sp + 4 + 12 * r, 4), perChunk = readInt(b, sp + 8 + 12 * r, 4);
                int last = r + 1 < runs ? readInt(b, sp + 4 + 12 * (r + 1), 4) - 1 : chunks;
                for (int c = first; c <= last && sample < count; c++) {
                    long off = chunkOffsets[c - 1];
                    for (int k = 0; k < perChunk && sample < count; k++) {
                        t.offsets[sample] = off;
                        off += t.sizes[sample++];
                    }
                }
            }
        }
    }

    // ---- JSON of series --------------------------------------------------------------------

    /**
     * A series item, the one shape every answer uses for a series (ContentParseKt.parseSeriesItem
     * reads it): ids, title, absolute cover URL, synopsis, tag text and episode count.
     */
    Map<String, Object> seriesJson(Map<String, Object> s) {
        String id = str(s, "id");
        return obj("series_id", id, "book_id", id, "book_name", str(s, "title"), "title", str(s, "title"),
                "thumb_url", base.get() + "/cover/" + id + ".png", "abstract", str(s, "description"),
                "category", String.join(",", strings(s.get("tags"))), "episode_cnt", num(s, "episodes"),
                "drama_chapter_number", String.valueOf(num(s, "episodes")));
    }

    Map<String, Object> pageOf(List<Map<String, Object>> all, int page, int size) {
        if (page < 1) throw new IllegalArgumentException("page starts at 1");
        List<Object> items = new ArrayList<>();
        int from = (page - 1) * size;
        for (int i = from; i < Math.min(all.size(), from + size); i++) items.add(seriesJson(all.get(i)));
        return obj("items", items, "has_more", from + size < all.size(), "page", page, "total", all.size());
    }

    Map<String, Object> seriesOf(String episode) {
        String id = episode.length() > 3 ? episode.substring(0, episode.length() - 3) : "";
        Map<String, Object> s = seriesById.get(id);
        int index = episode.length() > 3 ? Integer.parseInt(episode.substring(episode.length() - 3)) : 0;
        if (s == null || index < 1 || index > num(s, "episodes")) throw new IllegalArgumentException("unknown episode " + episode);
        return s;
    }

    static String episodeId(String seriesId, int index) {
        return seriesId + String.format(Locale.ROOT, "%03d", index);
    }

    String seriesIdForTitle(String title) {
        for (Map<String, Object> s : series) if (str(s, "title").equals(title)) return str(s, "id");
        return "";
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> video() {
        return (Map<String, Object>) data.get("video");
    }

    static String heatText(long heat) {
        return heat >= 10000 ? String.format(Locale.ROOT, "%.1f万", heat / 10000.0) : String.valueOf(heat);
    }

    // ---- small helpers ---------------------------------------------------------------------

    static Map<String, Object> ok(Object data) {
        return obj("code", 0, "message", "success", "data", data);
    }

    static Map<String, Object> err(int code, String message) {
        return obj("code", code, "message", message);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    static long num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        try { return v == null ? 0 : Long.parseLong(String.valueOf(v).trim()); } catch (NumberFormatException e) { return 0; }
    }

    static List<String> strings(Object list) {
        List<String> out = new ArrayList<>();
        if (list instanceof List) for (Object o : (List<?>) list) out.add(String.valueOf(o));
        return out;
    }

    static int intParam(Map<String, String> q, String k, int def) {
        String v = q.get(k);
        if (v == null || v.isEmpty()) return def;
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new IllegalArgumentException("bad " + k + ": " + v); }
    }

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static String contentType(HttpExchange ex) {
        String t = ex.getRequestHeaders().getFirst("Content-Type");
        return t == null ? "" : t;
    }

    static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers) {
            for (String part : h.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) return part.substring(eq + 1).trim();
            }
        }
        return null;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static void json(HttpExchange ex, int status, Object body) throws IOException {
        bytes(ex, status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    static void bytes(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A small JSON reader and writer (objects keep their key order). */
    static final class Json {
        final String s;
        int p;

        Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.p != text.length()) throw new IllegalArgumentException("trailing JSON at " + j.p);
            return v;
        }

        void ws() { while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++; }

        Object value() {
            ws();
            if (p >= s.length()) throw new IllegalArgumentException("JSON ends early");
            char c = s.charAt(p);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                p++; ws();
                if (s.charAt(p) == '}') { p++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws(); expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(p) == ',') { p++; continue; }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                p++; ws();
                if (s.charAt(p) == ']') { p++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(p) == ',') { p++; continue; }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", p)) { p += 4; return Boolean.TRUE; }
            if (s.startsWith("false", p)) { p += 5; return Boolean.FALSE; }
            if (s.startsWith("null", p)) { p += 4; return null; }
            int start = p;
            while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
            String n = s.substring(start, p);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
            if (n.contains(".") || n.contains("e") || n.contains("E")) return Double.parseDouble(n);
            return Long.parseLong(n);
        }

        void expect(char c) {
            if (p >= s.length() || s.charAt(p) != c) throw new IllegalArgumentException("expected " + c + " at " + p);
            p++;
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(p++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(p++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        static void write(StringBuilder sb, Object v) {
            if (v == null) sb.append("null");
            else if (v instanceof String) quote(sb, (String) v);
            else if (v instanceof Number || v instanceof Boolean) sb.append(v);
            else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else quote(sb, String.valueOf(v));
        }

        static void quote(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
