package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.account.AccountSyncPlan;
import app.account.AccountSnapshot;
import app.account.BackupProgress;
import app.account.Credentials;
import app.account.DanmakuMode;
import app.account.FavoriteUpdate;
import app.account.KeyAction;
import app.account.KeyBinding;
import app.account.KeyMap;
import app.account.NamedThreadFactory;
import app.account.PersistenceQueue;
import app.account.DanmakuSpeed;
import app.account.FrameMode;
import app.account.PlayerSettings;
import app.account.AccountState;
import app.account.Series;
import app.actions.LogCallable;
import app.media.ActionRunnable;

import com.welrevel.star.MainActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The records kept on this device: the library (favorites, watch-later, history and progress,
 * hidden series, recent searches, favorite update counts and the player settings), the cached home
 * boards, the cached account snapshot and the login session.
 *
 * Each SharedPreferences file but the session one is written through its own PersistenceQueue,
 * whose values are evaluated when the batch is written (see PrefsWriter). The library and home
 * files are read once, off the main thread, by ActionRunnable kind 11; its result comes back on
 * handler as PlayerTask kind 9, which fills syncPlan, pages, updatedAt and account and then runs
 * the waiting callbacks. Until then isLoaded() is false and state() throws.
 */
public final class LocalStore {
    /**
     * Queues of released stores. A store that starts loading first waits until each of these has
     * written its last batch, so it never reads a file that an older activity is still writing.
     */
    public static final ArrayList closedStores = new ArrayList();

    public final Context appContext;
    /** Main-thread handler that receives the load result. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The one "library-load" thread that reads the files. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(6));
    /** "native-library-v1": the library and the player settings. */
    public final Lazy legacyPrefs = LazyKt.lazy(new PrefsProvider(this, 0));
    /** "native-home-cache-v1": one cached page per home board, under "home-" plus its key. */
    public final Lazy homePrefs = LazyKt.lazy(new PrefsProvider(this, 1));
    /** "native-session-v1": token, account cookie and device; written at once, not queued. */
    public final Lazy sessionPrefs = LazyKt.lazy(new PrefsProvider(this, 2));
    /** "native-account-cache-v1": the account snapshot under "account". */
    public final Lazy accountPrefs = LazyKt.lazy(new PrefsProvider(this, 3));
    public final PersistenceQueue queue;
    public final PersistenceQueue homeQueue;
    public final PersistenceQueue accountQueue;
    /** Run once the load succeeds (Function0), or given its error (Function1). */
    public final ArrayList successCallbacks = new ArrayList();
    public final ArrayList errorCallbacks = new ArrayList();
    public boolean loading;
    public boolean released;
    /** The library as loaded and since changed; null until loaded. */
    public AccountSyncPlan syncPlan;
    /** Cached home boards (RankList to CatalogPage) and when each was saved (RankList to Long). */
    public final LinkedHashMap pages = new LinkedHashMap();
    public final LinkedHashMap updatedAt = new LinkedHashMap();
    /** The cached account snapshot, or null. */
    public AccountSnapshot account;
    /** The remote-key bindings decoded from the "keymap" setting. */
    public KeyMap keyMap = KeyMap.DEFAULT;
    /** The imported account's cookie header text ("name=value; …") and device params. */
    public String accountCookie;
    public Map accountDevice;

    public LocalStore(MainActivity activity) {
        this.appContext = activity.getApplicationContext();
        this.queue = new PersistenceQueue("library-save", new PrefsWriter(this.legacyPrefs), new LogCallable(5));
        this.homeQueue = new PersistenceQueue("home-save", new PrefsWriter(this.homePrefs), new LogCallable(3));
        this.accountQueue = new PersistenceQueue("account-save", new PrefsWriter(this.accountPrefs), new LogCallable(6));
        this.accountCookie = preferences().getString("account-cookie", null);
        this.accountDevice = loadAccountDevice();
    }

    /**
     * Starts reading the files unless a read is running or done. onLoaded runs on the main thread
     * once the records are in; onError gets the failure instead. A failed load can be started
     * again (the retry).
     */
    public final void load(Function0 onLoaded, Function1 onError) {
        if (this.released) {
            return;
        }
        if (this.syncPlan != null) {
            onLoaded.invoke();
            return;
        }
        this.successCallbacks.add(onLoaded);
        this.errorCallbacks.add(onError);
        if (!this.loading) {
            this.loading = true;
            this.executor.execute(new ActionRunnable(11, this));
        }
    }

