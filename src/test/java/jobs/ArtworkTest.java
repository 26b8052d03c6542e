/*
 * Checks the cover pipeline and the favorites' new-episode badge by starting the app and reading
 * its views and caches. The first test sends the app through a Relay that counts requests per
 * path, so a restarted app that shows the cover while the count stays at one proves the disk
 * served it. The second stores a favorite with an older episode count and watches the favorites
 * shelf's badge through RelatedListView's item map. The third calls ImageLoader.loadBitmap
 * directly to test the disk entry's age limit and that a failed fetch leaves no file. The helpers
 * walk the view tree to find cards and the detail poster.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import app.account.FavoriteUpdate;
import app.account.Series;
import app.dialog.SeriesCardView;
import app.home.RelatedListView;
import app.home.ShelfItem;
import app.store.CacheKey;
import app.store.ImageLoader;
import app.store.JsonListTask;
import app.store.LoadRequest;
import app.store.SnapshotTask;
import app.store.ViewRequest;
import app.testing.AppDriver;
import app.testing.Relay;
import app.testing.StubServer;


import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Covers through ImageLoader (memory, the disk cache "artwork-v4", the stand-in), trimmed on
 * memory pressure; a favorite's new episodes counted on its card, cleared by opening it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtworkTest {
    private AppDriver app;
    /** Counts the cover requests by path that reach the stand-in. */
    private Relay relay;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
        // The relay is closed after the app, since the app fetches through it until it is closed.
        if (relay != null) {
            relay.close();
        }
    }

    @Test
    public void coversShowFromTheStandInThenAfterARestartFromTheDiskCache() throws Exception {
        // Both app runs use the relay's address, so every cover fetch of either run is counted.
        relay = new Relay();
        app = AppDriver.start(relay.url);
        assertTrue(app.screen(), app.waitForText("新剧榜", 15000));
        // firstCard is looked up afresh on each poll, so the wait also covers cards that are
        // rebuilt while the cover loads.
        assertTrue("first card's cover", app.waitFor(() -> hasBitmap(firstCard().image), 10000));
        String path = new URL(firstCard().series.cover).getPath();
        // One request for that path after the first load.
        assertEquals(Integer.valueOf(1), relay.requests.get(path));
        File disk = new File(app.activity.getCacheDir(), "artwork-v4");
        // The disk write may trail the bitmap showing, hence a wait until the cache folder has an
        // entry.
        assertTrue(app.waitFor(() -> disk.list() != null && disk.list().length > 0, 5000));

        app.key("DOWN");
        // DOWN then OK opens a card's detail page, recognised by "完整简介".
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("完整简介", 10000));
        // poster finds an attached view outside every card bound to the same cover path, which is
        // the detail page's poster, and waits for its bitmap.
        assertTrue("detail poster", app.waitFor(() -> poster(path) != null && hasBitmap(poster(path)), 10000));

        // Memory pressure empties the memory cache.
        assertTrue(app.activity.getArtwork().memoryCache.size() > 0);
        // At this trim level the memory cache is emptied completely, as the next assert checks.
        app.activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals(0, app.activity.getArtwork().memoryCache.size());
        // Closing ends this app run, so the next start begins with an empty memory cache while the
        // files under the cache dir stay.
        app.close();

        // A new process: an empty memory cache, the covers read back from the disk.
        app = AppDriver.start(relay.url);
        assertTrue(app.screen(), app.waitForText("新剧榜", 15000));
        assertTrue("first card's cover after the restart", app.waitFor(() -> hasBitmap(firstCard().image), 10000));
        // The same series leads the board after the restart, so the count below refers to the same
        // cover.
        assertEquals(path, new URL(firstCard().series.cover).getPath());
        // Still one: the second run's cover came from the disk, not through the relay.
        assertEquals(Integer.valueOf(1), relay.requests.get(path));
    }

    @Test
    public void aNewEpisodeOfAFavoriteShowsOnItsCardUntilItIsOpened() throws Exception {
        String id = "7300000012";
        // The stand-in adds an episode after the favorite was last counted, an hour ago.
        int episodes = new JSONObject(StubServer.post(StubServer.url() + "/admin/series/" + id + "/episodes", null, "application/json", new byte[0]))
                .getJSONObject("data").getInt("episode_cnt");
        Series favorite = new Series(id, "青春不散场", "", "", "", "青春");
        long hourAgo = System.currentTimeMillis() - 3600_000L;
        // Both stored counts are episodes - 1, stamped an hour ago, so the app sees exactly one
        // new episode; a count of 12 stored as 11 gives "更新 1 集".
        AppDriver.prefs("native-library-v1").edit()
                .putString("favorites", (String) new JsonListTask(0, Collections.singletonList(favorite)).invoke())
                .putString("favoriteUpdates", (String) new SnapshotTask(1,
                        Collections.singletonMap(id, new FavoriteUpdate(episodes - 1, episodes - 1, hourAgo))).invoke())
                .commit();

        app = AppDriver.start();
        assertTrue(app.screen(), app.waitForText("我的收藏", 15000));
        // The badge may be set after the shelves first render, so this wait comes before the exact
        // check.
        app.waitFor(() -> "更新 1 集".equals(badge(id)), 15000);
        assertEquals(app.screen(), "更新 1 集", badge(id));
        // settle lets the summary line render next to the badge before both are read.
        String screen = app.settle(500, 5000);
        assertTrue(screen, screen.contains("更新 1 集") && screen.contains("1 部收藏有新剧集"));

        // Focus is on the tabs, or already on the card when the shelves were rebuilt with it.
        if (!screen.contains("»青春不散场«")) {
            app.key("DOWN");
        }
        assertTrue(app.screen(), app.screen().contains("»青春不散场"));
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("完整简介", 10000));
        // Opening the detail page clears the update, so the library's count is zero before going
        // back.
        assertEquals(0, app.activity.getLibrary().state().updatedFavoriteCount);
        app.key("BACK");
        assertTrue(app.screen(), app.waitForText("我的收藏", 10000));
        // Back home the badge is hidden, so badge returns null once the shelf shows the change.
        app.waitFor(() -> badge(id) == null, 5000);
        assertEquals(app.screen(), null, badge(id));
        assertFalse(app.screen(), app.screen().contains("更新 1 集") || app.screen().contains("部收藏有新剧集"));
    }

    @Test
    public void aDiskEntryOlderThan30DaysIsFetchedAgainAndAFailedFetchStoresNothing() throws Exception {
        app = AppDriver.start();
        ImageLoader loader = app.activity.getArtwork();
        String url = StubServer.url() + "/cover/7300000004.png";
        // fileFor gives the entry's file for the URL; its folder may not exist yet in a fresh app,
        // hence mkdirs.
        File entry = loader.diskCache.fileFor(url);
        entry.getParentFile().mkdirs();
        // An 8x8 red image in the entry's place shows whether the cached copy or a fresh fetch
        // comes back.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(entry)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 31 days back, one past the 30-day limit: 31 × 24 × 3,600,000 ms = 2,678,400,000 ms; the
        // 31L keeps the product in long, since it exceeds int's maximum of 2,147,483,647.
        long monthAgo = System.currentTimeMillis() - 31L * 24 * 3600_000L;
        assertTrue(entry.setLastModified(monthAgo));

        // A cover that is not red and a newer file date together show the stale entry was fetched
        // again and written over.
        Bitmap cover = loader.loadBitmap(request(loader, url), SystemClock.elapsedRealtime());
        assertNotNull(cover);
        assertTrue(cover.getPixel(0, 0) != Color.RED);
        assertTrue(entry.lastModified() > monthAgo);

        String missing = StubServer.url() + "/cover/none.png";
        assertNull(loader.loadBitmap(request(loader, missing), SystemClock.elapsedRealtime()));
        assertFalse(loader.diskCache.fileFor(missing).exists());
    }

    private static LoadRequest request(ImageLoader loader, String url) {
        // Each request carries the loader's current generation value, read at call time.
        return new LoadRequest(new CacheKey(url), loader.generation, 1, 1, 160, 240);
    }

    // ---- helpers

    private static boolean hasBitmap(ImageView view) {
        // A missing view or drawable counts as no bitmap, so waits can poll before the card
        // exists.
        Drawable d = view == null ? null : view.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
    }

    private List<SeriesCardView> cards() {
        List<SeriesCardView> out = new ArrayList<>();
        // Walks the whole window from the decor view depth-first, so cards of every shelf come
        // back in child order.
        collect(app.activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<SeriesCardView> out) {
        // Recursion stops at a card, so views inside a card are not searched.
        if (view instanceof SeriesCardView) {
            out.add((SeriesCardView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private SeriesCardView firstCard() {
        for (SeriesCardView card : cards()) {
            // Only cards with a series and a non-empty cover URL count, since only those can show
            // a cover.
            if (card.series != null && card.series.cover != null && !card.series.cover.isEmpty()) {
                return card;
            }
        }
        throw new AssertionError("no card with a cover: " + app.screen());
    }

    /** The shown badge text of series id's card on the favorites shelf, or null when none shows. */
    private String badge(String id) {
        RelatedListView shelves = app.activity.homeShelves;
        // Items are keyed by shelf, colon and series id, such as favorites:7300000012.
        ShelfItem item = shelves == null ? null : shelves.itemMap.get("favorites:" + id);
        // A missing shelf view, item or tile, or a badge that is not visible, all give null.
        if (item == null || item.tile == null || item.tile.badge.getVisibility() != View.VISIBLE) {
            return null;
        }
        return item.tile.badge.getText().toString();
    }

    /** The ImageView outside any card that ImageLoader binds to a URL of this path. */
    private ImageView poster(String path) {
        // Each entry pairs an ImageView with its ViewRequest; a match needs the URL to end with
        // path, the view to be attached, and no card above it.
        for (Object entry : app.activity.getArtwork().viewTargets.entrySet()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
            ImageView view = (ImageView) e.getKey();
            String url = ((ViewRequest) e.getValue()).url;
            if (view != null && url.endsWith(path) && view.isAttachedToWindow() && !inCard(view)) {
                return view;
            }
        }
        return null;
    }

    private static boolean inCard(View view) {
        // Checks every ancestor, not just the parent, since the image may sit deep inside a card's
        // layout.
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p instanceof SeriesCardView) {
                return true;
            }
        }
        return false;
    }
}
