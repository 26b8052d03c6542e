/*
 * Serializes account data to JSON text, builds paint resources for a bezel, or runs an action, all
 * chosen by kind. Kind 0 turns an AccountSnapshot into one versioned JSON object holding the
 * profile and four capped lists; kind 1 turns a map of FavoriteUpdate into a JSON object keyed by
 * the map's keys; kind 2 hands back its Set as is; kind 3 builds a CacheEntry for a BezelDrawable
 * from its style, colors and bounds plus the shared ButtonStyles theme; other kinds run a
 * MainActivityAction. Nothing is stored in this object, so each call recomputes from the target's
 * current state.
 */
package app.store;

import app.account.AccountCache;
import app.account.AccountFavorite;
import app.account.AccountHistory;
import app.account.AccountLike;
import app.account.AccountProfile;
import app.account.AccountReserve;
import app.account.AccountSnapshot;
import app.account.FavoriteUpdate;
import app.account.AccountState;
import app.actions.MainScreens;
import app.actions.MainActivityAction;
import app.dialog.BezelDrawable;
import app.dialog.CacheEntry;
import app.dialog.ImageCache;
import app.dialog.ThemeColors;
import app.dialog.ButtonStyles;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * Runs one of several jobs chosen by kind on a target whose type depends on that kind. A target of
 * the wrong type throws ClassCastException when invoke() runs.
 */
public final class SnapshotTask implements Function0 {
    public final int kind;
    public final Object target;

