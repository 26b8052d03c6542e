/*
 * Runs a one-shot LAN HTTP endpoint for exchanging a backup file with a phone. The constructor
 * binds a system-chosen port on the given address, derives the secret path and the deadline, and
 * starts a daemon thread. handleClient walks each request through a fixed chain of checks (request
 * line, header size, expiry, Host, path, method, origin, type, length) before it reads a body. The
 * stopped flag is shared by close, fail and handleClient, and consumed lets at most one decoded
 * upload reach onBackup.
 */
package app.account;

import app.actions.LambdaMapper;
import app.media.ActionRunnable;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * The LAN backup page behind the QR code of "手机备份与恢复": a small HTTP server on a
 * site-local (or loopback) address whose URL carries a random 128-bit token. GET of the URL
 * serves the page, GET of URL/backup the backup file (the local records as BackupCodec wrote them
 * when the page opened), and a POST to the URL takes a backup file back: it is decoded, and the
 * first valid one goes to onBackup, which asks on the TV before anything is merged. A malformed
 * file is refused with BackupCodec's message. The accept loop is ActionRunnable kind 10 on its own
 * thread; the page lives at most five minutes and ends with close (the sheet went away) or fail
 * (it ran out, onExpired tells the sheet). Traffic is plain HTTP.
 */
public final class BackupServer implements Closeable {
    /**
     * Upload cap in bytes; it is the same number BackupCodec.decode uses as its limit in chars.
     */
    private static final int MAX_UPLOAD = 4 * 1024 * 1024;

    public final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * An absolute deadline on the System.nanoTime clock; it is compared only with later nanoTime
     * readings, never with wall time.
     */
    public final long deadlineNanos;
    public final ServerSocket serverSocket;
    /** The client being served, or null. */
    public volatile Socket clientSocket;
    /** The page's URL, shown as the QR code. */
    public final String qrCode;
    private final String backup;
    private final Function1 onBackup;
    private final Function0 onExpired;
    private final String token;
    private final String hostPort;
    /**
     * Set by the first upload that decodes; any later valid upload gets a 410 instead of reaching
     * onBackup.
     */
    private final AtomicBoolean consumed = new AtomicBoolean(false);

