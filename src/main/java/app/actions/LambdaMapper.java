/*
 * Provides one Function1 that serves as many small, unrelated lambdas, with caseId choosing which
 * conversion invoke applies to its argument. The cases format bytes as hex, join map entries into
 * key=value text, read OkHttp responses into strings or a DeviceRegistration, filter and rank
 * video stream JSON, replace emoji aliases, derive sort keys from DanmakuGroup, and pull text from
 * jsoup elements and Series. Every throwable, including checked IOException, leaves invoke
 * unchanged through sneakyThrow, because Function1 declares no checked exceptions.
 */
package app.actions;

import android.view.View;

import app.account.ContentParseKt;
import app.account.DanmakuGroup;
import data.DeviceRegistration;
import app.account.EmojiSplitter;
import app.account.RequestHandler;
import app.account.Series;
import app.account.TitleParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import org.json.JSONObject;
import org.jsoup.nodes.Element;

public final class LambdaMapper implements Function1 {
    /**
     * Fixed at construction; any value not matched by a case, including negatives, falls to the
     * default View check.
     */
    public final int caseId;

    public LambdaMapper(int caseId) {
        this.caseId = caseId;
    }

    @Override
    public final Object invoke(Object obj) {
        // Covers all cases so that checked exceptions from reading bodies or from
        // URLEncoder.encode can be rethrown as they are.
        try {
            switch (this.caseId) {
                // Cases 0, 1 and 11 only reject a null argument and return Unit, so they serve as
                // callbacks that ignore their input.
                case 0:
                    String line = (String) obj;
                    Intrinsics.checkNotNullParameter(line, "line");
                    return Unit.INSTANCE;
                case 1:
                    Intrinsics.checkNotNullParameter((String) obj, "it");
                    return Unit.INSTANCE;
                case 2:
                    // The & 255 turns the signed byte into 0..255 before formatting: byte -1 gives
                    // "ff" rather than "ffffffff", and byte 10 gives "0a".
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
                case 3:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
                case 4:
                    Map.Entry entry = (Map.Entry) obj;
                    Intrinsics.checkNotNullParameter(entry, "<destruct>");
                    // Joins key and value with no encoding; a null value is written as the text
                    // "null".
                    return (String) entry.getKey() + "=" + (String) entry.getValue();
                case 5:
                    // Reads a successful content body of at most 16777216 bytes (16 MiB); an empty
                    // body or a failed status becomes an IOException.
                    Response contentResponse = (Response) obj;
                    Intrinsics.checkNotNullParameter(contentResponse, "response");
                    if (!contentResponse.isSuccessful()) {
                        throw new IOException("内容请求失败（HTTP " + contentResponse.code() + "）");
                    }
                    ResponseBody contentBody = contentResponse.body();
                    if (contentBody == null) {
                        throw new IOException("内容响应为空");
                    }
                    // Rejects early only when the declared length is known; -1 (unknown length)
                    // passes here and is bounded by the loop below.
                    if (contentBody.contentLength() > 16777216) {
                        throw new IOException("内容响应过大");
                    }
                    InputStream inputStream = contentBody.source().inputStream();
                    byte[] buffer = new byte[8192];
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // The size is checked before each read, so the buffer can pass the limit by at
                    // most one 8192-byte read: a body of exactly 16777216 bytes hits end of stream
                    // and is accepted, while one more byte makes the loop exit and the check below
                    // throw.
                    while (output.size() <= 16777216) {
                        int read = inputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    byte[] bytes = output.toByteArray();
                    if (bytes.length > 16777216) {
                        throw new IOException("内容响应过大");
                    }
                    // Always decodes as UTF-8, whatever charset the response declares.
                    return new String(bytes, Charsets.UTF_8);
                case 6:
                    Map.Entry entry2 = (Map.Entry) obj;
                    Intrinsics.checkNotNullParameter(entry2, "<destruct>");
                    return (String) entry2.getKey() + "=" + (String) entry2.getValue();
                case 7:
                    Response categoryResponse = (Response) obj;
                    Intrinsics.checkNotNullParameter(categoryResponse, "response");
                    if (!categoryResponse.isSuccessful()) {
                        throw new IOException("分类接口失败（HTTP " + categoryResponse.code() + "）");
                    }
                    ResponseBody categoryBody = categoryResponse.body();
                    // A missing body gives an empty string instead of an error.
                    String body = categoryBody != null ? categoryBody.string() : null;
                    return body == null ? "" : body;
                case 8:
                    RequestHandler handler = (RequestHandler) obj;
                    Intrinsics.checkNotNullParameter(handler, "it");
                    return handler.url;
                case 9:
                    Map.Entry entry3 = (Map.Entry) obj;
                    Intrinsics.checkNotNullParameter(entry3, "<destruct>");
                    return (String) entry3.getKey() + "=" + (String) entry3.getValue();
                case 10:
                    // Reads a device-registration response and turns it into a DeviceRegistration,
                    // throwing IOException on a failed status, an empty or unreadable body, or a
                    // reply without usable IDs.
                    Response registrationResponse = (Response) obj;
                    Intrinsics.checkNotNullParameter(registrationResponse, "response");
                    if (!registrationResponse.isSuccessful()) {
                        throw new IOException("设备注册失败（HTTP " + registrationResponse.code() + "）");
                    }
                    ResponseBody registrationBody = registrationResponse.body();
                    if (registrationBody == null) {
                        throw new IOException("设备注册响应为空");
                    }
                    // Buffers the body as one byte array, refusing a declared length above
                    // Integer.MAX_VALUE before reading anything.
                    long contentLength = registrationBody.contentLength();
                    if (contentLength > Integer.MAX_VALUE) {
                        throw new IOException("Cannot buffer entire body for content length: " + contentLength);
                    }
                    BufferedSource source = registrationBody.source();
                    byte[] bodyBytes;
                    try {
                        bodyBytes = source.readByteArray();
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            kotlin.io.CloseableKt.closeFinally(source, th);
                        }
                    }
                    // On the normal path the source is closed only after the whole body has been
                    // read.
                    source.close();
                    int length = bodyBytes.length;
                    // A declared length of -1 means unknown and skips this comparison; any other
                    // mismatch with the bytes read throws.
                    if (contentLength != -1 && contentLength != length) {
                        throw new IOException("Content-Length (" + contentLength + ") and stream length (" + length + ") disagree");
                    }
                    String text = new String(bodyBytes, Charsets.UTF_8);
                    // Every Set-Cookie header value is collected; they are only used if both IDs
                    // pass the check below.
                    Iterable headerValues = registrationResponse.headers("Set-Cookie");
                    Object parseResult;
                    // Malformed JSON is caught and turned into null at the next step, so it ends
                    // in the rejection IOException at the end of this case rather than a
                    // JSONException.
                    try {
                        parseResult = new JSONObject(text);
                    } catch (Throwable th) {
                        parseResult = new Result.Failure(th);
                    }
                    JSONObject json = (JSONObject) (parseResult instanceof Result.Failure ? null : parseResult);
                    DeviceRegistration deviceRegistration;
                    if (json != null) {
                        // The *_str fields win unless blank; the numeric fields are the fallback.
                        Object deviceIdValue = json.opt("device_id_str");
                        // Example: device_id_str " " is blank and dropped, so device_id 123 gives
                        // "123"; if both keys are absent the ID becomes "", which the check below
                        // rejects.
                        String deviceId = deviceIdValue != null ? deviceIdValue.toString() : null;
                        if (deviceId != null && StringsKt.isBlank(deviceId)) {
                            deviceId = null;
                        }
                        if (deviceId == null) {
                            Object plainDeviceId = json.opt("device_id");
                            deviceId = plainDeviceId != null ? plainDeviceId.toString() : null;
                            if (deviceId == null) {
                                deviceId = "";
                            }
                        }
                        Object installIdValue = json.opt("install_id_str");
                        String installId = installIdValue != null ? installIdValue.toString() : null;
                        if (installId != null && StringsKt.isBlank(installId)) {
                            installId = null;
                        }
                        if (installId == null) {
                            Object plainInstallId = json.opt("install_id");
                            installId = plainInstallId != null ? plainInstallId.toString() : null;
                            if (installId == null) {
                                installId = "";
                            }
                        }
                        // Both IDs must be non-blank and not "0"; a numeric device_id of 0 becomes
                        // "0" and the whole registration is refused.
                        if (!StringsKt.isBlank(deviceId) && !StringsKt.isBlank(installId) && !deviceId.equals("0") && !installId.equals("0")) {
                            // Keeps the leading name=value pair of each header value.
                            LinkedHashMap headerPairs = new LinkedHashMap();
                            for (String headerValue : (Iterable<String>) headerValues) {
                                // Example: "sid=abc; Path=/; HttpOnly" stores sid → abc; "flag" or
                                // "a=" is skipped, and a later header with the same name replaces
                                // the value but keeps the first position in the map.
                                String firstPart = (String) CollectionsKt.firstOrNull(StringsKt.split(headerValue, new char[]{';'}, false, 0));
                                if (firstPart != null) {
                                    String pair = StringsKt.trim(firstPart).toString();
                                    if (StringsKt.contains(pair, '=', false)) {
                                        String pairName = StringsKt.trim(StringsKt.substringBefore(pair, '=', pair)).toString();
                                        String pairValue = StringsKt.trim(StringsKt.substringAfter(pair, '=', pair)).toString();
                                        if (pairName.length() > 0 && pairValue.length() > 0) {
                                            headerPairs.put(pairName, pairValue);
                                        }
                                    }
                                }
                            }
                            // A missing device_token becomes ""; newUser is true only when
                            // new_user is exactly 1.
                            String deviceToken = json.optString("device_token", "");
                            Intrinsics.checkNotNullExpressionValue(deviceToken, "optString(...)");
                            boolean newUser = json.optInt("new_user", 0) == 1;
                            deviceRegistration = new DeviceRegistration(deviceId, installId, deviceToken, newUser, headerPairs);
                        } else {
                            deviceRegistration = null;
                        }
                    } else {
                        deviceRegistration = null;
                    }
                    if (deviceRegistration != null) {
                        return deviceRegistration;
                    }
                    throw new IOException("设备注册被服务端拒绝");
                case 11:
                    Intrinsics.checkNotNullParameter((String) obj, "it");
                    return Unit.INSTANCE;
                case 12:
                    Pair streamPair = (Pair) obj;
                    Intrinsics.checkNotNullParameter(streamPair, "it");
                    JSONObject streamJson = (JSONObject) streamPair.getSecond();
                    // Keeps a stream only when its main_url is non-empty and its codec_type,
                    // compared in lowercase so "BVC2" also matches, is neither bytevc2 nor bvc2.
                    return Boolean.valueOf(ContentParseKt.getTrimmedString(streamJson, "main_url").length() > 0 && !SetsKt.setOf(new String[]{"bytevc2", "bvc2"}).contains(ContentParseKt.getTrimmedString(streamJson, "codec_type").toLowerCase(Locale.ROOT)));
                case 13:
                    Pair tuple = (Pair) obj;
                    Intrinsics.checkNotNullParameter(tuple, "<destruct>");
                    String rawQuality = (String) tuple.getFirst();
                    JSONObject videoJson = (JSONObject) tuple.getSecond();
                    // The label falls back through quality_desc, height, vheight and quality, then
                    // to the pair's first element when all are empty.
                    String qualityText = ContentParseKt.getTrimmedString(videoJson, "quality_desc");
                    if (qualityText.length() == 0) {
                        qualityText = ContentParseKt.getTrimmedString(videoJson, "height");
                        if (qualityText.length() == 0) {
                            qualityText = ContentParseKt.getTrimmedString(videoJson, "vheight");
                            if (qualityText.length() == 0) {
                                qualityText = ContentParseKt.getTrimmedString(videoJson, "quality");
                                if (qualityText.length() == 0) {
                                    qualityText = rawQuality;
                                }
                            }
                        }
                    }
                    Intrinsics.checkNotNullExpressionValue(qualityText, "ifEmpty(...)");
                    // find scans left to right, so the first listed height anywhere in the text
                    // wins: "1920x1080" matches nothing until position 5 and gives 1080, and
                    // "720p" gives 720.
                    Pattern heightPattern = Pattern.compile("2160|1440|1080|720|576|540|480|360");
                    Intrinsics.checkNotNullExpressionValue(heightPattern, "compile(...)");
                    Matcher matcher = heightPattern.matcher(qualityText);
                    Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                    java.util.regex.MatchResult qualityMatch = matcher.find(0) ? matcher.toMatchResult() : null;
                    int height = 0;
                    if (qualityMatch != null) {
                        String digits = qualityMatch.group();
                        Intrinsics.checkNotNullExpressionValue(digits, "group(...)");
                        height = Integer.parseInt(digits);
                    } else {
                        // Widths map to their usual heights; other values are parsed as numbers.
                        Integer mappedHeight = (Integer) MapsKt.mapOf(new Pair[]{new Pair("1920", 1080), new Pair("1280", 720), new Pair("1024", 576), new Pair("854", 480), new Pair("640", 360)}).get(qualityText);
                        if (mappedHeight == null) {
                            mappedHeight = StringsKt.toIntOrNull(qualityText);
                        }
                        if (mappedHeight != null) {
                            height = mappedHeight;
                        }
                    }
                    // Carries the derived height alongside the raw quality and the stream JSON it
                    // came from.
                    return new Triple(Integer.valueOf(height), rawQuality, videoJson);
                case 14:
                    // Replaces a regex match with its emoji: the alias is the first non-empty
                    // capture group, with group 0 skipped.
                    MatchResult matchResult = (MatchResult) obj;
                    Intrinsics.checkNotNullParameter(matchResult, "match");
                    Iterator groupIterator = CollectionsKt.drop(matchResult.getGroupValues(), 1).iterator();
                    Object firstGroup;
                    while (true) {
                        if (!groupIterator.hasNext()) {
                            firstGroup = null;
                            break;
                        }
                        Object next = groupIterator.next();
                        if (((String) next).length() > 0) {
                            firstGroup = next;
                            break;
                        }
                    }
                    String alias = (String) firstGroup;
                    if (alias == null) {
                        alias = "";
                    }
                    // Looks up the alias as written, then in lowercase, then in uppercase, each in
                    // Locale.ROOT; if none of the three is in the table, the full matched text is
                    // returned unchanged.
                    Map aliasTable = EmojiSplitter.emojiByAlias;
                    String emoji = (String) aliasTable.get(alias);
                    if (emoji == null) {
                        Locale locale = Locale.ROOT;
                        String lowercase = alias.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(lowercase, "toLowerCase(...)");
                        emoji = (String) aliasTable.get(lowercase);
                        if (emoji == null) {
                            String uppercase = alias.toUpperCase(locale);
                            Intrinsics.checkNotNullExpressionValue(uppercase, "toUpperCase(...)");
                            emoji = (String) aliasTable.get(uppercase);
                        }
                    }
                    if (emoji != null) {
                        return emoji;
                    }
                    String group = matchResult.getValue();
                    Intrinsics.checkNotNullExpressionValue(group, "group(...)");
                    return group;
                case 15:
                    DanmakuGroup danmakuForLatest = (DanmakuGroup) obj;
                    Intrinsics.checkNotNullParameter(danmakuForLatest, "it");
                    // The negated time makes an ascending sort on this key put the latest times
                    // first. Long.MIN_VALUE stays negative when negated.
                    return Long.valueOf(-danmakuForLatest.startMillis());
                case 16:
                    DanmakuGroup danmakuForTime = (DanmakuGroup) obj;
                    Intrinsics.checkNotNullParameter(danmakuForTime, "it");
                    // Plain start time, for sorting from earliest to latest.
                    return Long.valueOf(danmakuForTime.startMillis());
                case 17:
                    DanmakuGroup danmakuForKey = (DanmakuGroup) obj;
                    Intrinsics.checkNotNullParameter(danmakuForKey, "it");
                    return danmakuForKey.key();
                case 18:
                    Map.Entry entry4 = (Map.Entry) obj;
                    Intrinsics.checkNotNullParameter(entry4, "<destruct>");
                    return (String) entry4.getKey() + "=" + (String) entry4.getValue();
                case 19:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
                case 20:
                    Map.Entry encodedEntry = (Map.Entry) obj;
                    Intrinsics.checkNotNullParameter(encodedEntry, "<destruct>");
                    // Both key and value go through encodeComponent, unlike case 21, which encodes
                    // only the value, and case 27, which uses escapeComponent.
                    return ContentParseKt.encodeComponent((String) encodedEntry.getKey()) + "=" + ContentParseKt.encodeComponent((String) encodedEntry.getValue());
                case 21:
                    Map.Entry queryEntry = (Map.Entry) obj;
                    Intrinsics.checkNotNullParameter(queryEntry, "<destruct>");
                    // URLEncoder with UTF-8 encodes a space as "+"; the key is left as it is.
                    return (String) queryEntry.getKey() + "=" + URLEncoder.encode((String) queryEntry.getValue(), "UTF-8");
                case 22:
                    Map.Entry entry7 = (Map.Entry) obj;
                    Intrinsics.checkNotNullParameter(entry7, "<destruct>");
                    return (String) entry7.getKey() + "=" + (String) entry7.getValue();
                case 23:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
                case 24:
                    Element node = (Element) obj;
                    Intrinsics.checkNotNullParameter(node, "it");
                    String nodeText = node.text();
                    Intrinsics.checkNotNullExpressionValue(nodeText, "text(...)");
                    return nodeText;
                case 25:
                    Series seriesItem = (Series) obj;
                    Intrinsics.checkNotNullParameter(seriesItem, "it");
                    // Uses the title that TitleParser extracts, while case 26 returns the stored
                    // title unchanged.
                    return TitleParser.parse(seriesItem.title).title;
                case 26:
                    Series seriesEntry = (Series) obj;
                    Intrinsics.checkNotNullParameter(seriesEntry, "it");
                    return seriesEntry.title;
                case 27:
                    Map.Entry escapedEntry = (Map.Entry) obj;
                    Intrinsics.checkNotNullParameter(escapedEntry, "<destruct>");
                    return ContentParseKt.escapeComponent((String) escapedEntry.getKey()) + "=" + ContentParseKt.escapeComponent((String) escapedEntry.getValue());
                case 28:
                    Boolean result = (Boolean) obj;
                    // Unboxing throws NullPointerException for a null argument; otherwise the
                    // value is ignored.
                    result.booleanValue();
                    return Unit.INSTANCE;
                default:
                    View view = (View) obj;
                    Intrinsics.checkNotNullParameter(view, "it");
                    // True when the view is not attached to any parent view.
                    return Boolean.valueOf(view.getParent() == null);
            }
        } catch (Throwable thrown) {
            // Declared as a RuntimeException return so this line can be a throw statement;
            // sneakyThrow itself never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does not check the type and any throwable, checked or not,
        // leaves exactly as it was thrown.
        throw (T) thrown;
    }
}
