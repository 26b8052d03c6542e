package app.account;

import app.actions.LambdaMapper;
import app.actions.PlaybackModeTask;

import data.DeviceRegistration;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The client of the content platform: catalog (rank boards, categories, search, suggestions),
 * series (playlist, related works, play info, danmaku) and the signed-in account (reading lists,
 * bookshelf, progress, profile, device registration). Every request goes to baseUrl, which comes
 * from the settings (defaultBaseUrl, set at start); no address is fixed here. Requests carry the
 * device params as query, the cookies and the token. Methods throw on failure (IOException through
 * the Kotlin-style sneaky throw where the callers declare none); the callers wrap them.
 */
public final class NovelClient {
    /** The content address from the settings, read at start; new clients take it. */
    public static volatile String defaultBaseUrl = "";

    public final OkHttpClient httpClient;
    public String baseUrl;
    public String token;
    public Credentials session;
    public Map cookies = new LinkedHashMap();
    public Map deviceParams = new LinkedHashMap();
    private Map customParams = new LinkedHashMap();
    /** Rows asked for in the account lists. */
    public int pageSize = 50;
    /** Attempts of one account request, with retryDelays (ms) between them. */
    public int retryCount = 3;
    public long[] retryDelays = {500L, 1500L};
    public final Function0 clock = CurrentTimeMethod.currentTimeMethod;
    public final int bookType = 2;
    /** The bookshelf operation that removes a series; adding is 0. */
    public int groupOperateType = 1;
    /** Receives one line per failed background request. */
    public Function1 logger = new LambdaMapper(1);
    /** Theme ids of a category group by sub-path, from fetchCategoryThemes; empty answers are not kept. */
    private final ConcurrentHashMap themes = new ConcurrentHashMap();
    /** The search session of the last query: page 1 opens it, later pages send it. */
    private String searchQuery;
    private String searchId;

    /**
     * Java form of the Kotlin constructor NovelClient(httpClient = …, baseUrl = …): bit 1 of mask
     * (or a null client) takes the default HTTP client; the address is always the default one.
     */
    public NovelClient(OkHttpClient httpClient, int mask) {
        if ((mask & 1) != 0 || httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .build();
        }
        this.httpClient = httpClient;
        this.baseUrl = defaultBaseUrl;
    }

    // ---- session and parameters --------------------------------------------------------

    /** Installs a signed-in session (its cookies replace the previous session's) or removes it. */
    public final void setSession(Credentials credentials) {
        Credentials previous = this.session;
        if (previous != null) {
            this.cookies.keySet().removeAll(previous.cookies.keySet());
        }
        this.session = credentials;
        if (credentials != null) {
            this.cookies.putAll(credentials.cookies);
        }
    }

    /** The device's ids (device_id, install_id …), sent as query with every request. */
    public final void setDeviceParams(Map params) {
        this.deviceParams = new LinkedHashMap(params);
    }

    /** The imported device profile, the body of the next device registration. */
    public final void setCustomParams(Map params) {
        this.customParams = new LinkedHashMap(params);
    }

    /** True with a session whose sessionid is well-formed (Credentials.isValid). */
    public final boolean isLoggedIn() {
        Credentials credentials = this.session;
        return credentials != null && credentials.isValid();
    }

    // ---- catalog -------------------------------------------------------------------------

    /**
     * One search page. Page 1 opens a search session on the server; later pages of the same query
     * send it, and an expired one gives SearchExpiredException (the caller starts again at page 1).
     */
    public final CatalogPage searchBooks(int page, String query) {
        String trimmed = StringsKt.trim(query).toString();
        if (page <= 1 || !trimmed.equals(this.searchQuery)) {
            this.searchId = null;
        }
        String url = this.baseUrl + "/search?q=" + encode(trimmed) + "&page=" + page
                + (page > 1 && this.searchId != null ? "&search_id=" + encode(this.searchId) : "");
        JSONObject root = json(fetchBody(url, null));
        if (root.optInt("code") == 410) {
            this.searchId = null;
            throw new SearchExpiredException();
        }
        JSONObject data = dataOf(root);
        this.searchQuery = trimmed;
        this.searchId = ContentParseKt.getTrimmedString(data, "search_id");
        return catalogPage(data);
    }