    public final boolean isLoaded() {
        return this.syncPlan != null;
    }

    public final void ensureLoaded() {
        if (this.syncPlan == null) {
            throw new IllegalStateException("本机记录尚未读取");
        }
    }

    /** The library; it may be changed in place, followed by markDirty of the changed keys. */
    public final AccountSyncPlan state() {
        ensureLoaded();
        return this.syncPlan;
    }

    /**
     * Queues the current value of each key for writing. Keys are those of the library file:
     * favorites, later, progress, searches, watched, hidden, favoriteUpdates, and the settings
     * quality, playbackSpeed, autoNext, frameMode, danmakuMode, danmakuScale, danmakuAlpha,
     * danmakuSpeed and keymap. The lists and sets are copied now, so later changes do not leak
     * into this write.
     */
    public final void markDirty(String... keys) {
        AccountSyncPlan plan = state();
        PlayerSettings settings = plan.settings;
        LinkedHashMap batch = new LinkedHashMap();
        for (String key : keys) {
            Object value;
            switch (key) {
                case "favorites":
                    value = new JsonListTask(0, CollectionsKt.toList(plan.favorites));
                    break;
                case "later":
                    value = new JsonListTask(1, CollectionsKt.toList(plan.later));
                    break;
                case "progress":
                    value = new JsonListTask(2, CollectionsKt.toList(plan.history));
                    break;
                case "searches":
                    value = new JsonListTask(3, CollectionsKt.toList(plan.searches));
                    break;
                case "watched":
                    value = new SnapshotTask(2, CollectionsKt.toSet(plan.watchedIds));
                    break;
                case "hidden":
                    value = new SnapshotTask(2, CollectionsKt.toSet(plan.hiddenIds));
                    break;
                case "favoriteUpdates":
                    value = new SnapshotTask(1, MapsKt.toMap(plan.favoriteUpdates));
                    break;
                case "quality":
                    value = Integer.valueOf(settings.quality);
                    break;
                case "playbackSpeed":
                    value = Float.valueOf(settings.speed);
                    break;
                case "autoNext":
                    value = Boolean.valueOf(settings.autoNext);
                    break;
                case "frameMode":
                    value = settings.frame.name();
                    break;
                case "danmakuMode":
                    value = settings.danmaku.code;
                    break;
                case "danmakuScale":
                    value = Float.valueOf(settings.danmakuScale);
                    break;
                case "danmakuAlpha":
                    value = Float.valueOf(settings.danmakuAlpha);
                    break;
                case "danmakuSpeed":
                    value = settings.danmakuSpeed.name();
                    break;
                case "keymap":
                    value = settings.keys;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown library key: " + key);
            }
            batch.put(key, value);
        }
        this.queue.enqueue(batch);
    }

    /** Writes whatever is queued now instead of at the end of its batch window. */
    public final void flush() {
        this.queue.scheduleFlush();
        this.homeQueue.scheduleFlush();
        this.accountQueue.scheduleFlush();
    }

    /** Keeps the account snapshot and queues it under "account" in the account cache. */
    public static void save(LocalStore store, AccountState state) {
        AccountSnapshot account = new AccountSnapshot(state, System.currentTimeMillis());
        store.account = account;
        store.accountQueue.enqueue(MapsKt.mapOf(new Pair("account", new SnapshotTask(0, account))));
    }

    // ---- favorites and their update counts

    /** Adds the series to the front of the favorites, or removes it; returns true if now a favorite. */
    public final boolean toggleFavorite(Series series) {
        AccountSyncPlan plan = state();
        String id = series.id;
        boolean add = !plan.favoriteIds.contains(id);
        ArrayList list = new ArrayList();
        if (add) {
            list.add(series);
        }
        for (Object item : plan.favorites) {
            if (!Intrinsics.areEqual(((Series) item).id, id)) {
                list.add(item);
            }
        }
        plan.favorites = CollectionsKt.take(list, 500);
        ArrayList ids = new ArrayList();
        for (Object item : plan.favorites) {
            ids.add(((Series) item).id);
        }
        plan.favoriteIds = CollectionsKt.toSet(ids);
        if (add) {
            markDirty("favorites");
        } else {
            // Update counts are kept for favorites only.
            LinkedHashMap updates = new LinkedHashMap(plan.favoriteUpdates);
            updates.remove(id);
            setUpdates(plan, updates);
            markDirty("favorites", "favoriteUpdates");
        }
        return add;
    }

