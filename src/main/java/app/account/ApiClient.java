package app.account;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import app.actions.LambdaMapper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The client of the platform's sign-in API (SMS code, SMS login). It keeps the cookies and the
 * X-Tt-Token the answers set (FunctionDispatch kind 2 reads every answer), the device params sent
 * as query, and extra headers. Its address is the content address from the settings
 * (NovelClient.defaultBaseUrl).
 */
public final class ApiClient {
    /** Cookie attribute names, which a Set-Cookie value carries after its name=value pair. */
    public static final Set COOKIE_ATTRIBUTE_NAMES = SetsKt.setOf(new String[]{"path", "domain", "expires", "max-age", "secure", "httponly", "samesite", "priority"});
    /** A mainland mobile number: 11 digits starting with 1. */
    public static final Regex phonePattern = new Regex("1[3-9][0-9]{9}");

    private final OkHttpClient httpClient;
    public String baseUrl;
    public final LinkedHashMap cookies = new LinkedHashMap();
    public String token;
    public Map params = MapsKt.emptyMap();
    public Map extra = MapsKt.emptyMap();
    public final LinkedHashMap headers = new LinkedHashMap();
    /** Seconds before a new code may be asked for, as the last send_code answer said. */
    public int retryDelay = 60;
    /** The verification the last login asked for (an SMS the user sends), sent with the next login. */
    private MfaParams pending;

    public ApiClient() {
        this.httpClient = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).build();
        this.baseUrl = NovelClient.defaultBaseUrl;
    }

    public final void setCookies(Map cookies) {
        this.cookies.clear();
        this.cookies.putAll(cookies);
    }

    public final void setParams(Map params) {
        this.params = params;
    }

    /** A form value as the sign-in API takes it: URL-encoded UTF-8. */
    public static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Posts a form (values already encoded, joined as k=v) to path with the client's params as query,
     * its headers, cookies and token. The answer's cookies and token are kept; its JSON is returned.
     */
    public static JSONObject post(ApiClient session, String path, Map fields) {
        try {
            if (StringsKt.isBlank(session.baseUrl)) {
                throw new IOException("未设置内容服务器地址");
            }
            LinkedHashMap query = new LinkedHashMap();
            for (Object entry : session.params.entrySet()) {
                Object key = ((Map.Entry) entry).getKey();
                // A param without a name (the device token kept under "") cannot go into a query.
                if (key != null && !StringsKt.isBlank(key.toString()) && ((Map.Entry) entry).getValue() != null) {
                    query.put(key, ((Map.Entry) entry).getValue());
                }
            }
            String url = session.baseUrl + path + (query.isEmpty() ? "" : "?" + CollectionsKt.joinToString(query.entrySet(), "&", "", "", -1, "...", new LambdaMapper(21)));
            String form = CollectionsKt.joinToString(fields.entrySet(), "&", "", "", -1, "...", new LambdaMapper(22));
            Request.Builder builder = new Request.Builder().url(url)
                    .post(RequestBody.create(form, MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")));
            for (Object entry : session.headers.entrySet()) {
                builder.header((String) ((Map.Entry) entry).getKey(), (String) ((Map.Entry) entry).getValue());
            }
            if (!session.cookies.isEmpty()) {
                builder.header("Cookie", CollectionsKt.joinToString(session.cookies.entrySet(), "; ", "", "", -1, "...", new LambdaMapper(4)));
            }
            if (session.token != null && !StringsKt.isBlank(session.token)) {
                builder.header("X-Tt-Token", session.token);
            }
            try (Response response = session.httpClient.newCall(builder.build()).execute()) {
                String text = (String) new FunctionDispatch(2, session).invoke(response);
                if (!response.isSuccessful()) {
                    throw new IOException("登录接口失败（HTTP " + response.code() + "）");
                }
                if (StringsKt.isBlank(text)) {
                    throw new IOException("登录接口返回空响应体");
                }
                return new JSONObject(text);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** The error an answer reports, or null for a success ("message": "success" or "code": 0). */
    public static String extractError(JSONObject response) {
        if ("success".equals(response.optString("message")) || (response.has("code") && response.optInt("code", -1) == 0)) {
            return null;
        }
        JSONObject data = response.optJSONObject("data");
        String description = data != null ? ContentParseKt.getTrimmedString(data, "description") : "";
        if (description.length() == 0) {
            description = ContentParseKt.getTrimmedString(response, "message");
        }
        return description.length() == 0 || description.equals("error") ? "请求失败，请稍后重试" : description;
    }

    /**
     * Signs in with a phone number and the SMS code (ticket: a verification ticket, may be blank).
     * Success gives the session's cookies; an answer asking the user to send an SMS gives
     * PendingSms (the next login sends that verification along); any other error gives Failure.
     */
    public final LoginResult login(String phone, String code, String ticket) {
        LinkedHashMap fields = MapsKt.linkedMapOf(new Pair[]{new Pair("mobile", encodeValue(phone)), new Pair("code", encodeValue(code)),
                new Pair("account_sdk_source", "app"), new Pair("mix_mode", "1")});
        if (!StringsKt.isBlank(ticket)) {
            fields.put("ticket", encodeValue(ticket));
        }
        MfaParams verification = this.pending;
        if (verification != null) {
            fields.put("encrypt_uid", encodeValue(verification.encryptUid));
            fields.put("code_key", encodeValue(verification.codeKey));
            fields.put("log_id", encodeValue(verification.logId));
        }
        JSONObject response;
        try {
            response = post(this, "/passport/mobile/sms_login/v1/", fields);
        } catch (Exception e) {
            String message = e.getMessage();
            return new Failure(message == null || StringsKt.isBlank(message) ? "登录失败，请稍后重试" : message);
        }
        String error = extractError(response);
        if (error != null) {
            JSONObject data = response.optJSONObject("data");
            JSONObject verify = data != null ? data.optJSONObject("verify") : null;
            if (verify != null) {
                MfaParams asked = new MfaParams(ContentParseKt.getTrimmedString(verify, "encrypt_uid"), ContentParseKt.getTrimmedString(verify, "code_key"),
                        ContentParseKt.getTrimmedString(verify, "log_id"), ContentParseKt.getTrimmedString(verify, "number"),
                        ContentParseKt.getTrimmedString(verify, "content"));
                if (asked.number.length() > 0 && asked.content.length() > 0) {
                    this.pending = asked;
                    return new PendingSms(asked.number, asked.content);
                }
            }
            return new Failure(error);
        }
        this.pending = null;
        Credentials credentials = new Credentials(new LinkedHashMap(this.cookies));
        return credentials.isValid() ? new LoggedInState(credentials) : new Failure("登录没有返回会话，请稍后重试");
    }

    // Rethrows checked exceptions from methods that declare none, as the Kotlin code did.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
