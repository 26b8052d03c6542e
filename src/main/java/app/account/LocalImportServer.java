/*
 * Serves a single-use HTTP page on a loopback or site-local address and passes the first non-blank
 * cookie payload posted to it to the listener. The constructor binds an ephemeral port, builds a
 * random path token and the URL, and starts a daemon thread whose runnable receives this server.
 * handleConnection parses the request line and headers through readLine, then checks limits,
 * expiry, Host, path, method, origin and body type before reading the body and extracting the
 * payload. sendResponse writes every reply. The closed and consumed flags and the deadline are
 * shared by close and handleConnection, so a handoff happens at most once and never after close or
 * expiry.
 */
package app.account;

import app.actions.LambdaMapper;
import app.actions.SettingsChangeListener;
import app.dialog.ViewUpdateCallable;
import app.media.ActionRunnable;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * One-shot HTTP server bound to a loopback or site-local address. It serves a
 * page for uploading cookieStore.xml or pasting a Cookie, hands the first
 * accepted payload to the listener and then closes.
 *
 * The URL carries a random 128-bit token and stays valid for at most five
 * minutes. Traffic is plain HTTP.
 */
public final class LocalImportServer implements Closeable {
  /**
   * Scheme, hostPort and token path; requests for any other path get 404.
   */
  public final String url;

  public final ServerSocket serverSocket;
  public final String token;
  /**
   * Textual address and port; the Host header must equal it exactly, so any other spelling of the
   * host gets 404.
   */
  public final String hostPort;
  public final SettingsChangeListener onPayload;
  public final Function0 onExpired;
  /**
   * Absolute System.nanoTime() instant after which requests get 410 and payloads are refused.
   */
  public final long deadlineNanos;
  /**
   * Set by close; read before answering, between body reads and before a handoff.
   */
  public final AtomicBoolean closed = new AtomicBoolean(false);
  /**
   * Flipped once by compareAndSet, so at most one payload reaches onPayload even when connections
   * race.
   */
  public final AtomicBoolean consumed = new AtomicBoolean(false);

  public LocalImportServer(
      String host,
      SettingsChangeListener onCookiePayload,
      ViewUpdateCallable onExpired) throws IOException {
    onPayload = onCookiePayload;
    this.onExpired = onExpired;
    InetAddress address = InetAddress.getByName(host);
    // Any address that is neither loopback nor site-local throws before a socket is opened.
    if (!address.isLoopbackAddress() && !address.isSiteLocalAddress()) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    // Port 0 lets the system choose a free port; the backlog is 4 pending connections, bound only
    // to this address.
    serverSocket = new ServerSocket(0, 4, address);
    // With a 250 ms timeout, accept on this socket throws SocketTimeoutException instead of
    // blocking indefinitely.
    serverSocket.setSoTimeout(250);
    deadlineNanos =
        System.nanoTime() + 300_000L * 1000000;
    // 16 SecureRandom bytes give 128 random bits; the resulting token is the path, the page's
    // script nonce and the CSP nonce.
    byte tokenBytes[] = new byte[16];
    new SecureRandom().nextBytes(tokenBytes);
    token = ArraysKt.joinToString(tokenBytes, "", "", "", -1, "...", new LambdaMapper(2));
    hostPort = address.getHostAddress() + ":" + serverSocket.getLocalPort();
    url = "http://" + hostPort + "/" + token;
    Thread thread = new Thread(new ActionRunnable(9, this), "hgtv-account-import");
    // As a daemon, the thread does not keep the JVM alive.
    thread.setDaemon(true);
    thread.start();
  }

  @Override
  public void close() {
    // The flag is set before the socket closes so handlers see it; close errors are swallowed, so
    // close may be called repeatedly.
    closed.set(true);
    try {
      serverSocket.close();
    } catch (Throwable ignored) {
    }
  }