    /**
     * Stores a favorite's episode count as checked at checkedAt. With seen true (the series was
     * opened) every episode counts as seen; otherwise the seen count stays, and a first count is
     * taken as seen. Series that are not favorites are ignored.
     */
    public final void recordFavorite(String id, int total, long checkedAt, boolean seen) {
        AccountSyncPlan plan = state();
        if (!plan.favoriteIds.contains(id)) {
            return;
        }
        FavoriteUpdate previous = (FavoriteUpdate) plan.favoriteUpdates.get(id);
        int seenCount = seen || previous == null ? total : previous.seen;
        LinkedHashMap updates = new LinkedHashMap(plan.favoriteUpdates);
        updates.put(id, new FavoriteUpdate(total, seenCount, checkedAt));
        setUpdates(plan, updates);
        markDirty("favoriteUpdates");
    }

    private static void setUpdates(AccountSyncPlan plan, Map updates) {
        plan.favoriteUpdates = updates;
        int count = 0;
        for (Object update : updates.values()) {
            if (((FavoriteUpdate) update).getUnseenCount() > 0) {
                count++;
            }
        }
        plan.updatedFavoriteCount = count;
    }

    /** The saved progress of a series, or null. */
    public final BackupProgress progressFor(String id) {
        return (BackupProgress) state().historyById.get(id);
    }

    // ---- player settings (kept in syncPlan.settings and written under their own keys)

    public final int getQuality() {
        return state().settings.quality;
    }

    public final void setQuality(int quality) {
        AccountSyncPlan plan = state();
        plan.settings = PlayerSettings.copy(plan.settings, quality, 0.0f, false, null, null, 0.0f, 0.0f, null, null, 1022);
        markDirty("quality");
    }

    public final float getPlaybackSpeed() {
        return state().settings.speed;
    }

    public final void setSpeed(float speed) {
        AccountSyncPlan plan = state();
        plan.settings = PlayerSettings.copy(plan.settings, 0, speed, false, null, null, 0.0f, 0.0f, null, null, 1021);
        markDirty("playbackSpeed");
    }

    public final boolean isAutoNext() {
        return state().settings.autoNext;
    }

    /** Writes a boolean setting that the caller has already changed in settings. */
    public final void setFlag(boolean value, String key) {
        this.queue.enqueue(MapsKt.mapOf(new Pair(key, Boolean.valueOf(value))));
    }

    /** The screen (frame) mode. */
    public final FrameMode screenMode() {
        return state().settings.frame;
    }

    public final void setAspectRatioMode(FrameMode mode) {
        AccountSyncPlan plan = state();
        plan.settings = PlayerSettings.copy(plan.settings, 0, 0.0f, false, mode, null, 0.0f, 0.0f, null, null, 1007);
        markDirty("frameMode");
    }

    public final DanmakuMode danmakuMode() {
        return state().settings.danmaku;
    }

    public final void setDanmakuMode(DanmakuMode mode) {
        AccountSyncPlan plan = state();
        plan.settings = PlayerSettings.copy(plan.settings, 0, 0.0f, false, null, mode, 0.0f, 0.0f, null, null, 991);
        markDirty("danmakuMode");
    }

    public final void setDanmakuSpeed(DanmakuSpeed speed) {
        AccountSyncPlan plan = state();
        plan.settings = PlayerSettings.copy(plan.settings, 0, 0.0f, false, null, null, 0.0f, 0.0f, speed, null, 767);
        markDirty("danmakuSpeed");
    }

    /** Danmaku text size (scale). */
    public final void saveTextScale(float scale) {
        AccountSyncPlan plan = state();
        plan.settings = PlayerSettings.copy(plan.settings, 0, 0.0f, false, null, null, scale, 0.0f, null, null, 959);
        markDirty("danmakuScale");
    }