    public SnapshotTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    // The snapshot's savedAt time goes next to a fixed version of 1 at the top
                    // level, and profile, favorites, history, likes and reserves follow in that
                    // order.
                    AccountSnapshot accountSnapshot = (AccountSnapshot) this.target;
                    AccountState accountState = accountSnapshot.state;
                    long savedAt = accountSnapshot.savedAt;
                    JSONObject root = new JSONObject().put("version", 1).put("savedAt", savedAt);
                    AccountProfile accountProfile = accountState.profile;
                    Object profileJson;
                    if (accountProfile != null) {
                        // The signature is cut to its first 200 characters, so a 350-character
                        // signature is stored as its first 200.
                        JSONObject profileBase = new JSONObject().put("userId", accountProfile.userId).put("nickname", accountProfile.nickname).put("avatar", accountProfile.avatar).put("displayId", accountProfile.displayId).put("signature", StringsKt.take(accountProfile.signature, 200));
                        Object follows = accountProfile.follows;
                        // Null counts go in as JSONObject.NULL because org.json drops a key whose
                        // value is null, and this keeps "follows", "fans" and "likes" present in
                        // every saved profile.
                        JSONObject withFollows = profileBase.put("follows", follows == null ? JSONObject.NULL : follows);
                        Object fans = accountProfile.fans;
                        JSONObject withFans = withFollows.put("fans", fans == null ? JSONObject.NULL : fans);
                        Object likes = accountProfile.likes;
                        JSONObject withLikes = withFans.put("likes", likes == null ? JSONObject.NULL : likes).put("anonymous", accountProfile.anonymous);
                        profileJson = withLikes;
                        if (withLikes == null) {
                            profileJson = JSONObject.NULL;
                        }
                    } else {
                        // A missing profile is written as an explicit JSON null rather than
                        // leaving the key out.
                        profileJson = JSONObject.NULL;
                    }
                    JSONObject withProfile = root.put("profile", profileJson);
                    // Only the first 200 favorites are written; a list of 250 keeps items 0 to 199
                    // in their current order, and the same cap applies to history, likes and
                    // reserves below.
                    Iterable favoriteRows = CollectionsKt.take(accountState.favorites, 200);
                    ArrayList favoriteList = new ArrayList(CollectionsKt.collectionSizeOrDefault(favoriteRows, 10));
                    Iterator favoriteIterator = favoriteRows.iterator();
                    while (favoriteIterator.hasNext()) {
                        AccountFavorite accountFavorite = (AccountFavorite) favoriteIterator.next();
                        favoriteList.add(new JSONObject().put("series", AccountCache.seriesToJson(accountFavorite.series)).put("collectTime", accountFavorite.collectTime).put("episodes", accountFavorite.episodes));
                    }
                    JSONObject withFavorites = withProfile.put("favorites", new JSONArray(favoriteList));
                    Iterable historyRows = CollectionsKt.take(accountState.history, 200);
                    ArrayList historyList = new ArrayList(CollectionsKt.collectionSizeOrDefault(historyRows, 10));
                    Iterator historyIterator = historyRows.iterator();
                    while (historyIterator.hasNext()) {
                        AccountHistory accountHistory = (AccountHistory) historyIterator.next();
                        historyList.add(new JSONObject().put("series", AccountCache.seriesToJson(accountHistory.series)).put("episodeIndex", accountHistory.episodeIndex).put("episodeId", accountHistory.episodeId).put("updatedAt", accountHistory.updatedAt).put("episodes", accountHistory.episodes));
                    }
                    JSONObject withHistory = withFavorites.put("history", new JSONArray(historyList));
                    Iterable likeRows = CollectionsKt.take(accountState.likes, 200);
                    ArrayList likeList = new ArrayList(CollectionsKt.collectionSizeOrDefault(likeRows, 10));
                    Iterator likeIterator = likeRows.iterator();
                    while (likeIterator.hasNext()) {
                        AccountLike accountLike = (AccountLike) likeIterator.next();
                        likeList.add(new JSONObject().put("series", AccountCache.seriesToJson(accountLike.series)).put("updatedAt", accountLike.updatedAt));
                    }
                    JSONObject withLikeList = withHistory.put("likes", new JSONArray(likeList));
                    Iterable reserveRows = CollectionsKt.take(accountState.reserves, 200);
                    ArrayList reserveList = new ArrayList(CollectionsKt.collectionSizeOrDefault(reserveRows, 10));
                    Iterator reserveIterator = reserveRows.iterator();
                    while (reserveIterator.hasNext()) {
                        AccountReserve accountReserve = (AccountReserve) reserveIterator.next();
                        reserveList.add(new JSONObject().put("series", AccountCache.seriesToJson(accountReserve.series)).put("updatedAt", accountReserve.updatedAt).put("online", accountReserve.online));
                    }
                    return withLikeList.put("reserves", new JSONArray(reserveList)).toString();
                case 1:
                    Map map = (Map) this.target;
                    JSONObject updates = new JSONObject();
                    // Each map entry becomes one member named by its String key, holding total,
                    // seen and checkedAt; keys must be Strings or the cast fails.
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        String key = (String) entry.getKey();
                        FavoriteUpdate favoriteUpdate = (FavoriteUpdate) entry.getValue();
                        updates.put(key, new JSONObject().put("total", favoriteUpdate.total).put("seen", favoriteUpdate.seen).put("checkedAt", favoriteUpdate.checkedAt));
                    }
                    return updates.toString();
                case 2:
                    // The Set is returned as the same object, with no copy.
                    return (Set) this.target;
                case 3:
                    BezelDrawable bezelDrawable = (BezelDrawable) this.target;
                    // Style ordinal 1 yields two linear gradients, ordinal 3 yields only a radial
                    // glow, and any other ordinal tries a drawn shadow bitmap.
                    int ordinal = bezelDrawable.style.ordinal();
                    if (ordinal == 1) {
                        // The false and true arguments give the fill gradient and the overlay
                        // gradient, placed in the second and third slots of the entry.
                        LinearGradient fillGradient = bezelDrawable.createGradient(false);
                        LinearGradient overlayGradient = bezelDrawable.createGradient(true);
                        return new CacheEntry(null, fillGradient, overlayGradient);
                    }
                    if (ordinal != 3) {
                        // When both fill color and tint are fully transparent, an empty entry is
                        // returned and no bitmap is allocated.
                        if (Color.alpha(bezelDrawable.fillColor) == 0 && Color.alpha(bezelDrawable.tint) == 0) {
                            return new CacheEntry(null, null, null);
                        }
                        float gradientScale = bezelDrawable.gradientScale;
                        // The bitmap is drawn at half the drawable's size and clamped to at least
                        // 1 pixel per side, e.g. bounds of 300 by 0 give a 150 by 1 bitmap.
                        int width = (int) (bezelDrawable.getBounds().width() * 0.5f);
                        if (width < 1) {
                            width = 1;
                        }
                        int height = (int) (bezelDrawable.getBounds().height() * 0.5f);
                        int bitmapHeight = height < 1 ? 1 : height;
                        // ARGB_8888 uses 4 bytes per pixel, computed in long so large bounds
                        // cannot overflow; half-size 1024 by 768 gives exactly 3145728 bytes and
                        // is still drawn, while anything larger returns an entry with no bitmap.
                        long byteCount = (long) width * bitmapHeight * 4;
                        Bitmap bitmap = null;
                        // No bitmap is drawn when it would take more than 3 MiB.
                        if (byteCount <= 3145728) {
                            float scale = ImageCache.scale;
                            Bitmap shadowBitmap = Bitmap.createBitmap(width, bitmapHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(shadowBitmap);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            // Inset and corner radius are halved to match the half-size bitmap,
                            // and the rectangle shrinks by the inset on each side so the shadows
                            // have room inside the bitmap.
                            float inset = bezelDrawable.strokeInset * 0.5f;
                            RectF rectF = new RectF(inset, inset, width - inset, bitmapHeight - inset);
                            float radius = bezelDrawable.cornerRadius * 0.5f;
                            // An inset of at least half the bitmap width or height leaves an empty
                            // rectangle, so nothing is drawn and the entry carries no bitmap.
                            if (rectF.width() <= 0.0f || rectF.height() <= 0.0f) {
                                bitmap = null;
                            } else {
                                int tint = bezelDrawable.tint;
                                // The tint pass is drawn first with a centered shadow of the same
                                // color and is skipped for a transparent tint.
                                if (Color.alpha(tint) > 0) {
                                    paint.setColor(tint);
                                    paint.setShadowLayer(inset * 1.35f * scale, 0.0f, 0.0f, tint);
                                    canvas.drawRoundRect(rectF, radius, radius, paint);
                                }
                                ThemeColors glowShadowTheme = ButtonStyles.theme;
                                // The glow pass replaces the paint's shadow layer and offsets it
                                // down and to the right by inset times gradientScale times scale;
                                // alpha is 0.62 on a dark theme and 0.72 on a light one.
                                paint.setShadowLayer(inset * 1.05f * scale, inset * 0.36f * gradientScale * scale, inset * 0.46f * gradientScale * scale, MainScreens.withAlpha(glowShadowTheme.isDark ? 0.62f : 0.72f, glowShadowTheme.glowColor));
                                ThemeColors glowFillTheme = ButtonStyles.theme;
                                paint.setColor(MainScreens.withAlpha(glowFillTheme.isDark ? 0.62f : 0.72f, glowFillTheme.glowColor));
                                canvas.drawRoundRect(rectF, radius, radius, paint);
                                float negativeInset = -inset;
                                ThemeColors accentShadowTheme = ButtonStyles.theme;
                                // The accent pass uses a negated inset, so its shadow is offset up
                                // and to the left, opposite the glow, and is drawn last on top of
                                // both earlier passes.
                                paint.setShadowLayer(inset * 0.95f * scale, 0.32f * negativeInset * gradientScale * scale, negativeInset * 0.4f * gradientScale * scale, MainScreens.withAlpha(accentShadowTheme.isDark ? 0.62f : 0.72f, accentShadowTheme.accentColor));
                                ThemeColors accentFillTheme = ButtonStyles.theme;
                                paint.setColor(MainScreens.withAlpha(accentFillTheme.isDark ? 0.62f : 0.72f, accentFillTheme.accentColor));
                                canvas.drawRoundRect(rectF, radius, radius, paint);
                                bitmap = shadowBitmap;
                            }
                        }
                        return new CacheEntry(bitmap, null, null);
                    }
                    RectF area = bezelDrawable.bounds;
                    float centerX = area.centerX();
                    float centerY = area.centerY();
                    // The gradient radius is 62 percent of the larger side, e.g. bounds of 100 by
                    // 50 give 62, and the 0.62 stop keeps the center transparent out to about 38.4
                    // before the glow color is reached at 62.
                    float max = Math.max(area.width(), area.height()) * 0.62f;
                    ThemeColors ringTheme = ButtonStyles.theme;
                    int[] colors = {Color.TRANSPARENT, MainScreens.withAlpha(ringTheme.isDark ? 0.5f : 0.72f, ringTheme.glowColor)};
                    float[] stops = {0.62f, 1.0f};
                    Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                    // With CLAMP, points beyond the radius keep the outer glow color.
                    RadialGradient radialGradient = new RadialGradient(centerX, centerY, max, colors, stops, tileMode);
                    return new CacheEntry(null, null, radialGradient);
                default:
                    ((MainActivityAction) this.target).invoke();
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Every throwable, including checked JSONException from org.json, leaves invoke()
            // unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException, which invoke() does not declare.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