    public BackupServer(String host, String backup, Function1 onBackup, Function0 onExpired) throws IOException {
        this.backup = backup;
        this.onBackup = onBackup;
        this.onExpired = onExpired;
        InetAddress address = InetAddress.getByName(host);
        // Only loopback or site-local addresses may be bound, for example 192.168.x.x or 10.x.x.x;
        // any other address throws before a socket is opened.
        if (!address.isLoopbackAddress() && !address.isSiteLocalAddress()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Port 0 lets the system pick a free port, which is read back below for the URL; the
        // backlog is 4 pending connections.
        this.serverSocket = new ServerSocket(0, 4, address);
        // A timed-out accept lets the loop check the stop flag and the deadline.
        this.serverSocket.setSoTimeout(250);
        // 300_000 ms times 1_000_000 ns per ms is 3×10^11 ns, which is the five-minute lifetime.
        this.deadlineNanos = System.nanoTime() + 300_000L * 1_000_000L;
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        // Each of the 16 random bytes is turned into text by LambdaMapper kind 3, and the pieces
        // are joined with no separator; the result is the secret first path segment.
        this.token = ArraysKt.joinToString(random, "", "", "", -1, "...", new LambdaMapper(3));
        this.hostPort = address.getHostAddress() + ":" + this.serverSocket.getLocalPort();
        this.qrCode = "http://" + this.hostPort + "/" + this.token;
        Thread thread = new Thread(new ActionRunnable(10, this), "backup-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops the page: no more connections, and the client being served is cut off. */
    @Override
    public final void close() {
        this.stopped.set(true);
        closeSockets();
    }

    /** The loop ended without close (time is up, or the socket failed): tells the sheet. */
    public final void fail() {
        // getAndSet makes fail report only once. If close or an earlier fail already set stopped,
        // the sockets are still closed but onExpired is not called.
        boolean first = !this.stopped.getAndSet(true);
        closeSockets();
        if (first) {
            this.onExpired.invoke();
        }
    }

    /** Serves one request of socket (one request per connection). */
    public final void handleClient(Socket socket) throws IOException {
        InetAddress remote = socket.getInetAddress();
        // A peer outside the loopback and site-local ranges gets no reply at all.
        if (!remote.isLoopbackAddress() && !remote.isSiteLocalAddress()) {
            return;
        }
        BufferedInputStream input = new BufferedInputStream(socket.getInputStream(), 8192);
        // The request line must split on spaces into exactly three parts, as in GET /token
        // HTTP/1.1, so a path containing a space is refused.
        List requestLine = StringsKt.split(LocalImportServer.readLine(input, 1024), new char[]{' '}, false, 0);
        if (requestLine.size() != 3) {
            send(socket, 400, "text/html", page("请求无效"), null);
            return;
        }
        LinkedHashMap headers = new LinkedHashMap();
        int headerBytes = 0;
        while (true) {
            String line = LocalImportServer.readLine(input, 4096);
            // Each line counts its length plus 2 for CRLF, so the blank terminator line also adds
            // 2 toward the 8192 total.
            headerBytes += line.length() + 2;
            if (headerBytes > 8192) {
                send(socket, 431, "text/html", page("请求头过大"), null);
                return;
            }
            if (line.isEmpty()) {
                break;
            }
            int colon = line.indexOf(':');
            // colon <= 0 refuses both lines with no colon and lines that begin with one, which
            // would give an empty name.
            if (colon <= 0) {
                send(socket, 400, "text/html", page("请求无效"), null);
                return;
            }
            // Names are lowercased, so the lookups below use lowercase keys whatever case the
            // client sent.
            String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            // Duplicate header names are refused.
            if (headers.put(name, line.substring(colon + 1).trim()) != null) {
                send(socket, 400, "text/html", page("请求无效"), null);
                return;
            }
        }
        // Expiry is checked only after the headers are read, so a late or stopped request still
        // gets a readable 410 page.
        if (this.stopped.get() || System.nanoTime() >= this.deadlineNanos) {
            send(socket, 410, "text/html", page("二维码已失效，请在电视上重新打开"), null);
            return;
        }
        String method = (String) requestLine.get(0);
        String path = StringsKt.substringBefore((String) requestLine.get(1), '?', (String) requestLine.get(1));
        // The Host header must match the bound address and port exactly; a request that uses
        // another host name for the same machine gets 404.
        if (!Objects.equals(headers.get("host"), this.hostPort)) {
            send(socket, 404, "text/html", page("页面不存在"), null);
            return;
        }
        String root = "/" + this.token;
        // The download path answers only GET and returns the backup text fixed when the server was
        // built, not a fresh export.
        if (path.equals(root + "/backup")) {
            if (!method.equals("GET")) {
                send(socket, 405, "text/html", page("不支持的操作"), null);
                return;
            }
            send(socket, 200, "application/json", this.backup,
                    "Content-Disposition: attachment; filename=\"backup.json\"\r\n");
            return;
        }
        if (!path.equals(root)) {
            send(socket, 404, "text/html", page("页面不存在"), null);
            return;
        }
        if (method.equals("GET")) {
            send(socket, 200, "text/html", homePage(), null);
            return;
        }
        if (!method.equals("POST")) {
            send(socket, 405, "text/html", page("不支持的操作"), null);
            return;
        }
        // Uploads from another web origin are refused.
        String origin = (String) headers.get("origin");
        // An absent Origin, the literal null and the page's own origin are all accepted.
        if (origin != null && !origin.equals("null") && !origin.equals("http://" + this.hostPort)) {
            send(socket, 403, "text/html", page("不支持的来源"), null);
            return;
        }
        // Chunked bodies are refused, so the body length always comes from Content-Length.
        if (headers.containsKey("transfer-encoding")) {
            send(socket, 400, "text/html", page("请求无效"), null);
            return;
        }
        String contentType = (String) headers.get("content-type");
        // Parameters after ';' are cut off and the rest is lowercased, so multipart/form-data;
        // boundary=x becomes multipart/form-data.
        String mimeType = contentType == null ? ""
                : StringsKt.substringBefore(contentType, ';', contentType).trim().toLowerCase(Locale.ROOT);
        if (!mimeType.equals("multipart/form-data") && !mimeType.equals("application/json")) {
            send(socket, 400, "text/html", page("请选择备份文件后上传"), null);
            return;
        }
        String lengthText = (String) headers.get("content-length");
        // toIntOrNull gives null for text that is not a number and for values beyond int range;
        // those, along with zero and anything above 4 MiB, all get 413.
        Integer length = lengthText != null ? StringsKt.toIntOrNull(lengthText) : null;
        if (length == null || length.intValue() < 1 || length.intValue() > MAX_UPLOAD) {
            send(socket, 413, "text/html", page("备份文件不能超过 4 MB"), null);
            return;
        }
        byte[] body = new byte[length.intValue()];
        // 30_000_000_000 ns is 30 s; the body must arrive within that time or by the page
        // deadline, whichever comes first.
        long until = Math.min(this.deadlineNanos, System.nanoTime() + 30_000_000_000L);
        int read;
        for (int offset = 0; offset < body.length; offset += read) {
            // Checked only between chunks; a single read call that blocks is not cut short by this
            // check.
            if (this.stopped.get() || System.nanoTime() >= until) {
                send(socket, 408, "text/html", page("上传超时，请重试"), null);
                return;
            }
            read = input.read(body, offset, Math.min(8192, body.length - offset));
            // The connection closed before Content-Length bytes arrived, so the request is dropped
            // without an answer.
            if (read < 0) {
                return;
            }
        }
        // A JSON upload is the raw body decoded as UTF-8; a multipart upload goes through
        // filePart, which may return null.
        String text = mimeType.equals("application/json")
                ? new String(body, StandardCharsets.UTF_8) : filePart(contentType, body);
        if (text == null || StringsKt.isBlank(text)) {
            send(socket, 400, "text/html", page("没读到备份文件，请重新选择"), null);
            return;
        }
        BackupData data;
        try {
            data = BackupCodec.decode(text);
        } catch (IllegalArgumentException error) {
            String message = error.getMessage();
            // decode's IllegalArgumentException message (size, parse or version) is shown on the
            // page as it is, HTML-escaped by page.
            send(socket, 400, "text/html", page(message == null ? "不是有效的备份文件" : message), null);
            return;
        }
        // stopped is checked again because close may run while the body is being read;
        // compareAndSet lets only the first decoded upload through.
        if (this.stopped.get() || !this.consumed.compareAndSet(false, true)) {
            send(socket, 410, "text/html", page("已收到一份备份，请在电视上确认"), null);
            return;
        }
        try {
            send(socket, 200, "text/html", page("备份已发到电视，请在电视上确认恢复。"), null);
        } finally {
            // Runs in finally, so onBackup is still called when writing the reply throws.
            this.onBackup.invoke(data);
        }
    }

    /**
     * Each close swallows its own error so a failure in one does not skip the other; closing the
     * server socket makes a pending accept throw.
     */
    private void closeSockets() {
        try {
            this.serverSocket.close();
        } catch (Throwable ignored) {
        }
        Socket client = this.clientSocket;
        if (client != null) {
            try {
                client.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /** The content of the first file part (or the part named "backup") of a multipart body. */
    private static String filePart(String contentType, byte[] body) {
        // The optional quote in group 1 and the backreference \1 require a matching closing quote,
        // so boundary="ab" and boundary=ab both give ab in group 2.
        Matcher match = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType);
        if (!match.find()) {
            return null;
        }
        // ISO-8859-1 maps each byte to one char, so the part's bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + match.group(2).trim();
        // Limit -1 keeps trailing empty strings. sections[0] is the preamble before the first
        // delimiter, which the loop skips by starting at 1.
        String[] sections = text.split(Pattern.quote(delimiter), -1);
        for (int i = 1; i < sections.length; i++) {
            String section = sections[i];
            // A section that begins with -- follows the closing delimiter, so no more parts
            // remain.
            if (section.startsWith("--")) {
                break;
            }
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String partHeaders = section.substring(0, headerEnd);
            // A part qualifies if it has a filename= attribute or the field name backup that the
            // home page's form uses.
            if (!partHeaders.contains("filename=") && !partHeaders.contains("name=\"backup\"")) {
                continue;
            }
            // The CRLF before the next delimiter belongs to the delimiter, not to the file, so it
            // is removed.
            String content = StringsKt.removeSuffix(section.substring(headerEnd + 4), "\r\n");
            // The text goes back to the original bytes through ISO-8859-1 and is then decoded as
            // UTF-8.
            return new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private String homePage() {
        String root = "/" + this.token;
        return "<!doctype html><html lang=\"zh-CN\"><head><meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>备份与恢复</title><style>\n"
                + "body{font:17px/1.6 sans-serif;background:#10131b;color:#f4f5f8;max-width:540px;margin:28px auto;padding:20px}\n"
                + "h1{font-size:20px}input,button,a.b{display:block;box-sizing:border-box;width:100%;font:inherit;padding:14px;margin:8px 0;border-radius:10px;text-align:center}\n"
                + "button,a.b{background:#ff634c;color:#fff;border:0;font-weight:600;text-decoration:none}p{color:#a8adba;font-size:14px}\n"
                + "</style></head><body>\n"
                + "<h1>备份与恢复</h1>\n"
                + "<p>下载：把电视上的收藏、观看记录、稍后观看和播放设置存成一个文件。</p>\n"
                + "<a class=\"b\" href=\"" + root + "/backup\" download=\"backup.json\">下载备份</a>\n"
                + "<p>恢复：选择之前下载的备份文件上传，再在电视上确认。</p>\n"
                + "<form method=\"post\" enctype=\"multipart/form-data\" action=\"" + root + "\">\n"
                + "  <input type=\"file\" name=\"backup\" accept=\".json,application/json\">\n"
                + "  <button>上传并恢复</button>\n"
                + "</form>\n"
                + "<p>仅限同一局域网；电视上关闭窗口即失效，最长 5 分钟。</p>\n"
                + "</body></html>";
    }

    private static String page(String message) {
        // & is escaped first so that the &lt; and &gt; added after it are not escaped twice; the
        // text only goes inside a p element.
        String text = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!doctype html><html lang=\"zh-CN\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>备份与恢复</title></head>"
                + "<body><p>" + text + "</p></body></html>";
    }

    private static void send(Socket socket, int status, String type, String body, String extraHeaders) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Every status other than 200 carries the reason phrase Error. Content-Length is the UTF-8
        // byte count of the body, not its char count.
        String head = "HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + type + "; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + (extraHeaders != null ? extraHeaders : "")
                + "Connection: close\r\nCache-Control: no-store\r\nReferrer-Policy: no-referrer\r\n"
                + "X-Content-Type-Options: nosniff\r\n"
                + "Content-Security-Policy: default-src 'none'; style-src 'unsafe-inline'; form-action 'self'; frame-ancestors 'none'; base-uri 'none'\r\n\r\n";
        OutputStream output = socket.getOutputStream();
        output.write(head.getBytes(StandardCharsets.US_ASCII));
        output.write(bytes);
        output.flush();
    }
}