    /** Danmaku opacity. */
    public final void saveTextAlpha(float alpha) {
        AccountSyncPlan plan = state();
        plan.settings = PlayerSettings.copy(plan.settings, 0, 0.0f, false, null, null, 0.0f, alpha, null, null, 895);
        markDirty("danmakuAlpha");
    }

    // ---- remote-key bindings

    public final KeyMap keyBindings() {
        return this.keyMap;
    }

    public final void saveKeyMap(KeyMap map) {
        this.keyMap = map;
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry entry : (Set<Map.Entry>) map.bindings.entrySet()) {
                json.put(((KeyBinding) entry.getKey()).name(), ((KeyAction) entry.getValue()).name());
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        AccountSyncPlan plan = state();
        plan.settings = PlayerSettings.copy(plan.settings, 0, 0.0f, false, null, null, 0.0f, 0.0f, null, json.toString(), 511);
        markDirty("keymap");
    }

    /**
     * Decodes the "keymap" setting, a JSON object from key name to action name holding only the
     * changed keys. Names that no longer exist are skipped; anything unreadable gives the defaults.
     */
    public final KeyMap parseKeyMap() {
        AccountSyncPlan plan = this.syncPlan;
        String keys = plan == null ? null : plan.settings.keys;
        if (keys == null || StringsKt.isBlank(keys)) {
            return KeyMap.DEFAULT;
        }
        LinkedHashMap bindings = new LinkedHashMap();
        try {
            JSONObject json = new JSONObject(keys);
            Iterator names = json.keys();
            while (names.hasNext()) {
                String name = (String) names.next();
                try {
                    bindings.put(KeyBinding.valueOf(name), KeyAction.valueOf(json.getString(name)));
                } catch (IllegalArgumentException unknown) {
                }
            }
        } catch (org.json.JSONException e) {
            return KeyMap.DEFAULT;
        }
        return new KeyMap(bindings);
    }

    // ---- account session ("native-session-v1")

    public final SharedPreferences preferences() {
        return (SharedPreferences) this.sessionPrefs.getValue();
    }

    /** The stored device params of the imported account, or null. */
    public final Map loadAccountDevice() {
        String json = preferences().getString("account-device", null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            LinkedHashMap device = new LinkedHashMap();
            Iterator names = object.keys();
            while (names.hasNext()) {
                String name = (String) names.next();
                device.put(name, object.getString(name));
            }
            return device;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /** True once an account device is stored, so requests need no device profile of their own. */
    public final boolean isReady() {
        return this.accountDevice != null;
    }

    public final void saveAccount(String cookie, Map device) {
        preferences().edit().putString("account-cookie", cookie).putString("account-device", new JSONObject(device).toString()).apply();
        this.accountCookie = cookie;
        this.accountDevice = new LinkedHashMap(device);
    }

    /** The device params to send, empty without an imported account. */
    public final Map accountParams() {
        Map device = this.accountDevice;
        return device == null ? MapsKt.emptyMap() : new LinkedHashMap(device);
    }

    /**
     * Keeps a signed-in session as the account cookie, so it is sent, restored at start and
     * removed at logout like an imported account's cookie.
     */
    public final void saveCredentials(Credentials credentials) {
        StringBuilder cookie = new StringBuilder();
        for (Map.Entry entry : (Set<Map.Entry>) credentials.cookies.entrySet()) {
            if (cookie.length() > 0) {
                cookie.append("; ");
            }
            cookie.append(entry.getKey()).append('=').append(entry.getValue());
        }
        String text = cookie.toString();
        preferences().edit().putString("account-cookie", text).apply();
        this.accountCookie = text;
    }

    /** The stored session; without one its cookies are empty and isValid() is false. */
    public final Credentials loadCredentials() {
        return new Credentials(accountCookies());
    }

    /** The account cookies by name, empty without an account. */
    public final Map accountCookies() {
        LinkedHashMap cookies = new LinkedHashMap();
        String cookie = this.accountCookie;
        if (cookie == null) {
            return cookies;
        }
        for (String part : cookie.split(";")) {
            String pair = part.trim();
            int eq = pair.indexOf('=');
            if (eq > 0) {
                cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return cookies;
    }
}