    /**
     * One page of a category: key is a CategoryRegistry path, the group ("real-drama") or a tag
     * in it ("real-drama/romance"), whose theme id comes from fetchCategoryThemes.
     */
    public final CatalogPage fetchCategory(int page, String key) {
        try {
            String group = StringsKt.substringBefore(key, '/', key);
            String sub = StringsKt.substringAfter(key, '/', "");
            String url = this.baseUrl + "/category/" + encode(group) + "?page=" + page;
            if (sub.length() > 0) {
                Map groupThemes = (Map) this.themes.get(group);
                if (groupThemes == null) {
                    groupThemes = (Map) new FunctionDispatch(0, this).invoke(group);
                    if (!groupThemes.isEmpty()) {
                        this.themes.put(group, groupThemes);
                    }
                }
                String theme = (String) groupThemes.get(sub);
                if (theme == null) {
                    throw new IOException("分类暂不可用：" + CategoryRegistry.resolvePathLabel(key));
                }
                url = url + "&theme=" + encode(theme);
            }
            return catalogPage(dataOf(json((String) call(get(url), new LambdaMapper(7)))));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** The themes of a category group: sub-path ("romance") to the server's theme id, in order. */
    public final Map fetchCategoryThemes(String group) {
        JSONObject root = json((String) call(get(this.baseUrl + "/category/" + encode(group) + "/themes"), new LambdaMapper(7)));
        JSONArray list = root.optJSONArray("data");
        LinkedHashMap result = new LinkedHashMap();
        if (list != null) {
            for (JSONObject theme : ContentParseKt.getObjectList(list)) {
                String key = ContentParseKt.getTrimmedString(theme, "key");
                String id = ContentParseKt.getTrimmedString(theme, "id");
                if (key.length() > 0 && id.length() > 0) {
                    result.put(key, id);
                }
            }
        }
        return result;
    }

    /** One page of a rank board (pages start at 1). */
    public final CatalogPage fetchRank(int page, RankList board) {
        CatalogPage result = (CatalogPage) new PlaybackModeTask(this, board, page - 1, 1).invoke();
        if (result == null) {
            throw sneakyThrow(new IOException(board.title + "加载失败"));
        }
        return result;
    }

    /** The first page of a rank board for the home shelf, in the current load's CacheFactory scope. */
    public final CatalogPage fetchRankFirstPage(RankList board) {
        try {
            CatalogPage page = (CatalogPage) new FetchListCall((CacheFactory) CacheFactory.current.get(), this, board, 0, 1).call();
            if (page == null) {
                throw new IOException(board.title + "加载失败");
            }
            return page;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * count items of the feed at path (a rank board "/feed/hot" or a group "/feed/real-drama"),
     * from the handler's address (its empty url is baseUrl): the series and whether more follow.
     */
    public final Pair fetchPage(String path, int count, RequestHandler handler) {
        String base = handler.url.length() > 0 ? handler.url : this.baseUrl;
        JSONObject data = dataOf(json(fetchBody(base + path + (path.indexOf('?') >= 0 ? "&" : "?") + "count=" + count, null)));
        CatalogPage page = catalogPage(data);
        return new Pair(page.items, Boolean.valueOf(page.hasMore));
    }

    /** Suggestions for typed text (an empty text gives the hot words), at most count. */
    public final List suggestWords(int count, String text) {
        JSONObject root = json(fetchBody(this.baseUrl + "/suggest?q=" + encode(StringsKt.trim(text).toString()) + "&count=" + count, null));
        JSONArray list = root.optJSONArray("data");
        ArrayList result = new ArrayList();
        if (list != null) {
            for (JSONObject item : ContentParseKt.getObjectList(list)) {
                String word = ContentParseKt.getTrimmedString(item, "word");
                if (word.length() > 0) {
                    String error = ContentParseKt.getTrimmedString(item, "error");
                    result.add(new SuggestionItem(word, ContentParseKt.getTrimmedString(item, "id"), error.length() > 0 ? error : null));
                }
            }
        }
        return result;
    }

    /**
     * The chips under an empty search box: the hot words, then suggestions for each category group,
     * asked side by side; (text, code) pairs, each text once, at most 12.
     */
    public static List collectSuggestions(NovelClient client) {
        ArrayList seeds = new ArrayList();
        seeds.add("");
        for (Object group : CategoryRegistry.GROUPS) {
            seeds.add(((CategoryGroup) group).label);
        }
        ExecutorService pool = Executors.newFixedThreadPool(2, new NamedThreadFactory(4));
        try {
            ArrayList futures = new ArrayList();
            for (Object seed : seeds) {
                futures.add(CompletableFuture.supplyAsync(new SearchSuggestions(client, (String) seed), pool));
            }
            LinkedHashMap byText = new LinkedHashMap();
            for (Object future : futures) {
                for (Object pair : (List) ((CompletableFuture) future).get(15L, TimeUnit.SECONDS)) {
                    byText.putIfAbsent(((Pair) pair).getFirst(), pair);
                }
            }
            return CollectionsKt.take(new ArrayList(byText.values()), 12);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        } finally {
            pool.shutdownNow();
        }
    }

    // ---- series --------------------------------------------------------------------------

    /** The series and its episode ids in play order. */
    public final PlaylistState loadPlaylist(String seriesId) {
        JSONObject data = dataOf(json(fetchBody(this.baseUrl + "/series/" + encode(seriesId), null)));
        JSONObject item = data.optJSONObject("series");
        Series series = ContentParseKt.parseSeriesItem(item != null ? item : new JSONObject(), data);
        ArrayList episodes = new ArrayList();
        JSONArray list = data.optJSONArray("episodes");
        if (list != null) {
            for (JSONObject episode : ContentParseKt.getObjectList(list)) {
                String id = ContentParseKt.getTrimmedString(episode, "id");
                if (id.length() > 0) {
                    episodes.add(id);
                }
            }
        }
        if (series.id.length() == 0 || episodes.isEmpty()) {
            throw sneakyThrow(new IOException("剧集信息为空"));
        }
        return new PlaylistState(series, episodes);
    }

    /**
     * Related works of a series (each with the server's reason, such as "同类题材") and the other
     * seasons of it (key is the detail's series key).
     */
    public final RelatedWorks getRelated(String seriesId, String key) {
        JSONObject data = dataOf(json(fetchBody(this.baseUrl + "/series/" + encode(seriesId) + "/related?key=" + encode(key), null)));
        ArrayList items = new ArrayList();
        JSONArray list = data.optJSONArray("items");
        if (list != null) {
            for (JSONObject entry : ContentParseKt.getObjectList(list)) {
                JSONObject item = entry.optJSONObject("series");
                Series series = ContentParseKt.parseSeriesItem(item != null ? item : entry, entry);
                if (series.id.length() > 0 && !series.id.equals(seriesId)) {
                    items.add(new RelatedEntry(series, ContentParseKt.getTrimmedString(entry, "tag")));
                }
            }
        }
        ArrayList seasons = new ArrayList();
        JSONArray seasonList = data.optJSONArray("seasons");
        if (seasonList != null) {
            for (JSONObject item : ContentParseKt.getObjectList(seasonList)) {
                Series series = ContentParseKt.parseSeriesItem(item, item);
                if (series.id.length() > 0) {
                    seasons.add(series);
                }
            }
        }
        return new RelatedWorks(items, seasons);
    }

    /**
     * The play info of an episode: of the streams the server lists (LambdaMapper 12 drops those
     * without a URL or in a codec the player lacks, 13 reads their heights), the highest at or
     * below quality (a height such as 720), else the lowest one above it.
     */
    public final VideoInfo fetchPlayInfo(int quality, String episodeId) {
        try {
            JSONObject data = dataOf(json(fetchBody(this.baseUrl + "/video/" + encode(episodeId) + "/play_info", null)));
            JSONObject streams = data.optJSONObject("video_list");
            Triple best = null;
            if (streams != null) {
                Iterator keys = streams.keys();
                LambdaMapper usable = new LambdaMapper(12);
                LambdaMapper height = new LambdaMapper(13);
                while (keys.hasNext()) {
                    String name = (String) keys.next();
                    JSONObject stream = streams.optJSONObject(name);
                    if (stream == null || !((Boolean) usable.invoke(new Pair(name, stream)))) {
                        continue;
                    }
                    Triple candidate = (Triple) height.invoke(new Pair(name, stream));
                    if (best == null || better((Integer) candidate.getFirst(), (Integer) best.getFirst(), quality)) {
                        best = candidate;
                    }
                }
            }
            if (best == null) {
                throw new IOException("没有可播放的视频流");
            }
            JSONObject stream = (JSONObject) best.getThird();
            String name = ContentParseKt.getTrimmedString(stream, "quality_desc");
            String key = ContentParseKt.getTrimmedString(stream, "decrypt_key");
            return new VideoInfo(name.length() > 0 ? name : (String) best.getSecond(),
                    ContentParseKt.getTrimmedString(stream, "codec_type").toLowerCase(java.util.Locale.ROOT),
                    ContentParseKt.getTrimmedString(stream, "main_url"), stream.optLong("size"), key.length() > 0 ? hexBytes(key) : null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static boolean better(int height, int current, int quality) {
        boolean fits = height <= quality;
        boolean currentFits = current <= quality;
        if (fits != currentFits) {
            return fits;
        }
        return fits ? height > current : height < current;
    }

    /**
     * All danmaku of an episode, page by page from the start: after each page but the last,
     * onPartial gets what has arrived so far; it stops early once isStale says the request is over.
     */
    public final List collectDanmaku(String episodeId, String seriesId, Function0 isStale, Function1 onPartial) {
        ArrayList all = new ArrayList();
        long start = 0L;
        for (int page = 0; page < 50 && !((Boolean) isStale.invoke()); page++) {
            DanmakuPage result = danmakuPage(episodeId, seriesId, start);
            all.addAll(result.items);
            if (!result.hasMore || result.items.isEmpty()) {
                break;
            }
            onPartial.invoke(new ArrayList(all));
            start = result.nextStart;
        }
        return all;
    }

    /** One page of danmaku from start (ms): data.items [{text, time_ms}], next_start, cursor, has_more. */
    private DanmakuPage danmakuPage(String episodeId, String seriesId, long start) {
        JSONObject data = dataOf(json(fetchBody(this.baseUrl + "/video/" + encode(episodeId) + "/danmaku?series_id=" + encode(seriesId)
                + "&start_time=" + start, null)));
        ArrayList items = new ArrayList();
        ArrayList raw = new ArrayList();
        JSONArray list = data.optJSONArray("items");
        if (list != null) {
            for (JSONObject item : ContentParseKt.getObjectList(list)) {
                raw.add(item);
                String text = ContentParseKt.getTrimmedString(item, "text");
                if (text.length() > 0) {
                    items.add(new DanmakuItem(text, item.optLong("time_ms")));
                }
            }
        }
        return new DanmakuPage(items, data.optLong("next_start", start), ContentParseKt.getTrimmedString(data, "cursor"),
                data.optBoolean("has_more"), raw);
    }

    // ---- account -------------------------------------------------------------------------

    /**
     * Registers the device with the imported profile (setCustomParams) as body. The answer's
     * cookies join the client's and the device ids its device params; both are returned, the
     * cookies as header text.
     */
    public final AccountResult requestAccount() {
        try {
            JSONObject profile = new JSONObject();
            for (Object entry : this.customParams.entrySet()) {
                profile.put(String.valueOf(((Map.Entry) entry).getKey()), ((Map.Entry) entry).getValue());
            }
            Request request = request(withQuery(this.baseUrl + "/device/register", MapsKt.emptyMap()))
                    .post(RequestBody.create(profile.toString().getBytes(StandardCharsets.UTF_8), MediaType.parse("application/json; charset=utf-8")))
                    .build();
            DeviceRegistration registration = (DeviceRegistration) call(request, new LambdaMapper(10));
            this.cookies.putAll(registration.cookies);
            LinkedHashMap params = new LinkedHashMap(this.deviceParams);
            params.put("device_id", registration.deviceId);
            params.put("install_id", registration.installId);
            this.deviceParams = params;
            return new AccountResult(CollectionsKt.joinToString(this.cookies.entrySet(), "; ", "", "", -1, "...", new LambdaMapper(4)), new LinkedHashMap(params));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * An account request: GET with params as query, or POST of body (JSON) when there is one. The
     * answer is the JSON as sent; a failed HTTP status or an empty body ("空响应体") throws.
     */
    public final JSONObject requestAccount(String path, Map params, byte[] body) {
        try {
            Request.Builder builder = request(withQuery(this.baseUrl + path, params));
            if (body != null) {
                builder.post(RequestBody.create(body, MediaType.parse("application/json; charset=utf-8")));
            }
            try (Response response = this.httpClient.newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("账号接口失败（HTTP " + response.code() + "）");
                }
                String text = response.body() != null ? response.body().string() : "";
                if (StringsKt.isBlank(text)) {
                    throw new IOException("账号接口返回空响应体");
                }
                return new JSONObject(text);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Java form of requestAccount's Kotlin defaults: bit 2 of mask drops params, bit 4 the body (GET). */
    public static JSONObject requestAccount$default(NovelClient client, String path, Map params, int mask) {
        return client.requestAccount(path, (mask & 2) != 0 || params == null ? MapsKt.emptyMap() : params, null);
    }

    /** An account write: the body goes as JSON; the answer's code and message are the caller's to read. */
    public final JSONObject postApi(String path, Map params, byte[] body) {
        return requestAccount(path, params, body);
    }

    /**
     * Profile, favorites, history, likes and reserves, loaded side by side (ShelfLoader). A section
     * that fails is named in the result's flags with its message, and the caller keeps its old
     * value; all five failing is an error.
     */
    public final AccountState fetchAccountData() {
        if (!isLoggedIn()) {
            throw new LoginRequiredException();
        }
        ConcurrentHashMap errors = new ConcurrentHashMap();
        ExecutorService pool = Executors.newFixedThreadPool(5, new NamedThreadFactory(3));
        try {
            ArrayList futures = new ArrayList();
            for (int kind = 0; kind < 5; kind++) {
                futures.add(pool.submit(new ShelfLoader(this, errors, kind)));
            }
            AccountProfile profile = (AccountProfile) ((Future) futures.get(0)).get();
            List favorites = (List) ((Future) futures.get(1)).get();
            List history = (List) ((Future) futures.get(2)).get();
            List likes = (List) ((Future) futures.get(3)).get();
            List reserves = (List) ((Future) futures.get(4)).get();
            if (errors.size() == 5) {
                throw new IOException((String) errors.get("资料"));
            }
            return new AccountState(profile, favorites, history, likes, reserves, new LinkedHashMap(errors));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        } finally {
            pool.shutdownNow();
        }
    }

    /** The profile of the session; a request without one answers as an anonymous device. */
    public final AccountProfile fetchUserProfile() {
        JSONObject data = requestAccount$default(this, "/reading/user/info/v", null, 6).optJSONObject("data");
        if (data == null) {
            return null;
        }
        String avatar = ContentParseKt.getTrimmedString(data, "avatar");
        return new AccountProfile(ContentParseKt.getTrimmedString(data, "user_id"), ContentParseKt.getTrimmedString(data, "nickname"),
                avatar.length() > 0 ? ContentParseKt.normalizeUrl(avatar) : null, ContentParseKt.getTrimmedString(data, "display_id"),
                ContentParseKt.getTrimmedString(data, "signature"), count(data, "follows"), count(data, "fans"), count(data, "likes"),
                data.optBoolean("anonymous"));
    }

    private static Integer count(JSONObject data, String name) {
        return data.has(name) && !data.isNull(name) ? Integer.valueOf(data.optInt(name)) : null;
    }

    /** Adds (operation 0) or removes (groupOperateType) a series on the account's bookshelf. */
    public final boolean updateBookshelf(int operation, String seriesId) {
        JSONObject answer = requestAccount("/reading/bookapi/bookshelf/video/update/v",
                MapsKt.mapOf(new Pair("operate_type", String.valueOf(operation)), new Pair("book_id", seriesId),
                        new Pair("book_type", String.valueOf(this.bookType))),
                "{}".getBytes(StandardCharsets.UTF_8));
        return answer.optInt("code", -1) == 0;
    }

    /** Deletes a series from the account's watch history. */
    public final void deleteReadHistory(String seriesId) {
        JSONObject answer = requestAccount("/reading/bookapi/read_progress/delete/v",
                MapsKt.mapOf(new Pair("book_id", seriesId), new Pair("book_type", String.valueOf(this.bookType))),
                "{}".getBytes(StandardCharsets.UTF_8));
        if (answer.optInt("code", -1) != 0) {
            throw sneakyThrow(new IOException("删除历史失败：" + answer.optString("message")));
        }
    }

    /**
     * Runs loader; on an Exception records its message (at most 120 characters) under key in
     * errors and gives fallback instead.
     */
    public static Object callOrRecordError(ConcurrentHashMap errors, String key, Function0 loader, List fallback) {
        try {
            return loader.invoke();
        } catch (Exception e) {
            String message = e.getMessage();
            errors.put(key, StringsKt.take(message == null ? "" : message, 120));
            return fallback;
        }
    }

    // ---- requests ------------------------------------------------------------------------

    /**
     * The body of a content request (LambdaMapper 5: at most 16 MiB, "内容请求失败（HTTP n）"), GET,
     * or POST of postBody as JSON when there is one. The device params are added to the query.
     */
    public final String fetchBody(String url, String postBody) {
        Request.Builder builder = request(withQuery(url, MapsKt.emptyMap()));
        if (postBody != null) {
            builder.post(RequestBody.create(postBody.getBytes(StandardCharsets.UTF_8), MediaType.parse("application/json; charset=utf-8")));
        }
        return (String) call(builder.build(), new LambdaMapper(5));
    }

    /** A GET of url with the device params added to its query. */
    private Request get(String url) {
        return request(withQuery(url, MapsKt.emptyMap())).build();
    }

    private Request.Builder request(String url) {
        if (StringsKt.isBlank(this.baseUrl)) {
            throw sneakyThrow(new IOException("未设置内容服务器地址"));
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (!this.cookies.isEmpty()) {
            builder.header("Cookie", CollectionsKt.joinToString(this.cookies.entrySet(), "; ", "", "", -1, "...", new LambdaMapper(4)));
        }
        if (this.token != null && !StringsKt.isBlank(this.token)) {
            builder.header("X-Tt-Token", this.token);
        }
        return builder;
    }

    /** url with the device params and params added to its query (values URL-encoded, LambdaMapper 21). */
    private String withQuery(String url, Map params) {
        LinkedHashMap all = new LinkedHashMap(this.deviceParams);
        all.putAll(params);
        if (all.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + CollectionsKt.joinToString(all.entrySet(), "&", "", "", -1, "...", new LambdaMapper(21));
    }

    private Object call(Request request, Function1 reader) {
        try (Response response = this.httpClient.newCall(request).execute()) {
            return reader.invoke(response);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private static JSONObject json(String body) {
        try {
            return new JSONObject(body);
        } catch (Throwable thrown) {
            throw sneakyThrow(new IOException("内容响应格式错误", thrown));
        }
    }

    /** data of an answer whose code is 0; another code is an error with the answer's message. */
    private static JSONObject dataOf(JSONObject root) {
        int code = root.optInt("code", 0);
        if (code != 0) {
            String message = root.optString("message");
            throw sneakyThrow(new IOException(message.length() > 0 ? message : "内容请求失败（code " + code + "）"));
        }
        JSONObject data = root.optJSONObject("data");
        return data != null ? data : new JSONObject();
    }

    /** A page of series: data.items (series items) and data.has_more. */
    private static CatalogPage catalogPage(JSONObject data) {
        ArrayList items = new ArrayList();
        JSONArray list = data.optJSONArray("items");
        if (list != null) {
            for (JSONObject item : ContentParseKt.getObjectList(list)) {
                Series series = ContentParseKt.parseSeriesItem(item, item);
                if (series.id.length() > 0 && series.title.length() > 0) {
                    items.add(series);
                }
            }
        }
        return new CatalogPage(items, data.optBoolean("has_more"), null);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static byte[] hexBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // Rethrows checked exceptions from methods that declare none, as the Kotlin code did.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