  /**
   * Peers that are neither loopback nor site-local, and request lines not splitting into exactly
   * three space-separated parts, get no response. Check order fixes the status: header limits
   * (431/400), expiry (410), Host and path (404), method (405), origin (403), framing and type
   * (400), size (413).
   */
  public void handleConnection(Socket socket) {
    try {
      InetAddress remote = socket.getInetAddress();
      if (remote.isLoopbackAddress() || remote.isSiteLocalAddress()) {
        InputStream rawInput = socket.getInputStream();
        // readLine and the body loop must share one buffered stream, or bytes buffered past the
        // headers would be lost.
        BufferedInputStream input =
            rawInput instanceof BufferedInputStream
                ? (BufferedInputStream) rawInput
                : new BufferedInputStream(rawInput, 8192);
        List requestLine = StringsKt.split(readLine(input, 1024), new char[]{' '}, false, 0);
        if (requestLine.size() == 3) {
          LinkedHashMap headers = new LinkedHashMap();
          int headerBytes = 0;
          while (true) {
            String line = readLine(input, 4096);
            // Each line counts its bytes plus 2 for CRLF, including the blank terminator; e.g. 100
            // lines of 80 characters reach 8200 > 8192 and return 431.
            if ((headerBytes += line.length() + 2) > 8192) {
              sendResponse(socket, 431, "");
              return;
            }
            if (line.length() == 0) {
              break;
            }
            int colon = StringsKt.indexOf(line, ':', 0, false);
            // A colon at index 0 means an empty header name, which is also rejected.
            if (colon <= 0) {
              sendResponse(socket, 400, "");
              return;
            }
            String name = line.substring(0, colon);
            String key = name.toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1);
            // Duplicate header names are rejected.
            if (headers.put(key, StringsKt.trim(value).toString()) != null) {
              sendResponse(socket, 400, "");
              return;
            }
          }
          // Checked only after the headers are read, so a used or expired link still gets a
          // readable 410 page.
          if (closed.get() || consumed.get() || System.nanoTime() >= deadlineNanos) {
            sendResponse(socket, 410, "二维码已失效，请在电视上重新打开");
            return;
          }
          if (!Objects.equals(headers.get("host"), hostPort)) {
            sendResponse(socket, 404, "");
            return;
          }
          if (!Objects.equals(requestLine.get(1), "/" + token)) {
            sendResponse(socket, 404, "");
            return;
          }
          // The GET page embeds the token as both forms' action path and as the script nonce,
          // matching the CSP sent by sendResponse.
          if (Objects.equals(requestLine.get(0), "GET")) {
            sendResponse(
                socket,
                200,
                "<!doctype html><html lang=\"zh-CN\"><head><meta charset=\"utf-8\">\n" +
                    "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"+
                    "红果TV · 导入账号参数</title><style>\n" +
                    "body{font:17px/1.6 sans-serif;background:#10131b;color:#f4f5f8;max-width:540px;margin:28px auto;padding:20px}\n" +
                    "h1{font-size:20px}input,button,textarea{box-sizing:border-box;width:100%;font:inherit;padding:14px;margin:8px 0;border-radius:10px}\n" +
                    "button{background:#ff634c;color:#fff;border:0;font-weight:600}textarea{min-height:110px}\n" +
                    "p{color:#a8adba;font-size:14px}code{color:#ffd8a8}\n" +
                    "</style></head><body>\n" +
                    "<h1>导入账号参数</h1>\n" +
                    "<p>在手机上打开红果 App 的沙盒目录，取出 <code>shared_prefs/cookieStore.xml</code> 上传；\n" +
                    "或者从 App 里复制整段 Cookie 粘到下面。</p>\n" +
                    "<p>可选但推荐：再传一份 <code>device_profile.json</code>（<code>tools/login-lab/dump_device.py</code> 的产物）。\n" +
                    "它带的是机型 / 系统版本 / <code>cdid</code> 这些**只能从设备读**的参数，追剧同步会用到。</p>\n" +
                    "<form method=\"post\" enctype=\"multipart/form-data\" action=\"/"+
                    token+
                    "\">\n" +
                    "  <input type=\"file\" name=\"cookieStore\" accept=\".xml,text/xml,application/xml,application/json\">\n" +
                    "  <button>上传 cookieStore.xml（或 device_profile.json）</button>\n" +
                    "</form>\n" +
                    "<form method=\"post\" action=\"/"+
                    token+
                    "\">\n" +
                    "  <textarea name=\"payload\" placeholder=\"sessionid=…; uid_tt=…\"></textarea>\n" +
                    "  <button>提交 Cookie</button>\n" +
                    "</form>\n" +
                    "<p id=\"status\">只在本机保存；页面仅在电视窗口打开期间有效，最长 5 分钟。</p>\n" +
                    "<script nonce=\""+
                    token+
                    "\">document.querySelectorAll('form').forEach(function(f){f.onsubmit=function(){document.getElementById('status').textContent='正在导入…'}})</script>\n" +
                    "</body></html>");
            return;
          }
          if (!Objects.equals(requestLine.get(0), "POST")) {
            sendResponse(socket, 405, "不支持的操作");
            return;
          }
          // Reject form posts coming from another web origin.
          String origin = (String) headers.get("origin");
          if (origin != null
              && !origin.equals("null")
              && !origin.equals("http://" + hostPort)
              && (StringsKt.startsWith(origin, "http://", false)
              || StringsKt.startsWith(origin, "https://", false))) {
            sendResponse(socket, 403, "");
            return;
          }
          // Only Content-Length framing is read, so any Transfer-Encoding header is refused.
          if (headers.containsKey("transfer-encoding")) {
            sendResponse(socket, 400, "");
            return;
          }
          String contentType = (String) headers.get("content-type");
          // Media type is the text before any ';', trimmed and lowercased; e.g.
          // "Multipart/Form-Data; boundary=x" yields "multipart/form-data".
          String mimeType =
              contentType != null
                  ? StringsKt.trim(StringsKt.substringBefore(contentType, ';', contentType)).toString().toLowerCase(Locale.ROOT)
                  : null;
          if (!Objects.equals(mimeType, "multipart/form-data")
              && !Objects.equals(mimeType, "application/x-www-form-urlencoded")) {
            sendResponse(socket, 400, "");
            return;
          }
          String contentLength = (String) headers.get("content-length");
          // A missing or non-numeric Content-Length leaves length null and falls through to the
          // 413 reply, as do 0 and anything above 524288.
          Integer length = contentLength != null ? StringsKt.toIntOrNull(contentLength) : null;
          if (length != null) {
            int bodyLength = length.intValue();
            // Accepts 1 to 524288 bytes, i.e. up to 512 KiB.
            if (1 <= bodyLength && bodyLength < 524289) {
              byte[] body = new byte[bodyLength];
              // Reading the body gets at most 10 s (1e10 ns) and never runs past the overall
              // deadline; with 4 s left overall, the limit is 4 s.
              long uploadDeadline = Math.min(deadlineNanos, System.nanoTime() + 10000000000L);
              int read;
              for (int i = 0; i < bodyLength; i += read) {
                if (closed.get() || System.nanoTime() >= uploadDeadline) {
                  sendResponse(socket, 408, "上传超时，请重试");
                  return;
                }
                // Reads at most 8192 bytes per call, and i advances by the count actually read.
                read = input.read(body, i, Math.min(8192, bodyLength - i));
                if (read < 0) {
                  // If the peer ends the stream early, the method returns without any response.
                  return;
                }
              }
              String payload;
              // Cookie text comes either from a multipart part or from the urlencoded "payload" field.
              extract:
              {
                if (!Objects.equals(mimeType, "multipart/form-data")) {
                  // Body is decoded as UTF-8 and split on '&'; each pair is split at its first '='
                  // only (limit 2).
                  List pairs = StringsKt.split(new String(body, Charsets.UTF_8), new char[]{'&'}, false, 0);
                  ArrayList fields =
                      new ArrayList(CollectionsKt.collectionSizeOrDefault(pairs, 10));
                  Iterator it = pairs.iterator();
                  while (it.hasNext()) {
                    fields.add(StringsKt.split((String) it.next(), new char[] {'='}, false, 2));
                  }
                  List field = null;
                  // The first field named exactly payload that has a value wins; the field name
                  // itself is not URL-decoded.
                  for (Object candidate : fields) {
                    List parts = (List) candidate;
                    if (parts.size() == 2
                        && Objects.equals(parts.get(0), "payload")) {
                      field = parts;
                      break;
                    }
                  }
                  if (field != null) {
                    try {
                      // URLDecoder turns '+' into a space and %XX escapes into UTF-8 bytes; a
                      // malformed escape throws, which leaves payload null.
                      payload = URLDecoder.decode((String) field.get(1), "UTF-8");
                    } catch (Throwable e) {
                      payload = null;
                    }
                  } else {
                    payload = null;
                  }
                } else {
                  payload = null;
                  String header = (String) headers.get("content-type");
                  if (header == null) {
                    header = "";
                  }
                  // Boundary may be quoted; the \1 backreference requires a matching closing
                  // quote, so boundary="abc" and boundary=abc both capture abc.
                  Pattern pattern = Pattern.compile("boundary=(\"?)([^\";]+)\\1");
                  Matcher matcher = pattern.matcher(header);
                  Matcher match = matcher.find(0) ? matcher : null;
                  if (match != null) {
                    String group = match.group(2);
                    if (group != null) {
                      String boundary = StringsKt.trim(group).toString();
                      String[] delimiters = new String[1];
                      // ISO-8859-1 maps each byte to one char, so splitting the text keeps every
                      // byte value of the parts.
                      Charset charset = Charsets.ISO_8859_1;
                      byte[] delimiterBytes = "--".concat(boundary).getBytes(charset);
                      String text = new String(body, charset);
                      delimiters[0] = new String(delimiterBytes, charset);
                      // Splitting on "--" plus the boundary puts the preamble first, which drop(1)
                      // skips; the section after the closing delimiter starts with "--" and is
                      // skipped below.
                      List sections = StringsKt.split(text, delimiters, false, 0);
                      /* Library internals this stood for (not public): the inlined body of the split
                         call above (DelimitedRangesSequence and its range iterator).
                      if (delimiter.length() == 0) {
                        j1.h_2.B0(0);
                        List delimiterList = Q0.g_2.S(delimiters);
                        j1.c_2 ranges = new j1.c_2(text, 0, new j1.q_2(delimiterList));
                        i1.j_2 rangeIterable = new i1.j_2(ranges);
                        ArrayList pieces = new ArrayList<>(Q0.j_2.X(rangeIterable, 10));
                        sections = pieces;
                        Iterator iterator = rangeIterable.iterator();
                        while (true) {
                          j1.b_2 rangeIterator = (j1.b_2) iterator;
                          if (!rangeIterator.hasNext()) {
                            break;
                          }
                          g1.a_2 range = (g1.c_2) rangeIterator.next();
                          pieces.add(text.subSequence(range.d, range.e + 1).toString());
                        }
                      } else {
                        sections = j1.h_2.D0(text, delimiter, 0);
                      }
                      */
                      for (String section : (List<String>) CollectionsKt.drop(sections, 1)) {
                        if (!StringsKt.startsWith(section, "--", false)) {
                          // A part's headers end at the first blank line; a part with no blank
                          // line is ignored.
                          int headerEnd = StringsKt.indexOf(section, "\r\n\r\n", 0, false);
                          if (headerEnd >= 0) {
                            String partHeaders = section.substring(0, headerEnd);
                            // Only a file part (any filename=) or a field named payload is
                            // considered; other fields are skipped.
                            if (!StringsKt.contains(partHeaders, "filename=", false)
                                && !StringsKt.contains(partHeaders, "name=\"payload\"", false)) {
                              continue;
                            }
                            String partBody = section.substring(headerEnd + 4);
                            // Drops the CRLF that precedes the next delimiter; a blank part does
                            // not stop the search, so later parts are still tried.
                            payload = StringsKt.removeSuffix(partBody, "\r\n");
                            if (!StringsKt.isBlank(payload)) {
                              break extract;
                            }
                          }
                        }
                      }
                      // Reached when no part gave a non-blank body; a missing boundary also leaves
                      // payload null from above.
                      payload = null;
                    }
                  }
                }
              }
              if (payload != null && !StringsKt.isBlank(payload)) {
                // Closed and the deadline are rechecked, and compareAndSet claims the single
                // handoff; a request that loses the race gets 410.
                if (!closed.get()
                    && System.nanoTime() < deadlineNanos
                    && consumed.compareAndSet(false, true)) {
                  // finally closes the server and hands over the payload even if writing the 200
                  // response fails.
                  try {
                    sendResponse(socket, 200, "");
                  } finally {
                    close();
                    onPayload.invoke(payload);
                  }
                  return;
                }
                sendResponse(socket, 410, "二维码已失效");
                return;
              }
              sendResponse(socket, 400, "没读到内容，请重新选择文件或粘贴 Cookie");
              return;
            }
          }
          // Reached for a missing, non-numeric, zero or oversized Content-Length.
          sendResponse(socket, 413, "内容不能超过 512 KB");
        }
      }
    } catch (Throwable thrown) {
      // Checked exceptions such as IOException or EOFException from readLine reach the caller
      // unwrapped through rethrow.
      throw rethrow(thrown);
    }
  }

  /**
   * Bodies without "<html" are wrapped in a minimal UTF-8 page. Content-Length counts UTF-8 bytes,
   * not chars, so each CJK character adds 3.
   */
  public void sendResponse(Socket socket, int status, String body) throws IOException {
    String html = StringsKt.contains(body, "<html", false)
            ? body : "<!doctype html><html lang=\"zh-CN\"><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    byte[] htmlBytes = html.getBytes(Charsets.UTF_8);
    int length=htmlBytes.length;
    // Every status uses the reason phrase "Response"; the headers forbid caching, referrers and
    // framing, and the CSP allows only the token-nonce script and same-origin form posts.
    String head =
        new StringBuilder("HTTP/1.1 ")
            .append(status)
            .append(
                " Response\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: ")
            .append(length)
            .append(
                "\r\nConnection: close\r\nCache-Control: no-store\r\nReferrer-Policy: no-referrer\r\nX-Content-Type-Options: nosniff\r\nContent-Security-Policy: default-src 'none'; style-src 'unsafe-inline'; script-src 'nonce-")
            .append(token)
            .append("'; form-action 'self'; frame-ancestors 'none'; base-uri 'none'\r\n\r\n")
            .toString();
    OutputStream outputStream = socket.getOutputStream();
    byte[] headBytes = head.getBytes(Charsets.US_ASCII);
    outputStream.write(headBytes);
    outputStream.write(htmlBytes);
    outputStream.flush();
  }

  /**
   * Returns the bytes before LF with trailing CRs removed, e.g. "GET / HTTP/1.1\r\n" gives "GET /
   * HTTP/1.1". A line whose bytes before LF reach maxBytes throws IOException, and end of stream
   * throws EOFException.
   */
  public static String readLine(BufferedInputStream input, int maxBytes) throws IOException {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    while (true) {
      if (byteArrayOutputStream.size() >= maxBytes) {
        throw new IOException("Header too large");
      }
      int read = input.read();
      if (read < 0) {
        throw new EOFException();
      }
      if (read == 10) {
        break;
      }
      byteArrayOutputStream.write(read);
    }
    String line = byteArrayOutputStream.toString("US-ASCII");
    return StringsKt.trimEnd(line, '\r');
  }

  // Rethrows any throwable, checked ones included, without wrapping it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
